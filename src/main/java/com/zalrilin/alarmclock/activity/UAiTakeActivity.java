/*
 * Hosts three tabs of video lists (followed, hot categories and new), each backed by its own
 * activity started from an Intent, and puts the follow tab and the record button behind a login
 * check. setupViews builds the navigation bar and the tabs, and a tab-change listener repaints
 * every indicator from the two icon arrays. onResume hides the first tab whenever isLogin fails.
 * isLogin reloads the user id and token from shared preferences into static application fields
 * when they are unset. Results from child screens are handed to UAiTakeListActivity through its
 * static fields.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiNavigationView;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * 视频拍摄Activity
 */
public class UAiTakeActivity extends UAiTabActivity implements View.OnClickListener {
	private static final String TAG = "UAiTakeActivity";
	/** 导航栏View */
	private UAiNavigationView mTopBarView;
	private LayoutInflater mLayoutInflater;
	/** tab切换容器 Host */
	private TabHost mTabHost;
	/** tab列表 */
	private TabWidget mTabWidget;
	/** tab标签 */
	private static final String TAB_TAG_ATTENTIONAL = "tab_attentional";
	private static final String TAB_TAG_HOT = "tab_hot";
	private static final String TAB_TAG_NEW = "tab_new";
	/** 三标签未点击状态下的背景图标 */
	private int[] tab_icon_normal_ids = {
			R.drawable.icon_friend_me_normal,
			R.drawable.icon_hot_normal, R.drawable.icon_new_normal };
	/** 三标签点击状态下的背景图标 */
	private int[] tab_icon_select_ids = {
			R.drawable.icon_friend_me_press,
			R.drawable.icon_hot_press, R.drawable.icon_new_press };
	
	
	/**
	 * Request code used when onClick opens the recording screen for a logged-in user.
	 */
	private final static int REQUEST_CODE_TAKE_VIDEO = 102;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_take_layout);

		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tab 0 is the follow tab; it is re-evaluated on each resume, so it appears once a login
		// has happened on another screen and this one comes back.
		int visibility = View.GONE;
		if (isLogin()) {
			visibility = View.VISIBLE;
		}
		mTabHost.getTabWidget().getChildAt(0).setVisibility(visibility);
	}

	/**
	 * 查找和设置视图
	 */
	@SuppressWarnings("deprecation")
	private void setupViews() {
		// 导航栏
		mTopBarView = (UAiNavigationView) findViewById(R.id.navigation_bar);
		mTopBarView.setViewClickListener(1,
				this);
		mTopBarView.setViewClickListener(
				3, this);

		// tab栏标签切换
		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();
		// Reduces only the bottom padding by 5 pixels, keeping the other three sides as they are.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(),
				mTabHost.getPaddingRight(), mTabHost.getPaddingBottom() - 5);
		// 通过反射把当前tab重置为0
		try {
			// Writes the TabHost's private current-tab field directly; any reflection failure is
			// only printed, so setup continues with whatever value the field already had.
			Field curTab = mTabHost.getClass().getDeclaredField("mCurrentTab");
			curTab.setAccessible(true);
			curTab.setInt(mTabHost, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLayoutInflater = LayoutInflater.from(this);

		Intent topAttentionalIntent = new Intent(this, UAiTakeListActivity.class);
		// The take_type extra is the only difference between this Intent and the new tab's, which
		// starts the same activity with "new".
		topAttentionalIntent.putExtra("take_type",
				"follow");
		setupTab(getString(R.string.uai_tab_attentional),
				tab_icon_normal_ids[0], TAB_TAG_ATTENTIONAL,
				topAttentionalIntent);

		Intent topHotIntent = new Intent(this, UAiTakeCategoryActivity.class);
		setupTab(getString(R.string.uai_tab_hot), tab_icon_normal_ids[1],
				TAB_TAG_HOT, topHotIntent);

		Intent topNewIntent = new Intent(this, UAiTakeListActivity.class);
		topNewIntent.putExtra("take_type",
				"new");
		setupTab(getString(R.string.uai_tab_new), tab_icon_normal_ids[2],
				TAB_TAG_NEW, topNewIntent);

		// Repaints all indicators on each change: every tab is reset to its normal icon, no
		// background and grey 0xff999999 text, then the current one gets its pressed icon,
		// top_tab_bg and white text. The index i addresses both icon arrays, so there must be no
		// more tab children than their three entries.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int i = -1;
				for (i = 0; i < mTabWidget.getChildCount(); i++) {
					View view = mTabWidget.getChildAt(i);
					view.findViewById(R.id.tab_layout).setBackgroundDrawable(
							null);
					ImageView imgView = ((ImageView) view
							.findViewById(R.id.tab_icon));
					imgView.setImageResource(tab_icon_normal_ids[i]);
					TextView textView = (TextView) view.findViewById(R.id.tab_label);
					textView.setTextColor(0xff999999);
					if (mTabHost.getCurrentTab() == i) {
						view.findViewById(R.id.tab_layout)
								.setBackgroundDrawable(
										getResources().getDrawable(
												R.drawable.top_tab_bg));
						imgView.setImageResource(tab_icon_select_ids[i]);
						textView.setTextColor(Color.WHITE);
					}
				}
			}
		});

		// Opens on the hot tab, index 1, which is also the tab setupTab pre-highlights for a
		// logged-out user.
		mTabHost.setCurrentTab(1);
	}

	/**
	 * 动态设置tab
	 * 
	 * @param labelString
	 * @param id
	 * @param tag
	 * @param intent
	 */
	private void setupTab(final String labelString, int id, String tag,
			Intent intent) {
		// Inflates a parentless indicator, gives it the label and normal icon, and adds a tab spec
		// whose content is the Intent's activity. Before any tab change, the starting look is set
		// here: a logged-in user sees the follow tab highlighted, anyone else the hot tab.
		View view = mLayoutInflater.inflate(
				R.layout.uai_top_tab_indicator_layout, null);

		TextView textView = (TextView) view.findViewById(R.id.tab_label);
		textView.setText(labelString);

		ImageView imgView = (ImageView) view.findViewById(R.id.tab_icon);
		imgView.setImageResource(id);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(view)
				.setContent(intent));

		if (isLogin()) {
			if (StringUtils.equals(tag, TAB_TAG_ATTENTIONAL)) {
				view.findViewById(R.id.tab_layout).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.top_tab_bg));
				imgView.setImageResource(tab_icon_select_ids[0]);
				textView.setTextColor(Color.WHITE);
			}
		} else {
			if (StringUtils.equals(tag, TAB_TAG_HOT)) {
				view.findViewById(R.id.tab_layout).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.top_tab_bg));
				imgView.setImageResource(tab_icon_select_ids[1]);
				textView.setTextColor(Color.WHITE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Left icon opens the activity list; right icon opens recording with code 102 when logged
		// in, otherwise the login screen with request code 2010.
		case R.id.navigation_left_iv:
			startActivity(new Intent(this, UAiActivityListActivity.class));
			break;
		case R.id.navigation_right_iv:
			if(isLogin()){
			    Intent takeVideoIntent = new Intent(this, UAiTakeVideoActivity.class);
			    startActivityForResult(takeVideoIntent, REQUEST_CODE_TAKE_VIDEO);
			} else {
				Intent intent = new Intent(this, UAiLoginActivity.class);
				startActivityForResult(intent, 2010);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are read only when OK and carrying data. Case 10120 passes a deleted video id (0
		// when the extra is missing) and case 10122 a comment position (-1 when missing), storing
		// each in a static field of UAiTakeListActivity.
		if(resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 10120:
				//删除
				long videoId = data.getLongExtra("intent_action_video_id", 0L);
				UAiTakeListActivity.deleteVideoId = videoId;
				break;
			case 10122:
				//评论
				int commentPosition = data.getIntExtra("intent_action_key_position", -1);
				UAiTakeListActivity.commentPosition = commentPosition;
				break;
				
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super runs first for every key; for back the method then returns false whatever super
		// returned.
		boolean result = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 重写返回，不让tab退出
			return false;
		}
		return result;
	}
	
	private boolean isLogin(){
		// Logged in means a positive user id and a non-blank token. When the in-memory values fail
		// that test, both are overwritten from the uai_remind_sns_share_file preferences (defaults
		// 0 and empty) and tested again. For example, mUserId 0 with a stored id 42 and a stored
		// token returns true and leaves 42 in UAiApplication.
		if (UAiApplication.mUserId <= 0 || StringUtil.isBlank(UAiApplication.mUaiToken)) {
			SharedPreferences prefs = getSharedPreferences(
					"uai_remind_sns_share_file", MODE_PRIVATE);
			UAiApplication.mUserId = prefs.getLong("key_share_user_id",
					0);
			UAiApplication.mUaiToken = prefs.getString(
					"key_share_uai_token", "");
			if(UAiApplication.mUserId <= 0 || StringUtil.isBlank(UAiApplication.mUaiToken)){
				return false;
			}
		} 
		
		return true;
	}
}
