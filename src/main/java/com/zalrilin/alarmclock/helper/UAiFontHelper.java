/*
 * Sets one shared light sans-serif typeface, created once, either on a single TextView or on every
 * TextView found by walking a view tree recursively.
 */
package com.zalrilin.alarmclock.helper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the clock and calendar texts their thin typeface.
 */
public class UAiFontHelper {

	private static final Typeface TYPEFACE = Typeface.create("sans-serif-light", Typeface.NORMAL);

	/**
	 * Every TextView inside the group, at any depth.
	 */
	public static void changeFonts(ViewGroup root, Activity activity) {
		// A null root, like a null TextView below, is ignored instead of throwing.
		if (root == null) {
			return;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				changeFonts((TextView) child, activity);
			} else if (child instanceof ViewGroup) {
				changeFonts((ViewGroup) child, activity);
			}
		}
	}

	public static void changeFonts(TextView textView, Activity activity) {
		if (textView != null) {
			textView.setTypeface(TYPEFACE);
		}
	}
}
