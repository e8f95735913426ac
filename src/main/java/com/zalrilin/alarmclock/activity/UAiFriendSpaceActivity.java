/*
 * Shows another user's space: a header with a profile summary and three tabs (videos, received
 * presents, profile info) above one pull-to-refresh list whose adapter is swapped per tab. Each
 * tab load goes through requestSpaceData, which either posts a paged request or rebuilds the tab
 * from the data cache. It uses the cache when offline, or on the first load while the cached copy
 * is still fresh. requestSuccess merges pages, advances the page index and writes the cache back.
 * The shared fields type, operationType and the per-tab page indices connect the list callbacks
 * (refresh, loadMoreData) to the response handling. The follow button sends a separate request,
 * and its response updates the icon, the stored follow value and the cached member.
 */
package com.zalrilin.alarmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.adapter.UAiPresentMessageAdapter;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.pojo.PresentMessage;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.view.UAiSettingItemView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendAttentionHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendSpaceHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendAttentionResponse;
import com.zalrilin.alarmclock.web.response.UAiFriendSpaceResponse;

import java.util.ArrayList;

/**
 * 查看好友空间Activity
 */
public class UAiFriendSpaceActivity extends UAiBaseActivity implements UAiCustomListView.ListLoadListener,
                                                                                 View.OnClickListener {
    /**
     * Values given to operationType by a pull-to-refresh and by a load-more. Its initial value 0
     * marks the first load, the only case in which requestSpaceData may serve still-fresh cached
     * data instead of posting. Only these two values are ever assigned afterwards.
     */
    private static final int custom_list_view_refresh = 1;
    private static final int custom_list_view_load_more = 2;
    /** 界面刷新类型(0 首次加载, 1 刷新, 2 加载更多) */
    private int operationType;
    /** tab图标数组 */
    private int[] tab_icon_normal_ids = {R.drawable.icon_friend_video_normal,
            R.drawable.message_present_normal, R.drawable.icon_friend_info_normal};
    private int[] tab_icon_select_ids = {R.drawable.icon_friend_video_press,
            R.drawable.message_present_press, R.drawable.icon_friend_info_press};
    /**
     * The layout ids and the two icon arrays are indexed in parallel by tab position: 0 video, 1
     * present, 2 info. setupViews stores the found layouts in tabViews in the same order, and
     * onTabChanged walks all three arrays together.
     */
    private int[] tab_layout_ids = {R.id.tab_layout_video, R.id.tab_layout_present,
            R.id.tab_layout_info};
    private LinearLayout[] tabViews = new LinearLayout[3];
    /** 空间内容类型(爱心、视频、礼物、资料) */
    public static final String TYPE_LOVE = "like";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PRESENT = "goods";
    public static final String TYPE_INFO = "info";
    /**
     * Starts as the love type, but setupViews switches it to video before the first request.
     * Refresh, load-more and the tab clicks all key off this field.
     */
    private String type = TYPE_LOVE;
    /** 页码 */
    private int mLovePageIndex = 1;
    /**
     * Each page index holds the next page to request. It starts at 1, refresh resets it to 1, and
     * it goes up by one after each handled response for its type.
     */
    private int mVideoPageIndex = 1;
    private int mPresentMessagePageIndex = 1;
    /** 空视图提示及加载进度 */
    private TextView mEmptyTextView;
    private View mLoadProgressView;
    /** 自定义listView */
    private UAiCustomListView mCustomListView;

    private View mSpaceInfoContentView;

    private View mFollowSecretView;

    private View mBottomLayout;

    /**
     * The video and love lists are both shown through mVideoListAdapter; whichever list was passed
     * to initSpaceVideoView last is the one displayed.
     */
    private ArrayList<DynamicInfo> mFriendVideoData;
    private ArrayList<DynamicInfo> mFriendLoveData;

    private ArrayList<PresentMessage> mPresentMessages;
    private UAiPresentMessageAdapter mPresentAdapter;

    /**
     * Read from the launching intent with a default of 0, so it is never null. It keys every space
     * request and is passed on to the fans screen, the member operation screen and the video
     * adapter.
     */
    private Long friendId;
    private String friendName;

    /**
     * When true, the message, remind and present bar, the follow button and the private-video hint
     * all stay hidden.
     */
    private boolean isMyselfSpace = false;

    private UAiDynamicAdapter mVideoListAdapter;
    /**
     * The member whose follow value drives the follow, remind and message buttons. It is set from
     * a video response or from the cache, and updated after a follow request. While it is null,
     * following and reminding are refused with a toast.
     */
    private MemberEntity mFriend;
    /** 关注图标 */
    private ImageView mFollowButton;
    /**
     * Per-tab loaded flags. Once a flag is set, returning to that tab redraws from the lists in
     * memory instead of requesting again.
     */
    private boolean isSpaceVideoHasLoad, isSpaceLoveHasLoad;
    private boolean isSpaceInfoHasLoad;

    /**
     * True when the last page returned exactly 12 items. For example, 12 items sets it true and 7
     * sets it false; an empty follow-up page is handled in requestSuccess by switching load-more
     * off.
     */
    private boolean mVideoHasMore;
    private boolean mPresentHasMore;

    private UAiSettingItemView mNickNameItem;
    private UAiSettingItemView mAgeItem;
    private UAiSettingItemView mSexItem;
    private UAiSettingItemView mConstellationItem;
    private UAiSettingItemView mCityItem;

    /**
     * Set by the hint's close button. From then on the video tab keeps the hint hidden for the
     * life of this screen.
     */
    private boolean isFollowSecretClosed = false;

    /** 当前展示的用户信息 */
    private MemberEntity mCurrentMember;

    /**
     * Set on the first present response; after that the present tab redraws from mPresentMessages
     * without a request.
     */
    private boolean mIsPresentHasLoad;

    private LayoutInflater mLayoutInflater;

    private ImageLoader imageLoader;

    /**
    * 功能：设置tab选中状态
    * @param index
    */
    private void onTabChanged(int index) {
        // Each tab layout is expected to hold its icon at child 0 and its title at child 1. The
        // tab at index gets the pressed icon, white text and the filled background; the other tabs
        // get the normal icon, grey text and the blank background. Both the video and the love tab
        // use index 0.
        for (int i = 0; i < 3; i++) {
            LinearLayout view = tabViews[i];
            ImageView iconView = (ImageView) view.getChildAt(0);
            TextView titleView = (TextView) view.getChildAt(1);
            if (i == index) {
                iconView.setImageResource(tab_icon_select_ids[i]);
                titleView.setTextColor(Color.parseColor("#ffffff"));
                view.setBackgroundResource(R.drawable.top_tab_bg);
            }
            else {
                iconView.setImageResource(tab_icon_normal_ids[i]);
                titleView.setTextColor(Color.parseColor("#999999"));
                view.setBackgroundResource(R.drawable.top_tab_bg_blank);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_friend_space_layout);

        Intent intent = getIntent();
        // A missing id extra becomes 0, and a missing name leaves friendName null, which also
        // becomes the title.
        friendId = intent.getLongExtra("intent_action_key_friend_id", 0l);
        friendName = intent.getStringExtra("intent_action_key_friend_name");

        setupViews();
    }

    private void setupViews() {
        imageLoader = new ImageLoader(this, 0);

        mLayoutInflater = LayoutInflater.from(this);

        UAiNavigationView topBarView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        topBarView.setTitle(friendName);
        topBarView.setViewClickListener(1, this);
        topBarView.setViewClickListener(3, this);

        mCustomListView = (UAiCustomListView) findViewById(R.id.video_list_view);
        mCustomListView.setListLoadListener(this);
        // Load-more stays off until a response or a cache entry reports that more pages exist.
        mCustomListView.setLoadMoreEnable(false);

        // 初始化顶部
        View headerView = mLayoutInflater.inflate(R.layout.uai_friend_space_header_layout, null);
        // The tabs, profile summary, empty message and progress views all live in this header.
        // They therefore scroll with the list and stay visible when the adapter is swapped or
        // cleared for the info tab.
        mCustomListView.addHeaderView(headerView);

        for (int i = 0; i < 3; i++) {
            tabViews[i] = (LinearLayout) headerView.findViewById(tab_layout_ids[i]);
            tabViews[i].setOnClickListener(this);
        }

        // 空间信息
        onTabChanged(0);
        // Profile block shown only by the info tab; the video, love and present branches hide it.
        mSpaceInfoContentView = headerView.findViewById(R.id.space_info_layout);

        mEmptyTextView = (TextView) headerView.findViewById(R.id.empty_message_tv);
        mLoadProgressView = headerView.findViewById(R.id.uai_load_progress_pb);

        headerView.setOnClickListener(null);
        // 空间资料
        // 昵称
        mNickNameItem = (UAiSettingItemView) headerView.findViewById(R.id.nick_name_item);
        mNickNameItem.setOnClickListener(this);

        // 年龄
        mAgeItem = (UAiSettingItemView) headerView.findViewById(R.id.age_item);
        mAgeItem.setOnClickListener(this);

        // 性别
        mSexItem = (UAiSettingItemView) headerView.findViewById(R.id.sex_item);
        mSexItem.setOnClickListener(this);

        // 星座
        mConstellationItem = (UAiSettingItemView) headerView.findViewById(R.id.constellation_item);
        mConstellationItem.setOnClickListener(this);

        // 所在城市
        mCityItem = (UAiSettingItemView) headerView.findViewById(R.id.city_item);
        mCityItem.setOnClickListener(this);

        mFollowButton = (ImageView) headerView.findViewById(R.id.follow_btn);
        mFollowButton.setOnClickListener(this);
        // The bottom bar holds the message, remind and present buttons. Own space is detected
        // next: the current user id must be non-null and equal friendId, so with no logged-in user
        // every space is treated as someone else's.
        mBottomLayout = findViewById(R.id.bottom_layout);

        // 是否是我的空间
        isMyselfSpace = UAiCache.current_user_id != null
                        && UAiCache.current_user_id.longValue() == friendId.longValue();
        findViewById(R.id.private_message_btn).setOnClickListener(this);
        findViewById(R.id.remind_friend_btn).setOnClickListener(this);
        findViewById(R.id.send_present_btn).setOnClickListener(this);

        // 无视频时的提示
        mEmptyTextView = (TextView) findViewById(R.id.empty_message_tv);

        // Hint about private videos, shown by initSpaceInfoView and the video tab only under their
        // conditions. Its close button is routed to onClick.
        mFollowSecretView = headerView.findViewById(R.id.follow_secret_info_layout);
        headerView.findViewById(R.id.follow_secret_info_close_btn).setOnClickListener(this);
        String msg = "该用户存在更多<font color=\"#2bbe4a\">私密视频</font>，相互关注后可见<br/>小贴士：送礼更容易被关注喔";
        TextView followSecretTextView = (TextView) headerView
            .findViewById(R.id.follow_secret_info_tv);
        // Html.fromHtml turns the font tag into green coloured text and the br tag into a line
        // break.
        followSecretTextView.setText(Html.fromHtml(msg));

        // 礼物适配器
        mPresentAdapter = new UAiPresentMessageAdapter(UAiFriendSpaceActivity.this, null,
            "friend_space");

        // Videos are the first tab shown. Love and present data are requested only when their tab
        // is opened.
        type = TYPE_VIDEO;

        // Created without data; requestSuccess or the cache branch fills it. The same adapter also
        // displays the love list.
        mVideoListAdapter = new UAiDynamicAdapter(this, null, type);
        mVideoListAdapter.setMemberInfo(friendId, friendName);
        mCustomListView.setAdapter(mVideoListAdapter);

        // operationType is still 0 here, so this first request can be answered from the cache when
        // that copy has not expired.
        requestSpaceData(type, mVideoPageIndex);
    }

    @Override
    public void refresh() {
        // The info tab has no paged data, so a pull-to-refresh only ends the refresh state.
        if (StringUtil.equals(TYPE_INFO, type)) {
            mCustomListView.onRefreshComplete(true);
        }
        else {
            // Marking this as a refresh makes requestSuccess replace the list instead of
            // appending. The reset index then becomes 2 after the page-1 response.
            operationType = custom_list_view_refresh;
            if (StringUtil.equals(TYPE_VIDEO, type)) {
                mVideoPageIndex = 1;
            }
            else if (StringUtil.equals(TYPE_LOVE, type)) {
                mLovePageIndex = 1;
            }
            else if (StringUtil.equals(TYPE_PRESENT, type)) {
                mPresentMessagePageIndex = 1;
            }
            requestSpaceData(type, 1);
        }
    }

    @Override
    public void loadMoreData() {
        operationType = custom_list_view_load_more;
        // Only the video and present tabs ever enable load-more, so the page index is chosen
        // between those two.
        requestSpaceData(type, StringUtil.equals(TYPE_VIDEO, type) ? mVideoPageIndex
                : mPresentMessagePageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it, so the two calls must
        // stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the empty message and the progress view. The tab branches below
        // show them again when a load starts or the data is empty.
        mEmptyTextView.setVisibility(View.GONE);
        mLoadProgressView.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.fans_layout:
                Intent intent = new Intent(UAiFriendSpaceActivity.this, UAiFansListActivity.class);
                intent.putExtra("intent_action_key_friend_id", friendId);
                intent.putExtra("intent_action_key_friend_name", friendName);
                startActivity(intent);

                break;
            case R.id.follow_secret_info_close_btn:
                mFollowSecretView.setVisibility(View.GONE);
                isFollowSecretClosed = true;
                break;
            case R.id.private_message_btn:
                intent = new Intent(UAiFriendSpaceActivity.this, UAiConversationActivity.class);
                // The conversation screen receives this screen's own extras (friend id and name),
                // plus the follow value once the member is known.
                intent.putExtras(getIntent().getExtras());
                if (mFriend != null) {
                    intent.putExtra("intent_action_key_follow", mFriend.getFollow());
                }

                startActivity(intent);
                break;
            case R.id.send_present_btn:
                Intent presentIntent = new Intent(this, UAiPresentActivity.class);
                Intent i = getIntent();
                presentIntent.putExtras(i.getExtras());
                presentIntent.putExtra("key_present_type", "1");
                startActivity(presentIntent);

                break;
            case R.id.remind_friend_btn:
                // Reminders need follow value 2, the mutual state in setFollowImage's legend. An
                // unknown member or any other value shows a toast instead.
                if (mFriend != null && mFriend.getFollow() == 2) {
                    intent = new Intent(UAiFriendSpaceActivity.this, UAiRemindEditActivity.class);

                    intent.putExtra("intent_action_key_friend_id", mFriend.getId());
                    intent.putExtra("intent_action_key_friend_name", mFriend.getNickName());
                    intent.putExtra("intent_action_key_friend_avatar_url", mFriend.getAvatarUrl());

                    startActivity(intent);
                }
                else {
                    showToast(String.format("你们还未相互关注\n无法给Ta发送视频提醒"));
                }
                break;
            case R.id.follow_btn:
                if (mFriend == null) {
                    showToast("无法取得好友关系或您在对方黑名单中，无法关注对方!");
                    return;
                }
                // A non-zero follow value means some follow exists, so the user must confirm the
                // unfollow in a dialog first; value 0 follows straight away. Both paths send the
                // same attention request, and the response decides the resulting state.
                if (mFriend.getFollow() != 0) {
                    showCancelAttentionDialog();
                }
                else {
                    requestAttentionFriendRequest();
                }
                break;
            case R.id.navigation_left_iv:
                finish();
                break;
            case R.id.navigation_right_iv:
                intent = new Intent(UAiFriendSpaceActivity.this, UAiMemberOperationActivity.class);
                intent.putExtra("intent_action_key_friend_id", friendId);
                intent.putExtra("intent_action_key_friend_name", friendName);
                intent.putExtra("intent_action_key_opt_type", "type_black_list_or_report_member");
                startActivity(intent);
                break;
            case R.id.tab_layout_video:
                type = TYPE_VIDEO;
                onTabChanged(0);
                mSpaceInfoContentView.setVisibility(View.GONE);

                // 展示视频适配器
                mCustomListView.setAdapter(mVideoListAdapter);
                mCustomListView.setLoadMoreEnable(mVideoHasMore);

                // The first visit shows the progress view and requests the saved page index; later
                // visits redraw the merged list already in memory.
                if (!isSpaceVideoHasLoad) {
                    mLoadProgressView.setVisibility(View.VISIBLE);
                    requestSpaceData(type, mVideoPageIndex);
                }
                else {
                    initSpaceVideoView(mFriendVideoData, TYPE_VIDEO);
                }

                // The hint appears only in someone else's space, when the user has not closed it,
                // the member is known and the member flags private videos.
                if (!isMyselfSpace && !isFollowSecretClosed && mFriend != null
                    && mFriend.isShowSecretVideo()) {
                    mFollowSecretView.setVisibility(View.VISIBLE);
                }
                else {
                    mFollowSecretView.setVisibility(View.GONE);
                }

                break;
            case R.id.tab_layout_left:
                type = TYPE_LOVE;
                onTabChanged(0);
                mSpaceInfoContentView.setVisibility(View.GONE);

                // The love branch keeps whatever adapter is currently set. Its data is pushed into
                // mVideoListAdapter through initSpaceVideoView.
                if (!isSpaceLoveHasLoad) {
                    requestSpaceData(type, mLovePageIndex);

                }
                else {
                    initSpaceVideoView(mFriendLoveData, TYPE_LOVE);
                }
                break;
            case R.id.tab_layout_present:
                type = TYPE_PRESENT;
                onTabChanged(1);
                mSpaceInfoContentView.setVisibility(View.GONE);

                // Swapping in the present adapter and restoring its own hasMore flag keeps
                // load-more state separate per tab.
                mCustomListView.setAdapter(mPresentAdapter);
                mCustomListView.setLoadMoreEnable(mPresentHasMore);

                if (!mIsPresentHasLoad) {
                    mLoadProgressView.setVisibility(View.VISIBLE);
                    requestSpaceData(TYPE_PRESENT, mPresentMessagePageIndex);
                }
                else {
                    initSpacePresentView();
                }

                mFollowSecretView.setVisibility(View.GONE);

                break;
            case R.id.tab_layout_info:
                type = TYPE_INFO;
                onTabChanged(2);
                // Clearing the adapter leaves only the header in the list, where the profile block
                // is now shown.
                mCustomListView.setAdapter(null);
                mCustomListView.setLoadMoreEnable(false);
                // The first visit also requests the info type with page 1. Later visits only show
                // the block that initSpaceInfoView already filled.
                if (!isSpaceInfoHasLoad) {
                    mSpaceInfoContentView.setVisibility(View.VISIBLE);
                    requestSpaceData(type, 1);
                }
                else {
                    mSpaceInfoContentView.setVisibility(View.VISIBLE);
                }
                mFollowSecretView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 功能：取消关注对话框
     */
    private void showCancelAttentionDialog() {
        UAiDialogUtil.buildCustomAlertDialog(this, "确定要取消关注？", "确定",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestAttentionFriendRequest();
                    dialogInterface.dismiss();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
    }

    /**
     * 功能：请求好友空间
     * @param type
     * @param pageIndex
     */
    private void requestSpaceData(String type, int pageIndex) {
        UAiFriendSpaceHttpRequestHandler request = new UAiFriendSpaceHttpRequestHandler(type,
            friendId.longValue(), pageIndex);
        request.setRequestListener(this);
        // Posts only when the device is connected and either this is a refresh or load-more, or
        // the cache entry for this request is older than the space cache time. For example, a
        // first opening while the cache is fresh, or any call while offline, falls through to the
        // cache branch.
        if (NetworkHelper.isConnectedNetwork(this)
            && (operationType != 0 || UAiDataCache
                .isOutCacheTime(request.getCacheUrl(), UAiConstant.CACHE_TIME_FRIEND_SPACE))) {
            getHttpClient().post(request.getURL(), null, request);
            // The progress view is shown only for the first load (operationType 0); refresh and
            // load-more hide it.
            mLoadProgressView
                .setVisibility(operationType != 0 ? View.GONE : View.VISIBLE);
        }
        else {
            mLoadProgressView.setVisibility(View.GONE);
            // Ends the list's refresh state here, because no response will arrive to do it.
            mCustomListView
                .onRefreshComplete((operationType == custom_list_view_refresh));

            CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
            // Restores the list, the next page index, the hasMore flag and the member saved by
            // requestSuccess. With no cache entry, the current list (possibly null) is redrawn,
            // which shows the empty message.
            if (StringUtil.equals(TYPE_VIDEO, type)) {
                if (cache != null && cache.getDatas() != null) {
                    mFriendVideoData = (ArrayList<DynamicInfo>) cache.getCacheDatas();
                    mVideoPageIndex = cache.getPageIndex();
                    mCustomListView.setLoadMoreEnable(cache.isHasMore());

                    if (cache.getData() != null) {
                        mFriend = (MemberEntity) cache.getData();
                        mCurrentMember = mFriend;
                        setFollowImage(mFriend.getRelationship());
                    }
                }
                initSpaceVideoView(mFriendVideoData, TYPE_VIDEO);

            }
            else if (StringUtil.equals(TYPE_PRESENT, type)) {
                // The present cache is restored the same way, except that its member is handled by
                // the shared step below.
                if (cache != null && cache.getDatas() != null) {
                    mPresentMessages = (ArrayList<PresentMessage>) cache.getCacheDatas();
                    mPresentMessagePageIndex = cache.getPageIndex();
                    mCustomListView.setLoadMoreEnable(cache.isHasMore());
                }
                initSpacePresentView();
            }
            // 初始化空间信息
            if (cache != null && cache.getData() != null) {
                // The member stored with either cache entry becomes both the shown member and the
                // follow member. initSpaceInfoView ignores it if the profile was already drawn,
                // and with no cached member the profile is left untouched.
                mCurrentMember = (MemberEntity) cache.getData();
                mFriend = mCurrentMember;
            }
            initSpaceInfoView(mCurrentMember);
        }
    }

    /**
     * Values other than 0, 1 and 2 leave the current icon unchanged.
     */
    private void setFollowImage(int relationship) {
        // 关注关系：0 无 、1 单相关注、2 互相关注
        if (relationship == 0) {
            mFollowButton.setImageResource(R.drawable.space_un_follow);
        }
        else if (relationship == 1) {
            mFollowButton.setImageResource(R.drawable.space_single_followed);
        }
        else if (relationship == 2) {
            mFollowButton.setImageResource(R.drawable.space_together_followed);
        }
    }

    /**
     * 功能：关注好友
     */
    private void requestAttentionFriendRequest() {
        if (mFriend == null) {
            showToast("未得到当前好友关系");
        }
        else {
            // The same request, with the member id and 0, is sent both to follow and to unfollow.
            // The response's isFollowed and relationship report the resulting state.
            UAiFriendAttentionHttpRequestHandler request = new UAiFriendAttentionHttpRequestHandler(
                mFriend.getId(), 0);
            request.setRequestListener(this);
            getHttpClient().post(request.getURL(), null, request);
        }
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        // The base handling runs first, for every request type.
        super.requestSuccess(httpRequestHandler, response);

        if (httpRequestHandler instanceof UAiFriendSpaceHttpRequestHandler) {
            // Passes true only after a pull-to-refresh; first loads and load-more pass false.
            mCustomListView.onRefreshComplete((operationType == custom_list_view_refresh));
            mLoadProgressView.setVisibility(View.GONE);

            UAiFriendSpaceResponse spaceResponse = (UAiFriendSpaceResponse) response;

            // 初始化空间信息
            if (mCurrentMember == null) {
                // Only the first space response fills the profile, whichever tab it came from.
                // Later responses leave mCurrentMember as it is.
                mCurrentMember = spaceResponse.getFriend();
                initSpaceInfoView(spaceResponse.getFriend());
            }

            // 视频内容
            if (StringUtil.equals(TYPE_VIDEO, spaceResponse.getType())) {
                ArrayList<DynamicInfo> list = spaceResponse.getDynamics();
                // A page counts as full only at exactly 12 entries, the page size also written to
                // the cache below.
                mVideoHasMore = list != null && list.size() == 12;
                // On load-more, if either the existing list or the new page is empty, load-more is
                // turned off and the handler returns early. The page index, loaded flag and cache
                // are then left unchanged.
                if (operationType == custom_list_view_load_more) {
                    if (mFriendVideoData != null && !mFriendVideoData.isEmpty() && list != null
                        && !list.isEmpty()) {
                        mFriendVideoData.addAll(list);
                    }
                    else {
                        mCustomListView.setLoadMoreEnable(false);
                        return;
                    }
                }
                else {
                    mFriendVideoData = list;
                }
                // Advanced after both replace and append, so the index always names the next page;
                // for example, page 1 arrives and the index becomes 2.
                mVideoPageIndex++;
                mCustomListView.setLoadMoreEnable(mVideoHasMore);
                initSpaceVideoView(mFriendVideoData, TYPE_VIDEO);
                isSpaceVideoHasLoad = true;

                // Video responses must carry the member. Without it the screen shows a toast and
                // closes.
                mFriend = spaceResponse.getFriend();
                if (mFriend == null) {
                    showToast("获取用户信息出错,请稍候再试");
                    finish();
                }
                else {
                    // Copying follow into relationship makes the icon and the cached member agree
                    // with the follow value.
                    mFriend.setRelationship(mFriend.getFollow());
                    setFollowImage(mFriend.getFollow());
                    // 保存当前用户
                    CacheEntity cache = new CacheEntity(mVideoHasMore, mVideoPageIndex,
                            12, mFriendVideoData);
                    // The cache entry keeps hasMore, the already advanced page index, the page
                    // size 12 and the whole merged list. A later cache read therefore resumes
                    // load-more at the right page, with the member stored as the entry's data.
                    cache.setData(mFriend);
                    UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), cache);
                }

            }
            else if (StringUtil.equals(TYPE_LOVE, spaceResponse.getType())) {
                // Love pages do not touch load-more; an empty load-more page just returns without
                // advancing the index.
                if (operationType == custom_list_view_load_more) {
                    ArrayList<DynamicInfo> list = spaceResponse.getDynamics();
                    if (mFriendLoveData != null && !mFriendLoveData.isEmpty() && list != null
                        && !list.isEmpty()) {
                        mFriendLoveData.addAll(list);
                    }
                    else {
                        return;
                    }
                }
                else {
                    mFriendLoveData = spaceResponse.getDynamics();
                }
                mLovePageIndex++;
                initSpaceVideoView(mFriendLoveData, TYPE_LOVE);
                isSpaceLoveHasLoad = true;
            }
            else if (StringUtil.equals(TYPE_PRESENT, spaceResponse.getType())) {
                // The index and loaded flag are advanced before the merge. An empty load-more page
                // keeps the old list, and hasMore false then turns load-more off.
                mPresentMessagePageIndex++;
                mIsPresentHasLoad = true;
                ArrayList<PresentMessage> presentMessages = spaceResponse.getPresentMessages();

                mPresentHasMore = presentMessages != null
                                  && presentMessages.size() == 12;

                if (operationType == custom_list_view_load_more) {
                    if (mPresentMessages != null && !mPresentMessages.isEmpty()
                        && presentMessages != null && !presentMessages.isEmpty()) {
                        mPresentMessages.addAll(presentMessages);
                    }
                }
                else {
                    mPresentMessages = presentMessages;
                }

                // Saved even after an empty load-more, with the member shown at that moment as its
                // data.
                CacheEntity cache = new CacheEntity(mPresentHasMore, mPresentMessagePageIndex,
                        12, mPresentMessages);
                cache.setData(mCurrentMember);
                UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(), cache);

                initSpacePresentView();
                mCustomListView.setLoadMoreEnable(mPresentHasMore);
            }
        }else if (httpRequestHandler instanceof UAiFriendAttentionHttpRequestHandler) {
            UAiFriendAttentionResponse friendResponse = (UAiFriendAttentionResponse) response;

            // 关注或取消成功
            if (friendResponse.isSuccessful()) {
                // 设置朋友列表数据已改变,返回列表页时刷新数据
                UAiFriendListActivity.isDataChanged1 = true;
                UAiFriendListActivity.isDataChanged2 = true;

                boolean isFollowed = friendResponse.isFollowed();
                setFollowImage(friendResponse.getRelationship());
                // The follow value is stored as the relationship when followed, and as 0
                // otherwise. For example, a follow answered with relationship 2 stores 2 and
                // unlocks reminders, while an unfollow stores 0, so the next tap follows without a
                // dialog.
                mFriend.setFollow(isFollowed ? friendResponse.getRelationship() : 0);

                if (friendResponse.isTogetherFollowed()) {
                    showToast(getString(R.string.uai_title_info_follow_together));
                }
                else {
                    showToast(isFollowed ? "关注成功" : "已取消关注", R.drawable.icon_success);
                }

                String cacheUrl = String
                    .format("user-space-id=%s-type=%s", friendId, TYPE_VIDEO);
                // If a video cache entry exists under the key built from the friend id and the
                // video type, its member is replaced. A later cached load then shows the new
                // follow state.
                CacheEntity cache = UAiDataCache.getCache(cacheUrl);
                if (cache != null) {
                    cache.setData(mFriend);
                    UAiDataCache.saveCache(cacheUrl, cache);
                }

            }
            else {
                // Status 116 gets its own message. Other failures show the server message unless
                // it reads SUCCESS in any letter case.
                if (friendResponse.getStatus() == 116) {
                    showToast("不能取消关注官方账号");
                }
                else {
                    if (!StringUtil.equalsIgnoreCase(friendResponse.getStatusMessage(), "SUCCESS")) {
                        showToast(friendResponse.getStatusMessage());
                    }
                }
            }

        }
    }

    /**
     * 功能：初始化视频内容
     * @param infos
     */
    private void initSpaceVideoView(ArrayList<DynamicInfo> infos, String type) {
        // Serves both the video and the love list, so the same empty message appears for either
        // one.
        mVideoListAdapter.setMemberInfo(friendId, friendName);
        mVideoListAdapter.setDynamicInfos(infos);
        mVideoListAdapter.notifyDataSetChanged();

        if (infos == null || infos.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText("没有任何视频，去“爱拍”里秀一段分享给大家吧");
        }
        else {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    private void initSpacePresentView() {
        if (mVideoListAdapter == null) {
            mPresentAdapter = new UAiPresentMessageAdapter(UAiFriendSpaceActivity.this,
                mPresentMessages, "friend_space");

        }
        else {
            mPresentAdapter.setMessages(mPresentMessages);
            mPresentAdapter.notifyDataSetChanged();
        }

        // The empty message depends only on the stored present list, whichever adapter branch ran
        // above.
        if (mPresentMessages == null || mPresentMessages.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText("Ta还没有收到过礼物，快给Ta送一个吧");
        }
        else {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 功能：初始化空间信息
     */
    private void initSpaceInfoView(MemberEntity friend) {
        // Runs its body at most once. After the first non-null member, later calls (from the cache
        // branch or a response) change nothing.
        if (!isSpaceInfoHasLoad && friend != null) {
            // 若是自己空间，则隐藏按钮
            if (!isMyselfSpace) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mFollowButton.setVisibility(View.VISIBLE);
                if (friend.getFollow() == 1 || friend.getFollow() == 2) {
                }
                // The icon follows the relationship field, while the buttons elsewhere read
                // follow; requestSuccess and the attention handler keep the two aligned.
                setFollowImage(friend.getRelationship());
                mFollowSecretView.setVisibility(friend.isShowSecretVideo() ? View.VISIBLE
                        : View.GONE);
            }
            else {
                mBottomLayout.setVisibility(View.GONE);
                mFollowButton.setVisibility(View.GONE);
                mFollowSecretView.setVisibility(View.GONE);
            }

            // Example: constellation X with age 25 gives "X 25岁"; age 0 or below gives just "X ".
            setTextViewValue(R.id.space_constellation_age_tv,
                new StringBuilder().append(friend.getConstellation()).append(" ")
                    .append(friend.getAge() > 0 ? friend.getAge() + "岁" : "").toString());
            setTextViewValue(R.id.space_signature_tv, friend.getSignature());
            setTextViewValue(R.id.space_uai_id_tv,
                getString(R.string.uai_title_uai_number, friend.getUaiId()));
            findViewById(R.id.space_uai_id_tv).setVisibility(View.VISIBLE);
            setTextViewValue(R.id.space_love_number_tv, "" + friend.getLoveNumber());
            setTextViewValue(R.id.space_popularity_number_tv, "" + friend.getPopularityNumber());

            // For the member with id 100000, the fans count is fixed text and the fans row gets no
            // click handler. Every other member shows the number and can open the fans list.
            if (StringUtil.equals("100000", friend.getUaiId())) {
                setTextViewValue(R.id.space_fans_number_tv, "很多");
            }
            else {

                setTextViewValue(R.id.space_fans_number_tv, "" + friend.getFansNumber());
                findViewById(R.id.fans_layout).setOnClickListener(this);
            }

            setTextViewValue(R.id.space_present_number_tv, "" + friend.getPresentNumber());

            // 昵称
            mNickNameItem.setValueText(friend.getNickName());
            // 年龄
            mAgeItem.setValueText(StringUtil.isNotBlank(friend.getAgeStr()) ? friend.getAgeStr()
                    : "暂未填写");
            // 性别
            mSexItem.setValueText(StringUtil.isNotBlank(friend.getSexStr()) ? friend.getSexStr()
                    : "暂未填写");
            // 星座
            mConstellationItem.setValueText(StringUtil.isNotBlank(friend.getConstellation()) ? friend
                .getConstellation() : "暂未填写");
            // 所在城市

            String address = "";

            // Non-blank parts are joined with dashes; for example, province A, city B and district
            // C give "A-B-C".
            if (StringUtil.isNotBlank(friend.getProvince())) {
                address = friend.getProvince();
            }
            if (StringUtil.isNotBlank(friend.getCity())) {
                address = address + "-" + friend.getCity();
            }
            if (StringUtil.isNotBlank(friend.getDistrict())) {
                address = address + "-" + friend.getDistrict();
            }
            mCityItem.setValueText(address);

            ImageView photoView = (ImageView) findViewById(R.id.space_photo_iv);

            imageLoader.displayImage(friend.getAvatarUrl(), photoView, true);
            // The cover path is appended to a fixed base address and loaded only when it is
            // non-blank; otherwise the layout's cover stays as it is.
            if (StringUtil.isNotBlank(friend.getCoverUrl())) {
                ImageView coverView = (ImageView) findViewById(R.id.space_cover_iv);
                imageLoader.displayImage(
                    String.format("%s%s", "http://s1.media-host.example/social", friend.getCoverUrl()),
                    coverView);
            }
            // Marking the profile as drawn here stops the cache and response paths from
            // overwriting it.
            isSpaceInfoHasLoad = true;
        }
    }

    /**
     * 功能：初始化显示
     * @param viewId
     * @param value
     */
    private void setTextViewValue(int viewId, String value) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);

        // Signatures longer than 12 characters use size 11; shorter or null ones use 13.
        if (viewId == R.id.space_signature_tv) {
            textView.setTextSize((value != null && value.length() > 12) ? 11 : 13);
        }
    }

    /**
     * 功能：处理视频删除及评论返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; any other result code leaves the lists untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /** 更新视频列表删除数据 */
                case 10120:
                    long videoId = data.getLongExtra("intent_action_video_id", 0l);
                    // Removes the first video entry whose video id matches the returned id. An id
                    // of 0 or below, or an empty list, does nothing.
                    if (videoId > 0 && mFriendVideoData != null && mFriendVideoData.size() > 0) {
                        DynamicInfo deleteDynamicInfo = null;
                        for (DynamicInfo di : mFriendVideoData) {
                            if (di.getVideo().getId().longValue() == videoId) {
                                deleteDynamicInfo = di;
                                break;
                            }
                        }
                        if (deleteDynamicInfo != null) {
                            mFriendVideoData.remove(deleteDynamicInfo);
                            mVideoListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 10122:
                    int commentPosition = data.getIntExtra("intent_action_key_position", -1);
                    // A negative or missing position is ignored. Otherwise the adapter's list is
                    // read back after the update, so mFriendVideoData matches it, and the comment
                    // screen's static comments are cleared.
                    if (commentPosition >= 0) {
                        updateCommentViews(commentPosition, mVideoListAdapter);
                        mFriendVideoData = mVideoListAdapter.getDynamicInfos();
                        UAiVideoCommentActivity.comments = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
