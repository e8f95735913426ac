/*
 * Shows video categories in a pull-to-refresh grid; tapping one opens UAiTakeListActivity with
 * that category's hot list. Category data and a table of cache lifetimes are each fetched over
 * HTTP only when online and the stored copy has expired (or, for categories, on pull-to-refresh);
 * otherwise they are read from UAiDataCache. Both requests report to requestSuccess, which saves
 * the response and, for categories, fills the adapter and ends the loading states. The lifetimes
 * are copied into static UAiConstant fields, one of which this screen's own category check reads.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiTakeCategoryAdapter;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.CachePojo;
import com.zalrilin.alarmclock.pojo.TakeCategory;
import com.zalrilin.alarmclock.view.UAiCustomGridView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCacheRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiTakeCategoryRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiCacheResponse;
import com.zalrilin.alarmclock.web.response.UAiTakeCategoryResponse;

import java.util.ArrayList;

/**
 * 视频分类Activity
 */
public class UAiTakeCategoryActivity extends UAiBaseActivity {
	private UAiTakeCategoryAdapter mCategoryAdapter;
	private UAiCustomGridView mGridView;
	private ProgressBar mLoadProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_take_category_layout);

		setupViews();

		// setupViews has already issued the category request, so its expiry check used whatever
		// CACHE_TIME_TAKE_CATEGORY held before this call updates it.
		requestCacheList();
		
		if(UAiCache.mCurrentMember == null) {
			requestCurrentMemberInfo();
		}
	}

	private void setupViews() {
		mGridView = (UAiCustomGridView)findViewById(R.id.take_category_grid);
		// The adapter starts empty; setCategories later fills it from the cache or the network.
		mCategoryAdapter = new UAiTakeCategoryAdapter(this, null);
		mGridView.setAdapter(mCategoryAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<TakeCategory> categories= mCategoryAdapter.getCategories();
				// The adapter's item id is sent as the category id, and the name is taken from the
				// adapter's list at the tapped position.
				Intent intent = new Intent(UAiTakeCategoryActivity.this, UAiTakeListActivity.class);
				intent.putExtra("take_type",
						"hot");
				intent.putExtra("take_hot_category_id", id);
				intent.putExtra("take_hot_category_name", categories.get(position).getName());
				startActivity(intent);
			}
		});
		// Pull-to-refresh sets operationType to 1, which makes requestCategory go to the network
		// whenever online, regardless of cache age.
		mGridView.setRefreshListener(mOnRefreshListener);
		
		LinearLayout headerView = (LinearLayout) findViewById(R.id.grid_header_view);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
		headerView.addView(mGridView.getHeaderView(), layoutParams);
		
		mLoadProgressBar = (ProgressBar) findViewById(R.id.uai_load_progress_pb);
		
		initUploadView();
		
		requestCategory();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		postUploadVideo();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 获取分类列表
	 */
	private void requestCategory() {
		UAiTakeCategoryRequestHandler requestHandler = new UAiTakeCategoryRequestHandler();
		requestHandler.setRequestListener(this);
		String url = requestHandler.getCacheUrl();
		// operationType: 1 为下拉刷新, 0 为普通加载
		if ((NetworkHelper.isConnectedNetwork(this) && (operationType == 1 || UAiDataCache
				.isOutCacheTime(url, UAiConstant.CACHE_TIME_TAKE_CATEGORY)))) {
			getHttpClient().post(requestHandler.getURL(), null, requestHandler);
			if (operationType == 0) {
				mLoadProgressBar.setVisibility(View.VISIBLE);
			}
		} else {
			// Cached JSON is parsed the same way as a live response, and the refresh state is
			// closed at once because no request is pending.
			String json = UAiDataCache.getUrlCache(url);
			UAiTakeCategoryResponse takeCategoryResponse = new UAiTakeCategoryResponse(
					json);
			mCategoryAdapter.setCategories(takeCategoryResponse
					.getCategories());
			mGridView.onRefreshComplete();
		}
	}
	
	/**
	 * 获取缓存时间
	 */
	private void requestCacheList() {
		UAiCacheRequestHandler requestHandler = new UAiCacheRequestHandler();
		// 缓存有效期为三天
		if (!(NetworkHelper.isConnectedNetwork(this) && UAiDataCache.isOutCacheTime(
				requestHandler.getCacheUrl(),
				259200000L))) {
			CacheEntity cacheEntity = UAiDataCache.getCache(requestHandler
					.getCacheUrl());
			if (cacheEntity != null && cacheEntity.getData() != null) {
				CachePojo cachePojo = (CachePojo) cacheEntity.getData();
				if (cachePojo != null) {
					// Each lifetime from the stored table replaces the matching static value in
					// UAiConstant.
					UAiConstant.CACHE_TIME_TAKE_CATEGORY = cachePojo
							.getAipaiTypePicCache();
					UAiConstant.CACHE_TIME_TAKE_HOT_VIDEO = cachePojo
							.getAipaiTypeListCache();
					UAiConstant.CACHE_TIME_TAKE_NEW_VIDEO = cachePojo
							.getAipaiNewListCache();
					UAiConstant.CACHE_TIME_TAKE_FOLLOW_VIDEO = cachePojo
							.getAipaiFollowListCache();

					UAiConstant.CACHE_TIME_ACTIVITY_LIST = cachePojo
							.getActionListCache();

					UAiConstant.CACHE_TIME_ASSISTANT_RED = cachePojo
							.getRankListHongRenCache();
					UAiConstant.CACHE_TIME_ASSISTANT_DOWN = cachePojo
							.getRankListAssistantCache();
					UAiConstant.CACHE_TIME_ASSISTANT_RANK = cachePojo
							.getRankListZalriLinCache();

					UAiConstant.CACHE_TIME_FRIEND_SPACE = cachePojo
							.getUserSpaceCache();
					UAiConstant.CACHE_TIME_MY_SPACE_DATA = cachePojo
							.getUserCenterCache();
					UAiConstant.CACHE_TIME_PRESENT_LIST = cachePojo
							.getGoodsListCache();
					UAiConstant.CACHE_TIME_MONEY_LIST = cachePojo
							.getChangListCache();
					
					UAiConstant.CACHE_TIME_FRIEND_LIST = cachePojo.getFriendListCache();
					UAiConstant.CACHE_TIME_FRIEND_FOLLOW = cachePojo.getFollowListCache();
					UAiConstant.CACHE_TIME_FRIEND_FANS = cachePojo.getFansListCache();
				}
			}
			return;
		}

		requestHandler.setRequestListener(this);
		getHttpClient().post(requestHandler.getURL(), null, requestHandler);
	}

	private UAiCustomGridView.OnRefreshListener mOnRefreshListener = new UAiCustomGridView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			operationType = 1;
			requestCategory();
		}
	};

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler,
			UAiBaseResponse response) {
		super.requestSuccess(httpRequestHandler, response);
		if (httpRequestHandler instanceof UAiTakeCategoryRequestHandler) {
			// Hidden only when the category request has completed.
			mLoadProgressBar.setVisibility(View.GONE);
			mGridView.onRefreshComplete();
			//保存到缓存中
			UAiDataCache.setUrlCache(httpRequestHandler.getCacheUrl(), response.getResponseJson());
			UAiTakeCategoryResponse takeCategoryResponse = (UAiTakeCategoryResponse) response;
			mCategoryAdapter.setCategories(takeCategoryResponse.getCategories());
		} else if (httpRequestHandler instanceof UAiCacheRequestHandler) {
			// A cache-lifetime response is saved, wrapped in a CacheEntity, only when it carries a
			// pojo; nothing is copied into UAiConstant here.
			UAiCacheResponse cacheResponse = (UAiCacheResponse) response;
			CachePojo cachePojo = cacheResponse.getCachePojo();
			if (cachePojo != null) {
				UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),
						new CacheEntity(cachePojo));
			}
		} 
	}
}
