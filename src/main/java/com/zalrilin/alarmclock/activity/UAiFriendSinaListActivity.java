/*
 * Shows the user's Sina friends in two lists, those who have joined and those who have not, and
 * lets the user invite the latter in a batch. Both lists are filled by requestSinaFriend with type
 * "1" or "2". It either posts a request whose reply arrives in requestSuccess, or fills the list
 * straight from UAiDataCache when offline or when the cached copy is under ten minutes old. The
 * not-joined list pages in blocks of PAGE_SIZE, driven by pageIndex and operationType, which
 * refresh and loadMoreData set before each request. Multi mode, switched by setCheckAllMode,
 * narrows that list to uninvited friends, all preselected. The invite reply, whether it succeeds
 * or fails, ends multi mode.
 */
package com.zalrilin.alarmclock.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiFriendSearchAdapter;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendInviteRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendSinaRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendInviteResponse;
import com.zalrilin.alarmclock.web.response.UAiFriendSinaResponse;

import java.util.ArrayList;

public class UAiFriendSinaListActivity extends UAiBaseActivity implements View.OnClickListener, UAiCustomListView.ListLoadListener {

    //固定分页大小
    public static final int PAGE_SIZE = 100;
    /**
     * Values for operationType, which starts at 0 for the first load from setupView; only that
     * first load may use a fresh cache when online, and only it shows the progress bars.
     */
    private static final int custom_list_view_refresh = 1;
    private static final int custom_list_view_load_more = 2;

    private ListView mHasJoinList;
    private UAiCustomListView mUnJoinList;
    private UAiNavigationView navigationView;
    private ProgressBar mLoadHasJoinProgressBar;
    private ProgressBar mLoadUnJoinProgressBar;
    private TextView mCheckAllTextView;
    private ImageView mCheckAllImageView;

    private UAiFriendSearchAdapter mHasJoinAdapter;
    private UAiFriendSearchAdapter mUnJoinAdapter;

    /**
     * Full not-joined list, never filtered; it is put back into the adapter when multi mode ends,
     * and its entries are marked invited after a successful batch.
     */
    private ArrayList<MemberEntity> mSinaFriends;

