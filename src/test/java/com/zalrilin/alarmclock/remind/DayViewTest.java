/*
 * Drives the day view and checks what it shows: a reminder added for 10:30 tomorrow, a left swipe
 * to the next day, the back-to-today button, a date picked on the calendar screen, and the week
 * dots. Each test starts from Reminds.prepare, so the reminder table holds only the rows that test
 * adds.
 */
package com.zalrilin.alarmclock.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiCalendarActivity2;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The day view's ring of one day, day swipe, back to today, week dots, a date picked in the calendar. */
public class DayViewTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		// Deletes every reminder row and resets the day view's static date and flags, which would
		// otherwise carry over from an earlier test in the same run.
		Reminds.prepare();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
	public void swipesADayBackToTodayAndPicksADateWithItsReminders() {
		Calendar tomorrow = Reminds.day(1, 10, 30);
		Reminds.add(0, tomorrow, "明天开会");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		ViewFlipper flipper = (ViewFlipper) day.findViewById(R.id.remind_view_flipper);
		String today = text(day, R.id.remind_day);
		int dateRight = day.findViewById(R.id.remind_year_month_day).getRight();
		// The clock must lie to the right of the date line; the today button is later held to the
		// same edge.
		assertTrue(day.findViewById(R.id.remind_digital_clock).getLeft() > dateRight);

		// A leftward drag of 150 px that starts 5 px inside the right edge, which moves the view
		// on to the next day.
		Reminds.swipe(flipper, -150);
		assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), text(day, R.id.remind_day));
		// Away from today the back-to-today button shows, and tapping it returns to today's date
		// and hides the button again.
		assertEquals(View.VISIBLE, day.findViewById(R.id.remind_today).getVisibility());
		assertTrue(day.findViewById(R.id.remind_today).getLeft() > dateRight);
		click(day, R.id.remind_today);
		assertEquals(today, text(day, R.id.remind_day));
		assertEquals(View.GONE, day.findViewById(R.id.remind_today).getVisibility());

		click(day, R.id.remind_year_month_day);
		UAiCalendarActivity2 calendar = follow(UAiCalendarActivity2.class);
		Reminds.tapDay(calendar, tomorrow);
		returnResult(day, calendar);
		assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), text(day, R.id.remind_day));
		ViewGroup ring = (ViewGroup) flipper.getCurrentView();
		// With one reminder that day the ring holds three views. The reminder's avatar is the
		// third, tagged with its hour: 10 for 10:30.
		assertEquals(3, ring.getChildCount());
		assertEquals(10, ring.getChildAt(2).findViewById(R.id.remind_assistant_photo).getTag());
	}

	@Test
	public void weekDotMarksTheDayOfAYearlyReminder() {
		Reminds.add(5, Reminds.day(0, 23, 59), "生日");
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		// Turns DAY_OF_WEEK into a dot index that starts on Monday: Monday (2) gives 0, Sunday (1)
		// gives 6.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int[] dots = { R.id.dot_green1, R.id.dot_green2, R.id.dot_green3, R.id.dot_green4, R.id.dot_green5,
				R.id.dot_green6, R.id.dot_green7 };
		for (int i = 0; i < 7; i++) {
			// Only today's dot is visible and the other six stay invisible.
			assertEquals("dot " + (i + 1), i == today ? View.VISIBLE : View.INVISIBLE, day.findViewById(dots[i]).getVisibility());
		}
	}
}
