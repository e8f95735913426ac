/*
 * Shows the user's private message groups in a pull-to-refresh list, fetched page by page from the
 * server. onCreate and refresh post a request for the current page, and requestSuccess fills the
 * adapter, shows or hides the empty text and advances the page index. Load more is disabled, and
 * loadMoreData only records the operation type without sending a request. Other code can set the
 * static mNeedUpdate flag, and onResume then refreshes and clears it.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiPrivateMessageAdapter;
import com.zalrilin.alarmclock.pojo.GroupMessage;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiPrivateMessageListHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiPrivateMessageListResponse;

import java.util.ArrayList;

/**
 * 私信界面
 * <p/>
 * <p/>
 * PROJECT:[com.zalrilin.alarmclock]
 */
public class UAiPrivateMessageListActivity extends UAiBaseActivity implements UAiCustomListView.ListLoadListener {

    /**
     * Static and shared across instances. onResume reads it and resets it after triggering a
     * refresh.
     */
    public static boolean mNeedUpdate = false;
    private final static int custom_list_view_refresh = 1;
    private final static int custom_list_view_load_more = 2;
    private UAiCustomListView mCustomListView;
    private int operationType;
    /**
     * Page requested next. It starts at 1, is reset by refresh and is incremented after every list
     * response.
     */
    private int pageIndex = 1;
    private UAiPrivateMessageAdapter mMessageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_message_list_layout);
        setupViews();
        requestMessageData();
    }


    private void setupViews() {
        mCustomListView = (UAiCustomListView) findViewById(R.id.message_list);
        mCustomListView.setListLoadListener(this);
        // Load more is off, so only pull-to-refresh and the initial load fetch data.
        mCustomListView.setLoadMoreEnable(false);
        mMessageAdapter = new UAiPrivateMessageAdapter(this, null);
        mCustomListView.setAdapter(mMessageAdapter);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mLoadProgressView = findViewById(R.id.uai_load_progress_pb);
        mLoadProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refresh() {
        // A refresh always restarts from page 1 and marks the response to be handled as a refresh.
        pageIndex = 1;
        operationType = custom_list_view_refresh;
        requestMessageData();
    }

    @Override
    public void loadMoreData() {
        // Only the mode is recorded. No request is sent here.
        operationType = custom_list_view_load_more;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 更新信息界面
        if (mNeedUpdate) {
            // The list refreshes before the flag is cleared, so a flag set while paused causes
            // exactly one reload.
            refresh();
            mNeedUpdate = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void requestMessageData() {
        // Builds the request from the current pageIndex, so refresh must reset pageIndex before
        // calling this.
        UAiPrivateMessageListHttpRequestHandler requestHandler = new UAiPrivateMessageListHttpRequestHandler(pageIndex);
        requestHandler.setRequestListener(this);
        getHttpClient().post(requestHandler.getURL(), null, requestHandler);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse httpResponse) {
        super.requestSuccess(httpRequestHandler, httpResponse);
        if (httpRequestHandler instanceof UAiPrivateMessageListHttpRequestHandler) {
            mLoadProgressView.setVisibility(View.GONE);
            mCustomListView.setVisibility(View.VISIBLE);
            // Passes true only for a pull-to-refresh. The initial load has operationType 0, so it
            // passes false.
            mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);
            UAiPrivateMessageListResponse messageListResponse = (UAiPrivateMessageListResponse) httpResponse;
            ArrayList<GroupMessage> mList = messageListResponse.getGroupMessages();
            // Advances after every response, including empty ones.
            pageIndex++;
            // 如果是上拉更新时
            if (operationType == custom_list_view_load_more) {
                ArrayList<GroupMessage> currentData = mMessageAdapter.getMessages();
                // In load-more mode a non-null new page replaces the shown data when it is
                // non-empty or nothing was shown yet. For example, 10 shown plus 5 new leaves 5,
                // while 10 shown plus 0 new keeps the 10.
                if (mList != null && (!mList.isEmpty() || currentData == null || currentData.isEmpty())) {
                    currentData = mList;
                } else {
                    currentData.addAll(mList);
                }
                mMessageAdapter.setMessages(currentData);
            } else {
                // For the initial load and for refresh, the response replaces the list, and the
                // empty text appears only when it is null or empty.
                mMessageAdapter.setMessages(mList);
                if (mList == null || mList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText("没有私信消息");
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            mMessageAdapter.notifyDataSetChanged();
        }
    }
}
