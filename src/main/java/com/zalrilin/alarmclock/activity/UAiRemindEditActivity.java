/*
 * Lets the user create or edit a reminder, either for themselves (an assistant video stored
 * through UAiRemindDao) or for a friend (a cloud reminder handed to CloudRemindManager). onCreate
 * reads the Intent extras in init, builds the form in setupViews, fills the hour and minute
 * wheels, and opens the time wheel. The top panel holds a Gallery of assistants or friends, a memo
 * bar, and the cycle and date-time labels. The bottom panel slides in to show one of three things:
 * cycle chips, memo chips or date-time wheels. Wheel stops update mDefaultDateTime and
 * mChoiceDateTime. Saving reads those together with mChoiceCycle, mChoiceAssistantId and
 * mChoiceVideoId, then finishes with RESULT_OK.
 */
package com.zalrilin.alarmclock.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.AssistantPhotoAdapter;
import com.zalrilin.alarmclock.adapter.FriendPhotoAdapter;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.database.dao.UAiAssistantDao;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.database.dao.UAiMemoDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.entity.AssistantEntity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.RemindMemoEntity;
import com.zalrilin.alarmclock.helper.CloudRemindManager;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.helper.VideoUploadThread;
import com.zalrilin.alarmclock.listener.UAiAnimationListener;
import com.zalrilin.alarmclock.other.UAiRotate3dAnimation;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.util.UAiImageUtil;
import com.zalrilin.alarmclock.view.UAiMemoViewGroup;
import com.zalrilin.alarmclock.view.UAiSettingBarView;
import com.zalrilin.alarmclock.view.UAiSimpleImageButton;
import com.zalrilin.alarmclock.view.WheelArrayAdapter;
import com.zalrilin.alarmclock.view.WheelView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendListRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendListResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 提醒编辑界面
 * 
 */
