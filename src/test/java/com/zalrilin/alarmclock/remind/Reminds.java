package com.zalrilin.alarmclock.remind;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiCalendarActivity2;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindHistoryDao;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.view.UAiCalendarView;
import com.zalrilin.alarmclock.view.WheelView;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Set-up and gestures shared by the reminder tests. */
final class Reminds {

	private Reminds() {
	}

	/**
	 * The state of a phone after the first run (seeded assistant's files on the card, guides seen),
	 * with the seeded reminders removed so that each test owns its rows.
	 */
	static void prepare() throws Exception {
		File sns = new File(Environment.getExternalStorageDirectory(), "zalrilin/sns");
		sns.mkdirs();
		UAiActivityUtil.copyAssets("assistants", sns.getPath());
		android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("uai_remind_sns_share_file", Context.MODE_PRIVATE).edit();
		for (char guide = 'a'; guide <= 'd'; guide++) {
			prefs.putBoolean("key_share_freshman_guide_" + guide, true);
		}
		prefs.commit();
		UAiDBHelper.getInstance().openDatabase().delete("uai_remind", null, null);
		UAiRemindActivity.needUpdate = false;
		UAiRemindActivity.needUpdateHistory = false;
		ReflectionHelpers.setStaticField(UAiRemindActivity.class, "mDateStr", null);
	}

	/** A history row of the seeded assistant's reminder, as the player records one. */
	static long history(long remindId, Calendar at, boolean read, String note) {
		RemindHistoryEntity history = new RemindHistoryEntity();
		history.setRemindId(remindId);
		history.setUaiId("404322");
		history.setAssistantId(1L);
		history.setVideoId(1L);
		history.setRemindTime(at.getTimeInMillis());
		history.setContent(note);
		history.setRead(read);
		return UAiRemindHistoryDao.save(history);
	}

	/** How many history rows are read (1) or missed (0). */
	static int histories(int read) {
		Cursor cursor = UAiDBHelper.getInstance().openDatabase().rawQuery("select count(*) from uai_remind_history where read=?",
				new String[] { String.valueOf(read) });
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/** daysFromToday at hour:minute:00.000. */
	static Calendar day(int daysFromToday, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	static Calendar date(int year, int month, int day, int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, 0);
		return calendar;
	}

	/** A reminder of the seeded assistant (video 1), stored as the edit screen stores one. */
	static RemindEntity remind(int cycle, Calendar at, String note) {
		RemindEntity remind = new RemindEntity();
		remind.setUaiId("404322");
		remind.setAssistantId(1L);
		remind.setVideoId(1L);
		remind.setCycle(cycle);
		remind.setRemindTime(at.getTimeInMillis());
		remind.setNote(note);
		remind.setState(1);
		remind.setMonth(at.get(Calendar.MONTH) + 1);
		remind.setDay(at.get(Calendar.DAY_OF_MONTH));
		remind.setWeek(at.get(Calendar.DAY_OF_WEEK));
		remind.setHour(at.get(Calendar.HOUR_OF_DAY));
		remind.setMinute(at.get(Calendar.MINUTE));
		return remind;
	}

	static long add(int cycle, Calendar at, String note) {
		return UAiRemindDao.saveRemind(remind(cycle, at, note));
	}

	/**
	 * A horizontal finger move of dx pixels along the top edge of the view (clear of its buttons),
	 * then the time its page animation takes.
	 */
	static void swipe(View view, int dx) {
		long t = SystemClock.uptimeMillis();
		float x = dx < 0 ? view.getWidth() - 5 : 5, y = 5;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Taps the cell of the given day in the calendar screen's month (this month's view). */
	static void tapDay(UAiCalendarActivity2 calendar, Calendar date) {
		UAiCalendarView month = (UAiCalendarView) calendar.findViewById(R.id.calendar_view);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 12);
		int cell = (int) Math.round((date.getTimeInMillis() - first.getTimeInMillis()) / 86400000.0)
				+ first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		float header = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, month.getResources().getDisplayMetrics());
		float cellHeight = (month.getHeight() - header) / 6;
		tap(month, month.getWidth() / 7f * (cell % 7 + 0.5f), header + cellHeight * (cell / 7 + 0.5f));
	}

	/** A tap at (x, y) of the view. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the wheel by whole rows (positive: on to later items), then lets it settle. */
	static void turn(WheelView wheel, int rows) {
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - rows * (wheel.getHeight() / 5);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
		}
		// held still before lifting: no fling
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
