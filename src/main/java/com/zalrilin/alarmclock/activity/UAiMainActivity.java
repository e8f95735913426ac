/*
 * Hosts the five main tabs and keeps each tab indicator's look in step with the selection.
 * onCreate reads two optional tab indices from the launching intent (-1 when absent), builds the
 * tabs in the fixed order take, assistant, remind, friend, me, and broadcasts a start action. That
 * order matters: tabChanged indexes the icon arrays by tab position, a main index of 2 means the
 * remind tab, and processNotReadMessage treats child 3 as the friend tab. The first back press in
 * any 5-second window only shows a toast.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilin.alarmclock.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 主界面
 * 
 */
public class UAiMainActivity extends UAiTabActivity {

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private LayoutInflater mLayoutInflater;

	private static final String TAB_TAG_TAKE = "tab_take";
	private static final String TAB_TAG_ASSISTANT = "tab_assistant";
	private static final String TAB_TAG_REMIND = "tab_remind";
	private static final String TAB_TAG_FRIEND = "tab_friend";
	private static final String TAB_TAG_ME = "tab_me";

	/** tab图标ID */
	private int[] tab_icon_normal_ids = new int[] { R.drawable.main_tab_take_normal,
			R.drawable.main_tab_assistant_normal, R.drawable.main_tab_remind_normal, R.drawable.main_tab_friend_normal,
			R.drawable.main_tab_me_normal };

	/**
	 * Pressed icons, parallel to tab_icon_normal_ids. Both arrays need one entry per tab, in the
	 * same order as the setupTab calls, because tabChanged indexes them by child position.
	 */
	private int[] tab_icon_select_ids = new int[] { R.drawable.main_tab_take_press,
			R.drawable.main_tab_assistant_press, R.drawable.main_tab_remind_press, R.drawable.main_tab_friend_press,
			R.drawable.main_tab_me_press };

	/**
	 * Static, so the time of the last counted back press outlives a new instance of this activity;
	 * starting at 0 makes the first press always show the toast.
	 */
	private static long mFirstBackTime = 0;
	/**
	 * Tab indices from the launching intent; -1 means none was given, and both stay fixed after
	 * onCreate.
	 */
	private int jpush_main_tab_index = -1;
	private int jpush_child_tab_index = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_main_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		jpush_main_tab_index = getIntent().getIntExtra("intent_action_key_main_tab_index", -1);
		jpush_child_tab_index = getIntent().getIntExtra("intent_action_key_child_tab_index", -1);

		setupView();

