/*
 * Shows one user's fans in a list that can be refreshed by pulling down and paged with load-more,
 * using the network when it can and falling back to a stored copy. onCreate reads the user id and
 * nickname from the intent, builds the views and makes a first call to requestFansList. The list
 * view's refresh and loadMoreData callbacks set operationType and pageIndex before calling
 * requestFansList again. requestSuccess replaces or extends the adapter's data, moves pageIndex to
 * the next page, caches the whole list under the request's cache URL, and ends in setFans.
 * pageIndex and operationType are shared by the request path and the response path.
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
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiTopBarView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendListRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendListResponse;

import java.util.ArrayList;

/**
 * 粉丝列表 Activity
 * 
 */
public class UAiFansListActivity extends UAiBaseActivity implements View.OnClickListener,
    UAiCustomListView.ListLoadListener {

  /** 用户ID */
  private Long userId;
  /** 用户昵称 */
  private String nickName;
  /** 页数 */
  private int pageIndex = 1;
  /**
   * Stays 0 until the user first pulls to refresh or loads more, so 0 marks the first load, which
   * may be served from cache; after that it holds custom_list_view_refresh or
   * custom_list_view_load_more.
   */
  private int operationType;
  private UAiCustomListView mCustomListView;
  private UAiFriendAdapter mFriendAdapter;
  private TextView mListEmptyMessageTextView;
  /** 下拉刷新操作标识 */
  private static final int custom_list_view_refresh = 1;
  /** 加载更多操作标识 */
  private static final int custom_list_view_load_more = 2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.uai_black_list_layout);
    Intent data = getIntent();
    // A missing extra gives 0L, which is then sent as the user id.
    userId = data.getLongExtra("intent_action_key_friend_id", 0L);
    nickName = data.getStringExtra("intent_action_key_friend_name");
    setupView();
    // 请求粉丝列表数据
    requestFansList();
  }

  /**
   * Method setupView: 界面初始化
   */
  private void setupView() {
    UAiTopBarView topBarView = (UAiTopBarView) findViewById(R.id.top_bar);
    topBarView.setRightButtonVisibility(View.GONE);
    topBarView.setTitle(String.format("%s的粉丝", nickName));
    topBarView.setLeftButtonIcon(R.drawable.icon_back_press);
    topBarView.setLeftButtonOnClickListener(this);
    topBarView.setLeftButtonVisibility(View.VISIBLE);
    mCustomListView = (UAiCustomListView) findViewById(R.id.list);
    mCustomListView.setListLoadListener(this);
    // Load-more stays off until a response or a cached entry shows that more pages may exist.
    mCustomListView.setLoadMoreEnable(false);
    mFriendAdapter = new UAiFriendAdapter(this, null, "fans_list");
    mCustomListView.setAdapter(mFriendAdapter);
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCustomListView.getLayoutParams();
    // Sizes the list to the screen height minus the pixel heights returned by dip2px for 54 and
    // 24, instead of letting the layout decide.
    layoutParams.height = getScreenHeight()
        - dip2px(this, 54.0F)
        - dip2px(this, 24.0F);
    mCustomListView.setLayoutParams(layoutParams);
    mListEmptyMessageTextView = (TextView) findViewById(R.id.empty);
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
    // Going back to page 1 makes the response replace the list rather than add to it.
    pageIndex = 1;
    operationType = custom_list_view_refresh;
    requestFansList();
  }

  @Override
  public void loadMoreData() {
    // pageIndex is left as it is, because each success has already moved it to the next page.
    operationType = custom_list_view_load_more;
    requestFansList();
  }

  /**
   * Method requestFansList: 请求粉丝列表
   * 
   */
  public void requestFansList() {
    UAiFriendListRequestHandler httpRequestHandler = new UAiFriendListRequestHandler(userId, pageIndex);
    httpRequestHandler.setRequestListener(this);
    // 如果缓存时间过期，就重新请求
    if (NetworkHelper.isConnectedNetwork(this)
        && (operationType != 0 || UAiDataCache.isOutCacheTime(httpRequestHandler.getCacheUrl(),
            UAiConstant.CACHE_TIME_FRIEND_FANS))) {
      // Goes to the network when connected and either the user asked for the data (operationType
      // != 0) or the cached copy is older than CACHE_TIME_FRIEND_FANS. A first load with a fresh
      // cache reads the cache even when online.
      getHttpClient().post(httpRequestHandler.getURL(), null, httpRequestHandler);
    } else { // 获取缓存数据
      // In this branch a user-started operation means there is no network, so the spinner is
      // stopped with nothing fetched.
      if (operationType != 0) {
        mCustomListView.onRefreshComplete((operationType == custom_list_view_refresh));
        if (operationType == custom_list_view_load_more) {
          // Offline load-more keeps the list that is already shown.
          return;
        }
      }
      // Stays null when nothing is cached; setFans then hides the list and shows the "no fans"
      // text.
      ArrayList<MemberEntity> memberEntities = null;
      CacheEntity cacheEntity = UAiDataCache.getCache(httpRequestHandler.getCacheUrl());
      if ((cacheEntity != null) && (cacheEntity.getDatas() != null)) {
        memberEntities = (ArrayList<MemberEntity>) cacheEntity.getCacheDatas();
        // Restoring the saved page number lets a later load-more continue after the cached pages.
        pageIndex = cacheEntity.getPageIndex();
        mCustomListView.setLoadMoreEnable(cacheEntity.isHasMore());
      }
      mFriendAdapter.setFriends(memberEntities);
      setFans();
    }
  }

  @Override
  public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse baseData) {
    super.requestSuccess(httpRequestHandler, baseData);
    if (httpRequestHandler instanceof UAiFriendListRequestHandler) {
      mCustomListView.onRefreshComplete((operationType == custom_list_view_refresh));
      UAiFriendListResponse friendListResponse = (UAiFriendListResponse) baseData;
      ArrayList<MemberEntity> memberEntities = friendListResponse.getFriends();
      // Only a full page of 10 counts as "more may follow": 10 items turns load-more on, 7 items
      // or a null list turns it off.
      boolean isLoadMore = memberEntities != null && memberEntities.size() == 10;
      mCustomListView.setLoadMoreEnable(isLoadMore);
      // Incremented before the empty check below, so an empty load-more page still moves pageIndex
      // forward.
      pageIndex++;
      if (operationType == custom_list_view_load_more) { // 加载更多
        // An empty load-more page leaves the list, the cache and the views as they were.
        if (memberEntities == null || memberEntities.isEmpty()) {
          return;
        }
        ArrayList<MemberEntity> adapterDatas = mFriendAdapter.getFriends();
        if (adapterDatas == null || adapterDatas.isEmpty()) {
          adapterDatas = memberEntities;
        } else {
          // Appends the new page to the adapter's current list, which is then passed back to
          // setFriends.
          adapterDatas.addAll(memberEntities);
        }
        mFriendAdapter.setFriends(adapterDatas);
      } else { // 下拉刷新
        mFriendAdapter.setFriends(memberEntities);
      }
      // 保存至缓存
      CacheEntity cacheEntity = new CacheEntity(isLoadMore, pageIndex, 10, mFriendAdapter.getFriends());
      // The cache holds the whole list built so far with the pageIndex already advanced, so
      // reading it back resumes at the next page.
      UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), cacheEntity);
      setFans();
    }
  }

  /**
   * Method setFans: 设置粉丝数据,显示界面
   */
  private void setFans() {
    // A null list and an empty list both count as having no fans.
    if (mFriendAdapter.getFriends() != null && !mFriendAdapter.getFriends().isEmpty()) {
      mCustomListView.setVisibility(View.VISIBLE);
      mListEmptyMessageTextView.setVisibility(View.GONE);
    } else {
      mCustomListView.setVisibility(View.GONE);
      mListEmptyMessageTextView.setVisibility(View.VISIBLE);
      mListEmptyMessageTextView.setText(String.format("%s还没有粉丝！", nickName));
    }
    // Runs on both branches so that the adapter redraws from whatever setFriends last got.
    mFriendAdapter.notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.top_bar_left_btn: {
        finish();
        break;
      }
    }
  }
}
