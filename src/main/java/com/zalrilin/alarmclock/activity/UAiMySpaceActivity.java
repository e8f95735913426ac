/*
 * Shows the signed-in user's own space as one list view. The list's header holds the profile
 * section, four tabs (assistants, videos, presents, info), an empty-state label and a progress
 * bar, and each tab swaps the list's adapter beneath that header. A tab's first visit, a pull
 * refresh or a load-more goes through requestSpaceData or requestPresentData. These either post a
 * request or, when offline or when a tab-switch load finds a fresh entry, rebuild the tab from
 * UAiDataCache. requestSuccess then replaces or appends the tab's rows, advances its page index,
 * sets its has-more flag and writes the cache back. The fields type and operationType tie these
 * steps together, and screens opened for edits or uploads report back through onActivityResult,
 * which patches the header and the cached info entry.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiAssistantAdapter;
import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.adapter.UAiPresentMessageAdapter;
import com.zalrilin.alarmclock.application.UAiApplication;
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
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.view.UAiSettingItemView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiMemberInfoRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiMySpaceHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiPresentMessageListHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiMemberInfoResponse;
import com.zalrilin.alarmclock.web.response.UAiMySpaceResponse;
import com.zalrilin.alarmclock.web.response.UAiPresentMessageListResponse;

import java.util.ArrayList;

/**
 * The activity is both the list's pull and load-more listener and the click listener for the tabs,
 * the profile rows, the avatar, the cover and the navigation bar slots, so onClick switches on the
 * clicked view id.
 */
public class UAiMySpaceActivity extends UAiBaseActivity implements UAiCustomListView.ListLoadListener,View.OnClickListener{

    /**
     * These are sent as the request type and compared with the type echoed in each space response.
     * onActivityResult also formats cache keys from them as "user-center+type=%s".
     */
    public static final String TYPE_INFO = "info"; //用户信息
    public static final String TYPE_DYNAMIC = "video"; //视频动态
    public static final String TYPE_ASSISTANT = "assistant"; //小助理
    public static final String TYPE_PRESENT = "present"; //礼物

    private static final int custom_list_view_refresh = 1;
    private static final int custom_list_view_load_more = 2;

    /**
     * Each code goes to startActivityForResult and is matched in onActivityResult. Apart from
     * login code 2010, each is handled only when the result is RESULT_OK.
     */
    private static final int REQUEST_CODE_AVATAR_UPLOAD = 2001;
    private static final int REQUEST_CODE_COVER_UPLOAD = 2002;
    private static final int REQUEST_CODE_SETTING = 2003;
    private static final int REQUEST_CODE_EDIT_NICKNAME = 2004;
    private static final int REQUEST_CODE_EDIT_SIGNATURE = 2005;
    private static final int REQUEST_CODE_EDIT_BIRTHDAY = 2006;
    private static final int REQUEST_CODE_EDIT_GENDER = 2007;
    private static final int REQUEST_CODE_EDIT_AREAS = 2008;
    private static final int REQUEST_CODE_RECHARGE = 2009;

    /**
     * On an OK result, onActivityResult reads a member id from the returned intent and removes the
     * matching assistant from the list and the cache.
     */
    public static final int REQUEST_CODE_VIDEO_LIST = 20001;

    private UAiNavigationView topBarView;
    private ImageView mPhotoView, mCoverView;
    private UAiCustomListView mCustomListView;

    /**
     * The icon arrays and the layout-id array are parallel and indexed by tab position: 0
     * assistants, 1 videos, 2 presents, 3 info. setupViews, onTabChanged and the onClick cases all
     * assume this order, and the index 2 in the incoming tab extra picks the present tab.
     */
    private int[] tab_icon_normal_ids = { R.drawable.icon_friend_love_normal,
            R.drawable.icon_dynamic_normal,R.drawable.message_present_normal, R.drawable.icon_friend_info_normal};
    private int[] tab_icon_select_ids = { R.drawable.icon_friend_love_press,
            R.drawable.icon_dynamic_press,R.drawable.message_present_press, R.drawable.icon_friend_info_press};

    private int[] tab_layout_ids = {R.id.tab_layout_assistant, R.id.tab_layout_video, R.id.tab_layout_present, R.id.tab_layout_info};

    /**
     * setupViews fills this from the header. onTabChanged expects child 0 of each layout to be an
     * ImageView and child 1 to be a TextView.
     */
    private LinearLayout[] tabViews = new LinearLayout[4];

    private UAiSettingItemView mNickNameItem, mAgeItem, mSexItem, mSignatureItem, mConstellationItem, mCityItem;

    private ImageLoader imageLoader;

    /**
     * Each HasMore flag is true only when the tab's last page held exactly 12 items, and it drives
     * setLoadMoreEnable when the tab is shown. Each HasLoad flag lets a return to a tab redraw
     * from memory instead of requesting again. isSpaceInfoHasLoad also makes initSpaceInfoView
     * fill the header only once.
     */
    private boolean mAssistantHasMore, mVideoHasMore, isSpaceInfoHasLoad, isSpaceVideoHasLoad,isSpaceAssistantHasLoad,isPresentHasLoad,mPresentMessageHasMore;

    private UAiDynamicAdapter mVideoListAdapter;
    private UAiAssistantAdapter mAssistantAdapter;

    /**
     * A refresh, a tab-switch response or a cache restore replaces these lists, while a load-more
     * response appends to them in place.
     */
    private ArrayList<DynamicInfo> mVideoData;
    private ArrayList<MemberEntity> mAssistantData;
    /**
     * A space response fills this only while it is null, and the info response always replaces it.
     * The member-info response edits it field by field.
     */
    private MemberEntity mCurrentMember;
    private View mSpaceInfoContentView;
    private TextView mEmptyTextView;
    private View mLoadProgressView;

