/*
 * Checks the date rules of UAiRemindDao directly, without any screen. resetRemindTime moves a
 * stored reminder to its next time according to its cycle. initUnReadRemind catches up an overdue
 * monthly reminder. findHistoryByDay matches a yearly history row only to its own day. Fixed dates
 * keep these cases independent of today, except the catch-up test, which has to work back from the
 * current month.
 */
package com.zalrilin.alarmclock.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindHistoryDao;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

/** The rules under the alarm and the history: the next time of each cycle once a reminder went off; a missed yearly one in the day's history. */
public class RemindRulesTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		Reminds.prepare();
	}

	@Test
	public void workdayReminderMovesToTheNextDayAndFromFridayToMonday() {
		// The first date is a Thursday, so the workday reminder moves to the Friday. From that
		// Friday it skips the weekend to Monday.
		assertEquals(Reminds.date(2027, 12, 31, 8), next(1, Reminds.date(2027, 12, 30, 8)));
		assertEquals(Reminds.date(2028, 1, 3, 8), next(1, Reminds.date(2027, 12, 31, 8)));
	}

	@Test
	public void dailyWeeklyAndYearlyRemindersMoveOnePeriodOverMonthAndYearEnds() {
		// Daily adds one day across a month end, and weekly adds seven days across a year end.
		assertEquals(Reminds.date(2027, 2, 1, 8), next(2, Reminds.date(2027, 1, 31, 8)));
		assertEquals(Reminds.date(2028, 1, 4, 8), next(3, Reminds.date(2027, 12, 28, 8)));
		// A yearly reminder on a leap day lands on the last day of February in the following year.
		assertEquals(Reminds.date(2029, 2, 28, 8), next(5, Reminds.date(2028, 2, 29, 8)));
	}

	@Test
	public void monthlyReminderOnThe31stKeepsItsDayAfterAShortMonth() {
		RemindEntity remind = Reminds.remind(4, Reminds.date(2028, 1, 31, 8), "还信用卡");
		remind.setId(UAiRemindDao.saveRemind(remind));
		// The first reset moves the 31st to February's last day, the 29th in this leap year. The
		// second reset starts from the stored row and still reaches the 31st of the next month,
		// not the 29th.
		UAiRemindDao.resetRemindTime(remind);
		assertEquals(Reminds.date(2028, 2, 29, 8).getTimeInMillis(), (long) UAiRemindDao.getRemind(remind.getId()).getRemindTime());
		UAiRemindDao.resetRemindTime(UAiRemindDao.getRemind(remind.getId()));
		assertEquals(Reminds.date(2028, 3, 31, 8).getTimeInMillis(), (long) UAiRemindDao.getRemind(remind.getId()).getRemindTime());
	}

	@Test
	public void monthlyReminderOnThe31stMissedWhileClosedKeepsItsDay() {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -4); // the months since then hold a short one
		// Steps back until the month has 31 days. If four months back is a 30-day month, the month
		// before it is taken.
		while (month.getActualMaximum(Calendar.DAY_OF_MONTH) < 31) {
			month.add(Calendar.MONTH, -1);
		}
		long id = UAiRemindDao.saveRemind(Reminds.remind(4, Reminds.date(month.get(Calendar.YEAR),
				month.get(Calendar.MONTH) + 1, 31, 8), "还信用卡"));
		// Catches up overdue reminders directly, without opening a screen.
		UAiRemindDao.initUnReadRemind();
		RemindEntity caughtUp = UAiRemindDao.getRemind(id);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(caughtUp.getRemindTime());
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		// The day is 31, or the month's last day when the month is shorter: 30 for a 30-day month.
		assertEquals(Math.min(31, next.getActualMaximum(Calendar.DAY_OF_MONTH)), next.get(Calendar.DAY_OF_MONTH));
		// The stored day field stays 31 even when the new time falls on a shorter month's last
		// day.
		assertEquals(31, caughtUp.getDay());
	}

	@Test
	public void missedYearlyReminderIsInTheHistoryOfItsOwnDayOnly() {
		RemindHistoryEntity missed = new RemindHistoryEntity();
		missed.setRemindId(1L);
		missed.setUaiId("404322");
		missed.setAssistantId(1L);
		missed.setVideoId(1L);
		missed.setRemindTime(Reminds.date(2027, 3, 15, 9).getTimeInMillis());
		missed.setCycle(5);
		missed.setMonth(3);
		missed.setDay(15);
		// Start and end span more than a month, so a day inside the span that is not the row's own
		// day must still not match.
		missed.setStartTime(Reminds.date(2027, 3, 15, 0).getTimeInMillis());
		missed.setEndTime(Reminds.date(2027, 4, 20, 0).getTimeInMillis());
		UAiRemindHistoryDao.save(missed);
		// Found on its own day, but not on the next day, and not on the same day number of the
		// following month inside the span.
		assertEquals(1, UAiRemindHistoryDao.findHistoryByDay(Reminds.date(2027, 3, 15, 12).getTimeInMillis()).size());
		assertEquals(0, UAiRemindHistoryDao.findHistoryByDay(Reminds.date(2027, 3, 16, 12).getTimeInMillis()).size());
		assertEquals(0, UAiRemindHistoryDao.findHistoryByDay(Reminds.date(2027, 4, 15, 12).getTimeInMillis()).size());
	}

	/** The time at which a stored reminder of this cycle goes off next after going off at the given time. */
	private static Calendar next(int cycle, Calendar at) {
		RemindEntity remind = Reminds.remind(cycle, at, "提醒");
		// The entity gets its saved row id before resetRemindTime, and the time is read back from
		// the stored row, so the result is what was written.
		remind.setId(UAiRemindDao.saveRemind(remind));
		UAiRemindDao.resetRemindTime(remind);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(UAiRemindDao.getRemind(remind.getId()).getRemindTime());
		return next;
	}
}
