/*
 * Builds a calendar for today's date and adds it to the layout's container, with 10-pixel margins
 * on every side. Clicks are accepted but do nothing.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.calendar.UAiCalendarView;

import java.util.Calendar;

/**
 * 日历
 * 
 * 
 */
public class UAiCalendarActivity<function> extends UAiBaseActivity implements View.OnClickListener {

	private LinearLayout mCalendarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_calendar_layout);

		drawCalendar();
	}

	private void drawCalendar() {
		mCalendarView = (LinearLayout) findViewById(R.id.uai_calendar_view);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so these margins are not scaled by screen density.
		layoutParams.setMargins(10, 10, 10, 10);
		mCalendarView.addView(new UAiCalendarView(this, Calendar.getInstance()), layoutParams);
	}

	@Override
	public void onClick(View v) {
	}
}
