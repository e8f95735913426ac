/*
 * Shows one activity's detail page: a header with banner, rules, intro, reward and a horizontal
 * strip of member avatars, above a pull-to-refresh list of its videos. setupView issues three
 * requests, and requestSuccess routes each answer by its response type (102 detail, 103 members,
 * 104 videos), with detail and video pages also read from and written to UAiDataCache. Paging
 * state lives in memberIndex, dynamicPageIndex and the inherited operationType, which refresh and
 * loadMoreData set before calling requestActivityVideos. onResume drains VideoUploadManager's
 * activity queue one entry at a time through a VideoUploadThread, whose start, progress, error and
 * success messages come back to mHandler.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.helper.VideoUploadManager;
import com.zalrilin.alarmclock.helper.VideoUploadThread;
import com.zalrilin.alarmclock.pojo.ActivityDetailInfo;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiCustomHorizontalScrollView;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiTopBarView;
import com.zalrilin.alarmclock.web.UAiFileBody;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiActivityRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiActivityResponse;

import java.util.ArrayList;

/**
 * 活动详情
 *
 */
public class UAiActivityDetailActivity extends UAiBaseActivity implements View.OnClickListener,
        UAiCustomListView.ListLoadListener {
    /**
     * Intent extra keys read in onCreate; a missing id yields 0, and a missing name or url yields
     * null.
     */
    public static final String KEY_ACTIVITY_ID = "key_activity_id";
    public static final String KEY_ACTIVITY_NAME = "key_activity_name";
    public static final String KEY_ACTIVITY_URL = "key_activity_url";
    /**
     * 活动成员
     */
    private LinearLayout mMemberLayout;
    /**
     * Page size for member requests: a page with fewer than 6 entries means no more pages, and the
     * strip only starts listening for right-edge scrolls once it holds at least 6 members.
     */
    private final int memberPageSize = 6;
    /**
     * 列表
     */
    private UAiCustomListView mCustomListView;
    private UAiDynamicAdapter mDynamicAdapter;
    /**
     * HorizontalScrollView
     */
    private UAiCustomHorizontalScrollView mHorizontalScrollView;
    private Long activityId;
    private String activityName;
    private String activityUrl;
    /**
     * Detail loaded from the network or the cache; while it is null, onClick ignores the join
     * buttons.
     */
    private ActivityDetailInfo info;
    /**
     * Video list shown by mDynamicAdapter; it is replaced on refresh or first load and extended on
     * load-more.
     */
    private ArrayList<DynamicInfo> dynamicInfos;
    private ArrayList<MemberEntity> members;
    /**
     * Set from the size of the last member page and checked before fetching the next page on a
     * right-edge scroll.
     */
    private boolean memberHasMore = false;
    /**
     * 1-based page numbers sent with the next member or video request; each is incremented after
     * its response arrives and reset to 1 by update().
     */
    private int memberIndex = 1;
    private int dynamicPageIndex = 1;
    // Head View
    private TextView mRuleKeyTextView;
    private TextView mRuleValueTextView;
    private TextView mIntroValueTextView;
    private TextView mRewardValueTextView;
    private TextView mHasJoinTextView;
    /**
     * 成员头像大小
     */
    private int mPhotoSize;
    /**
     * Created in the instance initializer below, so it exists before any upload thread is started.
     */
    private Handler mHandler;
    /**
     * Separate loader for member avatars, with the default photo as placeholder; the inherited
     * imageLoader is used for the banner.
     */
    private ImageLoader cImageLoader;
    /**
     * 从活动页面去发布视频
     */
    private static final int REQUEST_CODE_TAKE_VIDEO = 100;
    /**
     * 上传层
     */
    private View mUploadLayout;
    private TextView mUploadProgressTextView;
    private ProgressBar mUploadProgressBar;
    private ImageView mUploadPicImageView;
    /**
     * Upload in progress, taken from the head of the activity upload queue; while it is non-null,
     * no other upload is started.
     */
    private VideoUploadManager.VideoUploadEntity mVideoUploadEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_activity_detail_layout);
        // mLayoutInflater is an inherited field; it must be set before setupView inflates the
        // header.
        mLayoutInflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        activityId = intent.getLongExtra(KEY_ACTIVITY_ID, 0L);
        activityName = intent.getStringExtra(KEY_ACTIVITY_NAME);
        activityUrl = intent.getStringExtra(KEY_ACTIVITY_URL);
        cImageLoader = new ImageLoader(this, R.drawable.default_photo);
        // Avatar side length is 60% of the assistant photo dimension; for example, 100px gives
        // 60px.
        mPhotoSize = (int) (getResources()
                .getDimension(R.dimen.uai_remind_edit_assistant_photo_size) * 0.6);
        setupView();
    }

    private void setupView() {
        UAiTopBarView topBarView = (UAiTopBarView) findViewById(R.id.top_bar);
        topBarView.setLeftButtonIcon(R.drawable.icon_back_press);
        topBarView.setRightButtonVisibility(View.GONE);
        topBarView.setTitle(activityName);
        topBarView.setLeftButtonOnClickListener(this);
        topBarView.setLeftButtonVisibility(View.VISIBLE);
        mCustomListView = (UAiCustomListView) findViewById(R.id.list);
        // Starts empty; the list is filled only after a video response or a cache read, and
        // load-more stays off until one of them says more pages exist.
        mDynamicAdapter = new UAiDynamicAdapter(this, null, "");
        mCustomListView.setAdapter(mDynamicAdapter);
        mCustomListView.setListLoadListener(this);
        mCustomListView.setLoadMoreEnable(false);
        // head
        View headerView = mLayoutInflater.inflate(R.layout.uai_activity_detail_header_layout, null);
        mCustomListView.addHeaderView(headerView);
        ImageView activityBannerView = (ImageView) headerView.findViewById(R.id.activity_pic);
        // Sets the inherited loader's placeholder for the banner before displaying it; the
        // activity path is appended to a fixed host prefix.
        imageLoader.setDefault(R.drawable.activity_default);
        imageLoader.displayImage(String.format("%s%s", "http://s1.alarmclock-app.example/social", activityUrl),
                activityBannerView);
        FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) activityBannerView
                .getLayoutParams();
        // Banner keeps a 614:276 aspect over the screen width less 20dp; for example, a 1080px
        // screen at density 3 gives ((1080-60)*276)/614 = 458px with integer division.
        int height = ((getScreenWidth() - dip2px(this, 20)) * 276) / 614;
        params.height = height;
        ImageView bannerBorderView = (ImageView) headerView.findViewById(R.id.activity_border);
        android.widget.FrameLayout.LayoutParams params1 = (android.widget.FrameLayout.LayoutParams) bannerBorderView
                .getLayoutParams();
        // The border frame is 20px taller than the banner, 478px in that example.
        params1.height = height + 20;
        mRuleKeyTextView = (TextView) headerView.findViewById(R.id.rule_key_tv);
        mRuleValueTextView = (TextView) headerView.findViewById(R.id.rule_value_tv);
        mIntroValueTextView = (TextView) headerView.findViewById(R.id.intro_tv);
        mRewardValueTextView = (TextView) headerView.findViewById(R.id.reward_tv);
        headerView.findViewById(R.id.activity_take_iv).setOnClickListener(this);
        mHasJoinTextView = (TextView) headerView.findViewById(R.id.activity_take_tv);
        mHasJoinTextView.setOnClickListener(this);
        mMemberLayout = (LinearLayout) headerView.findViewById(R.id.user_list_layout_ly);
        mHorizontalScrollView = (UAiCustomHorizontalScrollView) findViewById(R.id.user_list_layout_sv);
        // The three requests run independently; the detail request may close the activity through
        // initInfos if no detail can be loaded.
        requestActivityDetail();
        requestActivityMembers();
        requestActivityVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resuming is where queued activity uploads start, so uploads queued while this screen was
        // hidden begin when it returns, and a task left in the queue after an error is tried
        // again.
        checkVideoUpload();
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
            // Avatar views get this id and their MemberEntity tag in updateMemberLayout; viewing a
            // profile requires login first.
            case R.id.member_avatar_iv:
                // 查看用户主页
                if (!isLogin()) {
                    startActivity(new Intent(this, UAiLoginActivity.class));
                    return;
                }
                if (v.getTag() != null && v.getTag() instanceof MemberEntity) {
                    MemberEntity entity = (MemberEntity) v.getTag();
                    Intent intent = new Intent(this, UAiFriendSpaceActivity.class);
                    intent.putExtra("intent_action_key_friend_id",
                            entity.getId());
                    intent.putExtra("intent_action_key_friend_name",
                            entity.getNickName());
                    intent.putExtra("intent_action_key_friend_uai_id",
                            entity.getUaiId());
                    // 传递头像
                    intent.putExtra("intent_action_key_friend_avatar_url",
                            entity.getAvatarUrl());
                    startActivity(intent);
                }
                break;
            case R.id.rule_key_tv:
                // Toggles the rule text, with the arrow in the label showing the current state;
                // this listener is attached only once initInfos has a detail.
                if (mRuleValueTextView.getVisibility() == View.VISIBLE) {
                    mRuleKeyTextView.setText("详细规则▼");
                    mRuleValueTextView.setVisibility(View.GONE);
                } else {
                    mRuleKeyTextView.setText("详细规则▲");
                    mRuleValueTextView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.activity_take_iv:
            case R.id.activity_take_tv:
                // Ignored until the detail is loaded, because whether the user has joined comes
                // from it.
                if (info == null) {
                    return;
                }
                if (!isLogin()) {
                    startActivity(new Intent(this, UAiLoginActivity.class));
                    return;
                }
                if (info.isHasJoin()) {
                    showToast("你已经参加过此活动了");
                    return;
                }
                // The activity id tells the capture screen which activity the video belongs to;
                // request code 100 identifies this launch.
                Intent intent = new Intent(this, UAiTakeVideoActivity.class);
                intent.putExtra("intent_key_take_for_activity", activityId);
                startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        // Pull-to-refresh restarts at page 1 and marks the operation as a refresh, which also
        // forces a network fetch in requestActivityVideos when online.
        dynamicPageIndex = 1;
        operationType = 1;
        requestActivityVideos();
    }

    @Override
    public void loadMoreData() {
        // Keeps dynamicPageIndex, already advanced by the previous response, so the next page is
        // requested and then appended.
        operationType = 2;
        requestActivityVideos();
    }

    /**
     * When online with an expired cache entry, the detail comes from the network; otherwise the
     * cached detail is used. If there is none, info keeps its previous value and initInfos may
     * close the screen.
     */
    public void requestActivityDetail() {
        UAiActivityRequestHandler request = new UAiActivityRequestHandler(
                102, activityId);
        request.setRequestListener(this);
        if (NetworkHelper.isConnectedNetwork(this)) {
            if (UAiDataCache.isOutCacheTime(request.getCacheUrl(),
                    UAiConstant.CACHE_TIME_ACTIVITY_LIST)) {
                // The request object supplies the URL and also handles the response, reporting
                // back through the listener set above.
                getHttpClient().post(request.getURL(), null, request);
            } else {
                CacheEntity cacheEntity = UAiDataCache.getCache(request.getCacheUrl());
                if (cacheEntity != null && cacheEntity.getData() != null) {
                    info = (ActivityDetailInfo) cacheEntity.getData();
                }
                initInfos();
            }
        } else {
            CacheEntity cacheEntity = UAiDataCache.getCache(request.getCacheUrl());
            if (cacheEntity != null && cacheEntity.getData() != null) {
                info = (ActivityDetailInfo) cacheEntity.getData();
            }
            initInfos();
        }
    }

    /**
     * Fetches member page memberIndex from the network with no cache check; type 103 results are
     * handled in requestSuccess.
     */
    public void requestActivityMembers() {
        UAiActivityRequestHandler request = new UAiActivityRequestHandler(
                103, activityId, memberIndex);
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    /**
     * Video pages (type 104) come from the cache only when offline, or when online with
     * operationType 0 and a fresh entry; while online, any refresh or load-more goes to the
     * network.
     */
    public void requestActivityVideos() {
        UAiActivityRequestHandler request = new UAiActivityRequestHandler(
                104, activityId, dynamicPageIndex);
        request.setRequestListener(this);
        if (NetworkHelper.isConnectedNetwork(this)) {
            if (operationType != 0
                    || UAiDataCache.isOutCacheTime(request.getCacheUrl(),
                            UAiConstant.CACHE_TIME_ACTIVITY_LIST)) {
                getHttpClient().post(request.getURL(), null, request);
            } else {
                // Cached data ends the refresh indicator at once, passing true only for a refresh;
                // the cached page index and has-more flag then replace the in-memory paging state.
                boolean hasData = operationType != 1 ? false
                        : true;
                mCustomListView.onRefreshComplete(hasData);
                CacheEntity cacheEntity = UAiDataCache.getCache(request.getCacheUrl());
                if (cacheEntity != null && cacheEntity.getCacheDatas() != null) {
                    dynamicInfos = (ArrayList<DynamicInfo>) cacheEntity.getCacheDatas();
                    dynamicPageIndex = cacheEntity.getPageIndex();
                    mCustomListView.setLoadMoreEnable(cacheEntity.isHasMore());
                }
                // If the cache is empty, the adapter gets whatever dynamicInfos already held,
                // which may be null.
                mDynamicAdapter.setDynamicInfos(dynamicInfos);
                mDynamicAdapter.notifyDataSetChanged();
            }
        } else {
            boolean hasData = operationType != 1 ? false
                    : true;
            mCustomListView.onRefreshComplete(hasData);
            CacheEntity cacheEntity = UAiDataCache.getCache(request.getCacheUrl());
            if (cacheEntity != null && cacheEntity.getCacheDatas() != null) {
                dynamicInfos = (ArrayList<DynamicInfo>) cacheEntity.getCacheDatas();
                dynamicPageIndex = cacheEntity.getPageIndex();
                mCustomListView.setLoadMoreEnable(cacheEntity.isHasMore());
            }
            mDynamicAdapter.setDynamicInfos(dynamicInfos);
            mDynamicAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void requestSuccess(HttpRequestHandler req,
            UAiBaseResponse response) {
        // Base handling runs first for every response.
        super.requestSuccess(req, response);
        if (req instanceof UAiActivityRequestHandler) {
            UAiActivityResponse acResponse = (UAiActivityResponse) response;
            if (acResponse.getType() == 102) {
                // 活动详情
                info = acResponse.getDetail();
                // Cached under the request's cache URL so requestActivityDetail can reuse it until
                // CACHE_TIME_ACTIVITY_LIST expires.
                UAiDataCache.saveCache(req.getCacheUrl(), new CacheEntity(info));
                initInfos();

            } else if (acResponse.getType() == 103) {
                // 活动成员
                memberIndex++;
                // If no members are shown yet, either on first load or after update() reset the
                // list, the strip is rebuilt rather than appended to.
                boolean isFirst = members == null || members.isEmpty() ? true : false;
                ArrayList<MemberEntity> ms = acResponse.getMembers();
                // A full page means more may follow: 6 members give true, while 4 or none give
                // false.
                memberHasMore = ms == null || ms.size() < memberPageSize ? false : true;
                if (isFirst) {
                    // 第一次只刷新
                    members = ms;
                    // 可能有缓存,需要清除以前的
                    mMemberLayout.removeAllViews();
                    updateMemberLayout(0);
                } else if (ms != null && !ms.isEmpty()) {
                    // 追加
                    int s = members.size();
                    members.addAll(ms);
                    updateMemberLayout(s);
                }
            } else if (acResponse.getType() == 104) {
                // Ends the refresh or load-more indicator, passing true only for a refresh.
                mCustomListView
                        .onRefreshComplete(operationType == 1);
                ArrayList<DynamicInfo> infos = acResponse.getDynamicInfos();
                boolean hasDatas;
                // Any non-empty page keeps load-more on; only an empty page turns it off.
                if (infos != null && infos.size() > 0) {
                    hasDatas = true;
                } else {
                    hasDatas = false;
                }
                mCustomListView.setLoadMoreEnable(hasDatas);
                // Incremented after each video response, so the saved page index points at the
                // next page to load.
                dynamicPageIndex++;
                // Load-more appends to the current list; a refresh or first load replaces it, so
                // an empty refresh clears the list.
                if (operationType == 2) {
                    // 在加载时追加显示
                    if (infos != null && !infos.isEmpty()) {
                        if (dynamicInfos != null && !dynamicInfos.isEmpty()) {
                            dynamicInfos.addAll(infos);
                        } else {
                            dynamicInfos = infos;
                        }
                    }
                } else {
                    dynamicInfos = infos;
                }
                // 缓存
                UAiDataCache.saveCache(req.getCacheUrl(),
                        new CacheEntity(hasDatas, dynamicPageIndex, 10, dynamicInfos));
                mDynamicAdapter.setDynamicInfos(dynamicInfos);
                mDynamicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the header from info; with no detail available it shows a toast and closes the screen.
     * The join label is only ever changed to the joined text, never back.
     */
    private void initInfos() {
        if (info != null) {
            mIntroValueTextView.setText(info.getNote());
            mRewardValueTextView.setText(info.getReward());
            mRuleValueTextView.setText(info.getRule());
            mRuleKeyTextView.setOnClickListener(this);
            if (info.isHasJoin()) {
                mHasJoinTextView.setText("已参加");
            }
        } else {
            showToast("未能得到活动详情");
            finish();
        }
    }

    /**
     * 更新成员头像布局
     *
     * @param startIndex
     *            开始更新的成员索引
     */
    private void updateMemberLayout(int startIndex) {
        // Null or empty members show a single placeholder message instead of avatars.
        if (members != null && !members.isEmpty()) {
            for (int i = startIndex; i < members.size(); i++) {
                MemberEntity member = members.get(i);
                // 布局
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPhotoSize,
                        mPhotoSize);
                params.rightMargin = 10;
                ImageView photoView = new ImageView(this);
                // Avatars load through cImageLoader only when the URL contains http; other values
                // show the default photo as a background.
                if (StringUtil.contains(member.getAvatarUrl(), "http")) {
                    cImageLoader.displayImage(member.getAvatarUrl(), photoView, true);
                } else {
                    photoView.setBackgroundResource(R.drawable.default_photo);
                }

                ImageView borderView = new ImageView(this);
                borderView.setImageResource(R.drawable.photo_border);
                ImageView loveIconView = new ImageView(this);
                loveIconView.setImageResource(R.drawable.love);
                // The heart badge is 40% of the avatar size and sits in the bottom-right corner;
                // for example, it is 24px on a 60px avatar.
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams((int) (mPhotoSize * 0.4),
                        (int) (mPhotoSize * 0.4));
                p.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                loveIconView.setLayoutParams(p);
                // Each item stacks photo, border and badge in a FrameLayout, drawn in that order.
                FrameLayout itemLayout = new FrameLayout(this);
                itemLayout.setLayoutParams(params);
                itemLayout.addView(photoView);
                itemLayout.addView(borderView);
                itemLayout.addView(loveIconView);
                // The shared id and the member tag let onClick open that member's profile.
                photoView.setId(R.id.member_avatar_iv);
                photoView.setTag(member);
                photoView.setOnClickListener(this);
                mMemberLayout.addView(itemLayout);
            }
            // Scroll tracking is attached only once the strip holds a full page; shorter lists are
            // not paged further.
            if (members.size() >= memberPageSize) {
                mHorizontalScrollView.setOnTouchListener(mOnTouchListener);
                mHorizontalScrollView
                        .setOnScrollStopListener(new UAiCustomHorizontalScrollView.OnScrollStopListener() {

                            @Override
                            public void onScrollToRightEdge() {
                                // Fetches the next member page on reaching the right edge, but
                                // only while the last page was full.
                                if (memberHasMore) {
                                    requestActivityMembers();
                                }
                            }

                            @Override
                            public void onScrollToMiddle() {
                            }

                            @Override
                            public void onScrollToLeftEdge() {
                            }

                            @Override
                            public void onScrollStoped() {
                            }
                        });
            }
        } else {
            TextView stipView = new TextView(this);
            stipView.setText("还没有人参与哦，抢个沙发吧^^");
            // The placeholder takes a fixed box of 242 by 52 dp with centered text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(this, 242),
                    dip2px(this, 52));
            stipView.setGravity(Gravity.CENTER);
            stipView.setLayoutParams(params);
            mMemberLayout.addView(stipView);
        }

    }

    /**
     * 手指抬起时，获取触发后控件的位置.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the scroll view's own handling; only the finger
            // lift triggers the scroller task.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mHorizontalScrollView.startScrollerTask();
            }
            return false;
        }
    };
    /**
     * 上传进度监听,用于更新上传进度条
     */
    private UAiFileBody.FileUploadListener mFileUploadListener = new UAiFileBody.FileUploadListener() {

        // Receives the written percentage and forwards it as a message, so mHandler updates the
        // progress views on its own thread rather than the caller's.
        public void update(int wr) {
            Logging.info(TAG, String.format("dev-------wr = %s", wr));
            Logging.info(TAG, "上传中...");
            Message msg = mHandler.obtainMessage(VideoUploadThread.message_upload);
            Bundle bundle = new Bundle();
            bundle.putInt("write_percent", wr);
            msg.setData(bundle);
            msg.sendToTarget();
        };
    };

    {
        // Built in an instance initializer, so the handler binds to the looper of the thread that
        // constructs the activity; messages arrive from VideoUploadThread and mFileUploadListener.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case VideoUploadThread.message_start:
                        mUploadLayout.setVisibility(View.VISIBLE);
                        // 设置图片
                        mUploadPicImageView.setImageBitmap(mVideoUploadEntity.getPicBitmap());
                        break;
                    case VideoUploadThread.message_upload:
                        // Percent defaults to 0 if it is missing; for example, 45 sets the bar to
                        // 45 and the label to 45%.
                        int percent = msg.getData().getInt("write_percent", 0);
                        mUploadProgressBar.setProgress(percent);
                        mUploadProgressTextView.setText(percent + "%");
                        // 设置图片
                        mUploadPicImageView.setImageBitmap(mVideoUploadEntity.getPicBitmap());
                        break;
                    case VideoUploadThread.message_error:
                        String msgStr = "dev----上传失败";
                        Logging.info(TAG, msgStr);
                        // The task stays queued and is sent again when the screen resumes.
                        mVideoUploadEntity = null;
                        mUploadLayout.setVisibility(View.GONE);
                        break;
                    case VideoUploadThread.message_success:
                        String success = "dev----上传成功";
                        Logging.info(TAG, success);
                        // 清除缓存
                        update();
                        // 删除记录
                        VideoUploadManager.getActivityUploadTasks().remove(0);
                        mVideoUploadEntity = null;
                        // 更新
                        info.setHasJoin(true);
                        mHasJoinTextView.setText("已参加");
                        // 启动下一个上传
                        postUploadActivityVideo();
                        break;
                }
            }

        };
    }

    /**
     * 上传活动视频
     */
    private void postUploadActivityVideo() {
        ArrayList<VideoUploadManager.VideoUploadEntity> entities = VideoUploadManager.getActivityUploadTasks();
        // Only one upload runs at a time: while one is in progress or nothing is queued, the
        // layout is just shown or hidden to match.
        if (entities.isEmpty() || mVideoUploadEntity != null) {
            // 隐藏
            mUploadLayout.setVisibility(mVideoUploadEntity != null ? View.VISIBLE : View.GONE);
        } else {
            // The head task stays in the queue until a success message removes it.
            mVideoUploadEntity = entities.get(0);
            mUploadLayout.setVisibility(View.VISIBLE);
            VideoUploadThread thread = new VideoUploadThread(mHandler, mVideoUploadEntity,
                    mFileUploadListener);
            thread.start();
        }
    }

    /**
     * 视频上传管理，检测是否有上传
     */
    private void checkVideoUpload() {
        // Views are looked up on the first resume only; onResume runs after onCreate has set the
        // content view.
        if (mUploadLayout == null) {
            mUploadLayout = findViewById(R.id.video_upload_layout);
            mUploadProgressTextView = (TextView) findViewById(R.id.video_upload_progress_tv);
            mUploadProgressBar = (ProgressBar) findViewById(R.id.video_upload_progress_pb);
            mUploadPicImageView = (ImageView) findViewById(R.id.video_upload_pic_view);
        }
        // With an empty queue nothing changes, so the upload layout keeps its current visibility.
        if (!VideoUploadManager.getActivityUploadTasks().isEmpty()) {
            postUploadActivityVideo();
        }
    }

    /**
     * 清除缓存刷新列表
     */
    private void update() {
        // Empty lists make the next member response rebuild the strip and the next video response
        // replace the list.
        members = new ArrayList<MemberEntity>();
        dynamicInfos = new ArrayList<DynamicInfo>();
        memberIndex = 1;
        dynamicPageIndex = 1;
        // 按刷新处理，视频列表不读缓存
        operationType = 1;
        // Members and videos are fetched again from page 1; the detail is not fetched again,
        // because the joined state is set directly in the success handler.
        requestActivityMembers();
        requestActivityVideos();
    }

}