    /**
     * Names the visible tab. refresh and loadMoreData act on whichever tab it names.
     */
    private String type = TYPE_ASSISTANT;
    /**
     * Each page index names the next page to ask for. It starts at 1, rises by one after every
     * successful response for that tab, and goes back to 1 on refresh or on an account switch.
     */
    private int mAssistantPageIndex = 1;
    private int mVideoPageIndex = 1;
    private int mPresentMessagePageIndex = 1;
    /**
     * onTabChanged sets this to 0, refresh sets it to 1 and loadMoreData sets it to 2, and it
     * keeps that value until one of them runs again. A non-zero value makes the request skip the
     * cache-age check, and 2 makes a response append instead of replace.
     */
    private int operationType;//0:页面切换数据加载；1：下拉刷新；2：上拉加载更多

    private LayoutInflater mLayoutInflater;

    private UAiPresentMessageAdapter mPresentAdapter;

    private ArrayList<PresentMessage> mPresentMessages;

    /**
     * Makes the first data load run on the first onResume after login, not on every resume.
     */
    private boolean hasLoadData = false;
    /**
     * Stays -1 when the starting intent carries no tab extra. setupViews highlights this tab, and
     * a value of 2 makes the first load open the present tab instead of the assistants.
     */
    private int jpush_tab_index = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_friend_space_layout);
        // This is read before setupViews because setupViews passes it to onTabChanged.
        jpush_tab_index = getIntent().getIntExtra("intent_action_key_main_tab_index",-1);
        imageLoader = new ImageLoader(this, 0);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session opened here is closed by the matching call in onPause.
        MobclickAgent.onResume(this);
        // A user who is not logged in is sent to the login screen with request code 2010.
        // onActivityResult handles that code whatever the result.
        if(!isLogin()){
            Intent intent = new Intent(this, UAiLoginActivity.class);
            startActivityForResult(intent, 2010);
        }else{
            // The flag is set before the request, so a later resume does not start a second first
            // load.
            if(!hasLoadData){
                hasLoadData = true;
                if(jpush_tab_index == 2){
                    onClickPresentTab();
                }else{
                    requestSpaceData(TYPE_ASSISTANT, mAssistantPageIndex);
                }
            }
            // The first branch fetches the member when none is cached. The second runs when the
            // stored previous user id is positive and differs from the current id, which means
            // another account has logged in since the last load.
            if(UAiCache.mCurrentMember == null) {
                requestCurrentMemberInfo();
            }else if(UAiApplication.mPrevUserId > 0 && UAiApplication.mPrevUserId != UAiApplication.mUserId){ //允许重新加载数据
                //清除登录信息
                cleanCache();
                //初始化数据以及标记
                UAiFriendListActivity.isDataChanged0 = true;
                // Together with the first flag set just above, these three mark the friend lists
                // as changed so that screen reloads for the new account.
                UAiFriendListActivity.isDataChanged1 = true;
                UAiFriendListActivity.isDataChanged2 = true;
                mCurrentMember = null;
                type = TYPE_ASSISTANT;
                // Recording the new id here makes this reset run only once per account switch.
                UAiApplication.mPrevUserId = UAiApplication.mUserId;
                // Clearing every HasLoad flag and page index makes each tab request page 1 again
                // on its next visit, instead of redrawing the old account's rows.
                isSpaceAssistantHasLoad = false;
                isSpaceVideoHasLoad = false;
                isSpaceInfoHasLoad = false;
                isPresentHasLoad = false;
                mAssistantPageIndex = 1;
                mVideoPageIndex = 1;
                mPresentMessagePageIndex = 1;
                // The fresh empty lists are handed to the existing adapters below, so rows from
                // the previous account disappear at once.
                mVideoData = new ArrayList<>();
                mAssistantData = new ArrayList<>();
                mPresentMessages = new ArrayList<>();
                //重置界面
                if(mAssistantAdapter != null){
                    mAssistantAdapter.setAssistants(mAssistantData);
                    mAssistantAdapter.notifyDataSetChanged();
                }
                if(mVideoListAdapter != null){
                    mVideoListAdapter.setDynamicInfos(mVideoData);
                    // UAiCache.mCurrentMember cannot be null here, because this branch runs only
                    // after the null check above fails.
                    mVideoListAdapter.setMemberInfo(UAiCache.mCurrentMember.getId(), UAiCache.mCurrentMember.getNickName());
                    mVideoListAdapter.notifyDataSetChanged();
                }
                if(mPresentAdapter != null){
                    mPresentAdapter.setMessages(mPresentMessages);
                    mPresentAdapter.notifyDataSetChanged();
                }
                //加载数据
                requestSpaceData(TYPE_ASSISTANT, mAssistantPageIndex);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds the navigation bar and the list header, wires every clickable view to this activity,
     * and attaches the assistant adapter. Navigation slot 2 becomes the recharge button and slot 3
     * the settings icon, and both are handled in onClick.
     */
    private void setupViews() {
        mLayoutInflater = LayoutInflater.from(this);
        topBarView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        topBarView.setTitle("我的");
        topBarView.setViewClickListener(1, this);
        if( UAiCache.mCurrentMember != null ){
            // The title shows a placeholder until a member is known. After that the nickname
            // replaces it here or later in initSpaceInfoView.
            topBarView.setTitle(UAiCache.mCurrentMember.getNickName());
        }
        topBarView.setViewVisibility(1, false);
        topBarView.setViewVisibility(2, true);
        topBarView.setText(2,"充值", Color.GRAY);
        topBarView.setBackground(2,R.drawable.icon_recharge);
        topBarView.setViewClickListener(2, this);
        topBarView.setIcon(3, R.drawable.icon_setting);
        topBarView.setViewClickListener(3, this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.parent_layout);
        // The bottom margin equals the main tab bar height, so the list is not hidden behind that
        // bar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.uai_main_tab_height);
        parent.setLayoutParams(params);
        mCustomListView = (UAiCustomListView) findViewById(R.id.video_list_view);
        mCustomListView.setListLoadListener(this);
        // The tabs, profile rows, empty label and progress bar all live in this header. They
        // therefore stay in place while onClick swaps the adapter below them.
        View headerView = mLayoutInflater.inflate(R.layout.uai_friend_space_header_layout, null);
        mCustomListView.addHeaderView(headerView);
        findViewById(R.id.tab_parent_assistant).setVisibility(View.VISIBLE);
        TextView dynamicTextView = (TextView) headerView.findViewById(R.id.tab_label_video);
        dynamicTextView.setText(getString(R.string.uai_title_dynamic));
        for (int i = 0; i < 4; i++) {
            tabViews[i] = (LinearLayout) headerView.findViewById(tab_layout_ids[i]);
            tabViews[i].setOnClickListener(this);
        }
        // Highlights the tab from the intent extra, or tab 0 when there is none. It also resets
        // operationType to 0 before any request runs.
        onTabChanged(jpush_tab_index == -1 ? 0 : jpush_tab_index);
        mSpaceInfoContentView = headerView.findViewById(R.id.space_info_layout);
        headerView.setOnClickListener(null);
        mNickNameItem = (UAiSettingItemView) headerView.findViewById(R.id.nick_name_item);
        mNickNameItem.setOnClickListener(this);
        mNickNameItem.setRightButtonVisibility(View.VISIBLE);
        mAgeItem = (UAiSettingItemView) headerView.findViewById(R.id.age_item);
        mAgeItem.setOnClickListener(this);
        mAgeItem.setRightButtonVisibility(View.VISIBLE);
        mSexItem = (UAiSettingItemView) headerView.findViewById(R.id.sex_item);
        mSexItem.setOnClickListener(this);
        mSexItem.setRightButtonVisibility(View.VISIBLE);
        mConstellationItem = (UAiSettingItemView) headerView.findViewById(R.id.constellation_item);
        mConstellationItem.setOnClickListener(this);
        mCityItem = (UAiSettingItemView) headerView.findViewById(R.id.city_item);
        mCityItem.setOnClickListener(this);
        mCityItem.setRightButtonVisibility(View.VISIBLE);
        mCityItem.setBackgroundResource(R.drawable.bg_list_item_center_selector);
        mSignatureItem = (UAiSettingItemView) headerView.findViewById(R.id.signature_item);
        mSignatureItem.setVisibility(View.VISIBLE);
        mSignatureItem.setRightButtonVisibility(View.VISIBLE);
        mSignatureItem.setOnClickListener(this);
        mEmptyTextView = (TextView) headerView.findViewById(R.id.empty_message_tv);
        mLoadProgressView = headerView.findViewById(R.id.uai_load_progress_pb);
        // The progress bar stays visible until a response arrives or the cache fallback hides it.
        mLoadProgressView.setVisibility(View.VISIBLE);
        // The assistant adapter starts with null data and is attached first. The present adapter
        // is only attached when the present tab opens, and the video adapter is created once the
        // first non-empty video list arrives.
        mAssistantAdapter = new UAiAssistantAdapter(this,null);
        mCustomListView.setAdapter(mAssistantAdapter);
        mPresentAdapter = new UAiPresentMessageAdapter(this, null, "space");
    }

    @Override
    public void refresh() {
        if(StringUtil.equals(TYPE_INFO,type)){
            mCustomListView.onRefreshComplete(true);
        }else{
            operationType = 1;
            if(StringUtil.equals(TYPE_DYNAMIC,type))
                mVideoPageIndex = 1;
            else if(StringUtil.equals(TYPE_ASSISTANT,type))
                mAssistantPageIndex = 1;
            if(StringUtil.equals(TYPE_PRESENT,type)){
                mPresentMessagePageIndex = 1;
                requestPresentData(1);
            }else
                requestSpaceData(type, 1);
        }
    }

    @Override
    public void loadMoreData() {
        operationType = 2;
        if(StringUtil.equals(TYPE_PRESENT, type)){
            requestPresentData(mPresentMessagePageIndex);
        }else{
            requestSpaceData(type, StringUtil.equals(TYPE_DYNAMIC,type) ? mVideoPageIndex : mAssistantPageIndex);
        }
    }

    @Override
    public void onClick(View v) {
        // The empty label and progress bar are shared by all tabs, so they are hidden first and
        // each case shows them again only if its own state needs them.
        mEmptyTextView.setVisibility(View.GONE);
        mLoadProgressView.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.space_cover_iv:
                // The cover is cropped to the screen width by 200dp converted to pixels, without a
                // circular mask. The upload result comes back under REQUEST_CODE_COVER_UPLOAD.
                Intent coverIntent = new Intent(this, UAiPhotoPickerActivity.class);
                coverIntent.putExtra("key_save_path", UAiCache.getMyCoverPath());
                coverIntent.putExtra("key_aspect_x",getScreenWidth());
                coverIntent.putExtra("key_aspect_y",dip2px(this, 200.0F));
                coverIntent.putExtra("key_to_circle", false);
                coverIntent.putExtra("key_photo_type", "CoverUrl");
                startActivityForResult(coverIntent, REQUEST_CODE_COVER_UPLOAD);
                break;
            case R.id.space_photo_iv:
                // The avatar is cropped 1:1 and made round. The returned url is shown through
                // REQUEST_CODE_AVATAR_UPLOAD.
                Intent photoIntent = new Intent(this, UAiPhotoPickerActivity.class);
                photoIntent.putExtra("key_save_path", UAiCache.getMyPhotoPath());
                photoIntent.putExtra("key_aspect_x", 1);
                photoIntent.putExtra("key_aspect_y", 1);
                photoIntent.putExtra("key_to_circle", true);
                photoIntent.putExtra("key_photo_type", "Avatar");
                startActivityForResult(photoIntent, REQUEST_CODE_AVATAR_UPLOAD);
                break;
            case R.id.nick_name_item:
                // Every profile row opens the same edit screen, which is told which field to edit
                // through "key_edit_filed_name". The matching result case rereads that field from
                // UAiCache.mCurrentMember.
                Intent nickNameEditIntent = new Intent(this,UAiMyInfoEditActivity.class);
                nickNameEditIntent.putExtra("key_edit_filed_name","filed_name");
                startActivityForResult(nickNameEditIntent,REQUEST_CODE_EDIT_NICKNAME);
                break;
            case R.id.sex_item:
                Intent sexEditIntent = new Intent(this,UAiMyInfoEditActivity.class);
                sexEditIntent.putExtra("key_edit_filed_name","filed_gender");
                startActivityForResult(sexEditIntent,REQUEST_CODE_EDIT_GENDER);
                break;
            case R.id.age_item:
                Intent ageEditIntent = new Intent(this,UAiMyInfoEditActivity.class);
                ageEditIntent.putExtra("key_edit_filed_name","filed_birthDay");
                startActivityForResult(ageEditIntent,REQUEST_CODE_EDIT_BIRTHDAY);
                break;
            case R.id.city_item:
                Intent cityEditIntent = new Intent(this,UAiMyInfoEditActivity.class);
                cityEditIntent.putExtra("key_edit_filed_name","filed_areas");
                startActivityForResult(cityEditIntent,REQUEST_CODE_EDIT_AREAS);
                break;
            case R.id.signature_item:
                Intent signatureEditIntent = new Intent(this,UAiMyInfoEditActivity.class);
                signatureEditIntent.putExtra("key_edit_filed_name","filed_signature");
                startActivityForResult(signatureEditIntent,REQUEST_CODE_EDIT_SIGNATURE);
                break;
            case R.id.navigation_left_tv:
                Intent rechargeIntent = new Intent(this,UAiRechargeActivity.class);
                startActivityForResult(rechargeIntent,REQUEST_CODE_RECHARGE);
                break;
            case R.id.navigation_right_iv:
                Intent settingIntent = new Intent(this,UAiSettingActivity.class);
                startActivityForResult(settingIntent,REQUEST_CODE_SETTING);
                break;
            case R.id.tab_layout_assistant:
                // type must change before any request, because requestSpaceData's responses and
                // refresh or loadMoreData all route by it. onTabChanged also resets operationType
                // to 0, so this load may come from a fresh cache entry.
                type = TYPE_ASSISTANT;
                onTabChanged(0);
                mSpaceInfoContentView.setVisibility(View.GONE);
                mCustomListView.setAdapter(mAssistantAdapter);
                mAssistantAdapter.notifyDataSetChanged();
                mCustomListView.setLoadMoreEnable(mAssistantHasMore);
                if (!isSpaceAssistantHasLoad) {
                    mLoadProgressView.setVisibility(View.VISIBLE);
                    requestSpaceData(TYPE_ASSISTANT, mAssistantPageIndex);
                }else{
                    initSpaceAssistantView(mAssistantData,TYPE_ASSISTANT);
                }
                break;
            case R.id.tab_layout_video:
                type = TYPE_DYNAMIC;
                onTabChanged(1);
                mSpaceInfoContentView.setVisibility(View.GONE);
                // The video adapter stays null until the first non-empty video list. Until then
                // the list has no adapter here, and initSpaceVideoView attaches the new one.
                mCustomListView.setAdapter(mVideoListAdapter);
                mCustomListView.setLoadMoreEnable(mVideoHasMore);
                if (!isSpaceVideoHasLoad) {
                    mLoadProgressView.setVisibility(View.VISIBLE);
                    requestSpaceData(TYPE_DYNAMIC, mVideoPageIndex);
                }else{
                    initSpaceVideoView(mVideoData,TYPE_DYNAMIC);
                }
                break;
            case R.id.tab_layout_present:
                onClickPresentTab();
                break;
            case R.id.tab_layout_info:
                // The info tab shows the header's info section with no list adapter and no
                // load-more. Its data is requested only once, with page 1.
                mEmptyTextView.setVisibility(View.GONE);
                type = TYPE_INFO;
                onTabChanged(3);
                mCustomListView.setAdapter(null);
                mCustomListView.setLoadMoreEnable(false);
                if (!isSpaceInfoHasLoad) {
                    mSpaceInfoContentView.setVisibility(View.VISIBLE);
                    mLoadProgressView.setVisibility(View.VISIBLE);
                    requestSpaceData(TYPE_INFO, 1);
                } else {
                    mSpaceInfoContentView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Shared by the present tab click and by onResume when the starting intent asked for tab 2. It
     * restores the stored has-more flag, then requests the current page or redraws the stored
     * messages.
     */
    private void onClickPresentTab(){
        type = TYPE_PRESENT;
        onTabChanged(2);
        mSpaceInfoContentView.setVisibility(View.GONE);
        mCustomListView.setAdapter(mPresentAdapter);
        mCustomListView.setLoadMoreEnable(mPresentMessageHasMore);
        if (!isPresentHasLoad) {
            mLoadProgressView.setVisibility(View.VISIBLE);
            requestPresentData(mPresentMessagePageIndex);
        }else{
            initPresentView();
        }
    }

    /**
     * Restyles all four tabs in one pass. The selected index gets its pressed icon, white text and
     * the tab background, and every other tab gets the normal icon, grey text and a blank
     * background.
     */
    private void onTabChanged(int index) {
        // A tab switch loads its first data as operation 0, not as a pending refresh or load-more.
        operationType = 0;
        for (int i = 0; i < 4; i++) {
            LinearLayout view = tabViews[i];
            ImageView iconView = (ImageView) view.getChildAt(0);
            TextView titleView = (TextView) view.getChildAt(1);
            if (i == index) {
                iconView.setImageResource(tab_icon_select_ids[i]);
                titleView.setTextColor(Color.parseColor("#ffffff"));
                view.setBackgroundResource(R.drawable.top_tab_bg);
            } else {
                iconView.setImageResource(tab_icon_normal_ids[i]);
                titleView.setTextColor(Color.parseColor("#999999"));
                view.setBackgroundResource(R.drawable.top_tab_bg_blank);
            }
        }
    }

    /**
     * The parameter type shadows the field, so the cache fallback routes by the requested type
     * even if the visible tab has changed. The network is used only when connected and either this
     * is a pull or load-more, or the cache entry is older than CACHE_TIME_MY_SPACE_DATA. For
     * example, a tab switch (operationType 0) with a fresh entry skips the network and redraws
     * from the cache.
     */
    private void requestSpaceData(String type, int pageIndex) {
        UAiMySpaceHttpRequestHandler request = new UAiMySpaceHttpRequestHandler(type,pageIndex);
        if (NetworkHelper.isConnectedNetwork(this) && (operationType != 0 || UAiDataCache.isOutCacheTime(request.getCacheUrl(),UAiConstant.CACHE_TIME_MY_SPACE_DATA))) {
            request.setRequestListener(this);
            getHttpClient().post(request.getURL(), null, request);
            // The header progress bar is shown only for tab-switch loads.
            mLoadProgressView.setVisibility(operationType == 0 ? View.VISIBLE : View.GONE);
        } else {
            mLoadProgressView.setVisibility(View.GONE);
            // The list ends any pending pull or load-more even on the cache path. The argument is
            // true only for a pull refresh.
            mCustomListView.onRefreshComplete(operationType == 1);
            if(StringUtil.equals(type,TYPE_DYNAMIC)){
                // A cached video entry restores the rows, the next page index and the load-more
                // state, plus the member saved beside them. A missing entry leaves the current
                // list as it is.
                CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
                if(cache != null && cache.getDatas() != null){
                    mVideoData = (ArrayList<DynamicInfo>) cache.getCacheDatas();
                    mVideoPageIndex = cache.getPageIndex();
                    mCustomListView.setLoadMoreEnable(cache.isHasMore());
                }
                if(cache != null && cache.getData() != null){
                    mCurrentMember = (MemberEntity) cache.getData();
                }
                initSpaceVideoView(mVideoData,type);
            }else if(StringUtil.equals(type,TYPE_ASSISTANT)){
                CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
                if(cache != null && cache.getDatas() != null){
                    mAssistantData = (ArrayList<MemberEntity>) cache.getCacheDatas();
                    mAssistantPageIndex = cache.getPageIndex();
                    mCustomListView.setLoadMoreEnable(cache.isHasMore());
                }
                if(cache != null && cache.getData() != null){
                    mCurrentMember = (MemberEntity) cache.getData();
                }
                initSpaceAssistantView(mAssistantData,type);
            }else if(StringUtil.equals(type,TYPE_INFO)){
                CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
                if(cache != null && cache.getData() != null){
                    mCurrentMember = (MemberEntity) cache.getData();
                    initSpaceInfoView(mCurrentMember);
                }
            }
            // Whatever the tab, the header is filled from any known member if it has not been
            // drawn yet.
            if(!isSpaceInfoHasLoad && mCurrentMember != null){
                initSpaceInfoView(mCurrentMember);
            }
        }
    }

    /**
     * 获取礼物列表
     * @param pageIndex
     */
    private void requestPresentData(int pageIndex){
        // Builds the present-list request with member id 0L and the given page. The connection and
        // cache-age test below matches requestSpaceData's.
        UAiPresentMessageListHttpRequestHandler request = new UAiPresentMessageListHttpRequestHandler(Long.valueOf(0L),pageIndex);
        if (NetworkHelper.isConnectedNetwork(this) && (operationType != 0 || UAiDataCache.isOutCacheTime(request.getCacheUrl(),UAiConstant.CACHE_TIME_MY_SPACE_DATA))) {
            request.setRequestListener(this);
            // Unlike requestSpaceData, this path does not touch the progress bar. The caller shows
            // it and requestSuccess hides it.
            getHttpClient().post(request.getURL(), null, request);
        } else {
            mLoadProgressView.setVisibility(View.GONE);
            mCustomListView.onRefreshComplete(operationType == 1);
            CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
            // A cached entry restores the messages and the next page index. initPresentView then
            // sets load-more from mPresentMessageHasMore.
            if(cache != null && cache.getDatas() != null){
                mPresentMessages = (ArrayList<PresentMessage>) cache.getCacheDatas();
                mPresentMessagePageIndex = cache.getPageIndex();
                mCustomListView.setLoadMoreEnable(true);
            }
            initPresentView();
        }
    }

    @Override
    public void requestFailed(HttpRequestHandler httpRequestHandler, Throwable exception) {
        super.requestFailed(httpRequestHandler, exception);
        // The list takes no new pull or load-more until it hears that the last one ended.
        mCustomListView.onRefreshComplete(operationType == 1);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler,response);
        // The pending pull or load-more is ended and the progress bar hidden before the status
        // check, so neither stays stuck when the login screen opens.
        mCustomListView.onRefreshComplete(operationType == 1);
        mLoadProgressView.setVisibility(View.GONE);
        // A status of 101 opens the login screen with code 2010 and drops the rest of the
        // response.
        if(response.getStatus() == 101){
            Intent intent = new Intent(this,UAiLoginActivity.class);
            startActivityForResult(intent, 2010);
            return;
        }
        if(httpRequestHandler instanceof UAiMySpaceHttpRequestHandler){
            UAiMySpaceResponse spaceResponse = (UAiMySpaceResponse)response;
            // The first space response of any type supplies the member. If the global cache has
            // none, it is stored there and registered with setJPushAliasAndTags. It is then cached
            // under this request's cache url and drawn into the header.
            if(mCurrentMember==null){
                mCurrentMember = spaceResponse.getMySelfInfo();
                if(UAiCache.mCurrentMember == null) {
                    UAiCache.mCurrentMember = mCurrentMember;
                    setJPushAliasAndTags(UAiCache.mCurrentMember.getId());
                }
                UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),new CacheEntity(mCurrentMember));
                initSpaceInfoView(spaceResponse.getMySelfInfo());
            }
            if(StringUtil.equals(TYPE_DYNAMIC,spaceResponse.getType())){
                // A load-more page is appended only when both the current list and the new page
                // are non-empty. Has-more is true only for a full page of 12. For example, a page
                // 2 with 7 items appends them and turns load-more off.
                if (operationType == 2) {
                    ArrayList<DynamicInfo> list = spaceResponse.getDynamics();
                    mVideoHasMore = (list != null && list.size() == 12);
                    if(mVideoData != null && !mVideoData.isEmpty() && list != null && !list.isEmpty()){
                        mVideoData.addAll(list);
                    }
                }else{
                    // A tab switch or pull replaces the rows with the response list, which may be
                    // null. initSpaceVideoView then shows the empty label.
                    mVideoData = spaceResponse.getDynamics();
                    mVideoHasMore = (mVideoData != null && mVideoData.size() == 12);
                }
                // The page index advances after every success, even an empty page. For example, a
                // refresh asks for page 1, this sets the index to 2, and the next load-more asks
                // for page 2.
                mVideoPageIndex ++;
                initSpaceVideoView(mVideoData,TYPE_DYNAMIC);
                isSpaceVideoHasLoad = true;
                mCustomListView.setLoadMoreEnable(mVideoHasMore);
                // The entry keeps the has-more flag, the next page index, a page size of 12 and
                // the rows, with the member attached. The cache fallback in requestSpaceData reads
                // back exactly these values.
                CacheEntity cache = new CacheEntity(mVideoHasMore,mVideoPageIndex,12,mVideoData);
                cache.setData(mCurrentMember);
                UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),cache);
            }else if(StringUtil.equals(TYPE_ASSISTANT, spaceResponse.getType())){
                // The assistant list follows the same rules as the video list: append on load-more
                // only when both lists are non-empty, has-more only for exactly 12 items, and the
                // page index advances on every success.
                if (operationType == 2) {
                    ArrayList<MemberEntity> list = spaceResponse.getAssistants();
                    mAssistantHasMore = (list != null && list.size() == 12);
                    if(mAssistantData != null && !mAssistantData.isEmpty() && list != null && !list.isEmpty()){
                        mAssistantData.addAll(list);
                    }
                }else{
                    mAssistantData = spaceResponse.getAssistants();
                    mAssistantHasMore = (mAssistantData != null && mAssistantData.size() == 12);
                }
                mAssistantPageIndex ++;
                initSpaceAssistantView(mAssistantData,TYPE_ASSISTANT);
                isSpaceAssistantHasLoad = true;
                mCustomListView.setLoadMoreEnable(mAssistantHasMore);
                CacheEntity cache = new CacheEntity(mAssistantHasMore,mAssistantPageIndex,12,mAssistantData);
                cache.setData(mCurrentMember);
                UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),cache);
            }else if(StringUtil.equals(TYPE_INFO, spaceResponse.getType())){
                // mCurrentMember is replaced and cached, but initSpaceInfoView redraws only if the
                // header has not been filled before.
                mCurrentMember = spaceResponse.getMySelfInfo();
                initSpaceInfoView(mCurrentMember);
                UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),new CacheEntity(mCurrentMember));
            }
        }else if(httpRequestHandler instanceof UAiMemberInfoRequestHandler){
            UAiMemberInfoResponse httpResponse = (UAiMemberInfoResponse) response;
            // The column name echoed by the server picks which row and which mCurrentMember field
            // take the new value. A birthday change updates both the age and the constellation.
            String colName = httpResponse.getColName();
            MemberEntity member = httpResponse.getMember();
            if(member == null){
                showToast("程序错误");
            }else {
                if(StringUtil.equals("NickName", colName)){
                    mNickNameItem.setValueText(member.getNickName());
                    mCurrentMember.setNickName(member.getNickName());
                }else if(StringUtil.equals("Gender", colName)){
                    mSexItem.setValueText(member.getSexStr());
                    mCurrentMember.setSex(member.getSex());
                }else if(StringUtil.equals("BirthDay", colName)){
                    mAgeItem.setValueText(member.getAgeStr());
                    mConstellationItem.setValueText(member.getConstellation());
                    mCurrentMember.setAge(member.getAge());
                    mCurrentMember.setConstellation(member.getConstellation());
                }else if(StringUtil.equals("Signature", colName)){
                    mSignatureItem.setValueText(member.getSignature());
                    mCurrentMember.setSignature(member.getSignature());
                }else if(StringUtil.equals("Areas", colName)){
                }
            }
        }else if(httpRequestHandler instanceof  UAiPresentMessageListHttpRequestHandler){
            // Each present-list success sends this broadcast before the messages are handled.
            sendClearJPushBroadcast(9,null);
            UAiPresentMessageListResponse httpResponse = (UAiPresentMessageListResponse)response;
            ArrayList<PresentMessage> presents = httpResponse.getPresentMessages();
            // Page index and loaded flag are updated before the append check, so they advance even
            // when the early return below is taken.
            mPresentMessageHasMore = (presents != null && presents.size() == 12);
            mPresentMessagePageIndex ++;
            isPresentHasLoad = true;
            if(operationType == 2){
                // When either list is empty, load-more is switched off and the view redrawn, and
                // the cache keeps its previous entry because the method returns before saving.
                if(mPresentMessages == null || mPresentMessages.isEmpty() || presents == null || presents.isEmpty()){
                    mPresentMessageHasMore = false;
                    mCustomListView.setLoadMoreEnable(mPresentMessageHasMore);
                    initPresentView();
                    return;
                }
                mPresentMessages.addAll(presents);
            }else{
                mPresentMessages = presents;
            }
            // Only replaced lists, or load-more pages appended to a non-empty list, are written
            // back with the next page index.
            UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),new CacheEntity(mPresentMessageHasMore,mPresentMessagePageIndex,12,mPresentMessages));
            initPresentView();
        }
    }

    /**
     * The empty label is touched only when the present tab is showing, because a present response
     * may arrive after the user has switched tabs. The adapter and the load-more state are updated
     * either way.
     */
    private void initPresentView(){
        if(StringUtil.equals(type,TYPE_PRESENT)) {
            if (mPresentMessages == null || mPresentMessages.isEmpty()) {
                mEmptyTextView.setVisibility(View.VISIBLE);
                mEmptyTextView.setText("还没有礼物，去“爱拍”里秀一段分享给大家吧");
            } else {
                mEmptyTextView.setVisibility(View.GONE);
            }
        }
        mPresentAdapter.setMessages(mPresentMessages);
        mPresentAdapter.notifyDataSetChanged();
        mCustomListView.setLoadMoreEnable(mPresentMessageHasMore);
    }

    /**
     * On an empty or null list only the empty label changes. The adapter keeps whatever rows it
     * had.
     */
    private void initSpaceAssistantView(ArrayList<MemberEntity> assistants,String type){
        if (assistants == null || assistants.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText("还没有助理，前往“爱拍”或者“助理”里下一个吧");
        } else {
            mEmptyTextView.setVisibility(View.GONE);
            mAssistantAdapter.setAssistants(assistants);
            mAssistantAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On the first non-empty list the adapter is created and attached to the list. Later lists are
     * pushed into that same adapter.
     */
    private void initSpaceVideoView(ArrayList<DynamicInfo> dynamics,String type){
        if (dynamics == null || dynamics.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mEmptyTextView.setText("没有任何动态，去“爱拍”里秀一段分享给大家吧");
        } else {
            mCustomListView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
            if(mVideoListAdapter == null){
                mVideoListAdapter = new UAiDynamicAdapter(this, dynamics,type);
                mCustomListView.setAdapter(mVideoListAdapter);
            }else{
                mVideoListAdapter.setDynamicInfos(dynamics);
                mVideoListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the header and profile rows only while isSpaceInfoHasLoad is false, and sets it at the
     * end, so the header is drawn once per account. Later edits reach the rows through
     * onActivityResult or the member-info response instead.
     */
    private void initSpaceInfoView(MemberEntity friend){
        if (!isSpaceInfoHasLoad && friend != null) {
            // The combined line is written only when both the constellation and the age text are
            // non-blank, so a missing part leaves the label as it was.
            if(StringUtil.isNotBlank(friend.getConstellation()) && StringUtil.isNotBlank(friend.getAgeStr())){
                setTextViewValue(R.id.space_constellation_age_tv, friend.getConstellation() + " " + friend.getAgeStr() + "岁");
            }
            setTextViewValue(R.id.space_signature_tv, friend.getSignature());
            setTextViewValue(R.id.space_uai_id_tv, getString(R.string.uai_title_uai_number,friend.getUaiId()));
            findViewById(R.id.space_uai_id_tv).setVisibility(View.VISIBLE);
            setTextViewValue(R.id.space_love_number_tv, friend.getLoveNumber() + "");
            setTextViewValue(R.id.space_popularity_number_tv, friend.getPopularityNumber() + "");
            setTextViewValue(R.id.space_fans_number_tv, friend.getFansNumber() + "");
            setTextViewValue(R.id.space_present_number_tv, friend.getPresentNumber() + "");

            topBarView.setTitle(friend.getNickName());
            mNickNameItem.setValueText(friend.getNickName());
            mNickNameItem.setOnClickListener(this);
            mAgeItem.setValueText(friend.getAgeStr());
            mSexItem.setValueText(friend.getSexStr());
            mConstellationItem.setValueText(friend.getConstellation());
            mCityItem.setValueText(friend.getCityStr());
            mSignatureItem.setValueText(friend.getSignature());

            mPhotoView = ((ImageView) findViewById(R.id.space_photo_iv));
            imageLoader.displayImage(friend.getAvatarUrl(), mPhotoView,true);
            mPhotoView.setOnClickListener(this);

            UAiCache.getMyCoverPath();
            mCoverView = (ImageView) findViewById(R.id.space_cover_iv);
            mCoverView.setOnClickListener(this);
            // A blank cover url shows the bundled default image. A non-blank one is appended to a
            // fixed media prefix, like uploaded images in onActivityResult.
            if(StringUtil.isNotBlank(friend.getCoverUrl())){
                imageLoader.displayImage(String.format("%s%s","http://media.example/social", friend.getCoverUrl()), mCoverView);
            }else{
                mCoverView.setImageResource(R.drawable.cover_bg);
            }
            isSpaceInfoHasLoad = true;
        }
    }

    /**
     * Sets any header label by id. The signature label alone shrinks to size 11 when the text is
     * longer than 12 characters, and otherwise uses 13. For example, a 20-character signature gets
     * 11, and null gets 13.
     */
    private void setTextViewValue(int viewId, String value) {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(value);
        if(viewId == R.id.space_signature_tv){
            textView.setTextSize(( value != null && value.length() > 12) ? 11 : 13);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2010 from the login screen is checked before the result code, so it runs even when
        // login was cancelled.
        if(requestCode == 2010){
            showInTabPage(2);
        }else if(resultCode == RESULT_OK){
            switch (requestCode) {
                case REQUEST_CODE_AVATAR_UPLOAD:
                    // The picker returns a relative url, which is prefixed the same way as the
                    // cover in initSpaceInfoView before display.
                    String url = String.format("%s%s","http://media.example/social", data.getStringExtra("url"));
                    imageLoader.displayImage(url, mPhotoView, true);
                    break;
                case REQUEST_CODE_COVER_UPLOAD:
                    String cUrl = String.format("%s%s","http://media.example/social", data.getStringExtra("url"));
                    imageLoader.displayImage(cUrl, mCoverView);
                    break;
                case REQUEST_CODE_SETTING:
                    showInTabPage(2);
                    break;
                case REQUEST_CODE_EDIT_NICKNAME:
                    // The edit screen is read back through UAiCache.mCurrentMember. The row, the
                    // title and the cached info entry are updated from it, so a later cache
                    // fallback shows the new value.
                    if (UAiCache.mCurrentMember != null) {
                        String nickName = UAiCache.mCurrentMember.getNickName();
                        mNickNameItem.setValueText(nickName);
                        topBarView.setTitle(nickName);
                        UAiDataCache.saveCache(String.format("user-center+type=%s",TYPE_INFO), new CacheEntity(UAiCache.mCurrentMember));
                    }
                    break;
                case REQUEST_CODE_EDIT_SIGNATURE:
                    if (UAiCache.mCurrentMember != null) {
                        mSignatureItem.setValueText(UAiCache.mCurrentMember.getSignature());
                        setTextViewValue(R.id.space_signature_tv, UAiCache.mCurrentMember.getSignature());
                        UAiDataCache.saveCache(String.format("user-center+type=%s",TYPE_INFO), new CacheEntity(UAiCache.mCurrentMember));
                    }
                    break;
                case REQUEST_CODE_EDIT_BIRTHDAY:
                    if (UAiCache.mCurrentMember != null) {
                        mAgeItem.setValueText(UAiCache.mCurrentMember.getAgeStr());
                        mConstellationItem.setValueText(UAiCache.mCurrentMember.getConstellation());
                        setTextViewValue(R.id.space_constellation_age_tv, UAiCache.mCurrentMember.getConstellation() + " " + UAiCache.mCurrentMember.getAgeStr() + "岁");
                        UAiDataCache.saveCache(String.format("user-center+type=%s",TYPE_INFO), new CacheEntity(UAiCache.mCurrentMember));
                    }
                    break;
                case REQUEST_CODE_EDIT_GENDER:
                    if (UAiCache.mCurrentMember != null) {
                        mSexItem.setValueText(UAiCache.mCurrentMember.getSexStr());
                        UAiDataCache.saveCache(String.format("user-center+type=%s",TYPE_INFO), new CacheEntity(UAiCache.mCurrentMember));
                    }
                    break;
                case REQUEST_CODE_EDIT_AREAS:
                    if (UAiCache.mCurrentMember != null) {
                        mCityItem.setValueText(UAiCache.mCurrentMember.getCityStr());
                        UAiDataCache.saveCache(String.format("user-center+type=%s",TYPE_INFO), new CacheEntity(UAiCache.mCurrentMember));
                    }
                    break;
                case 10120:
                    // Removes the first video whose id matches the returned id, then refreshes the
                    // adapter and re-saves the video cache. A missing id defaults to 0, which
                    // skips the search.
                    long videoId = data.getLongExtra("intent_action_video_id",0);
                    if(videoId > 0 && mVideoData != null && mVideoData.size() > 0){
                        DynamicInfo deleteDynamicInfo = null;
                        for(DynamicInfo di : mVideoData){
                            if(di.getVideo().getId().longValue() == videoId){
                                deleteDynamicInfo = di;
                                break;
                            }
                        }
                        if(deleteDynamicInfo != null){
                            mVideoData.remove(deleteDynamicInfo);
                            mVideoListAdapter.notifyDataSetChanged();
                            UAiDataCache.saveCache(String.format("user-center+type=%s",TYPE_DYNAMIC), new CacheEntity(mVideoHasMore,mVideoPageIndex,12,mVideoData));
                        }
                    }
                    break;
                case 10122:
                    // A returned list position of 0 or more refreshes that row's comment views.
                    // The adapter's list is then taken as the new video data, and the shared
                    // comments field is cleared.
                    int commentPosition = data.getIntExtra("intent_action_key_position",-1);
                    if(commentPosition >= 0){
                        updateCommentViews(commentPosition,mVideoListAdapter);
                        mVideoData = mVideoListAdapter.getDynamicInfos();
                        UAiVideoCommentActivity.comments = null;
                    }
                    break;
                case REQUEST_CODE_VIDEO_LIST:
                    // Removes the first assistant whose id matches the returned member id, then
                    // refreshes the adapter and re-saves the assistant cache with the current
                    // has-more flag and page index.
                    long memberId = data.getLongExtra("intent_action_key_member_id",0);
                    if(mAssistantData != null && !mAssistantData.isEmpty()){
                        MemberEntity deleteMember = null;
                        for(MemberEntity member : mAssistantData){
                            if(member.getId().longValue() == memberId){
                                deleteMember = member;
                                break;
                            }
                        }
                        if(deleteMember != null){
                            mAssistantData.remove(deleteMember);
                            mAssistantAdapter.notifyDataSetChanged();
                            UAiDataCache.saveCache(String.format("user-center+type=%s",TYPE_ASSISTANT), new CacheEntity(mAssistantHasMore,mAssistantPageIndex,12,mAssistantData));
                        }
                    }
                    break;
            }
        }
    }
}
