/*
 * Goes through the reminder edit screen as a user would. Starting from the day ring's add button,
 * it picks a video from the list screen, a cycle, an hour on the wheel and a memo chip, saves, and
 * checks the stored row and its alarm. A second test feeds raw touch events to the hour wheel to
 * check when it reports that scrolling has finished. A third drives the memo list screen to add,
 * edit and delete memos and to hand one back to the edit screen. Reminder rows are cleared before
 * each test, so the saved reminder is the only one.
 */
package com.zalrilin.alarmclock.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrilin.alarmclock.AppTestCase;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiMemoActivity;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.activity.UAiVideoListActivity;
import com.zalrilin.alarmclock.database.dao.UAiMemoDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.RemindMemoEntity;
import com.zalrilin.alarmclock.view.UAiSettingBarView;
import com.zalrilin.alarmclock.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** A reminder made on the edit screen (video, time wheels, cycle, memo chip); the memo list. */
public class RemindEditTest extends AppTestCase {

	@Before
	public void setUp() throws Exception {
		Reminds.prepare();
	}

	@Test
	public void newDailyReminderIsSavedAndItsAlarmSet() {
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		((ViewFlipper) day.findViewById(R.id.remind_view_flipper)).getCurrentView().findViewById(R.id.remind_add_btn).performClick();
		UAiRemindEditActivity edit = follow(UAiRemindEditActivity.class);

		Gallery gallery = (Gallery) edit.findViewById(R.id.assistant_gallery);
		// Item 1 of the assistant gallery opens the video list, and the third cell picked there is
		// saved as video 3.
		gallery.performItemClick(gallery.getSelectedView(), 1, gallery.getSelectedItemId());
		UAiVideoListActivity videos = follow(UAiVideoListActivity.class);
		GridView grid = (GridView) videos.findViewById(R.id.video_grid_view);
		grid.getChildAt(2).findViewById(R.id.video_adapter_item_photo_iv).performClick();
		returnResult(edit, videos);

		click(edit, R.id.cycle_choice_view);
		edit.findViewById(R.id.attr_list_view_group).findViewWithTag("cycle_2").performClick();
		click(edit, R.id.time_choice_view);
		WheelView hours = (WheelView) edit.findViewById(R.id.wheel_hour);
		// The hour expected after three rows, wrapping past 23: from 22 it gives 1.
		int hour = (hours.getCurrentItem() + 3) % 24;
		Reminds.turn(hours, 3);
		// The minute wheel is left where it opened and is read as it stands.
		int minute = ((WheelView) edit.findViewById(R.id.wheel_minutes)).getCurrentItem();
		click(edit, R.id.setting_bar_memo);
		// memo_0 is the first memo of the list, and its text becomes the note.
		edit.findViewById(R.id.attr_list_view_group).findViewWithTag("memo_0").performClick();
		click(edit, R.id.navigation_bar_right_btn);
		returnResult(day, edit);

		// prepare emptied the table, so the earliest reminder is the one just saved.
		RemindEntity saved = UAiRemindDao.findEarliestRemind();
		assertNotNull(saved);
		assertEquals(2, saved.getCycle());
		assertEquals(3L, (long) saved.getVideoId());
		assertEquals(UAiMemoDao.findAllMemos().get(0).getContent(), saved.getNote());
		Calendar expected = Reminds.day(0, hour, minute);
		// A daily time already past today falls on tomorrow: 08:00 chosen at 09:00 is saved for
		// tomorrow.
		if (expected.getTimeInMillis() < System.currentTimeMillis()) {
			expected.add(Calendar.DAY_OF_MONTH, 1);
		}
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(saved.getRemindTime());
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals((long) saved.getRemindTime(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void aWheelCaughtInItsFlingStopsOnlyWhenTheFingerLifts() {
		UAiRemindActivity day = launch(UAiRemindActivity.class);
		((ViewFlipper) day.findViewById(R.id.remind_view_flipper)).getCurrentView().findViewById(R.id.remind_add_btn).performClick();
		UAiRemindEditActivity edit = follow(UAiRemindEditActivity.class);
		click(edit, R.id.time_choice_view);
		WheelView hours = (WheelView) edit.findViewById(R.id.wheel_hour);
		// A one-element array, so the anonymous listener can count finish calls even though the
		// locals it captures must be effectively final.
		int[] finished = { 0 };
		hours.addScrollingListener(new WheelView.OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				finished[0]++;
			}
		});
		float x = hours.getWidth() / 2f, y = hours.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// a flick up, then the finger catches the wheel and drags it a little
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// First gesture: 200 px up within 40 ms, fast enough to set the wheel flinging.
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 200, 0));
		// 20 ms after the lift a new touch catches the spinning wheel and drags it 50 px down.
		hours.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 60, MotionEvent.ACTION_DOWN, x, y, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 100, MotionEvent.ACTION_MOVE, x, y + 30, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 140, MotionEvent.ACTION_MOVE, x, y + 50, 0));
		// A second of idle time with the finger still down must not end the scroll.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, finished[0]);
		// Only when the finger lifts, more than a second later, does the wheel settle and report
		// exactly one finish.
		hours.dispatchTouchEvent(MotionEvent.obtain(t + 60, t + 1200, MotionEvent.ACTION_UP, x, y + 50, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, finished[0]);
	}

	@Test
	public void memoListAddsEditsDeletesAndHandsOneToTheEditScreen() {
		UAiRemindEditActivity edit = launch(UAiRemindEditActivity.class);
		click(edit, R.id.more_memo_tv);
		UAiMemoActivity memos = follow(UAiMemoActivity.class);
		// The number of memos present before the test adds one, checked again after one is
		// deleted.
		int seeded = UAiMemoDao.findAllMemos().size();

		((EditText) memos.findViewById(R.id.memo_edit_et)).setText("取快递");
		click(memos, R.id.memo_edit_btn);
		// A new memo goes to the top of the list.
		assertEquals("取快递", UAiMemoDao.findAllMemos().get(0).getContent());

		// After this press, tapping a memo and then the edit button replaces that memo's text.
		click(memos, R.id.top_bar_right_con);
		memoViews(memos).get(0).performClick();
		((EditText) memos.findViewById(R.id.memo_edit_et)).setText("取快递和信");
		click(memos, R.id.memo_edit_btn);
		RemindMemoEntity edited = UAiMemoDao.findAllMemos().get(0);
		assertEquals("取快递和信", edited.getContent());
		((View) memoViews(memos).get(1).getParent()).findViewById(R.id.memo_delete_btn).performClick();
		assertEquals(seeded, UAiMemoDao.findAllMemos().size());
		assertEquals(edited.getId(), UAiMemoDao.findAllMemos().get(0).getId());

		// A second press of the top-bar button, after which tapping the first memo hands it back
		// to the edit screen.
		click(memos, R.id.top_bar_right_con);
		memoViews(memos).get(0).performClick();
		returnResult(edit, memos);
		assertEquals("取快递和信", ((UAiSettingBarView) edit.findViewById(R.id.setting_bar_memo)).getTitleText());
	}

	/** The memo texts of the list, in order. */
	private static ArrayList<TextView> memoViews(UAiMemoActivity memos) {
		ArrayList<TextView> views = new ArrayList<TextView>();
		android.view.ViewGroup group = (android.view.ViewGroup) memos.findViewById(R.id.memo_view_group);
		for (int i = 0; i < group.getChildCount(); i++) {
			// Takes each row's content text in child order, so index i is the i-th row from the
			// top.
			views.add((TextView) group.getChildAt(i).findViewById(R.id.memo_content_tv));
		}
		return views;
	}
}
