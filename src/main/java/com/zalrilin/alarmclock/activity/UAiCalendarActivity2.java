/*
 * Shows a swipeable month calendar with a year-and-month label, a "today" button and a close
 * button. The label is refreshed whenever the calendar reports a swipe and after any button click.
 * Picking a day returns that date's epoch milliseconds under "intent_key_date_time" with RESULT_OK
 * and closes the screen.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.helper.UAiFontHelper;
import com.zalrilin.alarmclock.view.UAiCalendarView;

import java.util.Date;

/**
 * 日历
 * 
 * 
 */
public class UAiCalendarActivity2 extends UAiBaseActivity implements View.OnClickListener {

	private UAiCalendarView mCalendarView;
	private TextView mDateTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_calendar_layout2);

		setupView();

		// Assigned after setupView registers the listener; the listener reads this field only when
		// an event arrives.
		mDateTextView = (TextView) findViewById(R.id.date_tv);
		mDateTextView.setText(mCalendarView.getYearAndmonth());
		UAiFontHelper.changeFonts(mDateTextView, this);

		findViewById(R.id.today_tv).setOnClickListener(this);
		findViewById(R.id.close_btn).setOnClickListener(this);

		showFreshmanGuide(4);
	}

	private void setupView() {
		mCalendarView = (UAiCalendarView) findViewById(R.id.calendar_view);
		mCalendarView.setOnItemClickListener(new UAiCalendarView.OnItemClickListener() {
			@Override
			public void onItemClick(Date date) {
				onPickDate(date);
			}

			@Override
			public void onTouchMove() {
				mDateTextView.setText(mCalendarView.getYearAndmonth());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void onPickDate(Date date) {
		// The result intent names a target class. setResult delivers it to whichever activity
		// started this one, and only the extra carries data.
		Intent data = new Intent(this, UAiRemindActivity.class);
		data.putExtra("intent_key_date_time", date.getTime());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.today_tv:
			mCalendarView.onClickToday();
			break;
		case R.id.close_btn:
			finish();
			break;
		default:
			break;
		}
		// Runs after every click, so the label follows the jump to today.
		mDateTextView.setText(mCalendarView.getYearAndmonth());
	}
}
