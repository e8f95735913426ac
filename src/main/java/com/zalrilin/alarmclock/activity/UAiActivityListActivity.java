/*
 * Shows a paged list of activity entries, loading each page over HTTP or from a local cache.
 * requestActivityList chooses between network and cache, and refresh and loadMoreData set
 * pageIndex and operationType before calling it. requestSuccess merges the returned page into
 * activityInfos, advances pageIndex and saves the list, page index and has-more flag in the cache.
 * Because the cache holds the page index, a screen filled from the cache can keep paging from
 * where the last download stopped.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiActivityAdapter;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.ActivityInfo;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiTopBarView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiActivityRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiActivityResponse;

import java.util.ArrayList;

/**
 * 活动专区.
 * 
 */
public class UAiActivityListActivity extends UAiBaseActivity implements
		View.OnClickListener, UAiCustomListView.ListLoadListener {

	private static final int custom_list_view_refresh = 1;
	private static final int custom_list_view_load_more = 2;
	private ArrayList<ActivityInfo> activityInfos;
	private UAiActivityAdapter mActivityAdapter;
	private UAiCustomListView mCustomListView;
	private TextView mListEmptyMessageTextView;

	/**
	 * Next page to request: starts at 1, goes up by one after each successful response, and
	 * refresh resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Stays 0 until the user refreshes or loads more; only while it is 0 can a fresh cache be used
	 * instead of the network when online.
	 */
	private int operationType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用带下拉刷新的界面
		setContentView(R.layout.uai_activity_layout);
		setupViews();
	}

	private void setupViews() {
		UAiTopBarView topBarView = (UAiTopBarView) findViewById(R.id.top_bar);
		topBarView.setLeftButtonIcon(R.drawable.icon_back_press);
		topBarView.setRightButtonVisibility(View.GONE);
		topBarView.setTitle("活动专区");
		topBarView.setLeftButtonOnClickListener(this);
		topBarView.setLeftButtonVisibility(View.VISIBLE);

		// 屏幕宽度 - 20dip
		int columnWidth = getScreenWidth() - dip2px(this, 20);
		// Adapter项模块高度
		int columnHeight = columnWidth * 276 / 614;
		// Row height keeps a 614:276 ratio to the screen width minus 20dip, e.g. a 1080px screen
		// at density 2 gives 1040 * 276 / 614 = 467px.
		mActivityAdapter = new UAiActivityAdapter(this, null, columnHeight);
		mCustomListView = (UAiCustomListView) findViewById(R.id.list);
		mCustomListView.setListLoadListener(this);
		mCustomListView.setAdapter(mActivityAdapter);
		// Initial load, run with operationType still 0, so a cache that has not timed out is shown
		// without a request.
		requestActivityList();
	}

	/**
	 * 友盟统计
	 * */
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void refresh() {
		pageIndex = 1;
		operationType = custom_list_view_refresh;
		requestActivityList();
	}

	@Override
	public void loadMoreData() {
		operationType = custom_list_view_load_more;
		requestActivityList();
	}

	public void requestActivityList() {
		// The cache URL of this handler is the key used both to read and to save the cached list.
		UAiActivityRequestHandler activityRequestHandler = new UAiActivityRequestHandler(
				101, pageIndex);
		activityRequestHandler.setRequestListener(this);
		// 有网络且(操作类型不为默认值或缓存已超时)时请求网络,否则读取缓存
		if (NetworkHelper.isConnectedNetwork(this)
				&& (operationType != 0 || UAiDataCache.isOutCacheTime(
						activityRequestHandler.getCacheUrl(),
						UAiConstant.CACHE_TIME_ACTIVITY_LIST))) {
			// 发送活动列表请求
			getHttpClient().post(activityRequestHandler.getURL(), null,
					activityRequestHandler);
		} else {
			// The list's loading indicator is ended here too, since no request will run; true only
			// for a refresh.
			mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh);
			CacheEntity cacheActvityEntity = UAiDataCache.getCache(activityRequestHandler.getCacheUrl());
			// With no cache entry, activityInfos keeps its previous value, which is null on the
			// first load.
			if (cacheActvityEntity != null && cacheActvityEntity.getDatas() != null) {
				activityInfos = (ArrayList<ActivityInfo>) cacheActvityEntity.getCacheDatas();
				// Restored so that a later load more continues after the last page that was
				// fetched.
				pageIndex = cacheActvityEntity.getPageIndex();
				mCustomListView.setLoadMoreEnable(cacheActvityEntity.isHasMore());
			}
			mActivityAdapter.setActivityInfos(activityInfos);
			mActivityAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpHandler,
			UAiBaseResponse baseResponse) {
		super.requestSuccess(httpHandler, baseResponse);
		if (httpHandler instanceof UAiActivityRequestHandler) {
			sendClearJPushBroadcast(5, null);
			mCustomListView
					.onRefreshComplete(operationType == custom_list_view_refresh);
			UAiActivityResponse activityResposne = (UAiActivityResponse) baseResponse;
			ArrayList<ActivityInfo> activityInfoList = activityResposne
					.getActivityInfos();
			// Only a full page of 10 entries counts as a sign that more exist; a shorter or null
			// page turns load more off.
			boolean isHasMore = activityInfoList != null
					&& activityInfoList.size() == 10 ? true
					: false;
			mCustomListView.setLoadMoreEnable(isHasMore);
			// Advanced even when the page came back empty.
			pageIndex++;
			// Load more appends and leaves the list unchanged on an empty or null page; refresh
			// and the first load replace it, possibly with null.
			if (operationType == custom_list_view_load_more) {
				if (activityInfoList != null && !activityInfoList.isEmpty()) {
					if (this.activityInfos != null
							&& !this.activityInfos.isEmpty()) {
						this.activityInfos.addAll(activityInfoList);
					} else {
						this.activityInfos = activityInfoList;
					}
				}
			} else {
				this.activityInfos = activityInfoList;
			}
			// The whole merged list is saved with the next page index and has-more flag, so a
			// later cache read restores the full state.
			UAiDataCache.saveCache(httpHandler.getCacheUrl(),
					new CacheEntity(isHasMore, pageIndex,
							10, this.activityInfos));
			mActivityAdapter.setActivityInfos(this.activityInfos);
			mActivityAdapter.notifyDataSetChanged();
		}
	}

}
