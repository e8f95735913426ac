/*
 * Shows one of several member lists, chosen by the "attentional_type" intent extra (default "2"),
 * inside a parent activity, with paging, caching and a login check. requestFriendList is the
 * single entry point: based on connectivity, operationType and the age of the cache, it either
 * posts a paged request or fills the adapter from UAiDataCache. requestSuccess either appends to
 * or replaces the adapter's list, then saves the whole list with its page and has-more state to
 * the cache. resetData then switches between the list and an empty message. The static
 * isDataChanged flags let other screens mark a list for refresh on its next onResume, and a
 * logged-out user is sent to the login screen through the parent activity with request code 2010.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiFriendAdapter;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendListRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendListResponse;

import java.util.ArrayList;

public class UAiFriendListActivity extends UAiBaseActivity implements
            UAiCustomListView.ListLoadListener{

    public static final String INTENT_KEY_ATTENTIONAL_TYPE = "attentional_type";

    private static final int custom_list_view_refresh = 1;

    /**请求操作加载更多类型*/
    private static final int custom_list_view_load_more = 2;

    /**各类型列表的数据是否已改变,需要刷新*/
    public static boolean isDataChanged0 = false;
    public static boolean isDataChanged1 = false;
    public static boolean isDataChanged2 = false;

    /**
     * Whether this list has loaded; each list screen loads once with a logged-in user.
     */
    private boolean hasLoadData = false;

    /**请求操作类型*/
    private int operationType;

    private UAiCustomListView mCustomListView;

    private UAiFriendAdapter mFriendAdapter;

    /**
     * List type kept as a string: "0", "1" and "2" choose the cache timeout and the empty message,
     * and requestForUpdateNotReadMessage sets "-100" for a short time.
     */
    private String type;

    /**
     * Next page to request: it starts at 1, refresh resets it, each successful response advances
     * it, and a cache read restores it.
     */
    private int pageIndex = 1;

    private TextView mListEmptyMessageTextView;

    private View mLoadProgressView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uai_friend_list_layout);

        type = getIntent().getStringExtra(INTENT_KEY_ATTENTIONAL_TYPE);

        // A missing or blank extra falls back to type "2", which uses the general list timeout and
        // message.
        if(StringUtil.isBlank(type)) {
            type = "2";
        }

        // 实例化控件
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
        // 需要刷新关注数据
        if(StringUtil.equals("0", type) && isDataChanged0) {
            // Each flag triggers a refresh only for the matching type and is then cleared, so one
            // change causes one refresh of that list.
            refresh();
            isDataChanged0 = false;
        }
        if(StringUtil.equals("1", type) && isDataChanged1) {
            refresh();
            isDataChanged1 = false;
        }
        if(StringUtil.equals("2", type) && isDataChanged2) {
            refresh();
            isDataChanged2 = false;
        }

        // hasLoadData keeps this from loading again when setupViews already loaded the list
        // because the user was logged in at creation.
        if (!isLogin()) {
            // The login screen is started through the parent activity with request code 2010, the
            // code that onActivityResult here checks.
            getParent().startActivityForResult(new Intent(this, UAiLoginActivity.class), 2010);
        } else {
            if(!hasLoadData){
                hasLoadData=true;
                requestFriendList();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化控件
     * */
    private void setupViews() {
        mCustomListView = (UAiCustomListView) findViewById(R.id.list);
        mCustomListView.setListLoadListener(this);
        // 默认设置为不支持加载更多
        mCustomListView.setLoadMoreEnable(false);

        // 实例化列表适配器
        mFriendAdapter = new UAiFriendAdapter(getParent(), null, type);
        mCustomListView.setAdapter(mFriendAdapter);

        // 动态设置列表高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCustomListView.getLayoutParams();

        // The list height is the screen height minus fixed 54dip and 24dip margins and the two tab
        // bar heights; for example, an 800px screen with 300px deducted in total gives a 500px
        // list.
        params.height = getScreenHeight() - dip2px(this, 54) - (int)getResources().getDimension(R.dimen.uai_top_tab_height)
                        - (int)getResources().getDimension(R.dimen.uai_main_tab_height) - dip2px(this,24);

        mCustomListView.setLayoutParams(params);
        mListEmptyMessageTextView = (TextView) findViewById(R.id.empty);
        mLoadProgressView = findViewById(R.id.uai_load_progress_pb);

        if (isLogin()) {
            hasLoadData = true;
            requestFriendList();
            // Current member info is requested only here, and only when the user is logged in at
            // creation.
            requestCurrentMemberInfo();
        }
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        operationType = custom_list_view_refresh;
        // Because operationType is now non-zero, refresh always goes to the network when the
        // device is connected.
        requestFriendList();
    }

    @Override
    public void loadMoreData() {
        // pageIndex is kept, so load-more continues after the last page loaded or restored from
        // the cache.
        operationType = custom_list_view_load_more;
        requestFriendList();
    }

    /**
     * 请求好友列表
     * */
    private void requestFriendList() {
        UAiFriendListRequestHandler request = new UAiFriendListRequestHandler(type, pageIndex);
        // The network is used when connected and either this is a refresh or load-more
        // (operationType is non-zero) or the cache is older than the type's timeout. The first
        // load with a fresh cache, or any load without a network, reads the cache instead; an
        // unread-message update ("-100", never cached) without a network does nothing.
        request.setRequestListener(this);
        //首次加载时缓存未过期则使用缓存
        if (NetworkHelper.isConnectedNetwork(this)
                && (operationType != 0 || UAiDataCache.isOutCacheTime(request.getCacheUrl(), getOutTimeByType(type)))) {
            // 网络请求
            getHttpClient().post(request.getURL(), null, request);
            // Only the first load, where operationType is still 0, shows the progress view;
            // refresh and load-more skip it.
            if (operationType == 0) {
                mLoadProgressView.setVisibility(View.VISIBLE);
            }
        } else {
            if (StringUtil.equals("-100", type)) {
                return;
            }
            mLoadProgressView.setVisibility(View.GONE);
            //无网络或缓存未过期时加载缓存数据
            mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);
            CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
            ArrayList<MemberEntity> friends=null;
            // Without a cache entry, the adapter gets null and the load-more setting is left as it
            // was, so resetData shows the empty message.
            if(cache!=null&&cache.getDatas()!=null){
            	friends=(ArrayList<MemberEntity>)cache.getCacheDatas();
                // Restoring pageIndex from the cache lets a later load-more continue after the
                // cached pages.
                pageIndex=cache.getPageIndex();
                mCustomListView.setLoadMoreEnable(cache.isHasMore());
            }
            mFriendAdapter.setFriends(friends);
            resetData();
        }

    }

    private long getOutTimeByType(String type) {
        // "0" uses the fans timeout and "1" the follow timeout; any other type, "-100" included,
        // uses the general list timeout.
        return StringUtil.equals(type, "0")?UAiConstant.CACHE_TIME_FRIEND_FANS :
                (StringUtil.equals(type, "1")?UAiConstant.CACHE_TIME_FRIEND_FOLLOW:UAiConstant.CACHE_TIME_FRIEND_LIST);
    }

    /**
     * Sets type to "-100" for the length of one requestFriendList call so the request is built for
     * that type, then restores the list's own type; requestSuccess recognises the response by its
     * type.
     */
    public void requestForUpdateNotReadMessage(){
        String temp=type;
        type ="-100";
        requestFriendList();
        type =temp;

    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler,
                               UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);

        // Only friend-list responses are handled here, after the base class has handled the
        // response first.
        if(httpRequestHandler instanceof UAiFriendListRequestHandler) {
            mCustomListView
                    .onRefreshComplete(operationType == custom_list_view_refresh);
            mLoadProgressView.setVisibility(View.GONE);
            UAiFriendListResponse friendResponse = (UAiFriendListResponse) response;
            // An unread-message update response only closes the indicators above and changes
            // nothing else.
            if(StringUtil.equals("-100", friendResponse.getType()))return;

            // Status 101 sends the user to login and leaves the list, the page and the cache
            // untouched.
            if(friendResponse.getStatus()==101){
                 getParent().startActivityForResult(new Intent(this, UAiLoginActivity.class), 2010);
            }else{
            	// pageIndex advances for every response other than 101, e.g. from 1 to 2 after the
            	// first page, before the page size is checked.
            	pageIndex++;
                ArrayList<MemberEntity> friends = friendResponse.getFriends();

                //返回数量等于每页数量(10)时认为还有更多
                boolean hasMore=friends != null && (friends.size() == 10);
                mCustomListView.setLoadMoreEnable(hasMore);

                // A load-more that returns a null or empty page ends here, so the cache and the
                // list visibility are not updated.
                if(operationType == custom_list_view_load_more) {
                    if(friends != null && !friends.isEmpty()) {
                        ArrayList<MemberEntity> fs = mFriendAdapter.getFriends();
                        if(fs!=null&&!fs.isEmpty()){
                           fs.addAll(friends);
                        }else{
                            fs = friends;
                        }

                        mFriendAdapter.setFriends(fs);
                    } else {
                        return;
                    }
                } else {
                    // Any other operation, the first load included, replaces the list, possibly
                    // with null.
                    mFriendAdapter.setFriends(friends);
                }

                // The cache holds the whole accumulated list with the advanced pageIndex and
                // has-more flag, so a cache read restores the same paging point; after two full
                // pages, for example, it holds 20 members and page 3.
                UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),new CacheEntity(hasMore, pageIndex
                        , 10, mFriendAdapter.getFriends()));

                resetData();
            }
        }
    }

    /**
     * 根据数据是否为空切换列表与空提示视图
     * */
    private void resetData() {
        // 重新设置列表是否为空
        if(mFriendAdapter.getFriends() != null
                && !mFriendAdapter.getFriends().isEmpty()) {
            mCustomListView.setVisibility(View.VISIBLE);
            mListEmptyMessageTextView.setVisibility(View.GONE);
        } else {
            mCustomListView.setVisibility(View.GONE);
            mListEmptyMessageTextView.setVisibility(View.VISIBLE);

            // The empty message depends on type: "2" and "1" each have their own text, and any
            // other type gets the third.
            if(StringUtil.equals(type, "2")) {
                mListEmptyMessageTextView.setText("\u60a8\u8fd8\u6ca1\u6709\u597d\u53cb\uff0c\u60a8\u53ef\u4ee5\u70b9\u51fb\u53f3\u4e0a\u89d2\u641c\u7d22\u597d\u53cb\uff01");
            } else if(StringUtil.equals(type, "1")) {
                mListEmptyMessageTextView.setText("\u60a8\u8fd8\u6ca1\u6709\u5173\u6ce8\u4efb\u4f55\u597d\u53cb\uff0c\u60a8\u53ef\u4ee5\u70b9\u51fb\u53f3\u4e0a\u89d2\u641c\u7d22\u597d\u53cb\uff01");
            } else {
                mListEmptyMessageTextView.setText("\u6ca1\u6709\u4eba\u5173\u6ce8\u8fc7\u60a8\uff0c\u53bb\u201c\u7231\u62cd\u201d\u91cc\u79c0\u4e00\u6bb5\u5206\u4eab\u7ed9\u5927\u5bb6\u5427\uff01");
            }
        }

        // The adapter is notified in both branches, so it reflects the new list even while the
        // list is hidden.
        mFriendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login started with code 2010, the list is requested again with the
        // current operationType.
        if (resultCode == RESULT_OK && requestCode == 2010) {

                requestFriendList();
        }
    }
}
