/*
 * Shows toasts built from a custom layout with a message and an optional icon, centred and raised
 * by the main tab height. The shorter overloads supply the application context and the info icon,
 * and every call ends in the four-argument method.
 */
package com.zalrilin.alarmclock.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.application.UAiApplication;

public class ToastHelper
{
	private static LayoutInflater mLayoutInflater = null;

	public static void showToast(String msg)
	{
		showToast(UAiApplication.getUAiApplication().getApplicationContext(), msg, R.drawable.icon_info);
	}

	public static void showToast(String msg, int resId) {
		showToast(UAiApplication.getUAiApplication(), msg, resId);
	}

	public static void showToast(Context context, String msg)
	{
		showToast(context, msg, R.drawable.icon_info);
	}

	public static void showToast(Context context, String msg, int resId)
	{
		// The inflater comes from whichever context calls first and is reused for every later
		// call, even when a different context is passed.
		if (mLayoutInflater == null)
		{
			mLayoutInflater = LayoutInflater.from(context);
		}
		View toast_layout = mLayoutInflater.inflate(R.layout.uai_toast_layout, null);
		// A zero or negative id leaves the icon view as the layout defines it; only a positive id
		// sets and shows it.
		if (resId > 0)
		{
			ImageView toast_icon = (ImageView) toast_layout.findViewById(R.id.toast_icon);
			toast_icon.setImageResource(resId);
			toast_icon.setVisibility(View.VISIBLE);
		}
		TextView toast_message = (TextView) toast_layout.findViewById(R.id.toast_message);
		toast_message.setText(msg);

		Toast toast = new Toast(context);
		// A negative y offset moves the toast up from the centre by MAIN_TAB_HEIGHT.
		toast.setGravity(Gravity.CENTER, 0, -UAiApplication.MAIN_TAB_HEIGHT);
		toast.setView(toast_layout);
		toast.show();
	}
}
