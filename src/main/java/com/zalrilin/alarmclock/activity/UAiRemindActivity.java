/*
 * Runs the main reminder screen. Each day is a 24-hour dial on a page of a ViewFlipper, with a
 * Monday-to-Sunday strip, lists of read and missed history records, and the upload and send flow
 * for friend (cloud) reminders. The selected day is kept in mChoiceDateTime. Swipes, week-dot
 * taps, the today button and activity results change it; updateUI then redraws the date bar and
 * week strip, and initReminds reloads reminders and history from the DAOs and places avatars on
 * the current flipper page. onCreate must look up views before the first updateUI, initReminds and
 * ring drawing. Uploads run on a VideoUploadThread that reports to mCloudRemindHandler, HTTP
 * replies arrive in requestSuccess, and static flags tell onResume what to refresh.
 */
package com.zalrilin.alarmclock.activity;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindHistoryDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;
import com.zalrilin.alarmclock.helper.CloudRemindManager;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.helper.UAiFontHelper;
import com.zalrilin.alarmclock.helper.VideoUploadThread;
import com.zalrilin.alarmclock.pojo.CloudRemind;
import com.zalrilin.alarmclock.service.UAiCountDownTimer;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;
import com.zalrilin.alarmclock.view.UAiRingView;
import com.zalrilin.alarmclock.view.UAiRotateImageView;
import com.zalrilin.alarmclock.web.UAiFileBody;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.param.CloudRemindParam;
import com.zalrilin.alarmclock.web.request.UAiCloudRemindOperateRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCloudRemindRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiCloudRemindOperateResponse;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 提醒主界面
 */
public class UAiRemindActivity extends UAiBaseActivity implements View.OnClickListener {

    /**
     * 今天在ViewFlipper中的下标
     */
    private static final int NOW_INDEX = 16;

    /**
     * Marks an avatar passed to attachRemindView as a reminder still to come; such avatars show no
     * read or missed icon and carry their reminder id as the view tag.
     */
    private static final int REMIND_TYPE_FUTURE = 0x0001;

    /**
     * Marks an avatar built from a history record; it shows a read or missed icon and is not drawn
     * when a future reminder shares its hour.
     */
    private static final int REMIND_TYPE_HISTORY = 0x0002;

    public static final String KEY_REMIND_ID = "key_remind_id";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in int arithmetic before widening; one
     * swipe or one dot step adds or subtracts this from mChoiceDateTime.
     */
    private static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

    /**
     * Request codes told apart in onActivityResult; there REQUEST_CODE_NEW_REMIND falls through
     * into REQUEST_CODE_OPT_CLOUD_REMIND.
     */
    private static final int REQUEST_CODE_NEW_REMIND = 10001;
    private static final int REQUEST_CODE_NEW_DATE = 10002;
    private static final int REQUEST_CODE_REMIND_VIDEO = 10003;
    private static final int REQUEST_CODE_OPT_REMIND = 10004;
    private static final int REQUEST_CODE_OPT_CLOUD_REMIND = 10005;

    /**
     * Formatted date of the last day on which UAiRemindDao.initUnReadRemind succeeded; being
     * static it outlives this activity, so the call runs at most once per day per process.
     */
    private static String mDateStr;

    /**
     * Approximation of pi used to turn the dial angle, 15 degrees per hour, into radians when
     * placing avatars.
     */
    private static final double PI = 3.1415926;

    /**
     * 当前的提醒列表
     */
    private ArrayList<RemindEntity> mReminds;

    //历史提醒
    private ArrayList<RemindHistoryEntity> mHistories;

    //未读的历史提醒
    private ArrayList<RemindHistoryEntity> mHistoryUnReadList;

    //已读的历史提醒
    private ArrayList<RemindHistoryEntity> mHistoryHasReadList;


    /**
     * Number of future reminders per hour of day for the selected day, built by groupRemind; it
     * picks the single or stacked avatar border and hides history avatars in hours that have a
     * future reminder.
     */
    private HashMap<Integer, Integer> mRemindGroup;
    /**
     * Number of history records per hour of day, keyed by the hour of each record's remind time.
     */
    private HashMap<Integer, Integer> mHistoryGroup;

    /**
     * Overlay that draws how far today has progressed around the dial; it is visible only while
     * the selected day is today.
     */
    private UAiRingView mRingView;

    private ViewFlipper mViewFlipper;

    private LayoutInflater mLayoutInflater;

    private GestureDetector mGestureDetector;

    /**
     * The two animations that carry mAnimationListener: the first is the incoming animation of a
     * right swipe, the second the outgoing animation of a left swipe, so each swipe fires the
     * listener once.
     */
    private Animation mLeftToRightAnimation, mRightToLeftAnimation;

    private TextView mYearMonthTextView, mDayTextView;

    /**
     * Both are taken in setWakeLock only while the screen is locked, and are released in
     * onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    //已读和未读历史提醒列表的滚动视图
    private View mReadHistoryScrollView, mUnReadHistoryScrollView;

    /**
     * Containers inside the two scroll views; they receive one row per history record, or a single
     * placeholder text when there are none.
     */
    private LinearLayout mReadHistoryView, mUnReadHistoryView;

    /**
     * Usable width of the week strip (layout width less 13dp) and the spacing between neighbouring
     * dots, one sixth of it because seven dots leave six gaps.
     */
    private int mWeekSpaceWidth, mWeekLayoutWidth;

    /**
     * Week padding in pixels, subtracted when sizing the right-hand line of the week strip.
     */
    private static int mWeekPadding;


    /**
     * Button that toggles the missed list; its background turns green while missed records exist.
     */
    private ImageView mUnReadImageView;

    /**
     * 保存当前选择的时间，默认是当前时间
     */
    private long mChoiceDateTime = System.currentTimeMillis();

    /**
     * Dial centre in page pixels, dial radius and avatar size, set in setupViewFlipper and read by
     * attachRemindView.
     */
    private static int mCirclePosX, mCirclePosY, mCircleRadius, mAssistantPhotoSize;


    /**
     * Page count and the 1-based position of the shown day; swipes keep mIndex within 1..31, so
     * from the starting value 16 the user can move 15 days back or 15 days forward.
     */
    private int mCount = 31, mIndex = NOW_INDEX;

    /**
     * Back-to-today button, shown in place of the digital clock whenever the selected day is not
     * today.
     */
    private View mBackTodayView;

    /**
     * Page of the flipper currently shown; initReminds, deleteRemind and removeHistoryViews add
     * and remove avatar views in it.
     */
    private FrameLayout mCurrentRemindLayout;

    private View mTopView;
    /**
     * Week strip, hidden together with the top bar while a history list is open.
     */
    private View mRemindWeekLayout;

    /**
     * The seven day dots of the week strip, Monday first; each click goes through onClick to
     * gotoWeekDay.
     */
    private ImageView[] mWeekViews = new ImageView[7];
    private TextView mUnReadCountTextView;

    /**
     * Button that toggles the read history list; a long press offers to clear it.
     */
    private View mHasReadImageView;

    /**
     * 时钟布局
     */
    private View mDigitalClockView;


    /**
     * Timer for the next due reminder; initCountDownTimer keeps it if it already tracks the same
     * reminder id and time, and replaces it otherwise.
     */
    private UAiCountDownTimer mCountDownTimer;

    /**
     * Weekday images indexed by the Monday-based day number minus one, so index 0 is Monday and 6
     * is Sunday.
     */
    int[] weekIds = new int[]{R.drawable.week1, R.drawable.week2, R.drawable.week3, R.drawable.week4,
            R.drawable.week5, R.drawable.week6, R.drawable.week7};
    /**
     * Time whose week the green dots currently describe; it starts at 0, so the first
     * updateWeekViews always reloads the dots.
     */
    private long currentWeekTime;
    /**
     * Green markers under the seven days, visible on days that have reminders.
     */
    private View[] dots = new View[7];