    /**
     * Comma-separated Weibo ids of the batch invite in flight, kept until its reply so the invited
     * friends can be marked.
     */
    private String mBatchIds;
    private int operationType;
    /**
     * Next page of not-joined friends to ask for: reset to 1 by refresh, raised after each page
     * reply, or restored from the cache.
     */
    private int pageIndex = 1;
    private boolean isMultiMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_friend_sina_layout);
        setupView();
    }

    private void setupView() {
        navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        navigationView.setViewClickListener(1, this);
        navigationView.setViewClickListener(4, this);
        mHasJoinList = (ListView) findViewById(R.id.has_join_list);
        mUnJoinList = (UAiCustomListView) findViewById(R.id.un_join_list);
        mUnJoinList.setListLoadListener(this);
        // Load-more stays off until a full page arrives or the cache records that more pages
        // exist.
        mUnJoinList.setLoadMoreEnable(false);
        mCheckAllTextView = (TextView) findViewById(R.id.check_all_tv);
        mCheckAllImageView = (ImageView) findViewById(R.id.check_all_iv);
        mCheckAllImageView.setOnClickListener(this);
        mLoadHasJoinProgressBar = (ProgressBar) findViewById(R.id.uai_load_progress_pb_hasjoin);
        mLoadUnJoinProgressBar = (ProgressBar) findViewById(R.id.uai_load_progress_pb_unjoin);

        // Both lists are requested with operationType 0, so either may be served from the cache.
        requestSinaFriend("1");
        requestSinaFriend("2");
    }

    @Override
    public void refresh() {//下拉刷新
        // Refresh restarts at page 1; because operationType is then nonzero, it always goes to the
        // network when connected.
        pageIndex = 1;
        operationType = custom_list_view_refresh;
        requestSinaFriend("2");
    }

    @Override
    public void loadMoreData() {//加载更多
        // pageIndex is left alone because it already points at the page after the last one
        // received.
        operationType = custom_list_view_load_more;
        requestSinaFriend("2");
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
     * type:[1 已加入 2未加入]
     * 请求新浪好友数据
     *
     * @param type
     */
    private void requestSinaFriend(String type) {
        UAiFriendSinaRequestHandler request = new UAiFriendSinaRequestHandler(type, pageIndex, PAGE_SIZE);
        request.setRequestListener(this);
        //先判断是否连接网络，有网络时按缓存时间判断是否重新请求，否则读取缓存
        if (NetworkHelper.isConnectedNetwork(this) && (operationType != 0 || UAiDataCache.isOutCacheTime(request.getCacheUrl(), 600000L))) {
            getHttpClient().post(request.getURL(), null, request);
            // Refresh and load-more rely on the list's own indicator, so the progress bars appear
            // only for the first load.
            if (operationType == 0) {
                if (StringUtil.equals(type, "1")) {
                    mLoadHasJoinProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mLoadUnJoinProgressBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The pull indicator is closed even though nothing was sent. With no cache entry,
            // members stays null and the adapter is given null.
            mUnJoinList.onRefreshComplete(operationType == 1);
            ArrayList<MemberEntity> members = null;
            CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
            if (cache != null) {
                if (cache.getDatas() != null) {
                    members = (ArrayList<MemberEntity>) cache.getCacheDatas();
                }
            }
            if (StringUtil.equals(type, "1")) {
                mLoadHasJoinProgressBar.setVisibility(View.GONE);
                if (mHasJoinAdapter == null) {
                    mHasJoinAdapter = new UAiFriendSearchAdapter(mHasJoinList, this, members,"sina_has_join");
                    mHasJoinList.setAdapter(mHasJoinAdapter);
                } else {
                    mHasJoinAdapter.setFriends(members);
                }
                mHasJoinAdapter.notifyDataSetChanged();
            } else {
                // A cache read replaces the whole not-joined list, so an offline load-more shows
                // the cached pages instead of appending to them.
                mSinaFriends = members;
                mLoadUnJoinProgressBar.setVisibility(View.GONE);
                if (mUnJoinAdapter == null) {
                    mUnJoinAdapter = new UAiFriendSearchAdapter(mUnJoinList, this, members,"sina_un_join");
                    mUnJoinList.setAdapter(mUnJoinAdapter);
                } else {
                    mUnJoinAdapter.setFriends(members);
                }
                mUnJoinAdapter.notifyDataSetChanged();
                // Restoring pageIndex and the load-more flag lets a later load-more continue after
                // the cached pages.
                if (cache != null) {
                    pageIndex = cache.getPageIndex();
                    mUnJoinList.setLoadMoreEnable(cache.isHasMore());
                }
            }
        }
    }

    private void requestBatchInviteFriendRequest() {
        // Sends only friends whose defaultFollow is set in the adapter's current list, which is
        // the filtered list in multi mode. Each selected friend also logs an analytics event. If
        // the list is null or empty, nothing is sent and no toast appears.
        ArrayList<MemberEntity> friends = mUnJoinAdapter.getFriends();
        if (friends != null && !friends.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (MemberEntity friend : friends) {
                if (friend.isDefaultFollow()) {
                    sb.append(friend.getWeiboUserId()).append(",");
                    MobclickAgent.onEvent(this, "总邀请数");
                }
            }
            int length = sb.length();
            if (length > 0) {
                // Drops the trailing comma, so "11,22," becomes "11,22".
                sb.delete(length - 1, length);
                mBatchIds = sb.toString();
                UAiFriendInviteRequestHandler request = new UAiFriendInviteRequestHandler(mBatchIds);
                request.setRequestListener(this);
                getHttpClient().post(request.getURL(), null, request);
            } else {
                showToast("没有选择邀请的好友");
            }
        }
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);
        if (httpRequestHandler instanceof UAiFriendSinaRequestHandler) {
            UAiFriendSinaResponse friendResponse = (UAiFriendSinaResponse) response;
            if (StringUtil.equals(friendResponse.getType(), "1")) {
                mLoadHasJoinProgressBar.setVisibility(View.GONE);
            } else {
                mLoadUnJoinProgressBar.setVisibility(View.GONE);
            }
            ArrayList<MemberEntity> members = friendResponse.getMembers();
            if (StringUtil.equals("1", friendResponse.getType())) {
                if (members != null && !members.isEmpty()) {
                    // With more than two joined friends, the list gets weight 1 and takes the free
                    // space; with one or two it keeps its layout height.
                    if (members.size() > 2) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHasJoinList.getLayoutParams();
                        params.weight = 1.0f;
                        mHasJoinList.setLayoutParams(params);
                    }
                    if (mHasJoinAdapter == null) {
                        mHasJoinAdapter = new UAiFriendSearchAdapter(mHasJoinList, this, members,"sina_has_join");
                        mHasJoinList.setAdapter(mHasJoinAdapter);
                    }
                    // The joined list is cached as a single page with hasMore false.
                    UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), new CacheEntity(false, 1, PAGE_SIZE, members));
                } else {
                    // With no joined friends, a placeholder text replaces the list.
                    TextView emptyTextView = (TextView) findViewById(R.id.has_join_empty);
                    emptyTextView.setVisibility(View.VISIBLE);
                    mHasJoinList.setVisibility(View.GONE);
                }
            } else {
                mUnJoinList.onRefreshComplete(operationType == custom_list_view_refresh);
                // Raised on every page reply; after a refresh it goes from 1 to 2, ready for the
                // next load-more.
                pageIndex++;
                boolean hasMore = false;
                // Only a full page suggests more may follow. For example, 100 members gives true,
                // while 37 or null gives false.
                if (members != null && members.size() == PAGE_SIZE) {
                    hasMore = true;
                }
                mUnJoinList.setLoadMoreEnable(hasMore);
                // The first reply builds the adapter from the raw list, whatever the mode.
                if (mUnJoinAdapter == null) {
                    mSinaFriends = members;
                    mUnJoinAdapter = new UAiFriendSearchAdapter(mUnJoinList, this, members,"sina_un_join");
                    mUnJoinList.setAdapter(mUnJoinAdapter);
                } else if (operationType == custom_list_view_refresh) {
                    mSinaFriends = members;
                    if (isMultiMode) {
                        mUnJoinAdapter.setFriends(findUnInviteData(members));
                    } else {
                        mUnJoinAdapter.setFriends(members);
                    }
                    mUnJoinAdapter.notifyDataSetChanged();
                } else {
                    // Load-more appends to the full current list in place. If either the old
                    // list or the new page is empty, the displayed list is left as is.
                    ArrayList<MemberEntity> oldList = isMultiMode ? mSinaFriends : mUnJoinAdapter.getFriends();
                    if (oldList != null && !oldList.isEmpty() && members != null && !members.isEmpty()) {
                        // oldList grows in place and then becomes mSinaFriends, so both views keep
                        // the appended page.
                        oldList.addAll(members);
                        mSinaFriends = oldList;
                        if (isMultiMode) {
                            mUnJoinAdapter.setFriends(findUnInviteData(oldList));
                        } else {
                            mUnJoinAdapter.setFriends(oldList);
                        }
                        mUnJoinAdapter.notifyDataSetChanged();
                    }
                }
                // In multi mode the adapter holds the filtered list, so the cache write is skipped
                // and the cache keeps the full list. The stored pageIndex is already advanced, so
                // restoring it points at the next page.
                if (!isMultiMode) {
                    UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), new CacheEntity(hasMore, pageIndex, PAGE_SIZE, mUnJoinAdapter.getFriends()));
                }
            }
        } else if (httpRequestHandler instanceof UAiFriendInviteRequestHandler) {
            UAiFriendInviteResponse httpResponse = (UAiFriendInviteResponse) response;
            if (httpResponse.isSuccess()) {
                showToast("一键邀请成功", R.drawable.icon_success);
                if (mSinaFriends != null && !mSinaFriends.isEmpty() && StringUtil.isNotBlank(mBatchIds)) {
                    // Wrapping the batch and each id in commas keeps partial ids from matching.
                    // For example, ",112,22," contains ",22," but not ",12,".
                    String temp = String.format(",%s,", mBatchIds);
                    for (MemberEntity friend : mSinaFriends) {
                        if (temp.indexOf(String.format(",%s,", friend.getWeiboUserId())) >= 0) {
                            friend.setHasInvite(true);
                        }
                    }
                    mUnJoinAdapter.setFriends(mSinaFriends);
                    mUnJoinAdapter.notifyDataSetChanged();
                }
            } else {
                showToast("一键邀请失败", R.drawable.icon_error);
            }
            // The batch is cleared and multi mode ends whether the invite succeeded or failed;
            // leaving multi mode puts mSinaFriends back into the adapter.
            mBatchIds = null;
            setCheckAllMode(false);
        }
    }

    /**
     * Entering multi mode filters whatever the adapter holds at that moment. Leaving it restores
     * mSinaFriends, so friends marked invited reappear with their new state.
     */
    private void setCheckAllMode(boolean isMultiMode) {
        this.isMultiMode = isMultiMode;
        if (isMultiMode) {
            mCheckAllTextView.setVisibility(View.VISIBLE);
            mCheckAllImageView.setVisibility(View.VISIBLE);
            navigationView.setText(4, "邀请");
            ArrayList<MemberEntity> friends = mUnJoinAdapter.getFriends();
            mUnJoinAdapter.setFriends(findUnInviteData(friends));
        } else {
            mCheckAllTextView.setVisibility(View.GONE);
            mCheckAllImageView.setVisibility(View.GONE);
            navigationView.setText(4, "一键邀请");
            mUnJoinAdapter.setFriends(mSinaFriends);
        }
        mUnJoinAdapter.setMultiChoiceMode(isMultiMode);
        mUnJoinAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list of uninvited friends and sets defaultFollow on each one, which changes
     * the shared entities so that all of them start out selected. Returns null for null or empty
     * input.
     */
    private ArrayList<MemberEntity> findUnInviteData(ArrayList<MemberEntity> friends) {
        ArrayList<MemberEntity> list = null;
        if (friends != null && !friends.isEmpty()) {
            list = new ArrayList<MemberEntity>();
            for (MemberEntity f : friends) {
                if (!f.isHasInvite()) {
                    f.setDefaultFollow(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * Changes only the icon; the caller sets the adapter's check-all state.
     */
    public void setUpdateCheckAllState(boolean checkAll) {
        mCheckAllImageView.setImageResource(checkAll ? R.drawable.icon_checked : R.drawable.icon_uncheck);
    }

    private void showInviteDialog() {
        UAiDialogUtil.buildCustomAlertDialog(this, getString(R.string.uai_title_info_batch_invite), "开始邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                requestBatchInviteFriendRequest();
                dialogInterface.dismiss();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // In multi mode, Back only leaves multi mode and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && isMultiMode) {
            setCheckAllMode(false);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_iv:
                if (isMultiMode) {
                    setCheckAllMode(false);
                } else {
                    finish();
                }
                break;
            case R.id.navigation_right_tv:
                // The first press enters multi mode, which needs an adapter to filter. A second
                // press asks for confirmation before sending the invite.
                if (isMultiMode) {
                    showInviteDialog();
                } else if (mUnJoinAdapter != null) {
                    setCheckAllMode(true);
                }
                break;
            case R.id.check_all_iv:
                // Flips the adapter's select-all state and keeps the icon in step with it.
                if (isMultiMode) {
                    boolean check = mUnJoinAdapter.isCheckAll();
                    mUnJoinAdapter.setCheckAll(!check);
                    mUnJoinAdapter.notifyDataSetChanged();
                    setUpdateCheckAllState(!check);
                }
                break;
        }
    }
}
