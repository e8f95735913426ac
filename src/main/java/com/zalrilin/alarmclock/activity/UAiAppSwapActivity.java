/*
 * Shows an app-exchange list from the Umeng newxp library inside this screen, closes the screen
 * from the navigation bar, and reports visits to Umeng analytics.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.view.UAiNavigationView;

/**
 * 应用互换.
 * 
 */
public class UAiAppSwapActivity extends UAiBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_swapapp_layout);
		
		ViewGroup adParentLayout = (ViewGroup) findViewById(R.id.father_app);
		ListView adListView = (ListView) findViewById(R.id.list_app);
		ExchangeDataService dataService = new ExchangeDataService();
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(
				this, dataService);
		// The view manager fills the list inside the parent layout with content from the exchange
		// data service.
		exchangeViewManager.addView(adParentLayout, adListView);

		UAiNavigationView mNavigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
		// Only the navigation item at index 1 gets a listener, and it closes this screen.
		mNavigationView.setViewClickListener(
				1,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UAiAppSwapActivity.this.finish();
					}
				});
	}

	/**
	 * 友盟统计
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so analytics can measure the time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
