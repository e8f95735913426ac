/*
 * Collects a title, a visibility level and a Weibo sharing toggle for a recorded video, then
 * queues it for upload. It needs the video path from the intent and the thumbnail that the
 * frame-picking screen puts in the static mPicBitmap beforehand. Choosing visibility hides the
 * keyboard and slides a panel in; picking an option or cancelling updates the label and slides the
 * panel out, and the layout is hidden when that animation ends. Submitting with a non-blank title
 * builds an upload entity, sends it to the activity queue or the general queue depending on the
 * activity id, and returns RESULT_OK.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.helper.VideoUploadManager;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.view.UAiNavigationView;

/**
 * 添加视频描述信息--开始上传
 * 
 */
public class UAiTakeVideoTitleActivity extends UAiBaseActivity implements View.OnClickListener {

	// 视频截取帧做缩略
	public static Bitmap mPicBitmap;
	/**
	 * Indexed by authorityType minus 1, so type 1 maps to index 0.
	 */
	private static final String[] authorityStrs = new String[] { "所有人可见▼", "相互关注的可见▼", "私密▼" };

	private String mVideoFilePath;
	private EditText mEditText;
	private InputMethodManager mInputMethodManager;
	private View mAuthorityLayout;
	private View mAuthorityAnimationView;
	private TextView mInputAuthorityTextView;
	private TextView mInputMessageTextView;
	private ImageView mShareSinaWeiboImageView;
	private boolean isShareSina;
	// 1 所有人可见; 2 相互关注的可见; 3 私密。
	private int authorityType = 1;
	private View mUploadProgressLayout;
	private ProgressBar mProgressBar;
	private TextView mProgressTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_take_video_title_layout);

		mVideoFilePath = getIntent().getStringExtra(UAiTakeVideoPicActivity.ACTION_KEY_VIDEO_PATH);
		// A missing shared thumbnail also counts as a parameter error; finish does not return from
		// onCreate, so setupView still runs.
		if (StringUtil.isBlank(mVideoFilePath) || mPicBitmap == null) {
			showToast("参数错误");
			finish();
		}
		setupView();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void setupView() {
		UAiNavigationView topBarView = (UAiNavigationView) findViewById(R.id.navigation_bar);
		// 1 左侧按钮; 4 右侧按钮
		topBarView.setViewClickListener(1, this);
		topBarView.setViewClickListener(4, this);
		mShareSinaWeiboImageView = (ImageView) findViewById(R.id.share_sina_weibo_iv);
		mShareSinaWeiboImageView.setOnClickListener(this);
		mInputAuthorityTextView = (TextView) findViewById(R.id.input_authority_tv);
		mInputAuthorityTextView.setOnClickListener(this);
		mInputMessageTextView = (TextView) findViewById(R.id.input_message_tv);
		// The counter starts at 28 characters left.
		mInputMessageTextView.setText(Html.fromHtml(String.format("还可输入<font color=\"#2bbe4a\">%s</font>字", 28)));
		mEditText = (EditText) findViewById(R.id.video_title_et);
		mEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence previousText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captured before each edit; afterTextChanged subtracts its length from 28 to
				// refresh the counter.
				previousText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				mInputMessageTextView.setText(Html.fromHtml(String.format("还可输入<font color=\"#2bbe4a\">%s</font>字", 28 - previousText.length())));
			}
		});
		mAuthorityLayout = findViewById(R.id.authority_layout);
		mAuthorityLayout.setOnClickListener(this);
		mAuthorityAnimationView = findViewById(R.id.authority_animation_view);
		findViewById(R.id.authority_type_1).setOnClickListener(this);
		findViewById(R.id.authority_type_2).setOnClickListener(this);
		findViewById(R.id.authority_type_3).setOnClickListener(this);
		findViewById(R.id.authority_cancel).setOnClickListener(this);
		mUploadProgressLayout = findViewById(R.id.video_update_progress_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.video_update_progress_pb);
		mProgressTextView = (TextView) findViewById(R.id.video_update_progress_tv);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_left_iv:
			finish();
			break;
		case R.id.navigation_right_tv:
			// A blank title blocks the upload and keeps the screen open.
			if (StringUtil.isBlank(mEditText.getText().toString())) {
				showToast("请填写视频说明");
				return;
			}
			addUploadVideoTask();
			// RESULT_OK makes UAiTakeVideoPicActivity finish with RESULT_OK as well.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.input_authority_tv:
			mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mAuthorityLayout.setVisibility(View.VISIBLE);
			mAuthorityAnimationView.setVisibility(View.VISIBLE);
			mAnimationBottomToTop.setDuration(400);
			mAuthorityAnimationView.startAnimation(mAnimationBottomToTop);
			break;
		case R.id.share_sina_weibo_iv:
			// The image is chosen from the value before toggling: when the flag is false,
			// icon_sina_weibo is shown and the flag becomes true.
			mShareSinaWeiboImageView.setImageResource(isShareSina ? R.drawable.icon_weibo : R.drawable.icon_sina_weibo);
			isShareSina = !isShareSina;
			break;
		case R.id.authority_type_1:
			setAuthority(1);
			break;
		case R.id.authority_type_2:
			setAuthority(2);
			break;
		case R.id.authority_type_3:
			setAuthority(3);
			break;
		case R.id.authority_cancel:
			// Cancel reapplies the current type, so it only closes the panel with the same
			// slide-out animation.
			setAuthority(authorityType);
			break;
		}

	}

	/**
	 * type must be 1 to 3; any other value indexes outside authorityStrs.
	 */
	private void setAuthority(int type) {
		authorityType = type;
		mInputAuthorityTextView.setText(authorityStrs[type - 1]);
		mAnimationTopToBottom.setDuration(400);
		// The listener hides the whole layout once the slide-out ends.
		mAnimationTopToBottom.setAnimationListener(mAnimationListener);
		mAuthorityAnimationView.startAnimation(mAnimationTopToBottom);
	}

	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the panel only after it has slid out, so the animation stays visible.
			mAuthorityLayout.setVisibility(View.GONE);
		}
	};

	private void addUploadVideoTask() {
		// The share flag is sent as 1 or 0, and authorityType as 1 to 3.
		VideoUploadManager.VideoUploadEntity task = new VideoUploadManager.VideoUploadEntity(mVideoFilePath, mPicBitmap, mEditText.getText().toString(), authorityType, isShareSina ? 1 : 0);
		long activityId = getIntent().getLongExtra("intent_key_take_for_activity", 0);
		task.setActivityId(activityId);
		// A positive activity id, passed on from the frame-picking screen, selects the activity
		// upload queue; 0, the default when the extra is absent, uses the general queue.
		if(activityId > 0){
			VideoUploadManager.addActivityUploadTask(task);
		}else{
			VideoUploadManager.add(task);
		} 
	}
}
