/*
 * Hosts the private, comment and system message lists as three tabs whose labels show unread
 * counts. Counts come in two ways: postNotReadMessage copies the server's figures, and
 * updateNotReadMessage lowers them when a list has been read. updateTabs redraws every indicator
 * from mNotReadCounts and the current tab, so it runs after each count change and each tab switch.
 * The three static arrays are indexed by tab position, in the same order as the tabs are added.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.view.UAiNavigationView;

/**
 * 消息中心：私信、评论、系统三个标签页，标签上显示未读数。
 */
public class UAiMessageTabActivity extends UAiTabActivity implements View.OnClickListener {

	/** 按标签顺序：私信、评论、系统 */
	private static final int[] TAB_TITLE_IDS = { R.string.uai_title_message_private,
			R.string.uai_title_message_comment, R.string.uai_title_message_system };
	/**
	 * Each array holds one entry per tab, in the order the tabs are added in onCreate.
	 */
	private static final int[] TAB_ICON_NORMAL_IDS = { R.drawable.message_private_normal,
			R.drawable.message_comment_normal, R.drawable.message_system_normal };
	private static final int[] TAB_ICON_SELECT_IDS = { R.drawable.message_private_press,
			R.drawable.message_comment_press, R.drawable.message_system_press };

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	/** 各标签的未读数，下标同 updateNotReadMessage 的 type */
	private final int[] mNotReadCounts = new int[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_message_tab_layout);

		UAiNavigationView navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
		navigationView.setTitle(getString(R.string.uai_title_messages));
		navigationView.setIcon(UAiNavigationView.LEFT_IMAGE_BUTTON, R.drawable.icon_back_press);
		navigationView.setViewVisibility(UAiNavigationView.LEFT_IMAGE_BUTTON, true);
		navigationView.setViewClickListener(UAiNavigationView.LEFT_IMAGE_BUTTON, this);

		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();
		// The order here fixes the tab indexes 0, 1, 2 used by the arrays and mNotReadCounts.
		Class<?>[] lists = { UAiPrivateMessageListActivity.class, UAiCommentMessageListActivity.class,
				UAiSystemMessageListActivity.class };
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < lists.length; i++) {
			// Each indicator is inflated without a parent; updateTabs fills its icon, label and
			// background.
			View indicator = inflater.inflate(R.layout.uai_top_tab_indicator_layout, null);
			mTabHost.addTab(mTabHost.newTabSpec("tab_message_" + i).setIndicator(indicator)
					.setContent(new Intent(this, lists[i])));
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Redrawn on every switch so only the new current tab is highlighted.
				updateTabs();
			}
		});
		mTabHost.setCurrentTab(0);
		updateTabs();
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

	/**
	 * 子页面收到服务器回复时带来的未读数：私信、评论、系统、合计。
	 */
	@Override
	protected void postNotReadMessage(int[] counts) {
		// The parent's handling runs first; the tab labels are then updated only from a
		// four-element array.
		super.postNotReadMessage(counts);
		if (counts != null && counts.length == 4) {
			// Only the first three values are copied, the fourth being left out: {2, 5, 0, 7}
			// labels the tabs title(2), title(5) and plain title.
			System.arraycopy(counts, 0, mNotReadCounts, 0, mNotReadCounts.length);
			updateTabs();
		}
	}

	/**
	 * 某类消息已读：0 私信（读了一组会话，减一），1 评论、2 系统（整页已看，清零）。
	 */
	public void updateNotReadMessage(int type) {
		if (type == 0) {
			// The private count drops by one and is held at zero, so a read with the count already
			// 0 stays at 0.
			mNotReadCounts[0] = Math.max(0, mNotReadCounts[0] - 1);
		} else {
			mNotReadCounts[type] = 0;
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View view = mTabWidget.getChildAt(i);
			boolean current = mTabHost.getCurrentTab() == i;
			// Only the current tab gets the background; others get resource 0, which clears it.
			view.findViewById(R.id.tab_layout).setBackgroundResource(current ? R.drawable.top_tab_bg : 0);
			((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(
					current ? TAB_ICON_SELECT_IDS[i] : TAB_ICON_NORMAL_IDS[i]);
			TextView label = (TextView) view.findViewById(R.id.tab_label);
			String title = getString(TAB_TITLE_IDS[i]);
			// A count of 0 shows the bare title, so read tabs lose their brackets.
			label.setText(mNotReadCounts[i] > 0 ? title + "(" + mNotReadCounts[i] + ")" : title);
			label.setTextColor(current ? 0xFFFFFFFF : 0xFF999999);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navigation_left_iv) {
			finish();
		}
	}
}
