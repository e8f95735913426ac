/*
 * Shows the paged list of system messages in a custom list view. onCreate, refresh and
 * loadMoreData all go through requestMessageData, which posts a request for pageIndex.
 * requestSuccess then updates the parent tab's unread count, merges or replaces the adapter's data
 * depending on operationType, and advances pageIndex. Load-more is enabled only after a full page.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiSystemMessageAdapter;
import com.zalrilin.alarmclock.pojo.SystemMessage;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiSystemMessageListHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiSystemMessageListResponse;

import java.util.ArrayList;

/**
 * 系统消息列表
 *
 */
public class UAiSystemMessageListActivity extends UAiBaseActivity implements UAiCustomListView.ListLoadListener {
	private static final int custom_list_view_refresh = 1;
	private static final int custom_list_view_load_more = 2;
	private UAiSystemMessageAdapter mMessageAdapter;

	private UAiCustomListView mCustomListView;

	private int pageIndex = 1;
	/**
	 * Starts at 0, which matches neither constant, so the first reply from onCreate is handled
	 * like a refresh and replaces the list.
	 */
	private int operationType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uai_message_list_layout);
		setupViews();
		requestMessageData();
	}

	private void setupViews(){
		mCustomListView = (UAiCustomListView) findViewById(R.id.message_list);
		mCustomListView.setListLoadListener(this);
		// Load-more stays off until a reply returns a full page.
		mCustomListView.setLoadMoreEnable(false);

		mMessageAdapter = new UAiSystemMessageAdapter(this, null);
		mCustomListView.setAdapter(mMessageAdapter);

		mEmptyView = (TextView) findViewById(R.id.empty);
		mLoadProgressView = findViewById(R.id.uai_load_progress_pb);
		mLoadProgressView.setVisibility(View.VISIBLE);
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
		// Refresh restarts from page 1. loadMoreData keeps pageIndex, which requestSuccess has
		// already moved past the last loaded page.
		pageIndex = 1;
		operationType = custom_list_view_refresh;
		requestMessageData();
	}

	@Override
	public void loadMoreData() {
		operationType = custom_list_view_load_more;
		requestMessageData();
	}

	private void requestMessageData() {
		UAiSystemMessageListHttpRequestHandler httpRequestHander = new UAiSystemMessageListHttpRequestHandler(
				pageIndex);
		httpRequestHander.setRequestListener(this);
		getHttpClient().post(httpRequestHander.getURL(), null, httpRequestHander);
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler,
			UAiBaseResponse response) {
		super.requestSuccess(httpRequestHandler, response);
		if (httpRequestHandler instanceof UAiSystemMessageListHttpRequestHandler){
			((UAiMessageTabActivity) getParent()).updateNotReadMessage(2);
			sendClearJPushBroadcast(100, null);

			mLoadProgressView.setVisibility(View.GONE);
			mCustomListView.setVisibility(View.VISIBLE);
			mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);

			final UAiSystemMessageListResponse httpResponse = (UAiSystemMessageListResponse) response;
			final ArrayList<SystemMessage> mList = httpResponse.getSystemMessages();
			// A full page is 10 items: a reply of 10 enables load-more, while 7 or none disables
			// it.
			mCustomListView.setLoadMoreEnable(mList!=null&&mList.size()==10);
			// Advanced on every successful reply, including empty pages.
			pageIndex ++;

			if (operationType == custom_list_view_load_more){
				ArrayList<SystemMessage> messages = mMessageAdapter.getMessages();
				// Appends when both lists have items, adopts the new list when the adapter holds
				// nothing, and keeps the existing list when the new page is empty.
				if (mList!= null && !mList.isEmpty() && messages != null
						&& !messages.isEmpty())
					messages.addAll(mList);
				else if (messages == null || messages.isEmpty())
					messages = mList;
				mMessageAdapter.setMessages(messages);
			}else{
				// Refresh replaces the data and switches the empty-text view; load-more never
				// touches it.
				mMessageAdapter.setMessages(mList);

				if (mList!=null && !mList.isEmpty()) {
					mEmptyView.setVisibility(View.GONE);
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mEmptyView.setText("没有系统消息");
				}
			}

			mMessageAdapter.notifyDataSetChanged();
		}
	}
}
