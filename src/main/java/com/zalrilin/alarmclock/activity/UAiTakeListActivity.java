/*
 * Shows a paged list of video posts in one of three modes, follow, hot or new, chosen by an intent
 * extra, and fills it either from an HTTP request or from a cache keyed by the request's cache
 * URL. onCreate, refresh and loadMoreData all go through requestDynamicInfos with the current
 * mode's page counter. requestSuccess then advances that counter, replaces or appends the
 * adapter's list and saves the whole list back to the cache. Public static flags are read and
 * reset in onResume to reload the follow list, drop a deleted video or update comment views.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiTakeListHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiTakeListResponse;

import java.util.ArrayList;

/**
 * 普通的列表界面
 */
public class UAiTakeListActivity extends UAiBaseActivity implements UAiCustomListView.ListLoadListener, View.OnClickListener {
	public static final String INTENT_KEY_TAKE_TYPE = "take_type";
	public static final String TAKE_HOT_CATEGORY_ID = "take_hot_category_id";
	public static final String TAKE_HOT_CATEGORY_NAME = "take_hot_category_name";
	private static final String TYPE_FOLLOW = "follow";
	private static final String TYPE_HOT = "hot";
	private static final String TYPE_NEW = "new";
	private UAiCustomListView mCustomListView;
	private String type;
	/**
	 * Stays 0 until the first refresh or load more, and 0 is the only value that lets an unexpired
	 * cache stand in for the network; 1 means refresh, 2 means load more.
	 */
	private int operationType;
	private UAiDynamicAdapter mDynamicAdapter;
	private final int custom_list_view_refresh = 1;
	private final int custom_list_view_load_more = 2;
	
	/** 关注列表请求 **/
	private int pageIndex1 = 1;
	/** 最热视频列表请求 **/
	private int pageIndex2 = 1;
	/** 最新视频列表请求 **/
	private int pageIndex3 = 1;
	private static final int REQUEST_CODE_TAKE_VIDEO = 101;
	
