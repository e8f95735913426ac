/*
 * Shows a sliding bottom panel of actions on another member, picked by the opt type extra: block,
 * report, or delete a private message group. onCreate reads the member id, nickname, opt type and
 * group id from the intent, and setupView labels and wires up to two option rows for that type.
 * Block and report post only after a confirm dialog; group removal posts at once. requestSuccess
 * matches each reply by handler class, shows a toast, sets RESULT_OK on success and usually
 * closes. Cancel slides the panel down and finishes when that animation ends.
 */
package com.zalrilin.alarmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiBlackListHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiConversationRemoveRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiMemberReportHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiAssistantVideoDeleteResponse;
import com.zalrilin.alarmclock.web.response.UAiBlackListResponse;
import com.zalrilin.alarmclock.web.response.UAiConversationRemoveResponse;

public class UAiMemberOperationActivity extends UAiBaseActivity implements View.OnClickListener {

	/**
	 * Slides the panel in from one full height of itself below (Y 1.0) to its place (Y 0.0); X
	 * stays at 0.
	 */
	private Animation mAnimationBottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

	/**
	 * The reverse slide, from its place down by its own height. Only cancel uses it, and
	 * mAnimationListener finishes the activity when it ends.
	 */
	private Animation mAnimationTopToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

	/** UI */
	private View mOperationView;
	private TextView mOptItemATextView;
	/**
	 * Only setupView branches that show a second row look this view up; for other types it stays
	 * null.
	 */
	private TextView mOptItemBTextView;
	private TextView mTitleTextView;

	/**
	 * Defaults to 0 when the extra is missing. Because it is boxed from a long, it is not null
	 * when unboxed for the blacklist request.
	 */
	private Long memberId; // 操作用户ID
	private String nickName;
	private String optType; // 操作类型

	/**
	 * Defaults to 0; only a value above 0 makes the delete-group row appear.
	 */
	private long groupId; // 删除私信组ID

	/**
	 * Sent in the opt type extra; setupView and onClick compare against these constants. An
	 * unknown or missing type leaves only the cancel row wired.
	 */
	public static final String TYPE_BLACK_LIST_OR_REPORT_MEMBER = "type_black_list_or_report_member"; // 加入黑名单或举报
	public static final String TYPE_REPORT_MEMBER = "type_report_member"; // 举报用户

	/** 加入黑名单或删除私信组 */
	public static final String TYPE_BLACK_LIST_OR_REMOVE_MESSAGE_GROUP = "type_black_list_or_remove_message_group";
	/* 私信组ID */
	public static final String INTENT_ACTION_KEY_PRIVATE_MESSAGE_GROUP_ID = "intent_action_key_private_message_group_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_video_operation_layout);

		final Intent intent = getIntent();
		this.memberId = intent.getLongExtra("intent_action_key_friend_id", 0);
		this.nickName = intent.getStringExtra("intent_action_key_friend_name");
		this.optType = intent.getStringExtra("intent_action_key_opt_type");
		this.groupId = intent.getLongExtra(INTENT_ACTION_KEY_PRIVATE_MESSAGE_GROUP_ID, 0);

