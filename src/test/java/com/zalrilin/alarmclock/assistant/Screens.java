package com.zalrilin.alarmclock.assistant;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Gestures and dialogs shared by the assistant tests. */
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

	/** The message of the app's dialog on screen, or "". */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : ((TextView) dialog.findViewById(R.id.dialog_message))
				.getText().toString();
	}

	/** Taps the confirming button of the app's dialog on screen. */
	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A condition that lets half a second pass on the main looper each time it is checked (for polls). */
	static BooleanSupplier ticking(BooleanSupplier done) {
		return () -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		};
	}
}