    /**
     * X position recorded at ACTION_DOWN and compared with the X at ACTION_UP.
     */
    private int posX = 0;
    /**
     * Turns a horizontal drag on the flipper into a day change: a move of more than 50 pixels to
     * the left shows the next day, more than 50 to the right the previous day.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touching the flipper also closes any open history list.
                    posX = (int) event.getX();
                    hideHistoryList();
                    break;
                case MotionEvent.ACTION_UP:
                    // A finger moving from x=300 to x=220 gives -80, which is below -50, so this
                    // counts as a left swipe to the next day.
                    if ((int) event.getX() - posX < -50) {
                        // The ring overlay is hidden during the slide; mAnimationListener shows it
                        // again if the new page is today.
                        mRingView.setVisibility(View.GONE);
                        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(UAiRemindActivity.this,
                                R.anim.push_left_in));
                        mViewFlipper.setOutAnimation(mRightToLeftAnimation);
                        // mIndex < mCount stops at position 31; the page, the index and the time
                        // change together so mChoiceDateTime stays in step with the shown page.
                        if (mIndex < mCount) {
                            mViewFlipper.showNext();
                            mIndex++;
                            mChoiceDateTime += ONE_DAY_TIME;
                            updateUI();
                        }
                    } else if ((int) event.getX() - posX > 50) {
                        mRingView.setVisibility(View.GONE);
                        mViewFlipper.setInAnimation(mLeftToRightAnimation);
                        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(UAiRemindActivity.this,
                                R.anim.push_right_out));
                        // mIndex > 1 stops at position 1, fifteen days before the starting day.
                        if (mIndex > 1) {
                            mViewFlipper.showPrevious();
                            mIndex--;
                            mChoiceDateTime -= ONE_DAY_TIME;
                            updateUI();
                        }
                    } else {
                        // Moves of 50 pixels or less are not consumed; ACTION_DOWN returns true so
                        // that the matching ACTION_UP is still delivered here.
                        result = false;
                    }
                    break;
                default:
                    result = false;
            }
            return result;
        }
    };

    /**
     * Attached to the two swipe animations. When it starts, the flipper has already switched its
     * current child, so the page filled here is the incoming one.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            mCurrentRemindLayout = (FrameLayout) mViewFlipper.getCurrentView();
            setRingView();
            initReminds();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only today gets the ring overlay, drawn at the current time once the slide has
            // ended.
            if (DateUtil.isSameDay(mChoiceDateTime, System.currentTimeMillis())) {
                mRingView.setVisibility(View.VISIBLE);
                setRingAngle();
            }
        }
    };


    /**
     * A long press on a history button offers to clear that list, but only when the list holds at
     * least one record; 1 means read records and 0 missed ones.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.remind_history_read_list_btn) {
                if (mHistoryHasReadList != null && !mHistoryHasReadList.isEmpty()) {
                    showCleanHistoryDialog(1);
                }
            } else if (v.getId() == R.id.remind_history_unread_list_btn) {
                if (mHistoryUnReadList != null && !mHistoryUnReadList.isEmpty()) {
                    showCleanHistoryDialog(0);
                }
            }
            // Returning false leaves the long press unconsumed, so the button's click listener can
            // still run when the finger lifts.
            return false;
        }
    };


    /**
     * Runs when the countdown for a reminder ends: it wakes the screen if locked, stores the
     * reminder in UAiCache.mRemind and plays the reminder's video; the result returns as
     * REQUEST_CODE_REMIND_VIDEO, which reloads the dial.
     */
    private UAiCountDownTimer.UAiCountDownTimerListener mUAiCountDownTimerListener = new UAiCountDownTimer.UAiCountDownTimerListener() {
        @Override
        public void onCountDownTimerFinish(RemindEntity remind) {
            //跳转到视频播放界面
            Logging.info("wxn", "wxn---onFinish--当前提醒对象" + remind);
            setWakeLock();
            AssistantVideoEntity video = UAiAssistantVideoDao.getVideo(remind.getVideoId());
            UAiCache.mRemind = remind;
            Intent intent = new Intent(UAiRemindActivity.this, UAiVideoPlayerActivity.class);
            // The video path is built from the assistant video row and the reminder's uaiId; the
            // extra flag true marks this as playback of a due reminder.
            intent.putExtra("intent_key_video_path", video.getFullVideoPath(remind.getUaiId()));
            intent.putExtra("intent_key_remind_video", true);
            startActivityForResult(intent, REQUEST_CODE_REMIND_VIDEO);
        }
    };

