/*
 * Shows a sliding sheet of operations on one video or log entry, with the mode chosen by the
 * opt-type extra: delete video, delete log, or share video. onCreate reads ids, names and URLs
 * from the launching intent and sets up the sheet. A click posts either a delete request or a
 * share request through the base activity's HTTP client, with this activity as the listener, and
 * requestSuccess branches on the handler's class. Shares that carry a picture first run
 * PicDownloadTask to fetch the thumbnail off the UI thread. The task then hands the bitmap to the
 * WeChat helper or to the Umeng Sina post, and mHandler closes the activity one second later.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.helper.ShareWXHelper;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiAssistantVideoDeleteHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiVideoShareHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiAssistantVideoDeleteResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoShareResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 视频操作Activity
 */
public class UAiVideoOperationActivity extends UAiBaseActivity implements
		View.OnClickListener {

	/* 视频操作类型：分享 */
	public static final String TYPE_SHARE_VIDEO = "share_video";
	/* 视频操作类型：删除视频 */
	public static final String TYPE_DELETE_VIDEO = "delete_video";
	/* 日志操作类型：删除日志 */
	public static final String TYPE_DELETE_LOG = "delete_log";

	/**
	 * Intent extra keys read in onCreate for the video's share link, its thumbnail path and the
	 * publisher's nickname.
	 */
	public static final String KEY_VIDEO_SHARE_URL = "key_video_share_url";
	public static final String KEY_VIDEO_PIC_URL = "key_video_pic_url";
	public static final String KEY_VIDEO_NICK_NAME = "key_video_nick_name";

	/**
	 * Moves the sheet from one full height of itself below its resting place (Y from 1 to 0 of its
	 * own height), giving a slide-in; setupView starts it.
	 */
	private Animation mAnimationBottomToTop = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);

	/**
	 * Reverse slide used on cancel; mAnimationListener finishes the activity once it ends.
	 */
	private Animation mAnimationTopToBottom = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The view is hidden first because a translate animation does not keep its end state
			// by default, so without this the sheet would jump back into view before finish takes
			// effect.
			mOperationView.setVisibility(View.GONE);
			finish();
		}
	};

	/**
	 * Any message finishes the activity; PicDownloadTask sends one a second after handing off a
	 * share.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			finish();
		};
	};

	private View mOperationView;
	private View shareLayout;

	private TextView deleteOrReportTextView;
	private TextView mTitleTextView;
	private ClipboardManager mClipboardManager;
	/**
	 * Both ids default to 0 when the extra is absent, and both are sent with every delete and
	 * share request.
	 */
	private Long videoId, memberId;
	private String nickName, optType, videoShareUrl, videoMemberName,
			videoPicUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_video_operation_layout);
		Intent intent = getIntent();
		memberId = intent.getLongExtra("intent_action_key_friend_id", 0);
		nickName = intent.getStringExtra("intent_action_key_friend_name");
		videoId = intent.getLongExtra("intent_action_video_id", 0);
		videoPicUrl = intent.getStringExtra(KEY_VIDEO_PIC_URL);
		videoShareUrl = intent.getStringExtra(KEY_VIDEO_SHARE_URL);
		videoMemberName = intent.getStringExtra(KEY_VIDEO_NICK_NAME);
		optType = intent.getStringExtra("intent_action_key_opt_type");

		deleteOrReportTextView = (TextView) findViewById(R.id.video_opt_a);
		mTitleTextView = (TextView) findViewById(R.id.pick_title_tv);
		// Each known type sets the title and the single action button; the share type hides that
		// button and wires the five share targets instead.
		if (StringUtil.equals(optType, TYPE_DELETE_VIDEO)) {
			deleteOrReportTextView.setText("删除");
			mTitleTextView.setText("删除视频");
		} else if (StringUtil.equals(optType, TYPE_SHARE_VIDEO)) {
			deleteOrReportTextView.setVisibility(View.GONE);
			mTitleTextView.setText("分享视频");
			shareLayout = findViewById(R.id.share_layout);
			shareLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.video_share_sina).setOnClickListener(this);
			findViewById(R.id.video_share_zalrilin).setOnClickListener(this);
			findViewById(R.id.video_share_copy).setOnClickListener(this);
			findViewById(R.id.video_share_wx).setOnClickListener(this);
			findViewById(R.id.video_share_wx_friend).setOnClickListener(this);
		} else if (StringUtil.equals(optType, TYPE_DELETE_LOG)) {
			deleteOrReportTextView.setText("删除");
			mTitleTextView.setText("删除动态");
		} else {
			// A missing or unknown type closes the screen, but execution still continues into
			// setupView below.
			finish();
		}
		setupView();
	}

	private void setupView() {

		findViewById(R.id.video_opt_a).setOnClickListener(this);
		findViewById(R.id.video_opt_cancel).setOnClickListener(this);

		mOperationView = findViewById(R.id.opt_layout);
		// 400 ms, the same length as the slide-out on cancel.
		mAnimationBottomToTop.setDuration(400);
		mOperationView.startAnimation(mAnimationBottomToTop);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.video_opt_a:
			// The action button is visible only for the two delete types, so any other type just
			// closes here.
			if (StringUtil.equals(optType, TYPE_DELETE_VIDEO)
					|| StringUtil.equals(optType, TYPE_DELETE_LOG)) {
				showDeleteDialog();
			} else {
				finish();
			}
			break;
		case R.id.video_share_sina:
			// The strings passed here must match the type strings that requestSuccess compares
			// against response.getType().
			requestVideoShareRequest("share_to_sina");
			break;
		case R.id.video_share_zalrilin:
			requestVideoShareRequest("share_to_log");
			break;
		case R.id.video_share_copy:
			requestVideoShareRequest("copy_to_clipboard");
			break;
		case R.id.video_share_wx:
			requestVideoShareRequest("share_to_wx");
			break;
		case R.id.video_share_wx_friend:
			requestVideoShareRequest("share_to_wx_friend");
			break;
		case R.id.video_opt_cancel:
			// Duration and listener are set on each cancel; the listener finishes the activity
			// when the slide-out ends.
			mAnimationTopToBottom.setDuration(400);
			mAnimationTopToBottom.setAnimationListener(mAnimationListener);
			mOperationView.startAnimation(mAnimationTopToBottom);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showDeleteDialog() {
		// Captured as final for the dialog listener; it picks both the prompt text and the type
		// string sent to the server.
		final boolean deleteVideo = StringUtil.equals(optType,
				TYPE_DELETE_VIDEO);
		Dialog dialog = UAiDialogUtil.buildCustomAlertDialog(this,
				deleteVideo ? "确定要删除该视频吗" : "确定要删除该动态吗", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request is posted asynchronously, so the dialog closes at once and
						// requestSuccess handles the outcome later.
						requestVideoDeleteRequest(deleteVideo ? "my_publish_video"
								: "my_publish_log");
						dialog.dismiss();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void requestVideoDeleteRequest(String type) {

		// The handler builds its own URL from type, memberId and videoId; null goes in as the
		// parameter argument to post.
		UAiAssistantVideoDeleteHttpRequestHandler requestHandler = new UAiAssistantVideoDeleteHttpRequestHandler(
				type, memberId, videoId);
		requestHandler.setRequestListener(this);
		// 提交请求
		getHttpClient().post(requestHandler.getURL(), null, requestHandler);

	}

	/**
	 * 视频分享Request
	 */
	private void requestVideoShareRequest(String type) {

		UAiVideoShareHttpRequestHandler requestHandler = new UAiVideoShareHttpRequestHandler(
				memberId, videoId, type);
		requestHandler.setRequestListener(this);
		// 提交请求
		getHttpClient().post(requestHandler.getURL(), null, requestHandler);

	}

	// 删除视频/分享视频请求成功回调
	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler,
			UAiBaseResponse baseResponse) {
		// Both request kinds report to this one listener method, so the handler's class is what
		// tells the responses apart.
		if (httpRequestHandler instanceof UAiAssistantVideoDeleteHttpRequestHandler) {
			UAiAssistantVideoDeleteResponse resp = (UAiAssistantVideoDeleteResponse) baseResponse;
			if (resp.isResult()) {
				showToast("删除成功");
				// Puts the deleted id back onto the launching intent and returns it with
				// RESULT_OK, so the caller learns which entry went.
				Intent intent = getIntent().putExtra("intent_action_video_id", videoId);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				showToast(resp.getStatusMessage());
				// A failed delete shows the server message and still closes without setting a
				// result.
				finish();
			}
		} else if (httpRequestHandler instanceof UAiVideoShareHttpRequestHandler) {
			UAiVideoShareResponse response = (UAiVideoShareResponse) baseResponse;
			// A non-200 status shows the message and leaves the sheet open so another target can
			// be tried.
			if (response.getStatus() != 200) {
				showToast(response.getStatusMessage());
			} else {
				Object result = response.getResult();
				String shareType = response.getType();
				// The thumbnail URL is a fixed prefix with videoPicUrl appended directly, so
				// videoPicUrl must be a path that starts where the prefix ends. For example,
				// "/v/1.jpg" is appended as-is.
				String shareUrl = String.format("%s%s", "http://s1.example/social",
						videoPicUrl);
				// The Sina post is built only when the result is a String, which becomes the link
				// at the end of the post text after the nickname.
				if (StringUtil.equals(shareType, "share_to_sina")
						&& result instanceof String) {
					// 分享到新浪
					String shareContent = String
							.format("@%s 的这段有爱视频有点意思[赞]，点击即可观看！(来自@有爱提醒)>>%s",
									nickName, result.toString());
					new PicDownloadTask().execute(shareUrl, shareContent,
							shareType);
				} else if (StringUtil.equals(shareType, "share_to_log")) {
					// 分享到有爱日志
					if (result instanceof Integer || result instanceof Float) {
						// A numeric result is shown as points added; for example, nickname A and
						// result 5 give "为A增加5点人气值".
						showToast(String.format("为%s增加%s点人气值", nickName,
								result.toString()));
					} else {
						showToast(response.getStatusMessage());
					}
					finish();
				} else if (StringUtil.equals(shareType, "copy_to_clipboard")
						&& result != null) {
					// The clipboard service is looked up once and kept for later copies.
					if (mClipboardManager == null) {
						mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					}
					mClipboardManager.setText(result.toString());
					showToast("已复制到剪贴板");
					finish();
				} else if (StringUtil.equals(shareType, "share_to_wx")
						|| StringUtil.equals(shareType, "share_to_wx_friend")) {
					// 分享到微信好友/微信圈
					String shareContent = String.format(
							"%s@有爱-好玩实用的视频神器", nickName);
					// Both WeChat targets use the same text and the same download; onPostExecute
					// tells them apart by shareType.
					new PicDownloadTask().execute(shareUrl, shareContent,
							shareType);
				}
			}
		}
	}

	private void shareToWX(String shareContent, Bitmap bitmap, boolean isAllFrd) {
		// The title names the video's publisher (videoMemberName), while the content passed in
		// names nickName.
		String shareTitle = String.format("%s的原创视频 @有爱-好玩实用的视频神器",
				videoMemberName);
		// isAllFrd comes from onPostExecute: false for share_to_wx and true for
		// share_to_wx_friend.
		ShareWXHelper.shareToWX(shareTitle, shareContent, bitmap, isAllFrd,
				videoShareUrl);
	}

	// 友盟分享-----------------------------------------------------------
	private UMSocialService mController = null;

	/**
	 * 根据视频缩略图的URL下载图片
	 * @param url
	 * @return 如果图片下载成功则返回一个Bitmap对象，如果图片下载失败则返回null
	 */
	private Bitmap getBitmap(String url){
		// Blocking network call, so it is called only from PicDownloadTask.doInBackground. It
		// returns null on an IOException and also when BitmapFactory cannot decode the stream.
		Bitmap bitmap;
		URL picurl;
		HttpURLConnection conn = null;
		try {
			picurl = new URL(url);
			conn=(HttpURLConnection)picurl.openConnection();
		    InputStream in=conn.getInputStream();
		    try {
		        bitmap=BitmapFactory.decodeStream(in);
		    } finally {
		        // Closes the stream even if decoding throws.
		        in.close();
		    }
		} catch (IOException e) {
			e.printStackTrace();
			bitmap=null;
		} finally {
			if (conn != null) {
				// Disconnects in every case, including when getInputStream threw after the
				// connection was opened.
				conn.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * Expects execute(url, content, type) with three Strings; the fields carry content and type
	 * from the background thread to onPostExecute.
	 */
	public class PicDownloadTask extends AsyncTask<Object, Object, Bitmap> {

		private String shareUrl;
		private String shareContent;
		private String shareType;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			// Any other argument count leaves bitmap and shareType null, so onPostExecute matches
			// no branch and only schedules the close.
			if (params != null && params.length == 3) {
				shareUrl = (String) params[0];
				shareContent = (String) params[1];
				shareType = (String) params[2];
				bitmap = getBitmap(shareUrl);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (StringUtil.equals(shareType, "share_to_wx")) {
				// 分享到微信好友
				shareToWX(shareContent, bitmap, false);
			} else if (StringUtil.equals(shareType, "share_to_wx_friend")) {
				// 分享到微信圈
				shareToWX(shareContent, bitmap, true);
			} else if (StringUtil.equals(shareType, "share_to_sina")) {
				// 分享到新浪微博
				share(shareContent, bitmap != null ? new UMImage(
						UAiVideoOperationActivity.this, bitmap) : null);
			}
			// The close is scheduled after every branch; on Sina, a onComplete that arrives first
			// may already have finished the activity.
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	// 友盟分享-----------------------------------------------------------
	private void initConfig() {
		// Created on the first Sina share and reused by later ones.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		// Registers the Sina single-sign-on handler so postShare can authorize through it.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}
	
	/**
	 * 通过友盟分享到新浪微博
	 */
	private void share(String content,UMImage umImage){
		Logging.info(TAG, "dev---------share content="+content);
		if(null==mController){
			initConfig();
		}
		mController.setShareContent(content);
		// When the thumbnail download failed, no image is set and the post is text only.
		if (umImage != null) {
			mController.setShareImage(umImage);
		}
		mController.postShare(UAiVideoOperationActivity.this, SHARE_MEDIA.SINA,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Toast.makeText(UAiVideoOperationActivity.this, "开始分享",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						Toast.makeText(UAiVideoOperationActivity.this, "分享完成",
								Toast.LENGTH_SHORT).show();
						// Sets RESULT_OK without an intent, unlike the delete path, which returns
						// the video id.
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ResolveInfo findTargetResolveInfo(Intent intent,String expectedContent){
		// MATCH_DEFAULT_ONLY limits results to activities that accept the default category, the
		// same set that startActivity would match.
		List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY );
		ResolveInfo resolveInfo = null;
		for (int i = 0; i < resolveInfoList.size(); i++) {
			ResolveInfo ri = resolveInfoList.get(i);
			//如果一行里面含有expectedContent的内容说明是期望的包
			Logging.info(TAG, "dev--- "+ri.activityInfo.packageName);
			String name = ri.activityInfo.packageName;
			// Plain substring match on the package name; the first match wins, and null is
			// returned when none matches.
			boolean result = StringUtil.contains(name, expectedContent);
			if (result) {
				resolveInfo = ri;
				break;
			}
		}
		return resolveInfo;
	}
	
}
