/*
 * Adds two reminders in the 10 o'clock hour of tomorrow, opens the day view and picks tomorrow on
 * the calendar screen. Each test then opens that hour's list from its avatar on the ring. The
 * tests play the first row's video, edit the second row's cycle and hour, and delete the second
 * row. The day view's controller is kept so a test can pause and resume it after the list has
 * changed the data.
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
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiCalendarActivity2;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.activity.UAiRemindInfoActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.view.WheelView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** One hour's reminders, opened from the day ring: play, edit, delete. */
public class HourListTest extends AppTestCase {

	/**
	 * Stays open through the test so it can be paused and resumed, which reloads it.
	 */
	private ActivityController<UAiRemindActivity> dayView;
	/**
	 * Row ids of the cycle-2 reminder at 10:30 and the cycle-0 one at 10:45 tomorrow.
	 */
	private long daily, once;

	@Before
	public void setUp() throws Exception {
		Reminds.prepare();
		Calendar tomorrow = Reminds.day(1, 10, 30);
		daily = Reminds.add(2, tomorrow, "吃药");
		once = Reminds.add(0, Reminds.day(1, 10, 45), "开会");
		dayView = Robolectric.buildActivity(UAiRemindActivity.class).setup();
		UAiRemindActivity day = dayView.get();
		click(day, R.id.remind_year_month_day);
		UAiCalendarActivity2 calendar = follow(UAiCalendarActivity2.class);
		Reminds.tapDay(calendar, tomorrow);
		returnResult(day, calendar);
	}

	@Test
	public void playsAReminderOfTheHour() {
		ListView list = openHour(10);
		// Both reminders fall in hour 10, so the list has two rows.
		assertEquals(2, list.getAdapter().getCount());
		View play = list.getChildAt(0).findViewById(R.id.remind_play_iv);
		touch(play, 5, 5);
		Intent player = nextStartedActivity(UAiVideoFloatPlayerActivity.class);
		// The path points into the assistant files that Reminds.prepare copies onto external
		// storage.
		assertTrue(player.getStringExtra("intent_key_video_path").endsWith("assistant_404322/video/meal.mp4"));
	}

	@Test
	public void editsAReminderAndTheAlarmFollows() {
		ListView list = openHour(10);
		// Row 1 is the 10:45 one-time reminder, the row later read back as once.
		View row = list.getChildAt(1);
		touch(row.findViewById(R.id.remind_opt_layout), 100, 20);
		touch(row.findViewById(R.id.remind_edit_iv), 5, 5);
		UAiRemindEditActivity edit = follow(UAiRemindEditActivity.class);
		click(edit, R.id.cycle_choice_view);
		edit.findViewById(R.id.attr_list_view_group).findViewWithTag("cycle_3").performClick();
		click(edit, R.id.time_choice_view);
		Reminds.turn((WheelView) edit.findViewById(R.id.wheel_hour), 1); // the weekday wheel stays on the reminder's day
		click(edit, R.id.navigation_bar_right_btn);
		assertTrue(edit.isFinishing());
		RemindEntity edited = UAiRemindDao.getRemind(once);
		assertEquals(3, edited.getCycle());
		assertEquals("开会", edited.getNote());
		// Turning the hour wheel by one row moves 10:45 to 11:45 on the same day, and the note is
		// kept.
		assertEquals(Reminds.day(1, 11, 45).getTimeInMillis(), (long) edited.getRemindTime());

		// Deleting the 10:30 reminder leaves the edited one as the only row, so after the reload
		// its time must be the next alarm.
		UAiRemindDao.deleteRemind(daily);
		dayView.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals((long) edited.getRemindTime(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void deletesAReminderOfTheHour() {
		ListView list = openHour(10);
		View row = list.getChildAt(1);
		touch(row.findViewById(R.id.remind_opt_layout), 100, 20);
		touch(row.findViewById(R.id.remind_delete_iv), 5, 5);
		confirmDialog();
		assertNull(UAiRemindDao.getRemind(once));
		// One row, the 10:30 reminder, stays in the open list.
		assertEquals(1, itemCount(list));
		// The deletion sets the day view's static update flag, which Reminds.prepare clears before
		// each test.
		assertTrue(UAiRemindActivity.needUpdate);
	}

	/** Taps the avatar of that hour on the day ring and opens its list. */
	private ListView openHour(int hour) {
		ViewGroup ring = (ViewGroup) ((ViewFlipper) dayView.get().findViewById(R.id.remind_view_flipper)).getCurrentView();
		// Starts at child 2, where the day view test finds the first reminder avatar. The tag is
		// compared as an Integer, so a view without a tag never matches.
		for (int i = 2; i < ring.getChildCount(); i++) {
			View photo = ring.getChildAt(i).findViewById(R.id.remind_assistant_photo);
			if (Integer.valueOf(hour).equals(photo.getTag())) {
				photo.performClick();
			}
		}
		// Reads the list from the info screen that the avatar tap started.
		return (ListView) follow(UAiRemindInfoActivity.class).findViewById(R.id.remind_list);
	}
}
