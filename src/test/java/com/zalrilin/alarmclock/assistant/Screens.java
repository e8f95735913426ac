package com.zalrilin.alarmclock.assistant;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Gestures shared by the assistant tests. */
final class Screens {

	private Screens() {
	}

	/** A finger pulling the list down from its top (pull to refresh). */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		for (int y = 5; y <= 900; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 20, 900, 0));
	}
}
