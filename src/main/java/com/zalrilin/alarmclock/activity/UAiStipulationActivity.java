/*
 * Builds a screen that puts a back button in the navigation bar and fills a TextView with the text
 * of the raw uai_stipulation resource, read whole and decoded as UTF-8. Tapping the left image
 * button finishes the activity, and resume and pause are reported to MobclickAgent.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.view.UAiNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 使用条款：显示 raw/uai_stipulation 的文字。
 */
public class UAiStipulationActivity extends UAiBaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_stipulation_layout);

		// The activity itself is the click listener, so onClick acts only when the clicked view's
		// id is navigation_left_iv.
		UAiNavigationView navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
		navigationView.setTitle(getString(R.string.uai_title_stipulation));
		navigationView.setIcon(UAiNavigationView.LEFT_IMAGE_BUTTON, R.drawable.icon_back_press);
		navigationView.setViewVisibility(UAiNavigationView.LEFT_IMAGE_BUTTON, true);
		navigationView.setViewClickListener(UAiNavigationView.LEFT_IMAGE_BUTTON, this);

		((TextView) findViewById(R.id.stipulation_tv)).setText(readStipulation());
	}

	private String readStipulation() {
		try {
			InputStream in = getResources().openRawResource(R.raw.uai_stipulation);
			// All bytes are gathered before decoding, so a UTF-8 character split across two
			// 4096-byte reads is still decoded whole.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Logging.debug(TAG, String.valueOf(e.getMessage()));
			// Any read or decode failure leaves the text view empty instead of stopping the
			// screen.
			return "";
		}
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navigation_left_iv) {
			finish();
		}
	}
}