	private View mLoadProgressView;
	private TextView mEmptyView;
	/**
	 * Set true by onUploadCompleted on non-follow lists and consumed only by a follow-mode
	 * instance in onResume, so it persists across screens.
	 */
	public static boolean needUpdateForFollowList = false;
	/**
	 * Holds the id of a video to remove on the next resume; it is cleared only when a matching
	 * item is actually found.
	 */
	public static Long deleteVideoId = null;
	/**
	 * A value of -1 means no comment update is pending.
	 */
	public static int commentPosition = -1;
	private long categoryId;
	private boolean isHot;
	private String categoryName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_friend_list_layout);
		Intent intent = getIntent();
		type = intent.getStringExtra(INTENT_KEY_TAKE_TYPE);
		categoryId = intent.getLongExtra(TAKE_HOT_CATEGORY_ID, 0);
		isHot = StringUtil.equals(TYPE_HOT, type);
		if(intent.getExtras().containsKey(TAKE_HOT_CATEGORY_NAME)){
			categoryName = intent.getStringExtra(TAKE_HOT_CATEGORY_NAME);
		}
		// Clears any id left from an earlier screen so it is not applied to this newly built list.
		deleteVideoId = null;
		setupViews();
		// A type other than the three known ones issues no request, leaving the list empty.
		if (StringUtil.equals(type, TYPE_FOLLOW)) {
			requestDynamicInfos(pageIndex1);
		} else if (StringUtil.equals(type, TYPE_HOT)) {
			requestDynamicInfos(pageIndex2);
		} else if (StringUtil.equals(type, TYPE_NEW)) {
			requestDynamicInfos(pageIndex3);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Other modes leave the flag set, so a later follow-mode screen still sees it.
		if (needUpdateForFollowList && StringUtil.equals(type, TYPE_FOLLOW)) {
			operationType = custom_list_view_refresh;
			pageIndex1 = 1;
			requestDynamicInfos(pageIndex1);
			needUpdateForFollowList = false;
		}
		if(deleteVideoId != null) {
			Long videoId = deleteVideoId;
			ArrayList<DynamicInfo> dynamicInfos = mDynamicAdapter.getDynamicInfos();
			if(videoId > 0 && dynamicInfos != null && dynamicInfos.size() > 0){
				DynamicInfo deleteDynamicInfo = null;
				for(DynamicInfo di : dynamicInfos){
					// Compares primitive values, because == on two Long objects would test
					// identity.
					if(di.getVideo().getId().longValue() == videoId.longValue()){
						deleteDynamicInfo = di;
						break;
					}
				}
				if(deleteDynamicInfo != null){
					dynamicInfos.remove(deleteDynamicInfo);
					mDynamicAdapter.notifyDataSetChanged();
					deleteVideoId = null;
				}
			}
		}
		if(commentPosition >= 0){
			updateCommentViews(commentPosition, mDynamicAdapter);
			commentPosition = -1;
			// Drops the shared comment data once it has been applied, together with resetting the
			// position.
			UAiVideoCommentActivity.comments = null;
		}
		postUploadVideo();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Calls the adapter's stopAll each time the screen leaves the foreground.
		mDynamicAdapter.stopAll();
	}
	
	private void setupViews(){
		// Only hot mode makes the navigation bar visible and wires its two clickable views to
		// onClick.
		if(isHot){
			UAiNavigationView navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
			navigationView.setViewClickListener(1, this);
			navigationView.setViewClickListener(3, this);
			navigationView.setVisibility(View.VISIBLE);
			if(StringUtil.isNotBlank(categoryName)){
				navigationView.setTitle(categoryName);
			}
		}
		
		initUploadView();
		mCustomListView = (UAiCustomListView) findViewById(R.id.list);
		mCustomListView.setListLoadListener(this);
		// Load more stays off until a server response or a cache entry reports that more pages
		// exist.
		mCustomListView.setLoadMoreEnable(false);
		// In non-hot mode the adapter gets the parent activity as its context. Its type is
		// replaced with the real one by setDynamicAdapter.
		mDynamicAdapter = new UAiDynamicAdapter(isHot ? this : getParent(), null, TYPE_HOT);
		mCustomListView.setAdapter(mDynamicAdapter);
		mEmptyView = (TextView) findViewById(R.id.empty);
		mLoadProgressView = findViewById(R.id.uai_load_progress_pb);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.navigation_left_iv :
			finish();
			break;
		case R.id.navigation_right_iv :
			if(isLogin()){
				startActivityForResult(new Intent(this, UAiTakeVideoActivity.class), REQUEST_CODE_TAKE_VIDEO);
			} else {
				startActivityForResult(new Intent(this, UAiLoginActivity.class), 2010);
			}
			break;
		}
	}
	
	@Override
	public void onUploadCompleted() {
		// The follow list reloads page 1 at once; other modes only mark the follow list for
		// reload.
		if (StringUtil.equals(type, TYPE_FOLLOW)) {
			operationType = custom_list_view_refresh;
			pageIndex1 = 1;
			requestDynamicInfos(pageIndex1);
		} else {
			needUpdateForFollowList = true;
		}
	}
	
	
	/** 下拉刷新 **/
	@Override
	public void refresh() {
		// Resets just the active mode's counter to 1, so the other modes' counters are unaffected.
		operationType = custom_list_view_refresh;
		if (StringUtil.equals(type, TYPE_FOLLOW)) {
			pageIndex1 = 1;
			requestDynamicInfos(pageIndex1);
		} else if (StringUtil.equals(type, TYPE_HOT)) {
			pageIndex2 = 1;
			requestDynamicInfos(pageIndex2);
		} else if (StringUtil.equals(type, TYPE_NEW)) {
			pageIndex3 = 1;
			requestDynamicInfos(pageIndex3);
		}
	}

	/** 上拉刷新 **/
	@Override
	public void loadMoreData() {
		// The counter already points at the next page, because requestSuccess increments it after
		// every response.
		operationType = custom_list_view_load_more;
		if (StringUtil.equals(type, TYPE_FOLLOW)) {
			requestDynamicInfos(pageIndex1);
		} else if (StringUtil.equals(type, TYPE_HOT)) {
			requestDynamicInfos(pageIndex2);
		} else if (StringUtil.equals(type, TYPE_NEW)) {
			requestDynamicInfos(pageIndex3);
		}
	}
	
	public void requestDynamicInfos(int pageIndex) {
		UAiTakeListHttpRequestHandler request = new UAiTakeListHttpRequestHandler(type, pageIndex);
		request.setCategoryId(categoryId);
		// 首次加载时在缓存未过期的情况下直接使用缓存
		if (NetworkHelper.isConnectedNetwork(this)
				&& (operationType != 0 || UAiDataCache.isOutCacheTime(request.getCacheUrl(), getOutTimeByType(type)))) {
			request.setRequestListener(this);
			getHttpClient().post(request.getURL(), null, request);
			// The full-screen progress view appears only on the first load, since pull gestures
			// have their own indicator.
			mLoadProgressView.setVisibility(operationType != 0 ? View.GONE : View.VISIBLE);
		} else {
			mLoadProgressView.setVisibility(View.GONE);
			// Closes whichever pull indicator is active; true only for refresh.
			mCustomListView.onRefreshComplete(operationType == custom_list_view_refresh ? true : false);
			ArrayList<DynamicInfo> dynamicInfos = null;
			CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
			if (cache != null && cache.getDatas() != null) {
				dynamicInfos = (ArrayList<DynamicInfo>) cache.getCacheDatas();
				if (StringUtil.equals(type, TYPE_FOLLOW)) {
					// Restores the saved next-page index so load more continues after the cached
					// pages.
					pageIndex1 = cache.getPageIndex();
				} else if (StringUtil.equals(type, TYPE_HOT)) {
					pageIndex2 = cache.getPageIndex();
				} else if (StringUtil.equals(type, TYPE_NEW)) {
					pageIndex3 = cache.getPageIndex();
				}
				mCustomListView.setLoadMoreEnable(cache.isHasMore());
			}
			// With no cache entry this sets null, which empties the list.
			mDynamicAdapter.setDynamicInfos(dynamicInfos);
			setDynamicAdapter(dynamicInfos);
		}
	}
	
	private long getOutTimeByType(String type){
		// Hot is the fallback interval for any type other than follow or new.
		return StringUtil.equals(type, TYPE_FOLLOW) ? UAiConstant.CACHE_TIME_TAKE_FOLLOW_VIDEO : (StringUtil.equals(type, TYPE_NEW) ? UAiConstant.CACHE_TIME_TAKE_NEW_VIDEO : UAiConstant.CACHE_TIME_TAKE_HOT_VIDEO);
	}
	
	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
		super.requestSuccess(httpRequestHandler, response);
		if (httpRequestHandler instanceof UAiTakeListHttpRequestHandler) {
			// A first-load success has operationType 0, so it gets no sound and replaces the list
			// like a refresh.
			boolean isRefresh = operationType == custom_list_view_refresh;
			if(isRefresh){
				playSound(R.raw.success_refresh);
			}
			mCustomListView.onRefreshComplete(isRefresh);
			mLoadProgressView.setVisibility(View.GONE);
			UAiTakeListResponse takeListResponse = (UAiTakeListResponse) response;
			int pi = 0;
			int pageSize = 10;
			if (StringUtil.equals(type, TYPE_FOLLOW)) {
				// pi is the next page to request and is stored in the cache. Example: page 1
				// succeeds, so pageIndex1 becomes 2 and the cache records 2.
				pi = pageIndex1 = pageIndex1 + 1;
			} else if (StringUtil.equals(type, TYPE_HOT)) {
				pi = pageIndex2 = pageIndex2 + 1;
				// The page size only goes into the cache entry: 30 for hot, 10 otherwise.
				pageSize = 30;
			} else if (StringUtil.equals(type, TYPE_NEW)) {
				pi = pageIndex3 = pageIndex3 + 1;
			}
			ArrayList<DynamicInfo> dynamicInfos = takeListResponse.getDynamicInfos();
			// Any non-empty page counts as more available; an empty page turns load more off.
			boolean hasMore = dynamicInfos != null && dynamicInfos.size() > 0;
			mCustomListView.setLoadMoreEnable(hasMore);
			if (operationType == custom_list_view_load_more) {
				// An empty load-more page skips the cache save, though the counter was already
				// incremented above.
				if(dynamicInfos == null || dynamicInfos.isEmpty()) return;
				ArrayList<DynamicInfo> dis = mDynamicAdapter.getDynamicInfos();
				if(dis == null || dis.isEmpty()){
					// When the adapter holds nothing, the response list itself becomes the
					// adapter's list.
					dis = dynamicInfos;
				} else {
					dis.addAll(dynamicInfos);
				}
				mDynamicAdapter.setDynamicInfos(dis);
			} else {
				mDynamicAdapter.setDynamicInfos(dynamicInfos);
			}
			dynamicInfos = mDynamicAdapter.getDynamicInfos();
			// Caches the whole accumulated list, not only this page, so a cache restore reproduces
			// everything shown.
			UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), new CacheEntity(hasMore, pi, pageSize, dynamicInfos));
			setDynamicAdapter(dynamicInfos);
		}
	}
	
	private void setDynamicAdapter(ArrayList<DynamicInfo> dynamicInfos){
		mDynamicAdapter.setType(type);
		mDynamicAdapter.notifyDataSetChanged();
		// && binds tighter than ||, so the empty message appears only in follow mode with a null
		// or empty list; other modes always show the list.
		if (dynamicInfos != null && !dynamicInfos.isEmpty() || !StringUtil.equals(type, TYPE_FOLLOW)) {
			mEmptyView.setVisibility(View.GONE);
			mCustomListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setText("没有任何动态，前往“最新”或者“最热”里寻觅有爱的Ta吧");
			mEmptyView.setVisibility(View.VISIBLE);
			mCustomListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10120 :
			// Reads the id under this key and removes the first list item whose video id matches;
			// an id of 0 or less changes nothing.
			long videoId = data.getLongExtra("intent_action_video_id", 0);
			ArrayList<DynamicInfo> dynamicInfos = mDynamicAdapter.getDynamicInfos();
			if(videoId > 0 && dynamicInfos != null && dynamicInfos.size() > 0){
				DynamicInfo deleteDynamicInfo = null;
				for(DynamicInfo di : dynamicInfos){
					// getId() is unboxed for comparison against the primitive videoId.
					if(di.getVideo().getId() == videoId){
						deleteDynamicInfo = di;
						break;
					}
				}
				if(deleteDynamicInfo != null){
					dynamicInfos.remove(deleteDynamicInfo);
					mDynamicAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b =  super.onKeyDown(keyCode, event);
		// super.onKeyDown has already run; in hot mode back is then always reported as handled.
		if(isHot && keyCode == KeyEvent.KEYCODE_BACK){
			b = true;
		}
		return b;
	}
}
