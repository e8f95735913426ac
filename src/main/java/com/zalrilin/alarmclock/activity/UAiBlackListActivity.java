/*
 * Shows the user's blacklisted members in a pull-to-refresh list that loads more pages. The first
 * page is requested on create. refresh() starts again from page 1, and loadMoreData() asks for the
 * next page. Each response either replaces the adapter's list or appends to it, depending on
 * operationType. Load-more is enabled only when a page comes back full. When the list ends up
 * empty, an empty-state message replaces the list.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiFriendAdapter;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiTopBarView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiBlackListHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiBlackListResponse;

import java.util.ArrayList;

/**
 * 黑名单列表
 * 
 * 
 */
public class UAiBlackListActivity extends UAiBaseActivity implements View.OnClickListener, UAiCustomListView.ListLoadListener {

	/**
	 * Values for operationType. It starts at 0, which is neither value, so the first load replaces
	 * the list and reports a non-refresh completion.
	 */
	private final static int custom_list_view_refresh = 1;
	private final static int custom_list_view_load_more = 2;
	private UAiCustomListView mCustomListView;
	private UAiFriendAdapter mFriendAdapter;
	/**
	 * The next page to request. It starts at 1, is reset by refresh and grows by one after every
	 * response.
	 */
	private int pageIndex = 1;
	private int operationType;
	private TextView mListEmptyMessageTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_black_list_layout);

		setupView();

		requestBlackList();
	}

	private void setupView() {
		UAiTopBarView topBarView = (UAiTopBarView) findViewById(R.id.top_bar);
		topBarView.setRightButtonVisibility(View.GONE);
		topBarView.setTitle("黑名单");
		topBarView.setLeftButtonIcon(R.drawable.icon_back_press);
		topBarView.setLeftButtonOnClickListener(this);
		topBarView.setLeftButtonVisibility(View.VISIBLE);

		mCustomListView = (UAiCustomListView) findViewById(R.id.list);
		mCustomListView.setListLoadListener(this);
		// Kept off until a response shows a full page.
		mCustomListView.setLoadMoreEnable(false);
		mFriendAdapter = new UAiFriendAdapter(this, null, "black_list");
		mCustomListView.setAdapter(mFriendAdapter);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCustomListView.getLayoutParams();
		// Fits the list between the header and tab bars. The two dip2px terms are converted from
		// dp; the dimension resources are already in pixels.
		params.height = getScreenHeight() - dip2px(this, 54) - (int) getResources().getDimension(R.dimen.uai_top_tab_height)
				- (int) getResources().getDimension(R.dimen.uai_main_tab_height) - dip2px(this, 24);
		mCustomListView.setLayoutParams(params);

		mListEmptyMessageTextView = (TextView) findViewById(R.id.empty);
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
	public void refresh() {
		pageIndex = 1;
		operationType = custom_list_view_refresh;
		requestBlackList();
	}

	@Override
	public void loadMoreData() {
		operationType = custom_list_view_load_more;
		requestBlackList();
	}

	/**
	 * 请求黑名单列表
	 */
	public void requestBlackList() {
		UAiBlackListHttpRequestHandler request = new UAiBlackListHttpRequestHandler("list", pageIndex);
		request.setRequestListener(this);
		getHttpClient().post(request.getURL(), null, request);
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
		super.requestSuccess(httpRequestHandler, response);
		if (httpRequestHandler instanceof UAiBlackListHttpRequestHandler) {
			mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);
			UAiBlackListResponse httpResponse = (UAiBlackListResponse) response;
			ArrayList<MemberEntity> friends = httpResponse.getMembers();
			// a full page of 10 means there may be more to load
			mCustomListView.setLoadMoreEnable(friends != null && friends.size() == 10);
			// Increments even when the page is empty, so the page number keeps moving forward.
			pageIndex++;
			if (operationType == custom_list_view_load_more) {
				// An empty extra page leaves the current list and its visibility untouched.
				if (friends == null || friends.isEmpty()) {
					return;
				}
				ArrayList<MemberEntity> fs = mFriendAdapter.getFriends();
				if (fs != null && !fs.isEmpty()) {
					// Appends to the adapter's existing list in place; the list from the response
					// is used directly only when there was nothing before.
					fs.addAll(friends);
				} else {
					fs = friends;
				}
				mFriendAdapter.setFriends(fs);
			} else {
				mFriendAdapter.setFriends(friends);
			}

			// Visibility is decided from the adapter's final list, after any appending.
			if (mFriendAdapter.getFriends() != null && !mFriendAdapter.getFriends().isEmpty()) {
				mCustomListView.setVisibility(View.VISIBLE);
				mListEmptyMessageTextView.setVisibility(View.GONE);
			} else {
				mCustomListView.setVisibility(View.GONE);
				mListEmptyMessageTextView.setVisibility(View.VISIBLE);
				mListEmptyMessageTextView.setText("您还没有添加黑名单用户！");
			}

			mFriendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
