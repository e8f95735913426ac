/*
 * Shows a paged ranking of assistants, or an activity list when the rank type is 0, in a list view
 * and a grid view that share one adapter. Each load goes through requestAssistants or
 * requestActivityList. Each either reads UAiDataCache directly (when offline, or on a first load
 * whose cache entry is still fresh) or posts a request. The requestSuccess or requestFailed
 * callback then updates the adapters, pageIndex, the load-more flags and the cache. operationType,
 * set before each request, tells those callbacks whether to replace or append the page. While
 * resumed, a handler polls AssistantDownloadManager to update download progress in the hot list,
 * and the left navigation icon takes a screenshot before opening the rank choice screen, whose
 * result switches mRankType and reloads.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiActivityAdapter;
import com.zalrilin.alarmclock.adapter.UAiAssistantHotAdapter;
import com.zalrilin.alarmclock.adapter.UAiAssistantTopAdapter;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.AssistantDownloadManager;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.ActivityInfo;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.SelectSpecial;
import com.zalrilin.alarmclock.view.UAiCustomGridView;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiActivityRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiAssistantDownloadFinishedRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiAssistantListRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiActivityResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantDownloadFinishedResponse;
import com.zalrilin.alarmclock.web.response.UAiAssistantListResponse;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Serves as click listener for the navigation bar icons and as load listener for
 * UAiCustomListView; the grid view gets its own anonymous refresh and load-more listeners below.
 */
public class UAiAssistantActivity extends UAiBaseActivity implements View.OnClickListener, UAiCustomListView.ListLoadListener {

