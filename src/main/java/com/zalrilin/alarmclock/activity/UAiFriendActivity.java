/*
 * Hosts three tabs, each a UAiFriendListActivity told apart by the "attentional_type" extra (2, 1,
 * 0). The tabs use custom indicator views whose icon, background and text colour are repainted
 * whenever the tab changes. The top bar's left button opens the message screen for a result. The
 * right button takes a cropped screenshot after a short delay and hands it to UAiFriendAddActivity
 * through a static field. postNotReadMessage and onActivityResult keep the message icon and the
 * current child list up to date.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.view.UAiTopBarView;

import org.apache.commons.lang3.StringUtils;

/**
 * 好友列表activity
 *
 */
public class UAiFriendActivity extends UAiTabActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_MESSAGE = 101;
	private static final String TAB_TAG_ATTENTIONAL_TOGETHER = "tab_attentional_together";
	private static final String TAB_TAG_ATTENTIONAL_ME = "tab_attentional_me";
	private static final String TAB_TAG_ATTENTIONAL_FANS = "tab_attentional_fans";

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private LayoutInflater mLayoutInflater;
	/**
	 * Indexed by tab position, so the order of the setupTab calls must match the order of both
	 * icon arrays.
	 */
	private int[] tab_icon_normal_ids = {R.drawable.icon_friend_together_normal,
			R.drawable.icon_friend_me_normal, R.drawable.icon_friend_fans_normal};
	private int[] tab_icon_select_ids = {R.drawable.icon_friend_together_press,
			R.drawable.icon_friend_me_press, R.drawable.icon_friend_fans_press};
	private UAiTopBarView mTopBarView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_friend_layout);
		setupViews();
	}

	private void setupViews() {
		mTopBarView = (UAiTopBarView) findViewById(R.id.top_bar);
		mTopBarView.setLeftButtonIcon(R.drawable.icon_message);
		mTopBarView.setRightButtonIcon(R.drawable.icon_friend_add);
		mTopBarView.setTitle(getString(R.string.uai_title_friend));
		mTopBarView.setLeftButtonOnClickListener(this);
		mTopBarView.setRightButtonOnClickListener(this);

		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();
		// Takes 5 px off the tab host's bottom padding.
		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(),
				mTabHost.getPaddingRight(), mTabHost.getPaddingBottom() - 5);
		mLayoutInflater = LayoutInflater.from(this);
		// 我们认识的人
		Intent togetherIntent = new Intent(this, UAiFriendListActivity.class);
		togetherIntent.putExtra("attentional_type", "2");
		setupTab(getString(R.string.uai_friend_tab_attentional_together),  tab_icon_normal_ids[0],TAB_TAG_ATTENTIONAL_TOGETHER,
				togetherIntent);
		// 我关注的人
		Intent meIntent = new Intent(this, UAiFriendListActivity.class);
		meIntent.putExtra("attentional_type", "1");
		setupTab(getString(R.string.uai_friend_tab_attentional_me), tab_icon_normal_ids[1], TAB_TAG_ATTENTIONAL_ME,
				meIntent);
		// 关注我的人
		Intent fansIntent = new Intent(this, UAiFriendListActivity.class);
		fansIntent.putExtra("attentional_type", "0");
		setupTab(getString(R.string.uai_friend_tab_attentional_fans),  tab_icon_normal_ids[2],TAB_TAG_ATTENTIONAL_FANS,
				fansIntent);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Resets every indicator to its normal look, then highlights only the one at
				// getCurrentTab().
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					View view = mTabWidget.getChildAt(i);
					view.findViewById(R.id.tab_layout).setBackgroundDrawable(null);
					ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
					imageView.setImageResource(tab_icon_normal_ids[i]);
					TextView textView = (TextView) view.findViewById(R.id.tab_label);
					textView.setTextColor(0xFF999999);
					
					if (mTabHost.getCurrentTab() == i) {
						view.findViewById(R.id.tab_layout).setBackgroundDrawable(
								getResources().getDrawable(R.drawable.top_tab_bg));
						imageView.setImageResource(tab_icon_select_ids[i]);
						textView.setTextColor(0xFFFFFFFF);
					}
				}
			}
		});
		// The first tab already looks selected because setupTab styled it, so the highlight does
		// not depend on this call firing the listener.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * tag is the label text shown and name is the tab spec's tag, which is also what picks the tab
	 * that starts highlighted.
	 */
	private void setupTab(String tag, int icon_id, String name, final Intent intent) {
		View view = mLayoutInflater.inflate(R.layout.uai_top_tab_indicator_layout, null);
		TextView textView = (TextView) view.findViewById(R.id.tab_label);
		textView.setText(tag);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
		imageView.setImageResource(icon_id);
		mTabHost.addTab(mTabHost.newTabSpec(name).setIndicator(view).setContent(intent));
		
		if (StringUtils.equals(name, TAB_TAG_ATTENTIONAL_TOGETHER)) {
			view.findViewById(R.id.tab_layout).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.top_tab_bg));
			imageView.setImageResource(tab_icon_select_ids[0]);
			textView.setTextColor(0xFFFFFFFF);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_left_btn: {
				startActivityForResult(new Intent(this, UAiMessageTabActivity.class), REQUEST_CODE_MESSAGE);
				break;
			}
			case R.id.top_bar_right_btn: {
				// The capture runs on mTakeScreenHandler 50 ms later rather than inside the click.
				mTakeScreenHandler.sendEmptyMessageDelayed(0, 50);
				break;
			}
		}
	}

	private Handler mTakeScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bitmap goes through a static field on UAiFriendAddActivity, which must be set
			// before the activity starts.
			UAiFriendAddActivity.bitmap = takeScreenShot();
			startActivity(new Intent(UAiFriendActivity.this, UAiFriendAddActivity.class));
		};
	};

	@Override
	public void postNotReadMessage(int[] counts) {
		super.postNotReadMessage(counts);
		// Only a four-element array is used, and counts[3] alone turns the message icon's badge on
		// or off.
		if (counts != null && counts.length == 4) {
			mTopBarView.setLeftIconVisibility(counts[3] > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2010 moves the hosting UAiMainActivity to its first tab when there is a
		// parent.
		if (requestCode == 2010) {
			if (getParent() != null) {
				((UAiMainActivity) getParent()).setCurrentTab(0);
			}
		} else if (requestCode == REQUEST_CODE_MESSAGE) {
			((UAiFriendListActivity) getCurrentActivity()).requestForUpdateNotReadMessage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean response = super.onKeyDown(keyCode, keyEvent);
		// Back is always reported as not handled, whatever super returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			response = false;
		}

		return response;
	}

	/**
	 * Cuts a strip 54 dp wide from the right edge of the window's drawing cache, starting at the
	 * content view's top and ending above the main tab bar.
	 */
	protected Bitmap takeScreenShot() {
		// 获取屏幕
		View dView = getWindow().getDecorView();
		dView.setDrawingCacheEnabled(true);
		dView.buildDrawingCache();
		Bitmap bmp = dView.getDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int height = dm.heightPixels;
		// 舍弃左边界和上边界
		int iWidth = UAiBaseActivity.dip2px(this, 54.0F);
		int iLeft = dm.widthPixels - iWidth;
		// Subtracting and then adding statusBarHeight cancels out, so iTop is the content view's
		// top.
		int iTop = getWindow().findViewById(android.R.id.content).getTop() - statusBarHeight
				+ statusBarHeight;
		// 判断bitmap高度是否小于屏幕高度，截图不能超出bitmap范围
		int bHeight = bmp.getHeight();
		int nHeight = height - iTop;
		// The crop is kept inside the bitmap: for screen height 1920, iTop 100 and bitmap height
		// 1800, 1920 > 1800 gives nHeight = 1800 − 100 = 1700 in place of 1820.
		if (height - iTop + iTop > bHeight) {
			nHeight = bHeight - iTop;
		}
		// 高度要减去底部标签栏
		Bitmap bmpNew = Bitmap.createBitmap(bmp, iLeft, iTop, iWidth, nHeight
				- (int) getResources().getDimension(R.dimen.uai_main_tab_height));
		// The drawing cache is released only after the crop has been made from it.
		dView.destroyDrawingCache();

		return bmpNew;
	}
}
