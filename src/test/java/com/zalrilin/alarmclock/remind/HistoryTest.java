/*
 * Seeds reminders and history rows through Reminds, then checks how the day view shows them: the
 * ring, the unread badge, the read and missed lists, replay of a missed entry in the player, and
 * clearing the read list with a long press. The last test adds reminders that are already overdue
 * and opens the day view. It checks that the one-time reminder is removed, the repeating ones move
 * to their next time, the alarm follows the earliest of them, and the badge counts them. Reminder
 * rows are cleared before each test.
 */
package com.zalrilin.alarmclock.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiVideoPlayerActivity;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.RemindEntity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** History on the day ring, the read and missed lists of the day view, replay, clear; catch-up of reminders missed while closed, and their alarm. */
public class HistoryTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		Reminds.prepare();
	}

	@Test
	public void ringAndListsShowHistoryAndAMissedReminderReplayedCountsAsRead() {
		// Cycle 2 at 9:00 tomorrow. Its id only links the history rows below to a reminder.
		long id = Reminds.add(2, Reminds.day(1, 9, 0), "吃药");
		// A read entry at 00:01 today puts a history avatar on today's ring. The missed entry from
		// two days ago alone makes up the unread badge.
		Reminds.history(id, Reminds.day(0, 0, 1), true, "吃药");
		long missed = Reminds.history(id, Reminds.day(-2, 9, 0), false, "吃药");
		ActivityController<UAiRemindActivity> controller = Robolectric.buildActivity(UAiRemindActivity.class).setup();
		UAiRemindActivity day = controller.get();
		ViewGroup ring = (ViewGroup) ((ViewFlipper) day.findViewById(R.id.remind_view_flipper)).getCurrentView();
		assertEquals(3, ring.getChildCount());
		assertEquals(View.VISIBLE, ring.getChildAt(2).findViewById(R.id.remind_type_icon).getVisibility());
		TextView badge = (TextView) day.findViewById(R.id.remind_history_unread_count);
		assertEquals("1", badge.getText().toString());

		click(day, R.id.remind_history_unread_list_btn);
		assertEquals(View.VISIBLE, day.findViewById(R.id.remind_unread_history_sv).getVisibility());
		LinearLayout list = (LinearLayout) day.findViewById(R.id.remind_unred_history_layout);
		assertEquals(1, list.getChildCount());
		list.getChildAt(0).performClick();
		Intent replay = nextStartedActivity(UAiVideoPlayerActivity.class);
		// The player is started with the id of the history row, which is what Reminds.history
		// returns, not the reminder's id.
		assertEquals(missed, replay.getLongExtra("intent_key_remind_id", 0));
		UAiVideoPlayerActivity player = launch(UAiVideoPlayerActivity.class, replay);
		click(player, R.id.remind_log);
		// Replaying from the player marks the missed row read, so the read rows go from 1 to 2.
		assertEquals(2, Reminds.histories(1));

		// Pausing and resuming reloads the day view. Idling the main looper runs any work posted
		// to it before the badge is checked.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());
		click(day, R.id.remind_history_read_list_btn);
		assertEquals(2, ((LinearLayout) day.findViewById(R.id.remind_red_history_layout)).getChildCount());
	}

	@Test
	public void longPressOnTheOpenReadListClearsIt() {
		long id = Reminds.add(2, Reminds.day(1, 9, 0), "吃药");
		Reminds.history(id, Reminds.day(-1, 9, 0), true, "吃药");
		Reminds.history(id, Reminds.day(-2, 9, 0), false, "吃药");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		click(day, R.id.remind_history_read_list_btn);
		// With the read list open, a long press on its button asks for confirmation. After
		// confirming, only the read rows are gone and the missed one stays.
		day.findViewById(R.id.remind_history_read_list_btn).performLongClick();
		confirmDialog();
		assertEquals(0, Reminds.histories(1));
		assertEquals(1, Reminds.histories(0));
		LinearLayout list = (LinearLayout) day.findViewById(R.id.remind_red_history_layout);
		// The emptied list holds a single text view with the no-records message.
		assertEquals("没有保留任何提醒记录", ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void dayViewCatchesUpRemindersMissedWhileTheAppWasClosed() {
		long once = Reminds.add(0, Reminds.day(-1, 8, 0), "昨天的会");
		long workday = Reminds.add(1, Reminds.day(-3, 7, 0), "上班");
		// Three days ahead at 9:00, set one year back, so the yearly reminder is overdue by almost
		// a year and should land three days from now.
		Calendar lastYear = Reminds.day(3, 9, 0);
		lastYear.add(Calendar.YEAR, -1);
		long yearly = Reminds.add(5, lastYear, "纪念日");
		UAiRemindActivity day = launch(UAiRemindActivity.class);

		// A passed one-time reminder is deleted rather than moved.
		assertNull(UAiRemindDao.getRemind(once));
		Calendar nextYearly = (Calendar) lastYear.clone();
		nextYearly.add(Calendar.YEAR, 1);
		assertEquals(nextYearly.getTimeInMillis(), (long) UAiRemindDao.getRemind(yearly).getRemindTime());
		boolean onItsDay = false;
		for (RemindEntity remind : UAiRemindDao.findAllReminds(nextYearly.getTimeInMillis())) {
			onItsDay |= remind.getId() == yearly;
		}
		assertTrue("yearly reminder on its next day", onItsDay);

		// Walks forward from 7:00 today past a time already gone and past weekend days. For
		// example, on a Saturday at 10:00 it steps to Sunday, then to Monday 7:00.
		Calendar nextWorkday = Reminds.day(0, 7, 0);
		while (nextWorkday.getTimeInMillis() < System.currentTimeMillis() || nextWorkday.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| nextWorkday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			nextWorkday.add(Calendar.DAY_OF_MONTH, 1);
		}
		Calendar moved = Calendar.getInstance();
		moved.setTimeInMillis(UAiRemindDao.getRemind(workday).getRemindTime());
		assertEquals(nextWorkday.get(Calendar.DAY_OF_YEAR), moved.get(Calendar.DAY_OF_YEAR));
		assertEquals(7, moved.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, moved.get(Calendar.MINUTE));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		waitUntil("the alarm of the moved reminder", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		// The moved workday reminder is at most three days ahead at 7:00, so it comes before the
		// yearly one at 9:00 three days ahead and is the next alarm. waitUntil polls because the
		// alarm may be set after launch returns.
		assertEquals(moved.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

		// Three unread entries, as many as the overdue reminders added above.
		assertEquals("3", ((TextView) day.findViewById(R.id.remind_history_unread_count)).getText().toString());
	}
}
