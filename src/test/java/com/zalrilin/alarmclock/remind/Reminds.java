package com.zalrilin.alarmclock.remind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.database.UAiDBHelper;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.util.UAiActivityUtil;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

	/** A tap at (x, y) of the view. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result that the callee set back to the caller's onActivityResult. */
	static void returnResult(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