		setupView();
	}

	private void setupView() {
		this.mOptItemATextView = (TextView) findViewById(R.id.video_opt_a);
		this.mTitleTextView = (TextView) findViewById(R.id.pick_title_tv);

		/** 举报或加入黑名单 */
		if (StringUtil.equals(optType, TYPE_BLACK_LIST_OR_REPORT_MEMBER)) {
			this.mTitleTextView.setText("\u4e3e\u62a5\u6216\u52a0\u5165\u9ed1\u540d\u5355");
			this.mOptItemATextView.setText("\u52a0\u5165\u9ed1\u540d\u5355");
			this.mOptItemATextView.setOnClickListener(this);

			this.mOptItemBTextView = (TextView) findViewById(R.id.video_opt_b);
			this.mOptItemBTextView.setText("\u4e3e\u62a5");
			this.mOptItemBTextView.setVisibility(View.VISIBLE);
			this.mOptItemBTextView.setOnClickListener(this);
		} else if (StringUtil.equals(optType, TYPE_REPORT_MEMBER)) { // 举报用户
			this.mTitleTextView.setText("\u4e3e\u62a5\u7528\u6237");
			this.mOptItemATextView.setText("\u4e3e\u62a5");
			this.mOptItemATextView.setOnClickListener(this);
		} else if (StringUtil.equals(optType, TYPE_BLACK_LIST_OR_REMOVE_MESSAGE_GROUP)) { // 加入黑名单和删除私信组(加入黑名单一定有)
			this.mTitleTextView.setText("\u8bbe\u7f6e\u9ed1\u540d\u5355\u6216\u6e05\u9664\u79c1\u4fe1\u7ec4");
			this.mOptItemATextView.setText("\u52a0\u5165\u9ed1\u540d\u5355");
			this.mOptItemATextView.setOnClickListener(this);

			/** 是否群组ID大于0，如果大于0就是群组 */
			if (groupId > 0) {
				this.mOptItemBTextView = (TextView) findViewById(R.id.video_opt_b);
				this.mOptItemBTextView.setText("\u5220\u9664\u79c1\u4fe1\u7ec4");
				this.mOptItemBTextView.setVisibility(View.VISIBLE);
				this.mOptItemBTextView.setOnClickListener(this);
			}
		}

		// Cancel is wired for every type.
		findViewById(R.id.video_opt_cancel).setOnClickListener(this);

		mOperationView = findViewById(R.id.opt_layout);

		// The 400 ms slide-in starts as soon as the views are set up.
		mAnimationBottomToTop.setDuration(400);
		mOperationView.startAnimation(mAnimationBottomToTop);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟统计SDK */
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 友盟统计SDK */
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_opt_a:
				// Row A means block for both block types and report for the report-only type; any
				// other type does nothing.
				if (StringUtil.equals(optType, TYPE_BLACK_LIST_OR_REPORT_MEMBER)
						|| StringUtil.equals(optType, TYPE_BLACK_LIST_OR_REMOVE_MESSAGE_GROUP)) {
					showAddBlackListDialog();
				} else if (StringUtil.equals(optType, TYPE_REPORT_MEMBER)) {
					showReportDialog();
				}

				break;
			case R.id.video_opt_b:
				// Row B means report for the block-or-report type and group removal for the other
				// block type; removal skips any confirm dialog.
				if (StringUtil.equals(optType, TYPE_BLACK_LIST_OR_REPORT_MEMBER)) {
					showReportDialog();
				} else if (StringUtil.equals(optType, TYPE_BLACK_LIST_OR_REMOVE_MESSAGE_GROUP)) {
					requestRemoveConversation(); // 直接操作清空私信组
				}
				break;
			case R.id.video_opt_cancel:
				// The listener is attached only here, so finish runs when this slide-out ends and
				// not after the slide-in.
				mAnimationTopToBottom.setDuration(400);
				mAnimationTopToBottom.setAnimationListener(mAnimationListener);
				mOperationView.startAnimation(mAnimationTopToBottom);
				break;
		}
	}

	/**
	 * 添加到黑名单对话框
	 */
	private void showAddBlackListDialog() {
		// Confirm posts the block request and dismisses; cancel only dismisses and leaves the
		// panel open.
		UAiDialogUtil.buildCustomAlertDialog(UAiMemberOperationActivity.this,
				"\u786e\u5b9a\u8981\u5c06\u8be5\u7528\u6237\u52a0\u5165\u5230\u9ed1\u540d\u5355\u5417?", "\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 请求将用户加入黑名单 */
						requestAddToBlackListRequest();
						dialog.dismiss();
					}
				}, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 举报用户对话框
	 */
	private void showReportDialog() {
		// Same pattern as the block dialog: only the confirm button sends the report.
		UAiDialogUtil.buildCustomAlertDialog(UAiMemberOperationActivity.this, "\u786e\u5b9a\u8981\u4e3e\u62a5\u8be5\u7528\u6237\u5417?",
				"\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 请求举报用户 */
						requestMemberReportRequest();
						dialog.dismiss();
					}
				}, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 清空私信组弹出对话框
	 */
	private void showRemoveConversationDialog() {
		UAiDialogUtil.buildCustomAlertDialog(UAiMemberOperationActivity.this, "\u786e\u5b9a\u8981\u5220\u9664\u8be5\u79c1\u4fe1\u7ec4\u5417\uff1f",
				"\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/** 请求删除私信组 */
						requestRemoveConversation();
						dialog.dismiss();
					}
				}, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 请求举报用户
	 */
	private void requestMemberReportRequest() {
		// The member id is handed to the handler, and the post body is null.
		final UAiMemberReportHttpRequestHandler handler = new UAiMemberReportHttpRequestHandler(memberId);
		handler.setRequestListener(this);
		getHttpClient().post(handler.getURL(), null, handler);
	}

	/**
	 * 请求加入黑名单
	 */
	private void requestAddToBlackListRequest() {
		// Passes the member id and the literal "add" to the handler; the post body is null.
		final UAiBlackListHttpRequestHandler handler = new UAiBlackListHttpRequestHandler(memberId.longValue(), "add");
		handler.setRequestListener(this);
		getHttpClient().post(handler.getURL(), null, handler);
	}

	/**
	 * 删除会话
	 */
	private void requestRemoveConversation() {
		final UAiConversationRemoveRequestHandler handler = new UAiConversationRemoveRequestHandler(groupId);
		handler.setRequestListener(this);
		getHttpClient().post(handler.getURL(), null, handler);
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse baseResponse) {
		// Each reply is matched by the handler class that sent it and cast to the response type
		// read for that handler.
		if (httpRequestHandler instanceof UAiMemberReportHttpRequestHandler) {
			final UAiAssistantVideoDeleteResponse response = (UAiAssistantVideoDeleteResponse) baseResponse;
			// A report closes the screen either way. RESULT_OK is set only when isResult is true;
			// otherwise the server's status message is shown.
			if (response.isResult()) {
				showToast("\u4e3e\u62a5\u6210\u529f");
				setResult(RESULT_OK);
			} else {
				String message = response.getStatusMessage();
				showToast(message);
			}
			finish();
		} else if (httpRequestHandler instanceof UAiBlackListHttpRequestHandler) {

			UAiBlackListResponse response = (UAiBlackListResponse) baseResponse;

			// Three outcomes: status 200 with isResult true sets RESULT_OK and shows one toast;
			// 200 with false shows another toast without RESULT_OK; any other status shows the
			// server's message. All three close the screen.
			if (response.getStatus() == 200) {
				if (response.isResult()) {
					setResult(RESULT_OK);
					showToast("\u5df2\u52a0\u5165\u5230\u9ed1\u540d\u5355");
				} else {
					showToast("\u8be5\u7528\u6237\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d");
				}
			} else {
				String message = response.getStatusMessage();
				showToast(message);
			}
			finish();
		} else if (httpRequestHandler instanceof UAiConversationRemoveRequestHandler) {
			UAiConversationRemoveResponse response = (UAiConversationRemoveResponse) baseResponse;
			// Only a successful removal closes the screen with RESULT_OK; otherwise nothing is
			// shown and the panel stays open.
			if (response.isSuccess()) {
				showToast("\u6e05\u9664\u79c1\u4fe1\u6210\u529f");
				setResult(RESULT_OK);
				finish();
			}
		}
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
			// Hiding the panel before finish stops it from jumping back to its resting place once
			// the slide-out has ended.
			mOperationView.setVisibility(View.GONE);
			finish();
		}
	};

}
