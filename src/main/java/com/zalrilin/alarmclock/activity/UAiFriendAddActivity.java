/*
 * Searches members by a typed keyword with a paged HTTP request and shows the results in a list
 * that supports pull-to-refresh and load-more. The search button, the list's refresh callback and
 * its load-more callback all lead to requestSearch, which posts a request with the stored keyword
 * and the current pageIndex. The shared operationType field tells requestSuccess whether to
 * replace the shown results or append to them. The search button stays disabled from the time it
 * is tapped until either response callback runs. If the static bitmap has been set before
 * creation, it becomes the slide bar background, and both the back key and a tap on the slide bar
 * close the screen with a right-slide animation.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiFriendSearchAdapter;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiListItemView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendSearchRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendSearchResponse;

import java.util.ArrayList;

/**
 * 添加新好友
 *
 */
public class UAiFriendAddActivity extends UAiBaseActivity implements
        View.OnClickListener,UAiCustomListView.ListLoadListener {

    /**滑动栏背景图*/
    public static Bitmap bitmap;

    /**请求操作刷新类型*/
    private static final int custom_list_view_refresh = 1;

    /**请求操作加载更多类型*/
    private static final int custom_list_view_load_more = 2;

    /**输入框*/
    private EditText mSearchEditText;

    /**搜索按钮*/
    private Button mSearchButton;

    /**搜索的内容*/
    private String mKeyword;

    /**加载进度视图*/
    private View loadView;

    /**自定义列表*/
    private UAiCustomListView mCustomListView;

     /**查询适配器*/
    private UAiFriendSearchAdapter mFriendSearchAdapter;

    /**页面索引*/
    private int pageIndex = 1;

    /**操作类型*/
    private int operationType;

    /**当前页面为空时需要显示的视图*/
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_friend_add_layout);

        // setupView resolves the search views, the list and the adapter; the slide-bar lookups
        // below depend only on the layout set just above.
        setupView();

        // The static bitmap is read once per creation; when it is null, the slide bar keeps the
        // background given by the layout.
        if(bitmap != null) {
            View rootView = findViewById(R.id.sliding_bar);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            rootView.setBackgroundDrawable(bd);
        }

        View layout = findViewById(R.id.sliding_bar_layout);

        layout.setOnClickListener(this);

        // The entry slides in from the left, and onFinish uses the matching right-slide animations
        // on exit.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        UAiListItemView addSinaWeiboFriend = (UAiListItemView) findViewById(R.id.add_sina_weibo_friend);
        addSinaWeiboFriend.setOnClickListener(this);

        // 查询部分
        mSearchEditText = (EditText) this.findViewById(R.id.friend_search_et);

        mSearchButton = (Button) this.findViewById(R.id.friend_search_btn);
        mSearchButton.setOnClickListener(this);

        // 列表为空时的视图
        mEmptyView = findViewById(R.id.list_is_empty_view);

        // 显示查询用户列表
        mCustomListView = (UAiCustomListView) findViewById(R.id.member_list);
        // Registering this activity routes the list's pull-to-refresh to refresh() and its
        // load-more to loadMoreData().
        mCustomListView.setListLoadListener(this);
        // 默认为不支持加载更多
        mCustomListView.setLoadMoreEnable(false);

        // The adapter starts with a null member list, so the list shows nothing until a successful
        // search gives it one.
        mFriendSearchAdapter = new UAiFriendSearchAdapter(
                mCustomListView, this, null, "friend_search");
        mCustomListView.setAdapter(mFriendSearchAdapter);

        loadView = findViewById(R.id.uai_load_progress_pb);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void refresh() {
        // Refresh starts again from page 1 with the keyword last submitted in mKeyword, not with
        // whatever is now typed in the box.
        pageIndex = 1;
        operationType = custom_list_view_refresh;
        requestSearch(mKeyword);
    }

    @Override
    public void loadMoreData() {
        // pageIndex is left unchanged: after a successful first search it already points at the
        // next page, e.g. 2, so this fetches page 2.
        operationType = custom_list_view_load_more;
        requestSearch(mKeyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sliding_bar_layout:
                onFinish();

                break;
            case R.id.friend_search_btn:
                String keyword = mSearchEditText.getText().toString();

                // This blocks repeat taps while a search is in flight; requestSuccess or
                // requestFailed re-enables it when the search ends.
                mSearchButton.setEnabled(false);
                // Storing the keyword lets later refresh and load-more calls reuse it even if the
                // text box is edited.
                mKeyword = keyword;
                pageIndex = 1;
                operationType = custom_list_view_refresh;

                // The progress view is shown only for button searches; refresh and load-more do
                // not show it.
                loadView.setVisibility(View.VISIBLE);

                requestSearch(keyword);
                break;
            case R.id.add_sina_weibo_friend:
                // 跳转到新浪微博好友
                startActivity(new Intent(this, UAiFriendSinaListActivity.class));
                break;
            default:
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, so holding the key does not call finish again;
        // returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onFinish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void onFinish() {
        finish();

        // Called right after finish so that the exit uses the right-slide animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 发送查询用户请求
     * @param keyword 搜索关键字
     * */
    private void requestSearch(String keyword) {
        // Each call builds a new handler from the keyword and the page current at this moment;
        // pageIndex only advances in requestSuccess.
        UAiFriendSearchRequestHandler request = new UAiFriendSearchRequestHandler(
                keyword, pageIndex);

        // The outcome comes back to this activity through requestSuccess or requestFailed.
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    @Override
    public void requestFailed(HttpRequestHandler httpRequestHandler, Throwable exception) {
        super.requestFailed(httpRequestHandler, exception);
        // The list's loading state is closed for either operation; true means a refresh ended,
        // false means a load-more ended.
        mCustomListView.onRefreshComplete(custom_list_view_refresh == operationType);
        loadView.setVisibility(View.GONE);
        mSearchButton.setEnabled(true);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler,
                               UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);

        mCustomListView
                .onRefreshComplete(custom_list_view_refresh == operationType);

        // Other request types reaching this shared callback only close the list indicator above;
        // the button and the progress view are reset only for search responses.
        if (httpRequestHandler instanceof UAiFriendSearchRequestHandler) {
            loadView.setVisibility(View.GONE);
            mSearchButton.setEnabled(true);

            UAiFriendSearchResponse searchResponse = (UAiFriendSearchResponse) response;
            ArrayList<MemberEntity> members = searchResponse.getMembers();

            // Load-more appends to the list: with 5 members shown and 10 returned, the adapter
            // list grows to 15 and pageIndex goes from 2 to 3. A null or empty page leaves both
            // unchanged.
            if (custom_list_view_load_more == operationType) {
                if (members != null && !members.isEmpty()) {
                    pageIndex++;

                    ArrayList<MemberEntity> fs = mFriendSearchAdapter.getFriends();
                    if (fs != null && !fs.isEmpty()) {
                        fs.addAll(members);
                    } else {
                        // When the adapter holds no members yet, the new page becomes its list
                        // directly.
                        fs = members;
                    }

                    mFriendSearchAdapter.setFriends(fs);
                    mFriendSearchAdapter.notifyDataSetChanged();
                }
            } else {
                // A new search or refresh replaces the list, and pageIndex goes from 1 to 2 so the
                // next load-more asks for page 2, even when no results came back.
                pageIndex++;
                mFriendSearchAdapter.setFriends(members);

                if (members != null && !members.isEmpty()) {
                    mEmptyView.setVisibility(View.GONE);
                    mCustomListView.setVisibility(View.VISIBLE);
                    mFriendSearchAdapter.notifyDataSetChanged();
                } else {
                    // Empty results replace the list with the empty view; the adapter is not
                    // notified because the list is hidden.
                    mEmptyView.setVisibility(View.VISIBLE);
                    mCustomListView.setVisibility(View.GONE);
                }
            }
        }
    }
}