    /**
     * Static refresh flags read in onResume; nothing in this class sets them to true, and onResume
     * clears each one once it has been handled.
     */
    public static boolean needUpdate = false;
    public static boolean needUpdateHistory = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_remind_layout);
        mLayoutInflater = LayoutInflater.from(this);

        // Puts the icon_take bitmap into UAiCache under assistant id 0 before any avatar or
        // history row is drawn.
        UAiCache.putAssistant(0L, BitmapFactory.decodeResource(getResources(), R.drawable.icon_take));

        //初始化当天的未读提醒，每天只需成功执行一次
        initUnReadRemind();
        // setupViewFlipper runs first: it builds the 31 pages and fills the first one through
        // initReminds. setupViews then finds the date bar, history and ring views that updateUI,
        // updateRingView and the history code need.
        setupViewFlipper();
        setupViews();

        // The dots and strip widths must exist before updateUI, because updateWeekViews sizes the
        // line and sets the dot images from them.
        initWeekViews();
        updateUI();
        updateRingView();

        // Loads the missed records (state 0) so the unread button can show its count right away.
        mHistoryUnReadList = UAiRemindHistoryDao.findHistoryByState(0);
        initUnReadViews();
        showFreshmanGuide(1);

        UAiFontHelper.changeFonts((ViewGroup) findViewById(R.id.layout_parent), this);

        //版本更新提示
        if (UAiSharedPreferencesUtil.getBooleanValue("uai_remind_sns_share_file", "key_share_freshman_guide_a")) {
            checkVersion();
        }


        // The cloud views must be found before the unread request is sent, because the reply
        // updates mCloudRemindImageView and its badge.
        initCloudRemind();

        requestLastUnReadCloudRemind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A reminder change made on another screen reloads the dial; the update broadcast is sent
        // here only when a history refresh is not also pending.
        if (needUpdate) {
            if (!needUpdateHistory) {
                sendBroadcast(new Intent("android.intent.action.UAI_REMIND_UPDATE"));
            }
            initReminds();
            needUpdate = false;
        }

        // Rebuilds both history lists from the database. The containers are emptied first because
        // showHistoryList only fills a container that has no children.
        if (needUpdateHistory) {
            mHistoryUnReadList = UAiRemindHistoryDao.findHistoryByState(0);
            mHistoryHasReadList = UAiRemindHistoryDao.findHistoryByState(1);
            mUnReadHistoryView.removeAllViews();
            mReadHistoryView.removeAllViews();
            attachHistoryView(mUnReadHistoryView, mHistoryUnReadList);
            attachHistoryView(mReadHistoryView, mHistoryHasReadList);
            mHistoryUnReadList = UAiRemindHistoryDao.findHistoryByState(0);
            initUnReadViews();
            needUpdateHistory = false;
        }


        // Set elsewhere to ask for a fresh unread cloud reminder request; the reply clears it.
        if (isNeedUpdateUnReadCloudRemind) {
            requestLastUnReadCloudRemind();
        }

        // Restores the upload header from the state CloudRemindManager recorded while this screen
        // was not in front.
        if (isNeedUpdateUploadCloudRemind) {
            updateUploadCloudRemind();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Looks up the date bar, the history controls and the ring overlay, and routes their clicks
     * and long clicks to this activity.
     */
    private void setupViews() {
        mTopView = findViewById(R.id.remind_top_layout);
        mYearMonthTextView = (TextView) findViewById(R.id.remind_year_month);
        mDayTextView = (TextView) findViewById(R.id.remind_day);
        findViewById(R.id.remind_year_month_day).setOnClickListener(this);
        mBackTodayView = findViewById(R.id.remind_today);
        mBackTodayView.setOnClickListener(this);
        mDigitalClockView = findViewById(R.id.remind_digital_clock);
        mHasReadImageView = findViewById(R.id.remind_history_read_list_btn);
        mHasReadImageView.setOnClickListener(this);
        mHasReadImageView.setOnLongClickListener(mOnLongClickListener);
        mUnReadImageView = (ImageView) findViewById(R.id.remind_history_unread_list_btn);
        mUnReadImageView.setOnClickListener(this);
        mUnReadImageView.setOnLongClickListener(mOnLongClickListener);

        mUnReadCountTextView = (TextView) findViewById(R.id.remind_history_unread_count);

        mReadHistoryScrollView = findViewById(R.id.remind_read_history_sv);
        mUnReadHistoryScrollView = findViewById(R.id.remind_unread_history_sv);

        mReadHistoryView = (LinearLayout) findViewById(R.id.remind_red_history_layout);
        mUnReadHistoryView = (LinearLayout) findViewById(R.id.remind_unred_history_layout);
        findViewById(R.id.remind_blank_view).setOnClickListener(this);

        mRingView = (UAiRingView) findViewById(R.id.remind_ring_view);
        // getDimension returns pixels as a float; the cast truncates any fraction.
        mWeekPadding = (int) getResources().getDimension(R.dimen.uai_remind_week_padding);

    }

    /**
     * Calls UAiRemindDao.initUnReadRemind at most once per day. mDateStr holds the formatted date
     * of the last success, so a failed call is tried again on the next onCreate; a success also
     * sends the reminder-update broadcast.
     */
    private void initUnReadRemind() {
        String dateTimeStr = DateUtil.format(System.currentTimeMillis());
        if (mDateStr == null || !StringUtil.equals(mDateStr, dateTimeStr)) {
            boolean flag = UAiRemindDao.initUnReadRemind();
            if (flag) {
                mDateStr = dateTimeStr;
                sendBroadcast(new Intent("android.intent.action.UAI_REMIND_UPDATE"));
            }
        }
    }

    /**
     * Redraws the parts that depend only on mChoiceDateTime; the reminder avatars are reloaded
     * separately by initReminds.
     */
    private void updateUI() {
        updateTopViews();
        updateWeekViews();
    }

    /**
     * 更新顶部的日期栏
     */
    private void updateTopViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mChoiceDateTime);
        mDayTextView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        //calendar这里月份是从0-11，所以+1
        mYearMonthTextView.setText(String.format(getString(R.string.uai_title_date_time),
                DateUtil.formatTime((calendar.get(Calendar.MONTH) + 1)), calendar.get(Calendar.YEAR)));
        // Today shows the digital clock; any other day shows the back-to-today button instead.
        if (DateUtil.isSameDay(mChoiceDateTime, System.currentTimeMillis())) {
            mDigitalClockView.setVisibility(View.VISIBLE);
            mBackTodayView.setVisibility(View.GONE);
        } else {
            mDigitalClockView.setVisibility(View.GONE);
            mBackTodayView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Finds the seven dots and their green markers and derives the strip widths from the layout
     * params width of week_layout. That width has to be a fixed pixel value there, because
     * MATCH_PARENT or WRAP_CONTENT are negative constants.
     */
    private void initWeekViews() {
        mRemindWeekLayout = findViewById(R.id.remind_week_layout);
        View tempView = findViewById(R.id.week_layout);
        mWeekLayoutWidth = tempView.getLayoutParams().width - dip2px(this, 13);
        mWeekSpaceWidth = mWeekLayoutWidth / 6;
        int[] ids = new int[]{R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6, R.id.dot7};

        int[] dotGreenIds = new int[]{R.id.dot_green1, R.id.dot_green2, R.id.dot_green3, R.id.dot_green4,
                R.id.dot_green5, R.id.dot_green6, R.id.dot_green7};

        for (int i = 0; i < 7; i++) {
            mWeekViews[i] = (ImageView) findViewById(ids[i]);
            mWeekViews[i].setOnClickListener(this);

            dots[i] = findViewById(dotGreenIds[i]);
        }
    }

    /**
     * Green background and a count badge when missed records exist; dark gray and no badge when
     * the list is null or empty.
     */
    private void initUnReadViews() {
        if (mHistoryUnReadList != null && !mHistoryUnReadList.isEmpty()) {
            mUnReadImageView.setBackgroundResource(R.drawable.bg_circle_green_selector);
            mUnReadCountTextView.setText(String.valueOf(mHistoryUnReadList.size()));
            mUnReadCountTextView.setVisibility(View.VISIBLE);
        } else {
            mUnReadImageView.setBackgroundResource(R.drawable.bg_circle_dark_gray_selector);
            mUnReadCountTextView.setVisibility(View.GONE);
        }
    }

    //根据选择的日期更新周视图的线段、圆点和星期图片
    private void updateWeekViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mChoiceDateTime);
        // Calendar numbers Sunday 1 to Saturday 7. This turns them into Monday 1 to Sunday 7, so
        // Sunday 1 becomes 7 and Wednesday 4 becomes 3.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if (week == 1) {
            week = 7;
        } else {
            week--;
        }

        View view = findViewById(R.id.line_right);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The right-hand line shrinks as the day moves right: with a usable width of 600 and
        // spacing 100, Wednesday (3) gives 600 - 200 - mWeekPadding.
        params.width = mWeekLayoutWidth - mWeekSpaceWidth * (week - 1) - mWeekPadding;
        view.setLayoutParams(params);

        // Dots before the selected day, the selected day itself and the days after it each get
        // their own image.
        for (int i = 0; i < 7; i++) {
            if (i < week - 1) {
                mWeekViews[i].setImageResource(R.drawable.dot_left);
            } else if (i == week - 1) {
                mWeekViews[i].setImageResource(R.drawable.dot_current);
            } else {
                mWeekViews[i].setImageResource(R.drawable.dot_right);
            }
        }

        ImageView imageView = (ImageView) findViewById(R.id.week_iv);
        imageView.setImageResource(weekIds[week - 1]);

        // Green dots are reloaded only when the selection enters a different week, so moves inside
        // the same week do not query the database again.
        if (!DateUtil.isSameWeek(currentWeekTime, mChoiceDateTime)) {
            currentWeekTime = mChoiceDateTime;

            // The L suffix makes the sum long arithmetic. Dots are reloaded only when the new
            // week's reference time is no more than 7 days before now. For older weeks the dots
            // are hidden.
            if (currentWeekTime + 7 * 24 * 60 * 60 * 1000L >= System.currentTimeMillis()) {
                initWeekDots();
            } else {
                for (int i = 0; i < 7; i++) {
                    dots[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Shows a green dot under each Monday-to-Sunday day of the week of currentWeekTime for which
     * UAiRemindDao.findRemindByWeek returned a reminder; with no reminders every dot is hidden.
     */
    private void initWeekDots() {
        List<RemindEntity> reminds = UAiRemindDao.findRemindByWeek(currentWeekTime);
        if (reminds != null && !reminds.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentWeekTime);
            // The time of day is set to 23:59:59; the loop below reads only the day of month.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long time;
            // Both branches leave the calendar at 23:59:59 on the Sunday before the week's Monday.
            // A Sunday simply goes back seven days. Any other day moves to that week's Monday,
            // forward 6 days to Sunday, then back 7. Example: Wednesday the 10th goes to Monday
            // the 8th, then Sunday the 14th, then Sunday the 7th.
            if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                time = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_WEEK, -7);
                time = calendar.getTimeInMillis();
            } else {
                calendar.set(Calendar.DAY_OF_WEEK, 2);
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                time = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_WEEK, -7);
                time = calendar.getTimeInMillis();
            }

            calendar.setTimeInMillis(time);
            // Each pass first steps forward one day, so i = 0 is Monday and i = 6 is Sunday,
            // matching the dots array; a day is marked when any reminder's getDay equals its day
            // of month.
            for (int i = 0; i < 7; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                boolean realShow = false;
                for (RemindEntity entity : reminds) {
                    if (entity.getDay() == day) {
                        realShow = true;
                        break;
                    }
                }

                dots[i].setVisibility(realShow ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                dots[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Jumps to another day of the selected week. week uses Calendar numbers for Monday to Saturday
     * and 8 for Sunday, and the current Sunday's 1 is raised to 8 in the same way, so the
     * difference is a day count within a Monday-first week. Example: going from Thursday (5) to
     * Monday (2) moves mIndex and mChoiceDateTime back 3 days. The flipper page is not switched;
     * initReminds refills the current page.
     */
    private void gotoWeekDay(int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mChoiceDateTime);
        int old = calendar.get(Calendar.DAY_OF_WEEK);
        if (old == 1) {
            old = 8;
        }
        if (old != week) {
            mIndex += week - old;
            // The day difference is multiplied in long arithmetic: -3 * 86,400,000 = -259,200,000
            // ms.
            mChoiceDateTime += ((long) week - (long) old) * ONE_DAY_TIME;
            updateUI();
            initReminds();
        }
        // The ring is redrawn even when the tapped day is the selected one.
        updateRingView();
    }

    /**
     * 初始化View Flipper，预先加载每一天的提醒布局
     */
    private void setupViewFlipper() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.remind_view_flipper);
        // Dial geometry: the centre sits at half the screen width and half the flipper height, and
        // the radius and avatar size come from dimensions.
        mCircleRadius = (int) getResources().getDimension(R.dimen.uai_remind_circle_radius);
        mCirclePosX = getScreenWidth() / 2;
        mCirclePosY = (int) getResources().getDimension(R.dimen.uai_remind_view_flipper_height) / 2;
        mAssistantPhotoSize = (int) getResources().getDimension(R.dimen.uai_remind_assistant_size);
        // checkHasHardKey may return null. Only an explicit false switches to the taller
        // no-hard-key height, and the dial centre then moves to half of that new height.
        Boolean hasHardKey = checkHasHardKey();
        if (hasHardKey != null && !hasHardKey) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewFlipper.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.uai_remind_view_flipper_height_no_hard_key);
            mViewFlipper.setLayoutParams(params);
            mCirclePosY = params.height / 2;
        }

        mLeftToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        mLeftToRightAnimation.setAnimationListener(mAnimationListener);
        mRightToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        mRightToLeftAnimation.setAnimationListener(mAnimationListener);
        // All 31 pages are inflated from the same layout, and each page's add button reports to
        // this activity; avatars are added later by initReminds, one page at a time.
        for (int i = 0; i < mCount; i++) {
            View view = mLayoutInflater.inflate(R.layout.view_flipper_remind_item_layout, null);
            view.findViewById(R.id.remind_add_btn).setOnClickListener(this);
            mViewFlipper.addView(view);
        }
        // The first page is filled here, before any swipe has run the animation listener.
        mCurrentRemindLayout = (FrameLayout) mViewFlipper.getCurrentView();
        initReminds();
        mViewFlipper.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Asks for confirmation, then clears the read records (type 1) or the missed records (type 0)
     * through UAiRemindHistoryDao.
     */
    private void showCleanHistoryDialog(final int type) {

        UAiDialogUtil.buildCustomAlertDialog(this,
                type == 0 ? "确定要清空所有错过的提醒记录?" : "确定要清空所有已读提醒记录?",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean cleared = UAiRemindHistoryDao.cleanHasReadHistory(type);
                        // On success the matching list is replaced by an empty one and its
                        // container is rebuilt, which shows the placeholder text. For missed
                        // records the unread badge is refreshed too, and initReminds redraws the
                        // dial without the cleared history avatars.
                        if (cleared) {
                            showToast("清除成功");
                            if (type == 1) {
                                mReadHistoryView.removeAllViews();
                                mHistoryHasReadList = new ArrayList<>(0);
                                attachHistoryView(mReadHistoryView, mHistoryHasReadList);
                            } else {
                                mUnReadHistoryView.removeAllViews();
                                mHistoryUnReadList = new ArrayList<RemindHistoryEntity>(0);
                                attachHistoryView(mUnReadHistoryView, mHistoryUnReadList);

                                initUnReadViews();
                            }

                            initReminds();
                        }
                        // The dialog closes whether or not the clear succeeded.
                        dialog.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 更新分钟环形视图
     */
    private void updateRingView() {
        // The background is chosen first, then the ring overlay is drawn if the selected day is
        // today.
        setRingView();
        setRingAngle();
    }

    /**
     * 调整环形视图的角度
     */
    private void setRingAngle() {
        // Acts only for today. The 24 hours map to 360 degrees at 15 per hour: at 14:43 the angle
        // is 14*15 + 43*15/60 = 210 + 10 = 220, because integer division drops the remainder.
        if (DateUtil.isSameDay(mChoiceDateTime, System.currentTimeMillis())) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int angle = hour * 15 + minute * 15 / 60;
            Logging.info(TAG, String.format("wxn---current hour=%s, minute=%s, angle=%s", hour, minute, angle));
            mRingView.setVisibility(View.VISIBLE);
            mRingView.draw(angle);
        }
    }

    /**
     * 根据选择的日期改变Ring的背景图
     */
    private void setRingView() {
        // Picks the dial background of the shown page: the full image for a past day, the empty
        // one for a future day and the today image for today; the ring overlay is hidden for every
        // day except today.
        mCurrentRemindLayout = (FrameLayout) mViewFlipper.getCurrentView();
        ImageView ringImageView = (ImageView) mCurrentRemindLayout.findViewById(R.id.remind_ring_iv);
        long time = System.currentTimeMillis();
        if (!DateUtil.isSameDay(mChoiceDateTime, time)) {
            mRingView.setVisibility(View.GONE);
            if (mChoiceDateTime < time) {
                ringImageView.setImageResource(R.drawable.remind_circle_all_bg);
            } else {
                ringImageView.setImageResource(R.drawable.remind_circle_none_bg);
            }
        } else {
            ringImageView.setImageResource(R.drawable.remind_circle_today_bg);
        }
    }

    /**
     * Rebuilds the avatars on the current page for mChoiceDateTime. The first two children of the
     * page are kept; the others are removed from the end backwards so the remaining indexes stay
     * valid.
     */
    private void initReminds() {
        int count = mCurrentRemindLayout.getChildCount();
        for (int i = count - 1; i >= 2; i--) {
            mCurrentRemindLayout.removeViewAt(i);
        }
        // Reloads the day's reminders and history records. groupRemind must run before any
        // attachRemindView, because the border choice and the hiding of history avatars read its
        // per-hour maps.
        mReminds = UAiRemindDao.findAllReminds(mChoiceDateTime);
        mHistories = UAiRemindHistoryDao.findHistoryByDay(mChoiceDateTime);
        groupRemind();
        Logging.info(TAG, "wxn---remind size : " + (mReminds == null ? "empty" : mReminds.size() + ""));
        if (mReminds != null && !mReminds.isEmpty()) {
            for (RemindEntity remind : mReminds) {
                attachRemindView(remind.getId(), remind.getAssistantId(),
                        remind.getUaiId(), remind.getVideoId(), remind.getHour(),
                        remind.getMinute(), false, REMIND_TYPE_FUTURE);
            }
        }

        // History avatars are added after the future ones, and attachRemindView skips each one
        // whose hour already has a future reminder.
        if (mHistories != null && !mHistories.isEmpty()) {
            for (RemindHistoryEntity entity : mHistories) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(entity.getRemindTime());
                attachRemindView(entity.getRemindId(), entity.getAssistantId(), entity.getUaiId(), entity.getVideoId(),
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), entity.isRead(), REMIND_TYPE_HISTORY);
            }
        }

    }


    /**
     * Counts future reminders and history records per hour and builds mRemindList from both,
     * copying each history record into a RemindEntity marked as history. When a list is empty its
     * map is only cleared, or stays null if it was never built, so callers check both null and
     * containsKey.
     */
    private void groupRemind() {
        ArrayList<RemindEntity> list = new ArrayList<RemindEntity>();
        if (mRemindGroup != null) {
            mRemindGroup.clear();
        }

        if (mHistoryGroup != null) {
            mHistoryGroup.clear();
        }
        if (mReminds != null && !mReminds.isEmpty()) {
            mRemindGroup = new HashMap<Integer, Integer>();

            for (RemindEntity entity : mReminds) {
                Integer key = entity.getHour();
                if (mRemindGroup.containsKey(key)) {
                    int count = mRemindGroup.get(key);
                    ++count;
                    mRemindGroup.put(key, count);
                } else {
                    mRemindGroup.put(key, 1);
                }
            }

            list.addAll(mReminds);
        }


        if (mHistories != null && !mHistories.isEmpty()) {
            mHistoryGroup = new HashMap<Integer, Integer>();

            for (RemindHistoryEntity entity : mHistories) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(entity.getRemindTime());
                // History records are grouped by the hour of their remind time, and that hour is
                // also stored on the copy.
                Integer key = calendar.get(Calendar.HOUR_OF_DAY);
                if (mHistoryGroup.containsKey(key)) {
                    int count = mHistoryGroup.get(key);
                    ++count;
                    mHistoryGroup.put(key, count);
                } else {
                    mHistoryGroup.put(key, 1);
                }

                RemindEntity remindEntity = new RemindEntity();
                remindEntity.setId(entity.getId());
                remindEntity.setAssistantId(entity.getAssistantId());
                remindEntity.setUaiId(entity.getUaiId());
                remindEntity.setRemindTime(entity.getRemindTime());
                remindEntity.setNote(entity.getContent());
                remindEntity.setVideoId(entity.getVideoId());
                remindEntity.setHour(key);
                remindEntity.setCycle(entity.getCycle());
                remindEntity.setHistory(true);
                remindEntity.setRead(entity.isRead());

                list.add(remindEntity);
            }
        }

        mRemindList = list;
    }

    /**
     * 将当前的提醒添加到对应的圆圈中
     * <p/>
     * 当前逻辑是这样的：
     * 1.如果是未来的提醒，不显示类型图标
     * 2.如果是历史提醒，显示类型图标，分为已读和未读
     */
    private void attachRemindView(Long remindId, Long assistantId, String uaiId, long videoId, int hour, int minute, boolean isRead, int type) {
        // A history avatar is dropped when a future reminder exists in the same hour, so the
        // future reminder takes precedence in that hour's position.
        if (type == REMIND_TYPE_HISTORY && mRemindGroup != null && mRemindGroup.containsKey(hour)) {
            return;
        }

        //以圆心为原点，每小时15度，从12点方向开始计算头像的位置
        double x = Math.floor(mCircleRadius * Math.cos((hour * 15 - 90) * PI / 180));
        // The angle hour*15 - 90 puts hour 0 at the top and runs clockwise because screen y grows
        // downward. With radius 200, hour 3 gives -45 degrees, x = floor(141.4) = 141 and y =
        // floor(-141.4) = -142.
        double y = Math.floor(mCircleRadius * Math.sin((hour * 15 - 90) * PI / 180));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                mAssistantPhotoSize, mAssistantPhotoSize);
        // The margins put the centre of the avatar on the dial point: the circle centre plus the
        // offset, minus half the avatar size.
        params.leftMargin = mCirclePosX + (int) x - mAssistantPhotoSize / 2;
        params.topMargin = mCirclePosY + (int) y - mAssistantPhotoSize / 2;
        params.gravity = Gravity.NO_GRAVITY;

        View view = mLayoutInflater.inflate(R.layout.uai_remind_circle_item_layout, null);
        ImageView photoView = (ImageView) view.findViewById(R.id.remind_assistant_photo);
        Bitmap bitmap = UAiCache.getAssistantVideoThumbnail(assistantId, uaiId, videoId);
        photoView.setImageBitmap(bitmap);

        ImageView typeView = (ImageView) view.findViewById(R.id.remind_type_icon);
        UAiRotateImageView borderView = (UAiRotateImageView) view.findViewById(R.id.remind_assistant_photo_border);

        view.setLayoutParams(params);
        Logging.info(TAG, "wxn-----1---" + remindId + "--" + hour + ":" + minute);

        Logging.info(TAG, "wxn--" + hour + ":" + params.leftMargin + ":" + params.topMargin);

        // onClick uses this hour tag on the photo to open UAiRemindInfoActivity for that hour.
        photoView.setTag(hour);
        photoView.setOnClickListener(this);
        // Future avatars carry their reminder id as the view tag, which deleteRemind searches for.
        // The border is the stacked image when the hour has more than one future reminder, or also
        // has history records; otherwise it is the single image.
        if (type == REMIND_TYPE_FUTURE) {
            view.setTag(remindId);
            typeView.setVisibility(View.GONE);
            if (mRemindGroup.containsKey(hour) && mRemindGroup.get(hour) > 1) {
                borderView.setImageResource(R.drawable.assistant_photo_conver_more);
            } else if (mRemindGroup != null && mRemindGroup.containsKey(hour)
                    && mHistoryGroup != null && mHistoryGroup.containsKey(hour)) {
                borderView.setImageResource(R.drawable.assistant_photo_conver_more);
            } else {
                borderView.setImageResource(R.drawable.assistant_photo_conver_single);
            }
        } else if (type == REMIND_TYPE_HISTORY) {
            if (mHistoryGroup != null && mHistoryGroup.containsKey(hour) && mHistoryGroup.get(hour) > 1) {
                borderView.setImageResource(R.drawable.assistant_photo_conver_more);
            } else {
                borderView.setImageResource(R.drawable.assistant_photo_conver_single);
            }
            typeView.setVisibility(View.VISIBLE);

            typeView.setImageResource(isRead ? R.drawable.icon_ok : R.drawable.icon_error);

            photoView.setTag(R.id.tag_first, isRead);
            view.setTag(R.id.tag_first, isRead);
        }
        // The border is turned to the hour's dial angle with a further 45-degree offset: hour 6
        // gives 90 - 90 - 45 = -45.
        borderView.setAngle(hour * 15 - 90 - 45);
        mCurrentRemindLayout.addView(view);
    }


    /**
     * Builds a border bitmap by scaling the single border drawable to size by size and rotating it
     * by angle - 45, the same offset passed to setAngle above; for angles that are not multiples
     * of 90 the rotated bitmap is larger than size.
     */
    private void buildBorderWithArrow(ImageView imageView, int angle, int size) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle - 45);
        Bitmap originBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.assistant_photo_conver_single)).getBitmap();

        originBitmap = Bitmap.createScaledBitmap(originBitmap, size, size, true);

        WeakReference<Bitmap> weakReference = new WeakReference<Bitmap>(
                Bitmap.createBitmap(originBitmap, 0, 0, size, size, matrix, true));
        imageView.setImageBitmap(weakReference.get());
        System.gc();
    }


    /**
     * 为最近一个尚未到时的提醒设置倒计时
     */
    private void initCountDownTimer() {
        // With no reminders for the selected day nothing changes, and any running timer keeps
        // going.
        if (mReminds == null || mReminds.isEmpty()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Reminders are checked in list order; the first one with state 1 and a remind time still
        // ahead gets the timer, and the break ends the search there.
        for (RemindEntity entity : mReminds) {
            //只有状态为1的提醒才设置倒计时
            if (entity.getState() == 1) {
                long t = entity.getRemindTime() - currentTime;
                if (t > 0) {
                    //需要重置
                    boolean needReset = true;
                    // An existing timer is kept only if it already tracks the same id and remind
                    // time, so repeated calls do not restart the count; any other timer is
                    // cancelled first.
                    if (mCountDownTimer != null) {
                        //如果是同一个对象
                        if (mCountDownTimer.getRemind() != null
                                && mCountDownTimer.getRemind().getId().longValue() == entity.getId().longValue()
                                && mCountDownTimer.getRemind().getRemindTime().longValue()
                                == entity.getRemindTime().longValue()) {
                            needReset = false;
                        } else {
                            mCountDownTimer.cancel();
                            mCountDownTimer = null;
                        }
                    }

                    if (needReset) {
                        // Counts down t milliseconds, ticking every 1000 ms; a reminder 90,000 ms
                        // ahead finishes after 90 seconds and calls mUAiCountDownTimerListener.
                        mCountDownTimer = new UAiCountDownTimer(entity, t, 1000);
                        mCountDownTimer.setCountDownTimerListener(mUAiCountDownTimerListener);
                        mCountDownTimer.start();
                        Logging.info(TAG, "wxn--倒计时开始");
                    }

                    break;
                }
            }
        }

    }

    /**
     * Acts only while the keyguard is active: a wake lock with ACQUIRE_CAUSES_WAKEUP turns the
     * screen on, and the keyguard is disabled so the reminder video can be seen.
     */
    public void setWakeLock() {
        if (!isScreenUnlocked(this)) {
            mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
            mWakeLock.acquire();
            mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock");
            mKeyguardLock.disableKeyguard();
        }
    }

    /**
     * 不在锁屏状态时返回true，否则返回false
     */
    public boolean isScreenUnlocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode is true while the lock screen restricts input; the
        // negation makes the result true when the screen is unlocked.
        return !mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * True when a running process with this app's package name reports foreground importance; a
     * null process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新提醒的状态，仅限于内存
     */
    private void updateRemindState(int position, int state) {
        // A null list and out-of-range positions, including negative ones, are ignored; the new
        // state is not written to the database.
        if (mReminds == null || position >= mReminds.size() || position < 0) {
            return;
        }

        mReminds.get(position).setState(state);
    }

    /**
     * Replaces the date bar and week strip with one history list, 0 for missed records and 1 for
     * read ones. A list is loaded on first use, and rows are attached only to an empty container,
     * so a placeholder counts as filled until the container is cleared.
     */
    private void showHistoryList(int state) {
        mTopView.setVisibility(View.GONE);
        mRemindWeekLayout.setVisibility(View.GONE);
        if (state == 0) {
            mReadHistoryScrollView.setVisibility(View.GONE);
            mUnReadHistoryScrollView.setVisibility(View.VISIBLE);
            if (mHistoryUnReadList == null) {
                mHistoryUnReadList = UAiRemindHistoryDao.findHistoryByState(0);
            }
            if (mUnReadHistoryView.getChildCount() == 0) {
                attachHistoryView(mUnReadHistoryView, mHistoryUnReadList);
            }
        } else if (state == 1) {
            mUnReadHistoryScrollView.setVisibility(View.GONE);
            mReadHistoryScrollView.setVisibility(View.VISIBLE);
            if (mHistoryHasReadList == null) {
                mHistoryHasReadList = UAiRemindHistoryDao.findHistoryByState(1);
            }
            if (mReadHistoryView.getChildCount() == 0) {
                attachHistoryView(mReadHistoryView, mHistoryHasReadList);
            }
        }
    }

    /**
     * Restores the date bar and week strip and hides both lists.
     */
    private void hideHistoryList() {
        mUnReadHistoryScrollView.setVisibility(View.GONE);
        mReadHistoryScrollView.setVisibility(View.GONE);
        mRemindWeekLayout.setVisibility(View.VISIBLE);
        mTopView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one row per record with its thumbnail and getBetweenDays text, tagged with the record
     * id as a Long and its read flag under tag_first for onClick. A null or empty list gets one
     * centred white 18sp text instead, worded according to which container it goes in.
     */
    private void attachHistoryView(LinearLayout layout, ArrayList<RemindHistoryEntity> list) {
        if (list == null || list.isEmpty()) {
            TextView textView = new TextView(this);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);
            textView.setWidth(getScreenWidth());
            if (layout == mUnReadHistoryView) {
                textView.setText("目前没有错过的提醒");
            } else {
                textView.setText("没有保留任何提醒记录");
            }
            layout.addView(textView);
            return;
        }

        for (RemindHistoryEntity entity : list) {
            View view = mLayoutInflater.inflate(R.layout.uai_remind_history_item_layout, null);
            ImageView photoView = (ImageView) view.findViewById(R.id.remind_assistant_photo);
            photoView.setImageBitmap(UAiCache.getAssistantVideoThumbnail(entity.getAssistantId(), entity.getUaiId(), entity.getVideoId()));
            TextView timeView = (TextView) view.findViewById(R.id.remind_datetime);
            timeView.setText(DateUtil.getBetweenDays(entity.getRemindTime()));
            view.setTag(entity.getId());
            view.setTag(R.id.tag_first, entity.isRead());
            view.setOnClickListener(this);
            layout.addView(view);
        }
    }

    /**
     * Linear search of the selected day's reminders; returns null when the list is null or empty
     * or no id matches, and getId is unboxed for the comparison.
     */
    private RemindEntity findRemindById(long remindId) {
        if (mReminds == null || mReminds.isEmpty()) {
            return null;
        }

        for (RemindEntity entity : mReminds) {
            if (entity.getId() == remindId) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Dispatches first on the tag type: a Long tag marks a history row, an Integer tag marks a
     * dial photo that holds its hour, and untagged views are handled by id. Every click except
     * those on the two history buttons closes an open history list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.remind_history_read_list_btn && v.getId() != R.id.remind_history_unread_list_btn) {
            hideHistoryList();
        }
        if (v.getTag() != null && v.getTag() instanceof Long) {
            Long remindId = (Long) v.getTag();
            // The row's read flag decides which list is searched for the record with this id.
            if (R.id.remind_history_view == v.getId()) {
                RemindHistoryEntity history = null;
                Boolean isRead = (Boolean) v.getTag(R.id.tag_first);
                long historyId = remindId;
                if (isRead) {
                    if (mHistoryHasReadList != null && !mHistoryHasReadList.isEmpty()) {
                        for (RemindHistoryEntity entity : mHistoryHasReadList) {
                            if (entity.getId() == historyId) {
                                history = entity;
                                break;
                            }
                        }
                    }
                } else {
                    if (mHistoryUnReadList != null && !mHistoryUnReadList.isEmpty()) {
                        for (RemindHistoryEntity entity : mHistoryUnReadList) {
                            if (entity.getId() == historyId) {
                                history = entity;
                                break;
                            }
                        }
                    }
                }

                if (history != null) {
                    // The record's own video path is used when present; otherwise it is rebuilt
                    // from the assistant video table, and it stays blank if no video is found.
                    String videoPath = history.getVideoPath();
                    if (StringUtil.isBlank(videoPath)) {
                        AssistantVideoEntity video = UAiAssistantVideoDao.getVideo(history.getVideoId());
                        if (video != null) {
                            videoPath = video.getFullVideoPath(history.getUaiId());
                        }
                    }

                    Intent intent = new Intent(this, UAiVideoPlayerActivity.class);
                    intent.putExtra("intent_key_video_path", videoPath);
                    // False marks this as history playback rather than a due reminder, and the
                    // player is started without waiting for a result.
                    intent.putExtra("intent_key_remind_video", false);
                    intent.putExtra("intent_key_remind_id", history.getId());
                    startActivity(intent);
                }
            }

        } else if (v.getTag() != null && v.getTag() instanceof Integer) {
            // Opens the reminders of the tapped hour on the selected day; a RESULT_OK reply can
            // name a reminder to delete.
            Intent intent = new Intent(this, UAiRemindInfoActivity.class);
            intent.putExtra("key_remind_hour", (Integer) v.getTag());
            intent.putExtra("key_choice_date_time", mChoiceDateTime);
            startActivityForResult(intent, REQUEST_CODE_OPT_REMIND);
        } else {
            switch (v.getId()) {
                case R.id.remind_year_month_day:
                    startActivityForResult(new Intent(this, UAiCalendarActivity2.class), REQUEST_CODE_NEW_DATE);
                    break;
                case R.id.remind_today:
                    // Back to today: the index returns to 16, the value of NOW_INDEX, and the time
                    // to now; the current page is refilled rather than flipped.
                    mIndex = 16;
                    mChoiceDateTime = System.currentTimeMillis();
                    updateUI();
                    initReminds();
                    updateRingView();
                    break;
                case R.id.resend_cloud_btn:
                    // Retries the upload of the pending cloud reminder and hides the retry and
                    // close buttons until the next result.
                    uploadCloudRemind();
                    mResendCloudRemindView.setVisibility(View.GONE);
                    mCloseCloudRemindSendView.setVisibility(View.GONE);
                    MobclickAgent.onEvent(this, "云提醒_失败重试");
                    break;
                case R.id.close_send_cloud_btn:
                    // Dropping the pending cloud reminder abandons the failed send and brings the
                    // clock back in the header.
                    CloudRemindManager.setCloudRemind(null);
                    mResendCloudRemindView.setVisibility(View.GONE);
                    mCloseCloudRemindSendView.setVisibility(View.GONE);
                    mUploadLayout.setVisibility(View.GONE);
                    mDigitalClockView.setVisibility(View.VISIBLE);

                    break;
                case R.id.remind_history_read_list_btn:
                    // Each history button toggles its own list, and opening one list hides the
                    // other.
                    if (mReadHistoryScrollView.getVisibility() == View.GONE) {
                        showHistoryList(1);
                    } else {
                        hideHistoryList();
                    }
                    break;
                case R.id.remind_history_unread_list_btn:
                    if (mUnReadHistoryScrollView.getVisibility() == View.GONE) {
                        showHistoryList(0);
                    } else {
                        hideHistoryList();
                    }
                    break;
                case R.id.remind_cloud_list_btn:
                    // The cloud reminder list opens only with a network connection; otherwise a
                    // toast is shown.
                    if (NetworkHelper.isConnectedNetwork(this)) {
                        startActivityForResult(new Intent(this, UAiRemindCloudActivity.class), REQUEST_CODE_OPT_CLOUD_REMIND);
                    } else {
                        showToast("网络不可用");
                    }
                    break;
                case R.id.remind_blank_view:
                    hideHistoryList();
                    break;
                // The day dots map to Calendar weekday numbers, and Sunday is passed as 8 to match
                // the Monday-first count in gotoWeekDay.
                case R.id.dot1:
                    gotoWeekDay(Calendar.MONDAY);
                    break;
                case R.id.dot2:
                    gotoWeekDay(Calendar.TUESDAY);
                    break;
                case R.id.dot3:
                    gotoWeekDay(Calendar.WEDNESDAY);
                    break;
                case R.id.dot4:
                    gotoWeekDay(Calendar.THURSDAY);
                    break;
                case R.id.dot5:
                    gotoWeekDay(Calendar.FRIDAY);
                    break;
                case R.id.dot6:
                    gotoWeekDay(Calendar.SATURDAY);
                    break;
                case R.id.dot7:
                    gotoWeekDay(8);
                    break;
                case R.id.remind_add_btn:
                    // Adding is refused only for days before today; today and later days open the
                    // editor with the selected time.
                    if (mChoiceDateTime < System.currentTimeMillis() && !DateUtil.isSameDay(mChoiceDateTime, System.currentTimeMillis())) {
                        showToast("你选择的日期已过期");
                    } else {
                        Intent intent = new Intent(this, UAiRemindEditActivity.class);
                        intent.putExtra("intent_key_date_time", mChoiceDateTime);
                        startActivityForResult(intent, REQUEST_CODE_NEW_REMIND);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act. Cases that break go on to the shared tail, which reads
        // intent_key_date_time from the result (defaulting to now) and redraws the date bar, week
        // strip, dial and ring; cases that return skip the tail.
        if (resultCode == RESULT_OK) {
            long remindId;
            switch (requestCode) {
                case REQUEST_CODE_NEW_REMIND:
                    // A new reminder meant for a friend is uploaded instead, and the local refresh
                    // is skipped.
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey(
                            "intent_key_create_cloud_remind")) {
                        uploadCloudRemind();
                        return;
                    }
                    sendBroadcast(new Intent("android.intent.action.UAI_REMIND_UPDATE"));
                    //添加新的提醒之后需要更新一下每周日历上的状态
                    initWeekDots();
                    //继续执行下面的广播和日期刷新
                case REQUEST_CODE_OPT_CLOUD_REMIND:
                    // Reached directly and also by fall-through from REQUEST_CODE_NEW_REMIND.
                    sendBroadcast(new Intent("android.intent.action.UAI_REMIND_UPDATE"));
                    break;
                // A picked date needs no extra step, because the shared tail reads it from the
                // result.
                case REQUEST_CODE_NEW_DATE:
                    break;
                case REQUEST_CODE_REMIND_VIDEO:
                    // After a due reminder's video has played, the dial for the selected day is
                    // reloaded and the selected day is kept.
                    initReminds();
                    return;
                case REQUEST_CODE_OPT_REMIND:
                    // The detail screen returns the id of a reminder to delete; a value of 0 or
                    // less means none was given.
                    remindId = data.getLongExtra("key_remind_id", 0);
                    if (remindId <= 0) {
                        showToast("找不到删除的提醒");
                        return;
                    }
                    deleteRemind(remindId);
                    return;
                default:
                    return;
            }
            mChoiceDateTime = data.getLongExtra("intent_key_date_time", System.currentTimeMillis());
            updateUI();
            initReminds();
            updateRingView();
        }
    }

    /**
     * 删除提醒
     */
    private void deleteRemind(long remindId) {
        //先删除集合中的提醒对象
        for (RemindEntity entity : mReminds) {
            if (entity.getId() != remindId) {
                continue;
            }

            // Removing from the list inside the for-each loop works only because the loop breaks
            // right after, before the iterator advances again; mRemindList is pointed at this same
            // list.
            mReminds.remove(entity);
            mRemindList = mReminds;

            //再删除视图
            for (int i = 2; i < mCurrentRemindLayout.getChildCount(); i++) {
                // Only children from index 2 on are avatars; the one whose Long tag equals the id
                // is the future avatar attachRemindView tagged.
                Object tag = mCurrentRemindLayout.getChildAt(i).getTag();
                if (tag != null && tag instanceof Long) {
                    Long rid = (Long) tag;
                    if (rid == remindId) {
                        mCurrentRemindLayout.removeViewAt(i);
                        break;
                    }
                }
            }
            break;
        }
    }

    /**
     * Removes the history avatars on the current page whose read flag matches type, 1 for read and
     * 0 for missed; future avatars have no tag_first and stay.
     */
    private void removeHistoryViews(int type) {
        boolean isRemoveReadHistory = type == 1;
        Object tag;
        for (int i = 2; i < mCurrentRemindLayout.getChildCount(); i++) {
            tag = mCurrentRemindLayout.getChildAt(i).getTag(R.id.tag_first);
            if (tag != null && tag instanceof Boolean) {
                boolean isRead = (Boolean) tag;
                if (isRead == isRemoveReadHistory) {
                    mCurrentRemindLayout.removeViewAt(i);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A wake lock taken in setWakeLock is held until the activity is destroyed, and so is the
        // keyguard it lifted.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }


    /**
     * Looks up the cloud button, its badge, the upload ring and the retry and close buttons, and
     * routes their clicks to onClick; the ImageLoader shows default_photo until an avatar has
     * loaded. It also resets isNeedUpdateUnReadCloudRemind, because onCreate sends the unread
     * request itself.
     */
    private void initCloudRemind() {
        initUploadView();
        mUploadRingView = (UAiRingView) findViewById(R.id.video_upload_ring_view);

        mCloudRemindImageView = (ImageView) findViewById(R.id.remind_cloud_list_btn);
        mCloudRemindMissTextView = (TextView) findViewById(R.id.remind_cloud_unread_count);
        mCloudRemindImageView.setOnClickListener(this);

        imageLoader = new ImageLoader(this, R.drawable.default_photo);
        isNeedUpdateUnReadCloudRemind = false;
        mResendCloudRemindView = findViewById(R.id.resend_cloud_btn);
        mResendCloudRemindView.setOnClickListener(this);
        mCloseCloudRemindSendView = findViewById(R.id.close_send_cloud_btn);
        mCloseCloudRemindSendView.setOnClickListener(this);
    }


    /**
     * Refreshes the unread cloud state and opens the cloud reminder list; its result comes back as
     * REQUEST_CODE_OPT_CLOUD_REMIND.
     */
    public void autoShowCloudRemindListView() {
        requestLastUnReadCloudRemind();
        startActivityForResult(new Intent(this, UAiRemindCloudActivity.class), REQUEST_CODE_OPT_CLOUD_REMIND);
    }

    /**
     * 上传当前云提醒的视频
     */
    private void uploadCloudRemind() {
        // Nothing happens without a pending cloud reminder in CloudRemindManager. The thread
        // reports start, error and success to mCloudRemindHandler and byte progress through
        // mCloudRemindListener.
        CloudRemindManager.CloudRemind remind = CloudRemindManager.getCloudRemind();
        if (remind != null) {
            VideoUploadThread thread = new VideoUploadThread(mCloudRemindHandler, remind, mCloudRemindListener);
            thread.start();
        }
    }

    /**
     * 根据记录的上传状态恢复上传视图
     */
    private void updateUploadCloudRemind() {
        // Rebuilds the upload header from the state CloudRemindManager recorded. This needs a
        // pending reminder plus a positive percent and message code; otherwise the flag is cleared
        // and the clock is shown again.
        int percent = CloudRemindManager.getPercent();
        int what = CloudRemindManager.getWhat();
        Logging.info(TAG, "percent=" + percent + ", what=" + what);
        if (CloudRemindManager.getCloudRemind() != null && percent > 0 && what > 0) {
            mUploadLayout.setVisibility(View.VISIBLE);
            mDigitalClockView.setVisibility(View.GONE);
            mUploadPicImageView.setImageBitmap(CloudRemindManager.getCloudRemind().getPicBitmap());
            switch (what) {
                case VideoUploadThread.message_error:
                    mResendCloudRemindView.setVisibility(View.VISIBLE);
                    mCloseCloudRemindSendView.setVisibility(View.VISIBLE);
                    break;
                case VideoUploadThread.message_success:
                    mUploadLayout.setVisibility(View.GONE);
                    mDigitalClockView.setVisibility(View.VISIBLE);
                    break;
                // While uploading, the saved percent is posted to the handler 200 ms later. The
                // handler calls this method again while isNeedUpdateUploadCloudRemind is set, so
                // the header is polled about five times a second until the state changes or the
                // flag is cleared.
                case VideoUploadThread.message_upload:
                    Bundle bundle = new Bundle();
                    bundle.putInt("write_percent", percent);
                    Message msg = new Message();
                    msg.what = what;
                    msg.setData(bundle);
                    mCloudRemindHandler.sendMessageDelayed(msg, 200);
                    break;
            }
        } else {
            isNeedUpdateUploadCloudRemind = false;
            mUploadLayout.setVisibility(View.GONE);
            mDigitalClockView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Created with the activity, so it runs on the main thread and the upload thread's messages
     * can update views here.
     */
    public Handler mCloudRemindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The start of an upload swaps the clock for the upload header, with an empty ring
                // and the reminder's picture.
                case VideoUploadThread.message_start:
                    mDigitalClockView.setVisibility(View.GONE);
                    mUploadLayout.setVisibility(View.VISIBLE);
                    mUploadRingView.draw(0);
                    mUploadPicImageView.setImageBitmap(CloudRemindManager.getCloudRemind().getPicBitmap());
                    break;
                case VideoUploadThread.message_error:
                    // On failure the retry and close buttons appear and the progress text changes
                    // to a retry prompt.
                    showToast("好友提醒发送失败，请点击右上角重试");
                    Logging.info(TAG, "wxn----上传失败");

                    mResendCloudRemindView.setVisibility(View.VISIBLE);
                    mCloseCloudRemindSendView.setVisibility(View.VISIBLE);
                    mUploadProgressTextView.setVisibility(View.VISIBLE);
                    mUploadProgressTextView.setText("点击重试");
                    break;
                // A finished upload sends the cloud reminder at once; sendCloudRemind also clears
                // the pending reminder.
                case VideoUploadThread.message_success:
                    Logging.info(TAG, "wxn----上传成功");
                    //直接发送提醒
                    sendCloudRemind();
                    mUploadLayout.setVisibility(View.GONE);
                    mDigitalClockView.setVisibility(View.VISIBLE);
                    break;
                case VideoUploadThread.message_upload:
                    int percent = msg.getData().getInt("write_percent", 0);
                    mUploadProgressBar.setProgress(percent);
                    mUploadProgressTextView.setText(percent + "%");

                    // Percent becomes ring degrees: 45% gives 45 * 360 / 100 = 162.
                    mUploadRingView.draw(percent * 360 / 100);

                    if (isNeedUpdateUploadCloudRemind) {
                        updateUploadCloudRemind();
                    }
                    break;
            }
        }
    };


    /**
     * Turns each progress report into a message_upload message carrying write_percent, so the
     * views are updated on the handler's thread.
     */
    protected UAiFileBody.FileUploadListener mCloudRemindListener = new UAiFileBody.FileUploadListener() {
        @Override
        public void update(int percent) {
            Logging.info(TAG, String.format("wxn-------cloud remin progess = %s", percent));
            Logging.info(TAG, "上传中...");
            Message message = mCloudRemindHandler.obtainMessage(VideoUploadThread.message_upload);
            Bundle bundle = new Bundle();
            bundle.putInt("write_percent", percent);
            message.setData(bundle);
            message.sendToTarget();
        }
    };


    /**
     * Posts the friend id, video id, memo and remind time to the cloud reminder endpoint, with the
     * time turned from milliseconds into whole seconds (90,500 ms becomes 90). The reply lands in
     * requestSuccess, but the pending reminder is cleared as soon as the request is posted.
     */
    private void sendCloudRemind() {
        CloudRemindManager.CloudRemind remind = CloudRemindManager.getCloudRemind();
        UAiCloudRemindRequestHandler requestHandler = new UAiCloudRemindRequestHandler(remind.getFriendId(),
                remind.getVideoId(), remind.getMemo(), remind.getRemindTime());
        requestHandler.setRequestListener(this);
        //保存请求参数转换的对象
        CloudRemindParam param = new CloudRemindParam(remind.getFriendId(),
                remind.getVideoId(), remind.getMemo(), remind.getRemindTime() / 1000);
        getHttpClient().post(requestHandler.getURL(), param, requestHandler);
        CloudRemindManager.setCloudRemind(null);
    }


    /**
     * 请求最近的未读的云提醒
     */
    private void requestLastUnReadCloudRemind() {
        // Operation type 3 asks for the latest unread cloud reminder and the unread count;
        // requestSuccess reads only replies that report type 3.
        UAiCloudRemindOperateRequestHandler requestHandler = new UAiCloudRemindOperateRequestHandler(3);
        requestHandler.setRequestListener(this);

        getHttpClient().post(requestHandler.getURL(), null, requestHandler);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);
        if (httpRequestHandler instanceof UAiCloudRemindRequestHandler) {
            UAiSimpleResultResponse httpResponse = (UAiSimpleResultResponse) response;
            if (httpResponse.isSuccess()) {
                showToast("发送云提醒成功");
            } else {
                showToast(httpResponse.getStatusMessage());
            }
        } else if (httpRequestHandler instanceof UAiCloudRemindOperateRequestHandler) {
            UAiCloudRemindOperateResponse operateResponse = (UAiCloudRemindOperateResponse) response;
            if (operateResponse.getOptType() == 3) {
                isNeedUpdateUnReadCloudRemind = false;
                CloudRemind remind = operateResponse.getRemind();
                // The friend's avatar replaces the cloud icon only for a reminder that is still in
                // the future; otherwise the default icon is shown.
                if (remind != null && remind.getRemindCalendar().getTimeInMillis() > System.currentTimeMillis()) {
                    imageLoader.displayImage(remind.getAvatarUrl(), mCloudRemindImageView, true);
                } else {
                    mCloudRemindImageView.setImageResource(R.drawable.icon_cloud);
                }

                int unReadCount = operateResponse.getUnReadCount();
                // A zero count hides the badge and puts back the default icon, even if an avatar
                // was just loaded above.
                if (unReadCount > 0) {
                    mCloudRemindMissTextView.setVisibility(View.VISIBLE);
                    mCloudRemindMissTextView.setText(String.valueOf(operateResponse.getUnReadCount()));
                } else {
                    mCloudRemindMissTextView.setVisibility(View.GONE);
                    mCloudRemindImageView.setImageResource(R.drawable.icon_cloud);
                }
            }
        }
    }


    /**
     * Static flags checked in onResume to refresh the unread cloud state and to restore the upload
     * header; this class only sets them false once handled.
     */
    public static boolean isNeedUpdateUnReadCloudRemind = false;
    public static boolean isNeedUpdateUploadCloudRemind = false;

    private UAiRingView mUploadRingView;
    /**
     * Loads friend avatars into the cloud button, with default_photo as the placeholder.
     */
    private ImageLoader imageLoader;
    private ImageView mCloudRemindImageView;
    private View mResendCloudRemindView;
    private View mCloseCloudRemindSendView;
    private TextView mCloudRemindMissTextView;
}