public class UAiRemindEditActivity extends UAiBaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys used both by callers and by the video and memo screens.
	 * INTENT_KEY_DATE_TIME is read as the starting time and written back into the result with the
	 * saved reminder time.
	 */
	public static final String INTENT_KEY_DATE_TIME = "intent_key_date_time";
	public static final String INTENT_KEY_ASSISTANT_ID = "intent_key_assistant_id";
	public static final String INTENT_KEY_REMIND_ID = "intent_key_remind_id";
	public static final String INTENT_KEY_ASSISTANT_UAI_ID = "intent_key_assistant_uai_id";
	public static final String INTENT_KEY_ASSISTANT_UAI_NAME = "intent_key_assistant_uai_name";
	public static final String INTENT_KEY_CREATE_CLOUD_REMIND = "intent_key_create_cloud_remind";
	public static final String INTENT_KEY_IS_HISTORY = "intent_key_is_history";
	public static final String INTENT_KEY_PICK_MEMO = "intent_key_pick_memo";

	/**
	 * Navigation title. Clicking it toggles between reminding yourself and reminding a friend, and
	 * its text names the current mode.
	 */
	private TextView mTitleView;

	private TextView mCycleTextView;
	private TextView mCycleLabelView;
	private TextView mDateTimeTextView;
	/**
	 * Shown only in friend mode. It opens the user's own video list, and after a pick it shows the
	 * video cover as a circle.
	 */
	private UAiSimpleImageButton mVideoChoiceView;
	private InputMethodManager mInputMethodManager;

	// gallery相关
	private TextView mAssistantNameView;
	private Gallery mGallery;
	private AssistantPhotoAdapter mAssistantAdapter;
	/**
	 * Full grid shown in place of the normal layout when the "more" entry is clicked. It lists
	 * every assistant, or the friends in friend mode.
	 */
	private GridView mGridView;
	private AssistantPhotoAdapter mGridViewAdapter;
	/**
	 * Request codes for startActivityForResult. The login screen uses the literal 2010 instead.
	 */
	private static final int REQUEST_CODE_CHOICE_ASSISTANT_VIDEO = 20001;
	private static final int REQUEST_CODE_CHOICE_MOME = 20002;
	/**
	 * mAssistants backs the gallery and holds at most ASSISTANT_LATEST_NUMBER entries.
	 * mAllAssistants is the full database list and backs the grid. With ten or fewer assistants
	 * both fields refer to the same list object.
	 */
	private ArrayList<AssistantEntity> mAssistants;
	private ArrayList<AssistantEntity> mAllAssistants;
	/**
	 * Set by buildAssistants when there are more than ten assistants. The gallery handlers then
	 * treat the last gallery position as the "more" entry.
	 */
	private boolean hasMore; // 是否有更多助理
	/**
	 * The click handler compares against this value, so a click acts only on the position that was
	 * already selected.
	 */
	private int mChoiceAssistantPosition = 0; // 当前Gallery所选助理
	/**
	 * Assistant id of the current choice: 0 for the selfie library at gallery position 0, or the
	 * friend's id in friend mode. It stays null until a selection or a video result sets it.
	 */
	private Long mChoiceAssistantId;
	/**
	 * Null or a value of 0 or less means no video was picked. saveRemind then falls back to the
	 * first video of the chosen assistant.
	 */
	private Long mChoiceVideoId;
	private String mChoiceVideoPath;
	private String mChoiceVideoPicPath;
	/**
	 * Cycle labels from resources. Their index is stored as the reminder cycle. saveRemind treats
	 * the indices as follows: 0 is one-off and must be in the future, 1 skips weekends, 2 advances
	 * a day, 3 a week, 4 a month and 5 a year.
	 */
	private String[] mCycles;
	/**
	 * Labels for the third wheel: weekdays for the weekly cycle, days 1 to 31 for the monthly
	 * cycle, and every month-day of the default year for the one-off and yearly cycles.
	 */
	private String[] weeks;
	private String[] days;
	private String[] monthDays;
	/**
	 * Index into mCycles. It decides which third wheel is shown, how a wheel stop builds the date,
	 * and how a past time is moved forward on save.
	 */
	private int mChoiceCycle = 0;
	/**
	 * Epoch millis of the chosen reminder time. It is written only by setRemindDateTime. A value
	 * of 0 means unset and makes both save paths stop with a prompt.
	 */
	private long mChoiceDateTime;

	// 备注相关
	private static String memoTitle;
	private static final String MEMO_HINT_MYSELF = "想让Ta提醒你干嘛?(最多20字)";
	private static final String MEMO_HINT_FRIEND = "有什么事想提醒Ta的?(最多20字)";
	/**
	 * Public static flag. When onResume sees it true, it reloads memos from the database, rebuilds
	 * the chip list and clears the flag.
	 */
	public static boolean memoNeedUpdate = false;
	private ArrayList<RemindMemoEntity> mMemos;
	/**
	 * Pixel sizes read from dimension resources in init. They give the chip height and the normal
	 * and wide cycle chip widths.
	 */
	private static int memoHeight;
	private static int cycleWidth;
	private static int cycleMaxWidth;
	/**
	 * The memo bar and the memo edit layout are shown alternately. The bar shows the chosen or
	 * committed memo and is what save reads. The edit layout, with its cancel button, is shown
	 * while the user types.
	 */
	private UAiSettingBarView mMemoSettingBar;
	private View mMemoEditParent;
	private View mMemoOptParent;
	private EditText mMemoEditView;
	private View mMemoCloseView;

	private LayoutInflater mLayoutInflater;

	// 属性列表相关
	private View mTopView;
	/**
	 * Bottom panel that hosts the cycle chips, the memo chips or the wheels. Only one of these is
	 * visible at a time.
	 */
	private View mBottomView;
	private TextView mAttrTitleView;
	private View mAttrCloseView;
	private ScrollView mAttrListScrollView;
	private UAiMemoViewGroup mAttrListGroupView;
	/**
	 * Offsets are fractions of the view's own height. -1 to 0 slides the top panel down from one
	 * full height above, and the paired out animation moves it one height up.
	 */
	private Animation mAnimationTopToBottomIn = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
	private Animation mAnimationBottomToTopOut = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);

	// 滚轴
	private View mWheelParent;
	/**
	 * Hour and minute wheels. Their positions equal the hour 0 to 23 and the minute 0 to 59, so
	 * getCurrentItem can be set straight into Calendar.
	 */
	private WheelView mHourWheelView;
	private WheelView mMinuteWheelView;
	private WheelView mMonthDayWeekWheelView;

	/**
	 * Bottom panel counterparts: in slides up from one height below, and out slides down to one
	 * height below.
	 */
	private Animation mAnimationBottomToTopIn = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
	private Animation mAnimationTopToBottomOut = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

	private View mNormalModeParentLayout; // 普通模式视图父控件
	private UAiRotate3dAnimation mRotate3dAnimation;
	/**
	 * Working base time. It starts as the launch extra or the current time, is replaced by the
	 * edited reminder's time, and is rewritten on every wheel stop. Wheel stops and the time
	 * dialog build new times from it.
	 */
	private long mDefaultDateTime;
	private long mBaseDateTime;
	/**
	 * Assistant id from the launch Intent. In edit mode buildAssistants moves that assistant to
	 * the front if it is among the first ten.
	 */
	private long mDefaultAssistantId;
	/**
	 * True only when a non-history remind id was found in the database. It decides between insert
	 * and update on save.
	 */
	private boolean isEdit;
	private RemindEntity mRemind;
	/**
	 * True for reminding yourself. It is toggled by the title, and forced back to true when there
	 * is no network or the login screen returns without RESULT_OK.
	 */
	private boolean isRemindMyself = true;

	// 好友相关
	private ArrayList<MemberEntity> mFriends;
	private FriendPhotoAdapter mFriendPhotoAdapter;
	private View mNoFriendView;
	private MemberEntity mRemindFriend;
	private View mLoadFriendView;
	/**
	 * True when the last page returned at least 10 friends. The gallery handlers then treat the
	 * adapter's last position as the "more" entry.
	 */
	private boolean hasMoreFriend;

	private static final int ASSISTANT_LATEST_NUMBER = 10; // 最多显示10个助理
	/**
	 * Next friend-list page to request. It is incremented on each successful response, even one
	 * with no friends.
	 */
	private int pageIndex = 1;
	private boolean isRemindSingleFriend = false;

	/**
	 * init must run before setupViews, which reads mDefaultDateTime, isEdit and mRemind.
	 * initWheelView then seeds the wheels from the same time. The single-friend check runs last so
	 * that it can switch the already-built views into friend mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_remind_edit_layout);
		init();
		setupViews();
		initWheelView();
		// 设置输入法管理器
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		showFreshmanGuide(2);
		// 默认显示滚轴
		showChoiceTimeView();
		checkRemindSingleFriend();
	}

	/**
	 * 检查是否为提醒单个好友
	 */
	private void checkRemindSingleFriend() {
		Intent intent = getIntent();
		long fid = intent.getLongExtra("intent_action_key_friend_id", 0L);
		String fname = intent
				.getStringExtra("intent_action_key_friend_name");
		String favatarUrl = intent
				.getStringExtra("intent_action_key_friend_avatar_url");

		// The default of 0, used when the extra is missing, leaves the screen in self mode.
		if (fid > 0L) {
			isRemindSingleFriend = true;
			isRemindMyself = false;
			mRemindFriend = new MemberEntity();
			mRemindFriend.setId(fid);
			mRemindFriend.setNickName(fname);
			mRemindFriend.setAvatar(favatarUrl);
			onRemindTypeChanged();
		}
	}

	/**
	 * Reads resources and launch extras and builds the label arrays for the third wheel. A
	 * positive remind id that is not marked as history loads the stored reminder. Edit mode, with
	 * the reminder's time as the base, is entered only if that load returns a row.
	 */
	private void init() {
		memoTitle = MEMO_HINT_MYSELF;
		mCycles = getResources().getStringArray(R.array.remind_cycle);
		mMemos = UAiMemoDao.findAllMemos();
		memoHeight = (int) getResources().getDimension(
				R.dimen.uai_remind_memo_height);
		cycleWidth = (int) getResources().getDimension(
				R.dimen.uai_remind_cycle_width);
		cycleMaxWidth = (int) getResources().getDimension(
				R.dimen.uai_remind_cycle_max_width);
		mLayoutInflater = LayoutInflater.from(this);
		mDefaultDateTime = getIntent().getLongExtra(INTENT_KEY_DATE_TIME,
				System.currentTimeMillis());
		mDefaultAssistantId = getIntent().getLongExtra(INTENT_KEY_ASSISTANT_ID,
				0L);
		// Keeps the launch time, before an edited reminder replaces mDefaultDateTime.
		// It is kept only as a record of the launch time.
		mBaseDateTime = mDefaultDateTime;
		long remindId = getIntent().getLongExtra(INTENT_KEY_REMIND_ID, 0L);

		boolean isHistory = getIntent().getBooleanExtra(
				UAiRemindEditActivity.INTENT_KEY_IS_HISTORY, false);
		// History reminders are never loaded, so they open as a new reminder at the passed time.
		if (remindId > 0) {
			Logging.info(TAG, "wxn---remind_id=" + remindId);
			if (!isHistory) {
				mRemind = UAiRemindDao.getRemind(remindId);
				Logging.info(TAG, "wxn---remind==null:" + (mRemind == null));
				if (mRemind != null) {
					mDefaultDateTime = mRemind.getRemindTime();
					isEdit = true;
				}
			}

		}

		weeks = getResources().getStringArray(R.array.weeks);
		// Day labels 1 to 31 for the monthly wheel. Wheel index i maps to day i + 1 in the wheel
		// listener.
		days = new String[31];
		for (int j = 0; j < 31; j++) {
			days[j] = (j + 1) + "日";
		}

		// Builds one label for each day of the default time's year and records the index of the
		// default month-day. Example: a default of March 2, with getMaxDayByMonth giving 31 and 28
		// for January and February, gives index 31 + 28 + 1 = 60.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDefaultDateTime);
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		ArrayList<String> array = new ArrayList<String>();
		int index = 0;
		// i is zero-based, matching Calendar.MONTH, while the label shows i + 1.
		for (int i = 0; i < 12; i++) {
			int maxDay = DateUtil.getMaxDayByMonth(currentYear, i + 1);
			for (int j = 0; j < maxDay; j++) {
				String dateStr = String.format("%s月%s日", i + 1, j + 1);
				array.add(dateStr);
				if (i == currentMonth && j == (currentDay - 1)) {
					mCurrentMonthAndDayItemIndex = index;
				}
				index++;
			}
		}

		monthDays = new String[array.size()];
		monthDays = array.toArray(monthDays);

	}

	/**
	 * Puts the current mode's hint back into the memo bar, replacing any chosen memo.
	 */
	private void setDefaultMemo() {
		mMemoSettingBar.setTitleText(isRemindMyself ? MEMO_HINT_MYSELF
				: MEMO_HINT_FRIEND);
	}

	/**
	 * Reloads all assistants and splits them into the gallery list and the full list. With sort
	 * true in edit mode, the assistant whose id matches mDefaultAssistantId among the first ten is
	 * moved to index 0. If none matches, defaultIndex stays 0 and the element is removed and
	 * reinserted at the same place, so the order is unchanged.
	 */
	private void buildAssistants(boolean sort) {
		mAllAssistants = UAiAssistantDao.findAllAssistants();

		if (sort) {
			if (isEdit && (mAllAssistants != null && mAllAssistants.size() > 0)) {
				int defaultIndex = 0;
				for (int i = 0; i < ASSISTANT_LATEST_NUMBER
						&& i < mAllAssistants.size(); i++) {
					AssistantEntity assistant = mAllAssistants.get(i);
					if (assistant.getId() == mDefaultAssistantId) {
						defaultIndex = i;
						break;
					}
				}
				AssistantEntity assistant = mAllAssistants.get(defaultIndex);
				mAllAssistants.remove(defaultIndex);
				mAllAssistants.add(0, assistant);
			}
		}

		// Example: 14 assistants give hasMore true and a separate list of the first 10. With 10 or
		// fewer, the gallery list is the full list itself.
		if (mAllAssistants != null
				&& mAllAssistants.size() > ASSISTANT_LATEST_NUMBER) {
			hasMore = true;
			mAssistants = new ArrayList<AssistantEntity>(
					ASSISTANT_LATEST_NUMBER);
			for (int i = 0; i < ASSISTANT_LATEST_NUMBER; i++) {
				mAssistants.add(mAllAssistants.get(i));
			}
		} else {
			mAssistants = mAllAssistants;
			hasMore = false;
		}
	}

	/**
	 * Wires click listeners, builds the gallery and grid adapters, and fills the form from
	 * mDefaultDateTime and, when editing, from mRemind. It needs init to have run, and
	 * buildAssistants must run before the adapters are created.
	 */
	private void setupViews() {
		findViewById(R.id.navigation_bar_left_btn).setOnClickListener(this);
		findViewById(R.id.navigation_bar_right_btn).setOnClickListener(this);

		mTitleView = (TextView) findViewById(R.id.navigation_bar_title_tv);
		mTitleView.setOnClickListener(this);
		findViewById(R.id.more_memo_tv).setOnClickListener(this);
		findViewById(R.id.custom_memo_tv).setOnClickListener(this);
		findViewById(R.id.choice_layout).setOnClickListener(this);
		mMemoCloseView = findViewById(R.id.assistant_memo_cancel);
		mMemoCloseView.setOnClickListener(this);

		mCycleTextView = (TextView) findViewById(R.id.cycle_choice_view);
		mCycleLabelView = (TextView) findViewById(R.id.cycle_label_view);
		mCycleTextView.setOnClickListener(this);
		mDateTimeTextView = (TextView) findViewById(R.id.time_choice_view);
		mDateTimeTextView.setOnClickListener(this);
		String temp = String.format("%s\n%s",
				DateUtil.format(mDefaultDateTime, "M月d日"),
				DateUtil.format(mDefaultDateTime, "HH:mm"));
		mDateTimeTextView.setText(DateUtil.format(mDefaultDateTime, temp));
		mVideoChoiceView = (UAiSimpleImageButton) findViewById(R.id.choice_video_sb);
		mVideoChoiceView.setOnClickListener(this);

		mTopView = findViewById(R.id.remind_edit_top_layout);
		// The top panel slides in from above when the screen opens.
		mAnimationTopToBottomIn.setDuration(400);
		mTopView.startAnimation(mAnimationTopToBottomIn);

		mBottomView = findViewById(R.id.remind_edit_bottom_layout);

		// Sorts only when editing, so the edited reminder's assistant starts at the front.
		buildAssistants(isEdit);
		// gallery
		mNoFriendView = findViewById(R.id.un_friend_iv);
		mAssistantNameView = (TextView) findViewById(R.id.assistant_name);
		mGallery = (Gallery) findViewById(R.id.assistant_gallery);
		mAssistantAdapter = new AssistantPhotoAdapter(this, mAssistants,
				hasMore, false);
		mGallery.setAdapter(mAssistantAdapter);
		int assistantsSize = 0;
		if (mAssistants != null) {
			assistantsSize = mAssistants.size();
		}
		// In self mode, position 0 is the selfie library with assistant id 0. With hasMore, the
		// last position only changes the label and keeps the previous assistant id. Any other
		// position picks that assistant and clears the chosen video, so save falls back to the
		// assistant's first video. In friend mode the last position is "more" only when
		// hasMoreFriend is set, and any other position makes that friend's id the chosen id.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {

				if (isRemindMyself) {
					mChoiceAssistantPosition = position;
					if (position == 0) {
						mAssistantNameView.setText("自拍库");
						mChoiceAssistantId = 0L;
						mChoiceVideoId = null;
					} else if (hasMore
							&& (position == mAssistants.size() - 1)) {
						mAssistantNameView.setText("更多");
					} else {
						AssistantEntity assistant = mAssistants.get(position);
						mChoiceAssistantId = assistant.getId();
						mAssistantNameView.setText(assistant.getName());
						mChoiceVideoId = null;
					}
				} else {
					if (hasMoreFriend
							&& (position == mFriendPhotoAdapter.getCount() - 1)) {
						mAssistantNameView.setText("更多");
					} else {
						mChoiceAssistantPosition = position;
						MemberEntity friend = mFriends.get(position);
						mChoiceAssistantId = friend.getId();
						mAssistantNameView.setText(friend.getNickName());
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Acts only when the clicked position equals the last selected position. In self mode the
		// "more" entry opens the assistant grid, and any other entry opens UAiVideoListActivity
		// with the adapter item id and the assistant's uai id and name. In friend mode the "more"
		// entry swaps the gallery for the grid, with the same friend adapter in more mode, and
		// hides the normal layout.
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isRemindMyself) {
					if (mChoiceAssistantPosition == position) {
						if (hasMore && (position == mAssistants.size() - 1)) {
							showMoreAssistantUI(true);
						} else {
							Intent intent = new Intent(
									UAiRemindEditActivity.this,
									UAiVideoListActivity.class);
							intent.putExtra(INTENT_KEY_ASSISTANT_ID, id);
							AssistantEntity assistant = mAssistants
									.get(position);
							intent.putExtra(INTENT_KEY_ASSISTANT_UAI_ID,
									assistant.getUaiId());
							intent.putExtra(INTENT_KEY_ASSISTANT_UAI_NAME,
									assistant.getName());
							startActivityForResult(intent,
									REQUEST_CODE_CHOICE_ASSISTANT_VIDEO);
						}
					}
				} else {
					if (hasMoreFriend
							&& (position == mFriendPhotoAdapter.getCount() - 1)) {
						mGallery.setVisibility(View.GONE);
						mGridView.setVisibility(View.VISIBLE);
						// 移除最后一条数据
						mFriends.remove(position);
						mFriendPhotoAdapter.setMoreMode(true);
						mFriendPhotoAdapter.setFriends(mFriends, hasMoreFriend);
						mGridView.setAdapter(mFriendPhotoAdapter);
						mFriendPhotoAdapter.notifyDataSetChanged();
						mNormalModeParentLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		// Starts at position 1, so the selfie library at position 0 is not the default. In edit
		// mode the loop below may move the selection.
		mGallery.setSelection(1);

		// 备注相关
		mMemoEditParent = findViewById(R.id.assistant_memo_layout);
		mMemoOptParent = findViewById(R.id.memo_opt_layout);
		mMemoEditView = (EditText) findViewById(R.id.assistant_memo);
		mMemoEditView.setOnClickListener(this);
		// The watcher shows the cancel button only while the edit box has text.
		mMemoEditView.addTextChangedListener(mTextWatcher);

		mMemoSettingBar = (UAiSettingBarView) findViewById(R.id.setting_bar_memo);
		mMemoSettingBar.setTitleText(memoTitle);
		mMemoSettingBar.setRightButtonVisibility(false);
		mMemoSettingBar.setOnClickListener(this);
		mMemoSettingBar.setTitleSize(14.0f);
		mMemoSettingBar.setTitleColor("#888888");

		mAttrTitleView = (TextView) findViewById(R.id.attr_title_tv);
		mAttrCloseView = findViewById(R.id.attr_close_btn);
		mAttrCloseView.setOnClickListener(this);
		mAttrListGroupView = (UAiMemoViewGroup) findViewById(R.id.attr_list_view_group);
		mAttrListScrollView = (ScrollView) findViewById(R.id.attr_scroll_view);

		// Seeds mChoiceDateTime and the date-time label from the default time. Without this step,
		// saving would stop at the "set time" check because mChoiceDateTime starts at 0.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(mDefaultDateTime));
		setRemindDateTime(calendar);

		// Restores the cycle, the note and the gallery selection from the stored reminder. The
		// gallery position is matched by index in mAssistants.
		if (isEdit) {
			mChoiceCycle = mRemind.getCycle();
			mCycleTextView.setText(mCycles[mChoiceCycle]);
			mMemoSettingBar.setTitleText(mRemind.getNote());
			mMemoSettingBar.setTitleColor("#000000");

			if (mAssistants != null && !mAssistants.isEmpty()) {
				for (int i = 0; i < mAssistants.size(); i++) {
					if (mAssistants.get(i).getId().longValue() == mRemind
							.getAssistantId().longValue()) {
						mGallery.setSelection(i);
						break;
					}
				}
			}
		} else {
			mCycleTextView.setText(mCycles[0]);
		}

		mTopView = findViewById(R.id.remind_edit_top_layout);
		// The left button and the back key both play this out animation, and the activity finishes
		// only when it ends.
		mAnimationBottomToTopOut.setDuration(400);
		mAnimationBottomToTopOut
				.setAnimationListener(new UAiAnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						finish();
					}
				});

		mNormalModeParentLayout = findViewById(R.id.remind_edit_normal_layout);
		mGridView = (GridView) findViewById(R.id.remind_edit_more_gv);
		mGridViewAdapter = new AssistantPhotoAdapter(this, mAllAssistants,
				false, true);
		mGridView.setAdapter(mGridViewAdapter);
		// In self mode the picked assistant moves to the front of the full list, and the gallery
		// list is refilled with the first ten before position 1 is reselected. The grid opens only
		// when hasMore is true, so the full list has more than ten entries and mAssistants is a
		// separate list that can be cleared. In friend mode the picked friend moves to index 0,
		// becomes the chosen id, and the gallery returns with the adapter in normal mode.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (isRemindMyself) {
					showMoreAssistantUI(false);
					AssistantEntity assistant = mAllAssistants.get(position);
					mAllAssistants.remove(position);
					mAllAssistants.add(0, assistant);

					mAssistants.clear();
					for (int i = 0; i < ASSISTANT_LATEST_NUMBER; i++) {
						mAssistants.add(mAllAssistants.get(i));
					}

					mAssistantAdapter.setAssistants(mAssistants, true);
					mAssistantAdapter.notifyDataSetChanged();

					mGridViewAdapter.setAssistants(mAllAssistants, false);
					mGridViewAdapter.notifyDataSetChanged();
					mGallery.setSelection(1);
				} else {
					MemberEntity friend = mFriends.get(position);
					mFriends.remove(position);
					mFriends.add(0, friend);
					mChoiceAssistantId = friend.getId();

					mGallery.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);

					mFriendPhotoAdapter.setMoreMode(false);
					mFriendPhotoAdapter.setFriends(mFriends, hasMoreFriend);
					mGallery.setAdapter(mFriendPhotoAdapter);
					mFriendPhotoAdapter.notifyDataSetChanged();
					mNormalModeParentLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Applies the current isRemindMyself value. It shows the bottom panel, or hides it unless on a
	 * single-friend screen, and leaves the grid. It resets the cycle to 0 and the chosen video to
	 * 0 with no paths, then rebuilds the mode's views and memo hint. Callers are the end of the
	 * flip animation, a successful login, and checkRemindSingleFriend.
	 */
	private void onRemindTypeChanged() {
		if (isRemindMyself) {
			showBottomView();
		} else {
			if (!isRemindSingleFriend) {
				hideBottomView();
			}
		}
		mGallery.setVisibility(View.VISIBLE);
		showMoreAssistantUI(false);

		mChoiceCycle = 0;
		// Set to 0 rather than null. Both save paths treat any value of 0 or less as no video.
		mChoiceVideoId = 0L;
		mChoiceVideoPath = null;
		mChoiceVideoPicPath = null;

		if (!isRemindMyself) {
			initRemindFriendViews();
		} else {
			initRemindMyselfViews();
		}
		setDefaultMemo();
	}

	/**
	 * 提醒自己相关视图
	 */
	private void initRemindMyselfViews() {
		// The cycle label is reset to match mChoiceCycle 0. The assistant adapter goes back on the
		// gallery, and the video button and no-friend marker are hidden.
		mCycleTextView.setText("仅一次");
		mTitleView.setText("提醒自己");
		mMemoEditView.setHint(MEMO_HINT_MYSELF);
		mMemoSettingBar.setTitleText(MEMO_HINT_MYSELF);
		mVideoChoiceView.setVisibility(View.GONE);
		mCycleTextView.setVisibility(View.VISIBLE);
		mCycleLabelView.setVisibility(View.VISIBLE);
		mGallery.setAdapter(mAssistantAdapter);
		mNoFriendView.setVisibility(View.GONE);
	}

	/**
	 * 提醒TA相关视图
	 */
	private void initRemindFriendViews() {
		// Friend reminders have no cycle, so the cycle views are hidden and the video button is
		// shown.
		mTitleView.setText("提醒TA");
		mMemoEditView.setHint(MEMO_HINT_FRIEND);
		mMemoSettingBar.setTitleText(MEMO_HINT_FRIEND);
		mVideoChoiceView.setVisibility(View.VISIBLE);
		mVideoChoiceView.setImageResource(R.drawable.icon_take);
		mCycleTextView.setVisibility(View.GONE);
		mCycleLabelView.setVisibility(View.GONE);

		// A single-friend screen rebuilds its one-entry list on each call, replacing whatever list
		// was there.
		if (isRemindSingleFriend) {
			mFriends = new ArrayList<MemberEntity>(1);
			mFriends.add(mRemindFriend);
		}

		// The friend adapter is created once and reused across later mode switches.
		if (mFriendPhotoAdapter == null) {
			mFriendPhotoAdapter = new FriendPhotoAdapter(this, mFriends,
					hasMoreFriend, false);
		}
		mGallery.setAdapter(mFriendPhotoAdapter);
		// mFriends stays null until a response with friends arrives, so each switch into friend
		// mode before then sends another request.
		if (mFriends == null) {
			requestFriendList();
		}
		if (mFriends == null || mFriends.isEmpty()) {
			mNoFriendView.setVisibility(View.VISIBLE);
			mAssistantNameView.setText("没有好友");
		}
	}

	/**
	 * The grid and the normal layout are shown alternately and never together.
	 */
	private void showMoreAssistantUI(boolean isShow) {
		mGridView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mNormalModeParentLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * One loop up to 60 fills both label arrays. Values below 10 get a leading 0, and hours are
	 * filled only while i < 24. For example, i = 7 fills a padded hour and minute, and i = 30
	 * fills only a minute. Both wheels are cyclic with five visible rows, start at the default
	 * time and share mOnWheelScrollListener. The third wheel is filled later by
	 * buildDateTimeChoiceWheel.
	 */
	private void initWheelView() {
		mWheelParent = findViewById(R.id.wheel_layout);
		mMonthDayWeekWheelView = (WheelView) findViewById(R.id.wheel_month_day_week);
		mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
		mMinuteWheelView = (WheelView) findViewById(R.id.wheel_minutes);

		String[] hour = new String[24];
		String[] minutes = new String[60];
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				hour[i] = "0" + i + "时";
				minutes[i] = "0" + i + "分";
			} else {

				if (i < 24) {
					hour[i] = i + "时";
				}
				minutes[i] = i + "分";
			}

		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDefaultDateTime);

		int visibleItemCount = 5;
		mHourWheelView.setAdapter(new WheelArrayAdapter<String>(hour));
		mHourWheelView.setVisibleItems(visibleItemCount);
		mHourWheelView.setCyclic(true);
		mHourWheelView.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		mHourWheelView.addScrollingListener(mOnWheelScrollListener);

		mMinuteWheelView.setAdapter(new WheelArrayAdapter<String>(minutes));
		mMinuteWheelView.setVisibleItems(visibleItemCount);
		mMinuteWheelView.setCyclic(true);
		mMinuteWheelView.setCurrentItem(calendar.get(Calendar.MINUTE));
		mMinuteWheelView.addScrollingListener(mOnWheelScrollListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 只需要更新备注视图
		if (memoNeedUpdate) {
			mMemos = UAiMemoDao.findAllMemos();
			buildMemoGroupView();
			memoNeedUpdate = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getTag() != null && v.getTag() instanceof String) {
			String tag = (String) v.getTag();
			if (StringUtil.startWith(tag, "cycle_")) {
				// N is parsed from the text after the prefix. For example, the tag cycle_3 gives
				// 3, which is also the chip's child index because showChoiceCycleView adds one
				// chip per cycle in order. Only that chip gets the pressed background.
				int which = NumberUtils.createInteger(StringUtil.sub(tag,
						"cycle_".length(), tag.length()));
				mChoiceCycle = which;
				mCycleTextView.setText(mCycles[which]);
				for (int i = 0; i < mAttrListGroupView.getChildCount(); i++) {
					mAttrListGroupView.getChildAt(i).setBackgroundResource(
							which == i ? R.drawable.memo_text_bg_press
									: R.drawable.bg_memo_selector);
				}
			} else if (StringUtil.startWith(tag, "memo_")) {
				if (mMemoSettingBar.getVisibility() != View.VISIBLE) {
					mMemoSettingBar.setVisibility(View.VISIBLE);
					mMemoEditParent.setVisibility(View.GONE);
				}
				int which = NumberUtils.createInteger(StringUtil.sub(tag,
						"memo_".length(), tag.length()));
				// N indexes mMemos, which must still be the list buildMemoGroupView used to tag
				// the chips.
				mMemoSettingBar.setTitleText(mMemos.get(which).getContent());
				mMemoSettingBar.setTitleColor("#000000");
			}
		}

		switch (v.getId()) {
		case R.id.attr_close_btn:
			hideBottomView();
			break;
		case R.id.navigation_bar_left_btn:
			// Starts the top panel's exit animation. Its listener finishes the activity.
			mTopView.startAnimation(mAnimationBottomToTopOut);
			if (mBottomView.getVisibility() == View.VISIBLE) {
				hideBottomView();
			}
			break;
		case R.id.navigation_bar_title_tv:
			// Ignored on a single-friend screen. Without a network the mode is forced to self.
			// Otherwise it toggles, and a switch to friend mode while logged out opens login under
			// 2010 and skips the animation. onActivityResult then applies or undoes the switch.
			if (!isRemindSingleFriend) {
				if (!NetworkHelper.isConnectedNetwork(this)) {
					isRemindMyself = true;
				} else {
					isRemindMyself = !isRemindMyself;
					if (!isRemindMyself && !isLogin()) {
						startActivityForResult(new Intent(this,
								UAiLoginActivity.class), 2010);
						break;
					}
				}
				playRemindTypeChangeAnimation();
			}
			break;
		case R.id.navigation_bar_right_btn:
			// An open edit box is committed first, so the typed text reaches the memo bar that
			// saveRemind reads.
			if (mMemoEditParent.getVisibility() == View.VISIBLE) {
				onMemoInputFinished();
			}
			saveRemind();
			break;

		case R.id.choice_layout:
			// A tap on this layout commits and closes the memo edit box when it is open, which is
			// when the bar is hidden.
			if (mMemoSettingBar.getVisibility() == View.GONE) {
				onMemoInputFinished();
			}
			break;
		case R.id.choice_video_sb:
			// Opens the user's own video library: assistant id 0 with the uai id "me".
			Intent intent = new Intent(this, UAiVideoListActivity.class);
			intent.putExtra(INTENT_KEY_ASSISTANT_ID, 0L);
			intent.putExtra(INTENT_KEY_ASSISTANT_UAI_ID, "me");
			startActivityForResult(intent, REQUEST_CODE_CHOICE_ASSISTANT_VIDEO);
			break;
		case R.id.cycle_choice_view:
			showChoiceCycleView();
			break;
		case R.id.time_choice_view:
			showChoiceTimeView();
			break;
		case R.id.assistant_memo_cancel:
			// Clears the placeholder and the text, so onMemoInputFinished shows an empty title.
			// setDefaultMemo then restores the mode's hint.
			memoTitle = "";
			mMemoEditView.setText("");
			onMemoInputFinished();
			setDefaultMemo();
			break;
		case R.id.setting_bar_memo:
			showChoiceMemoView();
			break;
		case R.id.custom_memo_tv:
			// Opens the edit box preloaded with the bar's text, unless the bar still shows the
			// hint. It then forces the keyboard up and moves the cursor to the end.
			String memoHint = null;
			if (isRemindMyself) {
				memoHint = MEMO_HINT_MYSELF;
			} else {
				memoHint = MEMO_HINT_FRIEND;
			}
			if (StringUtil.equals(mMemoSettingBar.getTitleText(), memoHint)) {
				mMemoEditView.setText("");
			} else {
				mMemoEditView.setText(mMemoSettingBar.getTitleText());
			}
			mMemoEditParent.setVisibility(View.VISIBLE);
			mMemoSettingBar.setVisibility(View.GONE);
			mMemoEditView.requestFocus();
			mInputMethodManager
					.showSoftInput(mMemoEditView, InputMethodManager.SHOW_FORCED);
			Spannable spannable = mMemoEditView.getText();
			Selection.setSelection(spannable, spannable.length());
			break;
		case R.id.more_memo_tv:
			startActivityForResult(new Intent(this, UAiMemoActivity.class),
					REQUEST_CODE_CHOICE_MOME);
			break;
		case R.id.setting_bar_right_btn:
			// The id may also be used by other setting bars in the layout, so only the memo bar's
			// own button opens the memo chips.
			if (v == mMemoSettingBar.findViewById(R.id.setting_bar_right_btn)) {
				showChoiceMemoView();
			}

			break;
		}
	}

	/**
	 * Rotates the top panel from 0 to 180 degrees around its centre over 400 ms. The mode switch
	 * happens in mAlphaAnimationListener when the rotation ends. The animation is built once, so
	 * the centre comes from the panel size at the first switch.
	 */
	private void playRemindTypeChangeAnimation() {
		if (mRotate3dAnimation == null) {
			// 顶部视图中心
			final float centerX = mTopView.getWidth() / 2.0f;
			final float centerY = mTopView.getHeight() / 2.0f;
			mRotate3dAnimation = new UAiRotate3dAnimation(0, 180, centerX,
					centerY, 100.0f, false);
			mRotate3dAnimation.setDuration(400);
			mRotate3dAnimation.setAnimationListener(mAlphaAnimationListener);
		}
		mTopView.startAnimation(mRotate3dAnimation);
	}

	/**
	 * Commits the edit box to the memo bar. Blank text restores memoTitle in grey, and any other
	 * text is shown in black. It then swaps the edit box back to the bar and hides the keyboard.
	 */
	private void onMemoInputFinished() {
		mMemoEditView.clearFocus();
		if (StringUtil.isBlank(mMemoEditView.getText().toString())) {
			mMemoSettingBar.setTitleText(memoTitle);
			mMemoSettingBar.setTitleColor("#888888");
		} else {
			mMemoSettingBar.setTitleText(mMemoEditView.getText().toString());
			mMemoSettingBar.setTitleColor("#000000");
		}
		mMemoEditParent.setVisibility(View.GONE);
		mMemoSettingBar.setVisibility(View.VISIBLE);
		mInputMethodManager.hideSoftInputFromWindow(
				mMemoEditView.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOICE_ASSISTANT_VIDEO:
				// A delete marker means an assistant was removed in the video list, so the
				// assistants are reloaded unsorted and both adapters are refreshed.
				if (data.hasExtra("intent_key_selected_assistant_delete")) {
					buildAssistants(false);
					mAssistantAdapter.setAssistants(mAssistants, hasMore);
					mAssistantAdapter.notifyDataSetChanged();
					mGridViewAdapter.setAssistants(mAllAssistants, false);
					mGridViewAdapter.notifyDataSetChanged();
					mGallery.setSelection(1);
				} else {
					mChoiceVideoId = data.getLongExtra(
							"intent_key_selected_video_id", 0L);
					mChoiceAssistantId = data.getLongExtra(
							"intent_key_selected_assistant_id", 0L);
					mChoiceVideoPath = data
							.getStringExtra("intent_key_selected_video_path");
					String picPath = data
							.getStringExtra("intent_key_selected_video_pic_path");
					// 提醒TA 显示视频封面图
					if (!isRemindMyself
							&& mChoiceVideoId != 0
							&& (mChoiceVideoPicPath == null
									|| picPath == null || !StringUtil.equals(mChoiceVideoPicPath,
										picPath))) {
						Bitmap bitmap = UAiActivityUtil
								.getImageFromFile(picPath);
						if (bitmap != null) {
							mVideoChoiceView
									.setImageBitmap(UAiImageUtil
											.getCircleBitmap(bitmap));
							bitmap.recycle();
						}
					}
					mChoiceVideoPicPath = picPath;
				}
				break;
			case REQUEST_CODE_CHOICE_MOME:
				// A picked memo goes into the bar in black, as a chosen memo rather than a hint.
				String memo = data
						.getStringExtra(INTENT_KEY_PICK_MEMO);
				mMemoSettingBar.setTitleText(memo);
				mMemoSettingBar.setTitleColor("#000000");
				Spannable spannable = mMemoEditView.getText();
				Selection.setSelection(spannable, mMemoEditView.getText()
						.length());
				break;
			case 2010:
				// Login succeeded, so the friend-mode switch made before login is applied now.
				onRemindTypeChanged();
				break;
			}

		} else {
			if (requestCode == 2010) {
				isRemindMyself = true;
			}
		}
	}

	/**
	 * Self-mode save. It resolves a video, validates the form, moves a past time forward by the
	 * cycle, then inserts or updates the RemindEntity. It finishes with RESULT_OK and the final
	 * time under INTENT_KEY_DATE_TIME. Friend mode goes to saveRemindFriend instead.
	 */
	private void saveRemind() {
		if (!isRemindMyself) {
			saveRemindFriend();
		} else {
			// Without a chosen video, the gallery's selected item id is used when no assistant has
			// been set and the gallery has items. When editing with the assistant unchanged, the
			// stored video is kept. Otherwise the first video of that assistant is taken.
			if (mChoiceVideoId == null || mChoiceVideoId <= 0) {
				if (mChoiceAssistantId == null || mChoiceAssistantId <= 0) {
					if (mAssistants != null && !mAssistants.isEmpty()) {
						if (mChoiceAssistantId == null) {
							mChoiceAssistantId = mGallery.getSelectedItemId();
						}
					}
				}
				if (isEdit
						&& mChoiceAssistantId.longValue() == mRemind
								.getAssistantId().longValue()) {
					mChoiceVideoId = mRemind.getVideoId();
				} else {
					ArrayList<AssistantVideoEntity> videos = UAiAssistantVideoDao
							.findVideoByAssistant(mChoiceAssistantId);
					if (videos != null && !videos.isEmpty()) {
						mChoiceVideoId = videos.get(0).getId();
					}
				}
			}

			// A new reminder needs a video, while an edit may go ahead without one.
			if (!isEdit && (mChoiceVideoId == null || mChoiceVideoId <= 0)) {
				showToast("没有选择助理视频");
			} else if (mChoiceCycle < 0) {
				showToast("请设置提醒周期");
			} else if (mChoiceDateTime == 0) {
				showToast("请设置提醒时间");
			} else {
				// Both the current placeholder and the self hint count as no memo, and a blank
				// memo is stored as a fixed "no memo" text.
				String memo = mMemoSettingBar.getTitleText().toString();
				if (StringUtil.equals(memo, memoTitle)
						|| StringUtil.equals(memo, MEMO_HINT_MYSELF)) {
					memo = null;
				}
				if (StringUtil.isBlank(memo)) {
					memo = "无备注内容";
				}

				long now = System.currentTimeMillis();
				boolean flag = false;
				if (mChoiceDateTime < now) {
					flag = true;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(mChoiceDateTime);
				int week = calendar.get(Calendar.DAY_OF_WEEK);
				// A one-off reminder in the past is refused. A repeating reminder is moved forward
				// instead.
				if (mChoiceCycle == 0 && flag) {
					showToast("提醒时间已过时");
				} else {
					// Workday cycle. Saturday (DAY_OF_WEEK 7) moves +2 and Sunday (1) moves +1 to
					// Monday, even when the time is not past. A past weekday moves to the next
					// day, and a past Friday (6) jumps +3. Example: a past Friday at 08:00 becomes
					// the following Monday at 08:00.
					if (mChoiceCycle == 1) {
						if (week == 7) {
							calendar.add(Calendar.DATE, 2);
						} else if (week == 1) {
							calendar.add(Calendar.DATE, 1);
						} else {
							if (flag) {
								if (week == 6) {
									calendar.add(Calendar.DATE, 3);
								} else {
									calendar.add(Calendar.DATE, 1);
								}
							}
						}
					} else {
						// The other cycles step once by their period when the time has passed.
						// Example: a weekly time two days ago becomes five days ahead.
						if (flag) {
							switch (mChoiceCycle) {
							case 2:
								calendar.add(Calendar.DATE, 1);
								break;
							case 3:
								calendar.add(Calendar.DATE, 7);
								break;
							case 4:
								calendar.add(Calendar.MONTH, 1);
								break;
							case 5:
								calendar.add(Calendar.YEAR, 1);
								break;
							}
						}
					}

					RemindEntity remind = new RemindEntity();
					remind.setAssistantId(mChoiceAssistantId);
					// An assistant id of 0 or less marks the selfie library with uai id "me".
					// Otherwise the uai id comes from the assistant at the gallery's selected
					// position.
					remind.setUaiId(mChoiceAssistantId <= 0 ? "me"
							: mAssistants.get(mGallery.getSelectedItemPosition())
									.getUaiId());
					remind.setVideoId(mChoiceVideoId);
					remind.setRemindTime(calendar.getTimeInMillis());
					remind.setCycle(mChoiceCycle);
					// New reminders start in state 1, and edits keep the stored state.
					if (isEdit) {
						remind.setState(mRemind.getState());
					} else {
						remind.setState(1);
					}
					// The month is stored one-based, and the week uses Calendar's DAY_OF_WEEK,
					// where 1 is Sunday.
					remind.setMonth(calendar.get(Calendar.MONTH) + 1);
					remind.setDay(calendar.get(Calendar.DAY_OF_MONTH));
					remind.setWeek(calendar.get(Calendar.DAY_OF_WEEK));
					remind.setHour(calendar.get(Calendar.HOUR_OF_DAY));
					remind.setMinute(calendar.get(Calendar.MINUTE));
					remind.setNote(memo);
					remind.setCreateTime(now);
					if (!isEdit) {
						// saveRemind returns the new row id and updateRemind a count, and a result
						// of 0 or less is reported as failure. In both cases the code below still
						// logs events and finishes.
						long id = UAiRemindDao.saveRemind(remind);
						if (id <= 0) {
							showToast("添加提醒失败");
						} else {
							showToast("添加提醒成功", R.drawable.icon_success);
						}
					} else {
						remind.setId(mRemind.getId());
						long num = UAiRemindDao.updateRemind(remind);
						if (num <= 0) {
							showToast("修改提醒失败");
						} else {
							showToast("修改提醒成功", R.drawable.icon_success);
							// Tells UAiRemindActivity through its static flag that its data
							// changed.
							UAiRemindActivity.needUpdate = true;
						}
					}
					

					// umSaveRemindEventNames is indexed by cycle, so it needs an entry for each
					// cycle index.
					MobclickAgent.onEvent(this, UAiConstant.umSaveRemindEventNames[remind
					                                                               .getCycle()]);
					MobclickAgent.onEvent(this, "提醒总和_保存");
					if (mChoiceAssistantId <= 0) {
						MobclickAgent.onEvent(this, "自拍视频_保存");
					}
					Intent intent = getIntent();
					intent.putExtra(INTENT_KEY_DATE_TIME,
							calendar.getTimeInMillis());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Opens the bottom panel with one chip per cycle, tagged "cycle_i" for onClick, and commits
	 * any open memo edit first. Chips 2 and 5 use the wide dimension. The current cycle's chip
	 * gets the pressed background.
	 */
	private void showChoiceCycleView() {
		showBottomView();
		mAttrTitleView.setText("提醒周期");
		mAttrListScrollView.setVisibility(View.VISIBLE);
		if (mMemoEditParent.getVisibility() == View.VISIBLE) {
			onMemoInputFinished();
		}
		mMemoOptParent.setVisibility(View.GONE);
		mWheelParent.setVisibility(View.GONE);
		mAttrListGroupView.removeAllViews();

		for (int i = 0; i < mCycles.length; i++) {
			String cycle = mCycles[i];
			TextView textView = new TextView(this);
			textView.setText(cycle);
			textView.setWidth((i == 2 || i == 5) ? cycleMaxWidth : cycleWidth);
			textView.setHeight(memoHeight);
			textView.setTextSize(16.0f);
			textView.setTextColor(Color.parseColor("#ffffff"));
			textView.setGravity(Gravity.CENTER);
			textView.setTag("cycle_" + i);
			textView.setBackgroundResource(i == mChoiceCycle ? R.drawable.memo_text_bg_press : R.drawable.bg_memo_selector);
			textView.setOnClickListener(UAiRemindEditActivity.this);
			mAttrListGroupView.addView(textView);
		}
	}

	private void showChoiceTimeView() {
		// Opens the bottom panel with the wheels instead of the chip list, committing any open
		// memo edit first. The third wheel is rebuilt for the current cycle on each call.
		showBottomView();
		mAttrTitleView.setText("提醒时间");
		mAttrListScrollView.setVisibility(View.GONE);
		if (mMemoEditParent.getVisibility() == View.VISIBLE) {
			onMemoInputFinished();
		}
		mMemoOptParent.setVisibility(View.GONE);
		mWheelParent.setVisibility(View.VISIBLE);
		buildDateTimeChoiceWheel();
	}

	/**
	 * Index into monthDays of the default month-day, set in init. It stays 0 if no label matched.
	 */
	private int mCurrentMonthAndDayItemIndex = 0;

	/**
	 * Chooses the third wheel by cycle: hidden for cycles 1 and 2, and weekday labels for weekly,
	 * where DAY_OF_WEEK minus 1 puts Sunday at 0. It shows day labels for monthly and month-day
	 * labels for the one-off and yearly cycles. Each branch restarts the wheel at the default
	 * time's position.
	 */
	private void buildDateTimeChoiceWheel() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDefaultDateTime);
		switch (mChoiceCycle) {
		case 1:
		case 2:
			mMonthDayWeekWheelView.setVisibility(View.GONE);
			break;
		case 3:
			int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);
			resetMonthDayWeekWheel(weeks, currentWeek - 1);
			mMonthDayWeekWheelView.setVisibility(View.VISIBLE);
			break;
		case 4:
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			resetMonthDayWeekWheel(days, currentDay - 1);
			mMonthDayWeekWheelView.setVisibility(View.VISIBLE);
			break;
		case 0:
		case 5:
			resetMonthDayWeekWheel(monthDays, mCurrentMonthAndDayItemIndex);
			mMonthDayWeekWheelView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Replaces the wheel's data and start item. Its visible rows and cyclic scrolling match the
	 * hour and minute wheels.
	 */
	private void resetMonthDayWeekWheel(String[] datas, int defaultItemIndex) {
		mMonthDayWeekWheelView.setAdapter(new WheelArrayAdapter<String>(datas));
		int visibleItemCount = 5;
		mMonthDayWeekWheelView.setVisibleItems(visibleItemCount);
		mMonthDayWeekWheelView.setCyclic(true);
		mMonthDayWeekWheelView.setCurrentItem(defaultItemIndex);
		mMonthDayWeekWheelView.addScrollingListener(mOnWheelScrollListener);
	}

	/**
	 * Opens the bottom panel with the memo chips and the memo option row, hiding the wheels.
	 */
	private void showChoiceMemoView() {
		showBottomView();
		mAttrTitleView.setText("快捷便签");
		mAttrListScrollView.setVisibility(View.VISIBLE);
		mMemoOptParent.setVisibility(View.VISIBLE);
		mWheelParent.setVisibility(View.GONE);
		buildMemoGroupView();
	}

	/**
	 * Chips tagged "memo_i" index mMemos. A null or empty list shows one grey placeholder with no
	 * tag and no listener, so clicks on it do nothing.
	 */
	private void buildMemoGroupView() {
		mAttrListGroupView.removeAllViews();
		if (mMemos != null && !mMemos.isEmpty()) {
			for (int i = 0; i < mMemos.size(); i++) {
				String memo = mMemos.get(i).getContent();
				TextView textView = new TextView(this);
				textView.setText(memo);
				textView.setHeight(memoHeight);
				textView.setTextSize(16.0f);
				textView.setTextColor(Color.parseColor("#ffffff"));
				textView.setGravity(Gravity.CENTER);
				textView.setTag("memo_" + i);
				textView.setBackgroundResource(R.drawable.bg_memo_selector);
				textView.setOnClickListener(UAiRemindEditActivity.this);
				mAttrListGroupView.addView(textView);
			}
		} else {
			TextView textView = new TextView(this);
			textView.setText("暂无快捷便签");
			textView.setHeight(memoHeight);
			textView.setTextSize(16.0f);
			textView.setTextColor(Color.parseColor("#888888"));
			textView.setGravity(Gravity.CENTER);
			mAttrListGroupView.addView(textView);
		}
	}

	/**
	 * When the panel is already visible, the out animation is started first and then the in
	 * animation on the same view. The panel is set visible and slides up from one height below
	 * over 400 ms.
	 */
	private void showBottomView() {
		if (mBottomView.getVisibility() == View.VISIBLE) {
			hideBottomView();
		}
		mBottomView.setVisibility(View.VISIBLE);
		mAnimationBottomToTopIn.setDuration(400);
		mBottomView.startAnimation(mAnimationBottomToTopIn);
	}

	/**
	 * Visibility becomes GONE only in mBottomAnimationListener once the slide-down ends, so the
	 * panel stays visible for the 400 ms.
	 */
	private void hideBottomView() {
		mAnimationTopToBottomOut.setDuration(400);
		mAnimationTopToBottomOut.setAnimationListener(mBottomAnimationListener);
		mBottomView.startAnimation(mAnimationTopToBottomOut);
	}

	/**
	 * The only writer of mChoiceDateTime. The label shows month and day on the first line and
	 * hour:minute on the second, each number passed through DateUtil.formatTime.
	 */
	private void setRemindDateTime(Calendar calendar) {
		String s = DateUtil.weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		String temp = String.format("%s月%s日\n%s:%s", month, day,
				DateUtil.formatTime(hour), DateUtil.formatTime(minute));
		mDateTimeTextView.setText(temp);
		mChoiceDateTime = calendar.getTime().getTime();
	}

	/**
	 * On a scroll stop, rebuilds the time from mDefaultDateTime. The hour or minute comes from the
	 * wheel that stopped, and the date part comes from the third wheel according to the cycle.
	 * Seconds are zeroed, the result becomes both mDefaultDateTime and mChoiceDateTime, and the
	 * label is redrawn to suit the cycle.
	 */
	private WheelView.OnWheelScrollListener mOnWheelScrollListener = new WheelView.OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mDefaultDateTime);

			int curMonth = calendar.get(Calendar.MONTH);
			int curDay = calendar.get(Calendar.DAY_OF_MONTH);

			calendar.setTime(new Date(mDefaultDateTime));
			// Only the wheel that stopped is read. The other time field keeps its value from
			// mDefaultDateTime, which earlier stops have already updated.
			if (wheel == mHourWheelView) {
				calendar.set(Calendar.HOUR_OF_DAY, wheel.getCurrentItem());
			} else if (wheel == mMinuteWheelView) {
				calendar.set(Calendar.MINUTE, wheel.getCurrentItem());
			}

			int currentItemIndex = mMonthDayWeekWheelView.getCurrentItem();

			switch (mChoiceCycle) {
			case 1:
			case 2:
				// The workday and daily cycles keep the date of the base time.
				calendar.set(Calendar.MONTH, curMonth);
				calendar.set(Calendar.DAY_OF_MONTH, curDay);
				break;
			case 3:
				// Index 0 maps to DAY_OF_WEEK 1. Calendar picks that day within the current
				// calendar week, which can fall before today.
				calendar.set(Calendar.DAY_OF_WEEK, currentItemIndex + 1);
				break;
			case 4:
				// Index i sets day i + 1. The default Calendar is lenient, so day 31 in a 30-day
				// month rolls into the next month.
				calendar.set(Calendar.DAY_OF_MONTH, currentItemIndex + 1);
				break;
			case 0:
			case 5:
				// Labels have the form built in init: month number, month character, day number,
				// day character. The number before the month character is the month, and the text
				// between it and the last character is the day. Example: the December 25 label
				// gives month 12, stored as Calendar month 11, and day 25. The year stays that of
				// the base time.
				String dateStr = monthDays[mMonthDayWeekWheelView
						.getCurrentItem()];
				int index = dateStr.indexOf("月");
				int month = NumberUtils.createInteger(dateStr.substring(0,
						index));
				int day = NumberUtils.createInteger(dateStr.substring(
						index + 1, dateStr.length() - 1));
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				break;
			}
			calendar.set(Calendar.SECOND, 0);
			mDefaultDateTime = calendar.getTimeInMillis();
			setRemindDateTime(calendar);
			// Cycles 1 and 2 show only the time, 3 shows the weekday label, and 4 shows a monthly
			// day label. Cycles 0 and 5 keep the month-day text written by setRemindDateTime.
			if (mChoiceCycle == 1 || mChoiceCycle == 2) {
				String temp = String.format("%s:%s",
						DateUtil.formatTime(calendar.get(Calendar.HOUR_OF_DAY)),
						DateUtil.formatTime(calendar.get(Calendar.MINUTE)));
				mDateTimeTextView.setText(temp);
			} else if (mChoiceCycle == 3) {
				String dateStr = weeks[currentItemIndex];
				String temp = String.format("%s\n%s:%s", dateStr,
						DateUtil.formatTime(calendar.get(Calendar.HOUR_OF_DAY)),
						DateUtil.formatTime(calendar.get(Calendar.MINUTE)));
				mDateTimeTextView.setText(temp);
			} else if (mChoiceCycle == 4) {
				String dateStr = days[currentItemIndex];
				String temp = String.format("每月%s\n%s:%s", dateStr,
						DateUtil.formatTime(calendar.get(Calendar.HOUR_OF_DAY)),
						DateUtil.formatTime(calendar.get(Calendar.MINUTE)));
				mDateTimeTextView.setText(temp);
			}

		}
	};

	/**
	 * Shows the memo cancel button only while the edit box has text.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				mMemoCloseView.setVisibility(View.VISIBLE);
			} else {
				mMemoCloseView.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Runs the mode switch once the 3D flip of the top panel ends.
	 */
	private UAiAnimationListener mAlphaAnimationListener = new UAiAnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			onRemindTypeChanged();
		}
	};

	/**
	 * Dialog alternative to the wheels. It opens at mChoiceDateTime, but builds the result from
	 * mDefaultDateTime's date with the picked hour and minute and with seconds and milliseconds
	 * zeroed.
	 */
	@Deprecated
	private void showChoiceTimeDialog() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mChoiceDateTime);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						calendar.setTimeInMillis(mDefaultDateTime);
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						setRemindDateTime(calendar);
					}
				}, hour, minute, true);
		timePickerDialog.show();
	}

	@Deprecated
	private void showChoiceDateTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = mLayoutInflater.inflate(
				R.layout.uai_date_time_picker_layout, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(mChoiceDateTime));
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		builder.setView(view);
		builder.setTitle(getString(R.string.uai_title_dialog_choice_date_time));

		builder.setPositiveButton(getString(R.string.uai_message_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setRemindDateTime(buildDateTime(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
					}
				});
		builder.setNegativeButton(getString(R.string.uai_message_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Deprecated
	private void showChoiceCycleDialog() {
		UAiDialogUtil.buildSingleChoiceAlertDialog(
				this,
				getString(R.string.uai_title_dialog_choice_cycle),
				mCycles,
				mChoiceCycle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mChoiceCycle = which;
						mCycleTextView.setText(mCycles[which]);
					}
				}, getString(R.string.uai_message_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * month is zero-based. Seconds and milliseconds keep the current clock's values, since only
	 * the listed fields are set.
	 */
	private Calendar buildDateTime(int year, int month, int day, int hour,
			int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBottomView.getVisibility() == View.VISIBLE) {
				hideBottomView();
			}
			mTopView.startAnimation(mAnimationBottomToTopOut);
			b = false;
		}
		return b;
	}

	/**
	 * Posts a friend-list request for pageIndex with this activity as listener, and the response
	 * arrives in requestSuccess. The progress view is looked up once and cached.
	 */
	public void requestFriendList() {
		if (mLoadFriendView == null) {
			mLoadFriendView = findViewById(R.id.uai_load_progress_pb);
		}
		UAiFriendListRequestHandler request = new UAiFriendListRequestHandler(
				"2", pageIndex, 100);
		request.setRequestListener(this);
		getHttpClient().post(request.getURL(), null, request);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler,
			UAiBaseResponse response) {
		super.requestSuccess(httpRequestHandler, response);
		if (httpRequestHandler instanceof UAiFriendListRequestHandler) {
			UAiFriendListResponse friendListResponse = (UAiFriendListResponse) response;
			ArrayList<MemberEntity> friends = friendListResponse.getFriends();
			pageIndex++;
			hasMoreFriend = (friends != null && friends.size() >= 10);
			if (friends != null && !friends.isEmpty()) {

				if (mFriends == null || mFriends.isEmpty()) {
					mFriends = friends;
					mNoFriendView.setVisibility(View.GONE);
					mAssistantNameView.setText(mFriends.get(0).getNickName());
				} else {
					mFriends.addAll(friends);
				}
				mFriendPhotoAdapter.setFriends(mFriends, hasMoreFriend);
				mFriendPhotoAdapter.notifyDataSetChanged();
			} else {
				mNoFriendView.setVisibility(View.VISIBLE);
				mAssistantNameView.setText("没有好友");
			}
		}
	}

	/**
	 * Friend-mode save. It takes the friend at the gallery's selected position and falls back to
	 * the first video in the user's own library, id 0, with its "me" paths. It refuses past times
	 * and needs both the video file and the cover file to exist. It stores a CloudRemind in
	 * CloudRemindManager and returns INTENT_KEY_CREATE_CLOUD_REMIND in the result.
	 */
	private void saveRemindFriend() {
		if (mFriends != null && !mFriends.isEmpty()) {
			MemberEntity friend = mFriends.get(mGallery
					.getSelectedItemPosition());
			Long friendId = friend.getId();
			if (friendId != null && friendId > 0) {

				if (mChoiceVideoId == null || mChoiceVideoId <= 0) {
					ArrayList<AssistantVideoEntity> videos = UAiAssistantVideoDao
							.findVideoByAssistant(0L);
					if (videos != null && !videos.isEmpty()) {
						AssistantVideoEntity video = videos.get(0);
						mChoiceVideoId = video.getId();
						mChoiceVideoPath = video.getFullVideoPath("me");
						mChoiceVideoPicPath = video.getFullPicPath("me");
					}
					if (mChoiceVideoId == null || mChoiceVideoId <= 0) {
						showToast("请选择提醒视频");
						return;
					}
				}
				if (mChoiceDateTime == 0) {
					showToast("请设置提醒时间");
				} else {
					String memo = mMemoSettingBar.getTitleText().toString();
					if (StringUtil.equals(memo, MEMO_HINT_FRIEND)) {
						memo = null;
					}
					if (StringUtil.isBlank(memo)) {
						memo = "无备注内容";
					}

					long now = System.currentTimeMillis();
					if (mChoiceDateTime < now) {
						showToast("提醒时间已过时");
					} else {

						// If either file is missing, nothing is stored and the screen stays open.
						if (new File(mChoiceVideoPath).exists()
								&& new File(mChoiceVideoPicPath).exists()) {
							CloudRemindManager.CloudRemind cloudRemind = new CloudRemindManager.CloudRemind();
							cloudRemind.setFriendId(friendId);
							cloudRemind.setMemo(memo);
							cloudRemind.setRemindTime(mChoiceDateTime);
							cloudRemind.setVideoPath(mChoiceVideoPath);
							cloudRemind.setPicPath(mChoiceVideoPicPath);

							CloudRemindManager.setCloudRemind(cloudRemind);
							// Only a single-friend screen starts the upload thread here and flags
							// UAiRemindActivity to refresh its uploaded cloud reminders.
							if (isRemindSingleFriend) {
								CloudRemindManager.CloudRemind cr = CloudRemindManager
										.getCloudRemind();
								VideoUploadThread uploadThread = new VideoUploadThread(
										null, cr, null);
								uploadThread.start();
								UAiRemindActivity.isNeedUpdateUploadCloudRemind = true;
							}
							MobclickAgent.onEvent(this, "云提醒_保存");
							Intent intent = getIntent();
							intent.putExtra(INTENT_KEY_CREATE_CLOUD_REMIND,
									true);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							showToast("视频文件或封面文件不存在");
						}
					}
				}
			} else {
				showToast("找不到好友");
			}
		} else {
			showToast("没有好友");
		}
	}

	/**
	 * Hides the bottom panel once its slide-down ends, completing hideBottomView.
	 */
	private UAiAnimationListener mBottomAnimationListener = new UAiAnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			mBottomView.setVisibility(View.GONE);
		}
	};
}
