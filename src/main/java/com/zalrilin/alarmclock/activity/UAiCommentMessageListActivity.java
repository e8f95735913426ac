/*
 * Shows the signed-in user a paged list of comment messages fetched from the server. onCreate
 * builds the views and posts the first page request. The custom list view then calls refresh or
 * loadMoreData, which set operationType and reuse requestMessageData. requestSuccess reads
 * operationType to decide whether the reply replaces or extends the adapter's list. pageIndex is
 * the shared paging state: refresh resets it to 1, and each successful reply advances it.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiCommentMessageAdapter;
import com.zalrilin.alarmclock.pojo.CommentMessage;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCommentMessageListRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiCommentMessageListResponse;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class UAiCommentMessageListActivity extends UAiBaseActivity implements UAiCustomListView.ListLoadListener {
    private UAiCommentMessageAdapter mMessageAdapter;
    private UAiCustomListView mCustomListView;
    /**
     * Records which gesture started the pending request; it stays 0 for the first load, so that
     * reply replaces the list like a refresh but reports false to onRefreshComplete.
     */
    private int operationType;
    private static final int custom_list_view_refresh = 1;
    private static final int custom_list_view_load_more = 2;
    /**
     * Page number sent with the next request; starts at 1 and is advanced by requestSuccess.
     */
    private int pageIndex = 1;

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
        // Load-more stays off until a reply brings a full page, so an empty screen cannot trigger
        // a second request.
        mCustomListView.setLoadMoreEnable(false);
        // The adapter starts without a list; requestSuccess supplies one.
        mMessageAdapter = new UAiCommentMessageAdapter(this, null);
        mCustomListView.setAdapter(mMessageAdapter);
        mEmptyView = (TextView) findViewById(R.id.empty);
        mLoadProgressView = findViewById(R.id.uai_load_progress_pb);
        // The progress view stays visible until the first successful list reply hides it.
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
        // Going back to the first page makes requestSuccess replace the list instead of appending
        // to it.
        pageIndex = 1;
        operationType = 1;
        requestMessageData();
    }

    @Override
    public void loadMoreData() {
        // pageIndex is left where the last reply put it, so this asks for the following page.
        operationType = 2;
        requestMessageData();
    }

    private void requestMessageData() {
        // The page number travels inside the handler, so the post carries no parameters; the reply
        // comes back to requestSuccess because this activity is the listener.
        UAiCommentMessageListRequestHandler request = new UAiCommentMessageListRequestHandler(pageIndex);
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);
        // Replies from other handlers are left to the base class.
        if (httpRequestHandler instanceof UAiCommentMessageListRequestHandler) {
            ((UAiMessageTabActivity) getParent()).updateNotReadMessage(1);
            sendClearJPushBroadcast(8, null);
            mLoadProgressView.setVisibility(View.GONE);
            mCustomListView.setVisibility(View.VISIBLE);
            mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);
            UAiCommentMessageListResponse messageResponse = (UAiCommentMessageListResponse) response;
            ArrayList<CommentMessage> mList = messageResponse.getCommentMessages();
            // a full page (10 items) means there may be more to load
            mCustomListView.setLoadMoreEnable((mList != null && mList.size() == 10));
            // Advanced on every successful reply, even an empty one.
            pageIndex++;

            if (operationType == custom_list_view_load_more) {
                ArrayList<CommentMessage> messages = mMessageAdapter.getMessages();
                // Appends when both lists hold items (10 shown plus 10 new gives 20). An empty
                // current list takes the new page. An empty or null page leaves a non-empty list
                // unchanged.
                if (mList != null && !mList.isEmpty() && messages != null && !messages.isEmpty()) {
                    messages.addAll(mList);
                } else if (messages == null || messages.isEmpty()) {
                    messages = mList;
                }
                mMessageAdapter.setMessages(messages);
            } else {
                // A refresh or first load replaces the whole list; a null or empty page also shows
                // the empty-view text.
                mMessageAdapter.setMessages(mList);
                if (mList == null || mList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText("没有评论消息");
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
            mMessageAdapter.notifyDataSetChanged();
        }
    }
}