		/** 发送应用启动广播 */
		Intent accountaction = new Intent("android.intent.action.UAI_START");
		sendBroadcast(accountaction);
	}

	private void setupView() {
		mLayoutInflater = LayoutInflater.from(UAiMainActivity.this);
		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();

		// Takes 5 pixels off the host's current bottom padding.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(), mTabHost.getPaddingRight(),
				mTabHost.getPaddingBottom() - 5);

		setupTab(getString(R.string.uai_tab_take), tab_icon_normal_ids[0], TAB_TAG_TAKE, new Intent(this,
				UAiTakeActivity.class));
		setupTab(getString(R.string.uai_tab_assistant), tab_icon_normal_ids[1], TAB_TAG_ASSISTANT, new Intent(this,
				UAiAssistantActivity.class));
		setupTab(getString(R.string.uai_tab_remind), tab_icon_normal_ids[2], TAB_TAG_REMIND, new Intent(this,
				UAiRemindActivity.class));
		setupTab(getString(R.string.uai_tab_friend), tab_icon_normal_ids[3], TAB_TAG_FRIEND, new Intent(this,
				UAiFriendActivity.class));
		// Only the me tab gets an extra, and only when a child index was given; that index is sent
		// under the main-tab key name.
		Intent intent = new Intent(this, UAiMySpaceActivity.class);
		if (jpush_child_tab_index != -1) {
			intent.putExtra("intent_action_key_main_tab_index", jpush_child_tab_index);
		}
		setupTab(getString(R.string.uai_tab_me), tab_icon_normal_ids[4], TAB_TAG_ME, intent);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tabChanged(tabId);
			}
		});
		// The listener fires only on later changes, so the first selection is painted here. The
		// tabId argument is never read; the current index decides.
		tabChanged("");

		if (jpush_main_tab_index != -1) {
			// 点击推送通知时 切换到相应tab
			mTabHost.setCurrentTab(jpush_main_tab_index);

			// Index 2 is the remind tab, given the setup order. After setCurrentTab its activity
			// is the current one, and the instanceof check skips the call if it is not.
			if (jpush_main_tab_index == 2) { // 云提醒
				Activity activity = this.getCurrentActivity();
				if (activity instanceof UAiRemindActivity) {
					((UAiRemindActivity) getCurrentActivity()).autoShowCloudRemindListView();
				}
			}
		}

	}

	/**
	 * Resets every indicator to the normal background, icon and grey label, then repaints only the
	 * one at the current index with the pressed look. Example: with tab 1 current, children 0, 2,
	 * 3 and 4 stay normal, and child 1 gets tab_icon_select_ids[1] and white text.
	 */
	private void tabChanged(String tabId) {
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			final View view = mTabWidget.getChildAt(i);
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_tab_bg_normal));
			final ImageView iconView = (ImageView) view.findViewById(R.id.tab_icon);
			iconView.setImageResource(tab_icon_normal_ids[i]);

			final TextView textView = (TextView) view.findViewById(R.id.tab_label);
			textView.setTextColor(0xff9e9b9c);

			if (mTabHost.getCurrentTab() == i) {// 选中
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_tab_bg_press));
				iconView.setImageResource(tab_icon_select_ids[i]);
				textView.setTextColor(0xffffffff);
			}
		}
	}

	/**
	 * 设置Tabhost标签
	 * 
	 * @param label
	 * @param icon
	 * @param tag
	 * @param intent
	 */
	private void setupTab(String label, int icon, String tag, Intent intent) {
		// Inflated without a parent, so the TabHost takes the view as the tab's indicator.
		final View view = mLayoutInflater.inflate(R.layout.uai_tab_indicator_layout, null);
		final TextView textView = (TextView) view.findViewById(R.id.tab_label);
		textView.setText(label);

		final ImageView iconView = (ImageView) view.findViewById(R.id.tab_icon);
		iconView.setImageResource(icon);

		// The remind tab shows only its icon; its label view is hidden.
		if (StringUtils.equals(tag, TAB_TAG_REMIND)) {
			textView.setVisibility(View.GONE);
		}

		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(view).setContent(intent));
	}

	/**
	 * 设置当前Tab
	 * 
	 * @param index
	 */
	public void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	/**
	 * 获取当前Tab索引
	 * 
	 * @return index int
	 */
	public int getCurrentTabIndex() {
		return mTabHost.getCurrentTab();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super runs first for every key. For back, its result is replaced with false when the
		// press starts a new 5-second window. Example: with the last counted press at 10000 ms, a
		// press at 12000 ms (gap 2000 ≤ 5000) returns super's result, while one at 16000 ms shows
		// the toast, becomes the new reference time and returns false.
		boolean result = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondBackTime = System.currentTimeMillis();
			if (secondBackTime - mFirstBackTime > 5000) {
				Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u8fd4\u56de\u952e\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
				mFirstBackTime = secondBackTime;
				result = false;
			}
		}
		return result;
	}

	/**
	 * 处理未读消息
	 * 
	 * @param counts
	 */
	public void processNotReadMessage(int[] counts) {
		// Null input or any length other than 4 changes nothing. Of the four counts only index 3
		// is used: it shows the message badge on tab child 3 (friend) for a count above 0 and
		// hides it for 0 or less.
		if (counts != null && counts.length == 4) {
			if (counts[3] > 0) {
				View view = mTabWidget.getChildAt(3);
				View messageIcon = view.findViewById(R.id.tab_message_icon);
				messageIcon.setVisibility(View.VISIBLE);
			} else {
				View view = mTabWidget.getChildAt(3);
				View messageIcon = view.findViewById(R.id.tab_message_icon);
				messageIcon.setVisibility(View.GONE);
			}

		}
	}

}