    private UAiNavigationView mTopBarView;
    private UAiCustomListView mCustomListView;
    private UAiCustomGridView mGridView;
    private UAiAssistantHotAdapter mHotAdapter;
    private UAiAssistantTopAdapter mTopAdapter;
    private int mRankType = 2; // 0是活动专区，1是红人，2是热门
    /**
     * Next page to request: reset to 1 before a refresh, advanced by one after each successful
     * page, and overwritten by the cached page index when data comes from UAiDataCache.
     */
    private int pageIndex = 1;
    /**
     * Set only from a page reply or cache entry; true when the last page held exactly 10 items,
     * which is taken to mean another page may follow.
     */
    private boolean canLoadMore;
    private boolean isLoading;
    private ProgressBar mLoadMoreProgressBar;
    private UAiCustomGridView.OnLoadMoreListener mLoadMoreListener = new UAiCustomGridView.OnLoadMoreListener() {
        @Override
        public void execute() {
            // Skips load-more while a request is in flight. isLoading is set when a list request
            // is posted and cleared when an assistant list response arrives or the request fails.
            if (canLoadMore && !isLoading) {
                operationType = custom_list_view_load_more;
                requestAssistants();
                // Stays visible until requestSuccess or requestFailed handles the list request; on
                // the cache path requestAssistants hides it at once.
                mLoadMoreProgressBar.setVisibility(View.VISIBLE);
                mGridView.requestFocus();
                mGridView.setSelection(mGridView.getCount() - 1); // 移动到最后一行
            }
        }
    };
    /**
     * Starts as grid; the right navigation icon toggles it, and picking a new assistant rank in
     * onActivityResult forces it back to grid.
     */
    private int displayType = DISPLAY_GRID;
    /**
     * Tab index from the launching intent; -1 means none was given, so the default hot rank (2) is
     * kept.
     */
    private int jpush_main_type_index = -1;
    public static final int DISPLAY_LIST = 0;
    public static final int DISPLAY_GRID = 1;
    /**
     * Extra key under which the rank choice screen's result intent carries the chosen rank type.
     */
    public static final String INTENT_ACTION_KEY_RANK_TYPE = "intent_action_key_rank_type";
    private static final int REQUEST_CODE_RANK_CHOICE = 101;
    private ProgressBar mLoadProgressBar;
    private int operationType; // 0 首次加载，1 下拉刷新，2 加载更多
    private static final int custom_list_view_refresh = 1;
    private static final int custom_list_view_load_more = 2;
    /**
     * Pull-to-refresh on the grid restarts from page 1 and always calls requestAssistants, never
     * the activity request.
     */
    private UAiCustomGridView.OnRefreshListener mOnRefreshListener = new UAiCustomGridView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageIndex = 1;
            operationType = custom_list_view_refresh;
            requestAssistants();
        }
    };
    private UAiActivityAdapter mActivityAdapter;
    /**
     * Activities shown for rank 0: replaced by a first load or refresh, appended to by load-more.
     */
    private ArrayList<ActivityInfo> activityInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_assistant_layout);
        jpush_main_type_index = getIntent().getIntExtra("intent_action_key_main_tab_index", -1);
        if (jpush_main_type_index != -1) {
            mRankType = jpush_main_type_index;
        }
        setupView();
    }

    private void setupView() {
        mTopBarView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        mTopBarView.setTitle(getString(R.string.uai_title_hot_assistant));
        mTopBarView.setViewClickListener(1, this);
        mTopBarView.setViewClickListener(3, this);
        mCustomListView = (UAiCustomListView) findViewById(R.id.assistant_list);
        mCustomListView.setListLoadListener(this);
        mCustomListView.setLoadMoreEnable(false);
        mHotAdapter = new UAiAssistantHotAdapter(this, null, displayType);
        mTopAdapter = new UAiAssistantTopAdapter(this, null, mRankType, displayType);
        // For rank 2 both views use the hot adapter; for every other rank they use the top
        // adapter.
        mCustomListView.setAdapter(mRankType == 2 ? mHotAdapter : mTopAdapter);
        // 网格视图
        mGridView = (UAiCustomGridView) findViewById(R.id.assistant_grid);
        mGridView.setAdapter(mRankType == 2 ? mHotAdapter : mTopAdapter);
        mGridView.setLoadMoreListener(mLoadMoreListener);
        mGridView.setRefreshListener(mOnRefreshListener);
        LinearLayout headerView = (LinearLayout)findViewById(R.id.grid_header_view);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17F);
        headerView.addView(mGridView.getHeaderView(), p);
        mLoadMoreProgressBar = (ProgressBar)findViewById(R.id.load_more_progressBar);
        mLoadProgressBar = (ProgressBar) findViewById(R.id.uai_load_progress_pb);
        // 活动专区适配器
        mActivityAdapter = new UAiActivityAdapter(this, null, (getScreenWidth() - dip2px(this, 20)) * 276 / 614);
        // 发送请求
        if (mRankType == 0) {
            mCustomListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mTopBarView.setViewVisibility(3, false);
            mCustomListView.setAdapter(mActivityAdapter);
            mTopBarView.setTitle("活动专区");
            requestActivityList();
        } else {
            // operationType is still 0 here, so a fresh cache entry is used instead of a network
            // request.
            requestAssistants();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clearing pending messages first keeps a single polling loop when onResume runs again;
        // the first poll runs after one second.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops the polling loop so no download updates run while the screen is paused.
        mHandler.removeMessages(0);
    }

    /**
     * Reloads the current assistant rank from page 1 as a refresh, which skips the fresh-cache
     * shortcut in requestAssistants unless offline.
     */
    protected void onLoginStatusChanged() {
        pageIndex = 1;
        operationType = custom_list_view_refresh;
        requestAssistants();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_iv:
                // 截屏后打开排行选择页
				mTakeScreenHandler.sendEmptyMessageDelayed(0, 50);
                break;
            case R.id.navigation_right_iv:
                if (displayType == DISPLAY_GRID) {
                    displayType = DISPLAY_LIST;
                    mTopBarView.setIcon(3, R.drawable.display_list);
                    mCustomListView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                } else {
                    displayType = DISPLAY_GRID;
                    mTopBarView.setIcon(3, R.drawable.display_grid);
                    mCustomListView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                }

                // Both views are given the adapter for the current rank again, and it learns the
                // new display type before being notified.
                if (mRankType == 2) {
                    mCustomListView.setAdapter(mHotAdapter);
                    mGridView.setAdapter(mHotAdapter);
                    mHotAdapter.setDisplayType(displayType);
                    mHotAdapter.notifyDataSetChanged();
                } else {
                    mCustomListView.setAdapter(mTopAdapter);
                    mGridView.setAdapter(mTopAdapter);
                    mTopAdapter.setDisplayType(displayType);
                    mTopAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled choice leaves the current rank and data untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_RANK_CHOICE:
                // A missing extra falls back to rank 1; choosing the rank already shown does
                // nothing.
                int type = data.getIntExtra(INTENT_ACTION_KEY_RANK_TYPE, 1);
                if (mRankType == type) {
                    return;
                }
                mRankType = type;
                // Resetting to a first load on page 1 lets the request methods serve a still-fresh
                // cache entry for the new rank.
                operationType = 0;
                pageIndex = 1;
                mLoadProgressBar.setVisibility(View.VISIBLE);
                if (mRankType == 0) { // 活动专区
                    mCustomListView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                    mTopBarView.setViewVisibility(3, false);
                    mCustomListView.setAdapter(mActivityAdapter);
                    mTopBarView.setTitle("活动专区");
                    requestActivityList();
                } else {
                    // Every assistant rank starts in grid mode with both adapters emptied, so
                    // items from the previous rank do not show while the new page loads; the grid
                    // keeps the top adapter unless type 2 switches it to the hot adapter below.
                    mCustomListView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    mGridView.setAdapter(mTopAdapter);
                    displayType = DISPLAY_GRID;
                    mTopBarView.setIcon(3, R.drawable.display_grid);
                    mTopAdapter.setAssistants(new ArrayList<MemberEntity>());
                    mTopAdapter.setDisplayType(displayType);
                    mHotAdapter.setSelectSpecials(new ArrayList<SelectSpecial>());
                    mTopBarView.setViewVisibility(3, true);
                    // Types 1 to 5 only change the title; any other value keeps the previous title
                    // but is still requested.
                    switch (type) {
                        case 1:
                            mTopBarView.setTitle(getString(R.string.uai_title_favourite_assistant));
                            break;
                        case 2:
                            mTopBarView.setTitle(getString(R.string.uai_title_hot_assistant));
                            mHotAdapter.setDisplayType(displayType);
                            mGridView.setAdapter(mHotAdapter);
                            break;
                        case 3:
                            mTopBarView.setTitle(getString(R.string.uai_title_same_city_assistant));
                            break;
                        case 4:
                            mTopBarView.setTitle(getString(R.string.uai_title_same_constellation_assistant));
                            break;
                        case 5:
                            mTopBarView.setTitle(getString(R.string.uai_title_all_rank_assistant));
                            break;
                    }
                    requestAssistants();
                }
                break;
            // Request code 2010 reloads the current assistant rank from page 1 as a refresh.
            case 2010:
                pageIndex = 1;
                operationType = custom_list_view_refresh;
                requestAssistants();
                break;
        }

    }

    /**
     * Called by UAiCustomListView on pull-to-refresh; restarts from page 1 and requests activities
     * for rank 0, assistants otherwise.
     */
    @Override
    public void refresh() {
        pageIndex = 1;
        operationType = custom_list_view_refresh;
        if (mRankType == 0) {
            requestActivityList();
        } else {
            requestAssistants();
        }
    }

    /**
     * Called by UAiCustomListView for the next page; pageIndex already points at it because each
     * successful page advanced it.
     */
    @Override
    public void loadMoreData() {
        operationType = custom_list_view_load_more;
        if (mRankType == 0) {
            requestActivityList();
        } else {
            requestAssistants();
        }
    }

    /**
     * 当下载完成时需要调用服务方接口
     */
    private void requestWhenDownloadFinished(long specialId) {
        // The reply reaches requestSuccess, which shows a toast only when its result flag is true.
        UAiAssistantDownloadFinishedRequestHandler request = new UAiAssistantDownloadFinishedRequestHandler(specialId);
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    /**
     * Reads UAiDataCache instead of the network when offline, or on a first load (operationType 0)
     * while the entry under the request's cache URL is not older than getOutTimeByType allows.
     * Example: opening the hot rank with a fresh cache sends no request, while a refresh with a
     * connection always posts.
     */
    private void requestAssistants() {
        UAiAssistantListRequestHandler request = new UAiAssistantListRequestHandler(mRankType, pageIndex);
        request.setRequestListener(this);
        if (!NetworkHelper.isConnectedNetwork(this) || (operationType == 0 && !UAiDataCache.isOutCacheTime(request.getCacheUrl(), getOutTimeByType(mRankType)))) {
            // No callback follows on this path, so every loading indicator is finished here.
            mLoadProgressBar.setVisibility(View.GONE);
            mCustomListView.onRefreshComplete(operationType==custom_list_view_refresh);
            mGridView.onRefreshComplete();
            mLoadMoreProgressBar.setVisibility(View.GONE);
            CacheEntity cache;
            // On a cache miss the adapter still receives a null list, clearing what it showed,
            // while pageIndex and canLoadMore keep their values.
            if (mRankType == 2) {
                ArrayList<SelectSpecial> selectSpecials = null;
                cache = UAiDataCache.getCache(request.getCacheUrl());
                if (cache != null && cache.getDatas() != null) {
                    selectSpecials = (ArrayList<SelectSpecial>) cache.getCacheDatas();
                    // Restoring the cached page index makes the next load-more continue after the
                    // cached pages.
                    pageIndex = cache.getPageIndex();
                    canLoadMore = cache.isHasMore();
                    mCustomListView.setLoadMoreEnable(canLoadMore);
                }
                mHotAdapter.setSelectSpecials(selectSpecials);
                mHotAdapter.notifyDataSetChanged();
            } else {
                ArrayList<MemberEntity> assistants = null;
                cache = UAiDataCache.getCache(request.getCacheUrl());
                if (cache != null && cache.getDatas() != null) {
                    assistants = (ArrayList<MemberEntity>) cache.getCacheDatas();
                    pageIndex = cache.getPageIndex();
                    canLoadMore = cache.isHasMore();
                    mCustomListView.setLoadMoreEnable(canLoadMore);
                }
                mTopAdapter.setAssistants(assistants);
                mTopAdapter.notifyDataSetChanged();
            }
        } else {
            getHttpClient().post(request.getURL(), null, request);
            // isLoading stays true until requestSuccess or requestFailed handles this list
            // request, blocking the grid's load-more listener meanwhile.
            isLoading = true;
            // The full-screen progress bar appears only on a first load; refresh and load-more use
            // their own indicators.
            mLoadProgressBar.setVisibility(operationType == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 根据请求类型获取缓存更新时间
     */
    private long getOutTimeByType(int rankType) {
        // Ranks 1 and 2 have their own cache lifetimes; every other rank, 0 and 3 to 5 included,
        // uses the general rank lifetime.
        return rankType == 1 ? UAiConstant.CACHE_TIME_ASSISTANT_RED :
                rankType == 2 ? UAiConstant.CACHE_TIME_ASSISTANT_DOWN : UAiConstant.CACHE_TIME_ASSISTANT_RANK;
    }

    /**
     * 拉取活动数据
     */
    private void requestActivityList() {
        // Unlike requestAssistants, this path changes neither isLoading nor the grid view, which
        // stays hidden for activities.
        UAiActivityRequestHandler request = new UAiActivityRequestHandler(101, pageIndex);
        request.setRequestListener(this);
        if (!NetworkHelper.isConnectedNetwork(this) || (operationType == 0 && !UAiDataCache.isOutCacheTime(request.getCacheUrl(), UAiConstant.CACHE_TIME_ACTIVITY_LIST))) {
            mLoadProgressBar.setVisibility(View.GONE);
            mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);
            CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
            if (cache != null && cache.getDatas() != null) {
                activityInfos = (ArrayList<ActivityInfo>) cache.getCacheDatas();
                pageIndex = cache.getPageIndex();
                mCustomListView.setLoadMoreEnable(true);
            }
            // On a cache miss activityInfos keeps its current value, so the adapter shows whatever
            // was loaded before.
            mActivityAdapter.setActivityInfos(activityInfos);
            mActivityAdapter.notifyDataSetChanged();
        } else {
            getHttpClient().post(request.getURL(), null, request);
        }
    }

    @Override
    public void requestFailed(HttpRequestHandler httpRequestHandler, Throwable exception) {
        // Any failed request ends the list view's refresh state; the grid, isLoading and the
        // load-more bar are reset only when the assistant list request failed.
        super.requestFailed(httpRequestHandler, exception);
        mLoadProgressBar.setVisibility(View.GONE);
        mCustomListView.onRefreshComplete(operationType==custom_list_view_refresh);
        if (httpRequestHandler instanceof UAiAssistantListRequestHandler) {
            mGridView.onRefreshComplete();
            isLoading = false;
            mLoadMoreProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);
        mLoadProgressBar.setVisibility(View.GONE);
        // Replies are told apart by the request handler's class, and each branch casts the
        // response to the matching response type.
        if (httpRequestHandler instanceof UAiAssistantListRequestHandler) {
            mCustomListView.onRefreshComplete(operationType==custom_list_view_refresh);
            mGridView.onRefreshComplete();
            isLoading = false;
            mLoadMoreProgressBar.setVisibility(View.GONE);
            UAiAssistantListResponse assistantResponse = (UAiAssistantListResponse) response;
            // The branch follows the rank type carried in the response, not mRankType.
            if (assistantResponse.getRankType() == 2) {
                sendClearJPushBroadcast(6, null);
                ArrayList<SelectSpecial> selectSpecials = assistantResponse.getSelectSpecials();
                filterRequestSuccessForHotAssistant(selectSpecials, httpRequestHandler.getCacheUrl());
            } else {
                ArrayList<MemberEntity> mList = assistantResponse.getMembers();
                filterRequestSuccessForTopAssistant(mList, httpRequestHandler.getCacheUrl());
            }
        } else if (httpRequestHandler instanceof UAiAssistantDownloadFinishedRequestHandler) {
            UAiAssistantDownloadFinishedResponse httpResponse = (UAiAssistantDownloadFinishedResponse) response;
            boolean result = httpResponse.isResult();
            if (result) {
                showToast("下载完成");
            }
        } else if (httpRequestHandler instanceof UAiActivityRequestHandler) {
            mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);
            UAiActivityResponse listResponse = (UAiActivityResponse) response;
            ArrayList<ActivityInfo> infos = listResponse.getActivityInfos();
            // As with the assistant lists, the page advances on every reply and a full page of 10
            // means more may follow: 10 items make hasMore true, 7 make it false and turn
            // load-more off.
            pageIndex++;
            boolean hasMore = (infos != null && infos.size() == 10);
            mCustomListView.setLoadMoreEnable(hasMore);
            // Load-more appends to the held list, or adopts the new one if nothing was held; a
            // first load or refresh replaces it, even with null.
            if (operationType == custom_list_view_load_more) {
                if (infos != null && !infos.isEmpty()) {
                    if (activityInfos == null || activityInfos.isEmpty()) {
                        activityInfos = infos;
                    } else {
                        activityInfos.addAll(infos);
                    }
                }
            } else {
                activityInfos = infos;
            }
            // The whole accumulated list is cached with the next page index, so a later cache read
            // resumes paging after the last loaded page.
            UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), new CacheEntity(hasMore, pageIndex, 10, activityInfos));
            mActivityAdapter.setActivityInfos(activityInfos);
            mActivityAdapter.notifyDataSetChanged();
        }
    }

    private int heartbeatTime = 2*1000;
    /**
     * Finished ids are collected during a poll and removed from AssistantDownloadManager after the
     * loop over its key set, not while iterating it; the list is cleared at the end of each poll
     * that found a task map.
     */
    private ArrayList<Integer> finishTaskIds = new ArrayList<Integer>();
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polling runs while the screen is resumed. Outside the hot rank (type 2) it only
            // waits 10 s and checks again. With tasks present it repeats every heartbeatTime/2 = 1000 ms; with no task
            // map it waits heartbeatTime+1000 = 3000 ms.
            if (mRankType != 2 || mHotAdapter == null) {
                mHandler.sendEmptyMessageDelayed(0, 10*1000L);
                return;
            }
            Map<Integer, Integer> downloadTasks = AssistantDownloadManager.getDownloadTasks();
            if (downloadTasks != null) {
                Set<Integer> keys = downloadTasks.keySet();
                boolean isList = displayType == DISPLAY_LIST;
                for (Integer specialId : keys) { // 更新下载状态
                    int percent = downloadTasks.get(specialId);
                    // Each task's progress is pushed into the row for that special id in whichever
                    // view is showing.
                    mHotAdapter.updateChildView(isList ? mCustomListView : mGridView, specialId, percent);
                    // A progress value of 300 takes the finished path: the id is queued for
                    // removal and reported to the server.
                    if (percent == 300) { // 下载完成
                        finishTaskIds.add(specialId);
                        requestWhenDownloadFinished(specialId);
                    }
                }
                // 移除已下载完成的任务
                for (Integer specialId : finishTaskIds) {
                    AssistantDownloadManager.removeTask(specialId);
                }
                finishTaskIds.clear();
                mHandler.sendEmptyMessageDelayed(0, heartbeatTime/2);
            } else {
                mHandler.sendEmptyMessageDelayed(0, heartbeatTime+1000L);
            }
        }
    };

    /**
     * Applies one page of members to the top adapter and caches the merged result. Example: a
     * load-more reply of 10 members for page 2 appends them, sets pageIndex to 3 and leaves
     * load-more on.
     */
    private void filterRequestSuccessForTopAssistant(ArrayList<MemberEntity> mList, String cacheUrl) {
        pageIndex++;
        canLoadMore = (mList != null && mList.size() == 10);
        mCustomListView.setLoadMoreEnable(canLoadMore);
        if (operationType == custom_list_view_load_more) {
            // An empty load-more page returns before the cache save and notify, so the adapter
            // list stays as it was.
            if (mList == null || mList.isEmpty()) {
                return;
            }
            ArrayList<MemberEntity> assistants = mTopAdapter.getAssistants();
            if (assistants == null || assistants.isEmpty()) {
                assistants = mList;
            } else {
                assistants.addAll(mList);
            }
            mTopAdapter.setAssistants(assistants);
        } else {
            // A first load or refresh replaces the list and reattaches the top adapter to the list
            // view with the current rank type; the grid keeps the adapter it already had.
            mTopAdapter.setAssistants(mList);
            mTopAdapter.setRankType(mRankType);
            mCustomListView.setAdapter(mTopAdapter);
        }
        // The cache holds the adapter's full list, not just this page, with the next page index
        // and the hasMore flag.
        UAiDataCache.saveCache(cacheUrl, new CacheEntity(canLoadMore, pageIndex, 10, mTopAdapter.getAssistants()));
		mTopAdapter.notifyDataSetChanged();
    }

    /**
     * Handles hot-rank SelectSpecial pages the same way as the top-assistant method, with page
     * size 10 and the same early return on an empty load-more page; a refresh reattaches the hot
     * adapter without setting a rank type.
     */
    private void filterRequestSuccessForHotAssistant(ArrayList<SelectSpecial> sList, String cacheUrl) {
        pageIndex++;
        canLoadMore = (sList != null && sList.size() == 10);
        mCustomListView.setLoadMoreEnable(canLoadMore);
        if (operationType == custom_list_view_load_more) {
            if (sList == null || sList.isEmpty()) {
                return;
            }
            ArrayList<SelectSpecial> selectSpecials = mHotAdapter.getSelectSpecials();
            if (selectSpecials == null || selectSpecials.isEmpty()) {
                selectSpecials = sList;
            } else {
                selectSpecials.addAll(sList);
            }
            mHotAdapter.setSelectSpecials(selectSpecials);
        } else {
            mHotAdapter.setSelectSpecials(sList);
            mCustomListView.setAdapter(mHotAdapter);
        }
        UAiDataCache.saveCache(cacheUrl, new CacheEntity(canLoadMore, pageIndex, 10, mHotAdapter.getSelectSpecials()));
        mHotAdapter.notifyDataSetChanged();
    }
    
    /**
     * Handles the message posted by the left navigation click: the screenshot goes into a static
     * field of UAiAssistantChoiceActivity, then that screen starts for a result handled under
     * REQUEST_CODE_RANK_CHOICE.
     */
    private Handler mTakeScreenHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		UAiAssistantChoiceActivity.bitmap = takeScreenShot();
			Intent intent = new Intent(UAiAssistantActivity.this, UAiAssistantChoiceActivity.class);
			startActivityForResult(intent, REQUEST_CODE_RANK_CHOICE);
    	};
		
	};
	
	/**
	 * Crops the decor view's drawing cache to a strip dip2px(this, 54) wide, starting below the
	 * status and title bars and stopping above the bottom tab bar.
	 */
	protected Bitmap takeScreenShot() {
		// View是你需要截图的View
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height.
		int statusBarHeight = frame.top;

		// 截图宽度和屏幕高度
		int width = dip2px(this, 54);
		int height = getScreenHeight();
		// 内容区顶部位置
		int contentTop = getWindow().findViewById(android.R.id.content).getTop();
		// 标题栏高度
		int titleBarHeight = contentTop - statusBarHeight;
		
		// Rows above cutHeight are dropped. Example: statusBarHeight 60 and contentTop 60 give
		// titleBarHeight 0 and cutHeight 60.
		int cutHeight = statusBarHeight + titleBarHeight;
		int bHeight = b1.getHeight();
		int nHeight = height - cutHeight;
		// Keeps the crop within the bitmap: screen height 1920 gives nHeight 1860, and with a
		// bitmap 1800 high, 60 + 1860 > 1800 lowers it to 1740.
		if (cutHeight + nHeight > bHeight) {
			nHeight = bHeight - cutHeight;
		}
		// The tab bar height from resources is subtracted from the cropped height as well.
		Bitmap b = Bitmap.createBitmap(b1, 0, cutHeight, width, nHeight - (int)getResources().getDimension(R.dimen.uai_main_tab_height));
		// The drawing cache is released only after the crop has been made from it.
		view.destroyDrawingCache();
		return b;
	}
	
}
