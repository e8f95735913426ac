/*
 * Shared base for the app's screens, bundling login state read from memory or preferences, toasts,
 * screen metrics, push calls, navigation into the main tabs, cached image loading, payment and a
 * global video upload queue. It acts as the HttpRequestListener for every request it starts.
 * onSuccessHttpRequest forwards unread counts to the parent screen when the status is 200, stores
 * the current member or shows the update dialog for its own two request kinds, then calls the
 * requestSuccess hook; failures go to requestFailed. Upload progress leaves the upload thread as
 * messages to mUploadHandler, which updates the upload layer on the UI thread. Subclasses react
 * through onUploadCompleted, processPaySuccess and requestSuccess.
 */
package com.zalrilin.alarmclock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import billing.BillingService;

import cn.jpush.android.api.JPushInterface;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiDynamicAdapter;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.entity.VideoEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.helper.ToastHelper;
import com.zalrilin.alarmclock.helper.VideoUploadManager;
import com.zalrilin.alarmclock.helper.VideoUploadManager.VideoUploadEntity;
import com.zalrilin.alarmclock.helper.VideoUploadThread;
import com.zalrilin.alarmclock.pojo.DynamicInfo;
import com.zalrilin.alarmclock.pojo.VideoComment;
import com.zalrilin.alarmclock.task.ImageDownloadTask;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.NumberUtil;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiActivityUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;
import com.zalrilin.alarmclock.web.UAiFileBody;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.core.HttpRequestListener;
import com.zalrilin.alarmclock.web.request.UAiFindMemberInfoRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiVersionRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFindMemberInfoResponse;
import com.zalrilin.alarmclock.web.response.UAiVersionResponse;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 所有界面的基类：登录判断、自定义Toast、网络请求回调（转给requestSuccess和requestFailed，
 * 未读消息数转给主Tab）、视频上传进度、支付、分享等公用功能。
 */
public class UAiBaseActivity extends Activity implements HttpRequestListener {
	/**
	 * Taken from the runtime class, so log lines carry the concrete subclass's name rather than
	 * this base class.
	 */
	protected String TAG = getClass().getSimpleName();

	/**
	 * Pattern "#" prints no fraction digits, so 12.6 is formatted as "13".
	 */
	protected static final DecimalFormat df = new DecimalFormat("#");

	/** 清除推送通知的广播，extra: type, member_id */
	public static final String ACTION_CLEAR_JPUSH = "com.zalrilin.alarmclock.action.CLEAR_JPUSH";

	/** 当天的提醒列表，由提醒界面设置，供提醒详情界面读取 */
	public static ArrayList<RemindEntity> mRemindList;

	/**
	 * Created in onCreate with the default photo as placeholder, so it is null before
	 * super.onCreate has run.
	 */
	protected ImageLoader imageLoader;
	protected LayoutInflater mLayoutInflater;

	/** 0 普通加载, 1 下拉刷新, 2 加载更多 */
	protected int operationType;

	protected TextView mEmptyView;
	/**
	 * Set by subclasses when they have a loading indicator; requestFailed hides it only when it is
	 * non-null.
	 */
	protected View mLoadProgressView;

	/** 从下往上滑入 */
	protected Animation mAnimationBottomToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
	/** 从上往下滑出 */
	protected Animation mAnimationTopToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

	/** 视频上传层 */
	protected View mUploadLayout;
	/**
	 * These stay null until initUploadView runs, and every use below checks for null, so screens
	 * without the upload layout can still drive the queue.
	 */
	protected ImageView mUploadPicImageView;
	protected ProgressBar mUploadProgressBar;
	protected TextView mUploadProgressTextView;
	/** 本界面正在上传的任务 */
	private VideoUploadEntity mVideoUploadEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once so subclasses can inflate list rows without looking up the inflater each
		// time, as the memo screen does for its rows.
		mLayoutInflater = LayoutInflater.from(this);
		imageLoader = new ImageLoader(this, R.drawable.default_photo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers whichever screen resumed last, so the application object always points at the
		// one in front.
		if (UAiApplication.getUAiApplication() != null) {
			UAiApplication.getUAiApplication().setCurrentActivity(this);
		}
	}

	/**
	 * Tab中的界面不处理返回键（不让tab退出），交给所在的Tab界面，最终由主界面决定
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For BACK inside a parent (a tab host) this returns false without calling super, so the
		// key is left for the parent; any other key, or BACK in a top-level screen, goes to the
		// normal handling.
		return (keyCode != KeyEvent.KEYCODE_BACK || getParent() == null) && super.onKeyDown(keyCode, event);
	}

	public HttpClient getHttpClient() {
		// Passes the application context rather than the activity.
		return HttpClient.getInstance(getApplicationContext());
	}

	/**
	 * Same rule as UAiBaseAdapter.isLogin: a positive user id and a non-blank token, reloaded from
	 * the preferences when the in-memory copies are missing.
	 */
	protected boolean isLogin() {
		// The preferences are read only when the in-memory id or token is missing, so a logged-in
		// session costs no disk read.
		if (UAiApplication.mUserId <= 0 || StringUtil.isBlank(UAiApplication.mUaiToken)) {
			SharedPreferences prefs = getSharedPreferences("uai_remind_sns_share_file", Context.MODE_PRIVATE);
			// The statics are overwritten even when the stored values are empty (0 and ""), and
			// the second check then reports logged out.
			UAiApplication.mUserId = prefs.getLong("key_share_user_id", 0);
			UAiApplication.mUaiToken = prefs.getString("key_share_uai_token", "");

			if (UAiApplication.mUserId <= 0 || StringUtil.isBlank(UAiApplication.mUaiToken)) {
				return false;
			}
		}
		return true;
	}

	protected void showToast(String message) {
		showToast(message, R.drawable.icon_info);
	}

	protected void showToast(String message, int resId) {
		ToastHelper.showToast(this, message, resId);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so the result is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	protected int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	protected int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	protected int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 是否有实体菜单键（没有时屏幕下方有虚拟按键栏）
	 */
	protected Boolean checkHasHardKey() {
		return ViewConfiguration.get(this).hasPermanentMenuKey();
	}

	/**
	 * 获取当前用户信息，成功后存入UAiCache.mCurrentMember，再交给requestSuccess
	 */
	protected void requestCurrentMemberInfo() {
		UAiFindMemberInfoRequestHandler requestHandler = new UAiFindMemberInfoRequestHandler();
		requestHandler.setRequestListener(this);
		// Posted with no parameters; the reply arrives in onSuccessHttpRequest, which stores a
		// non-null member before requestSuccess runs.
		getHttpClient().post(requestHandler.getURL(), null, requestHandler);
	}

	protected void setJPushAliasAndTags(Long memberId) {
		if (memberId != null) {
			// The member id as text becomes the push alias, with no tags; a null id skips the
			// call.
			JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(memberId), null, null);
		}
	}

	/**
	 * 通知推送接收方清除某类通知：2 私信(memberId为对方), 3 云提醒, 5 活动, 6 小助手, 8 评论, 9 礼物, 100 系统消息
	 */
	protected void sendClearJPushBroadcast(int type, Long memberId) {
		Intent intent = new Intent(ACTION_CLEAR_JPUSH);
		intent.putExtra("type", type);
		if (memberId != null) {
			// member_id is added only when an id is given, so receivers see no such extra for a
			// null id.
			intent.putExtra("member_id", memberId.longValue());
		}
		sendBroadcast(intent);
	}

	/**
	 * 切换到主界面的第index个Tab；不在主界面Tab中时重新打开主界面并显示该Tab
	 */
	protected void showInTabPage(int index) {
		Activity parent = getParent();
		// Climbs the parent chain because the screen may sit several tab hosts deep below the main
		// screen.
		while (parent != null && !(parent instanceof UAiMainActivity)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			((UAiMainActivity) parent).setCurrentTab(index);
		} else {
			// Outside the main tabs, CLEAR_TOP brings back an existing main screen with the tab
			// index, and this screen finishes so it is not left behind it.
			Intent intent = new Intent(this, UAiMainActivity.class);
			intent.putExtra("intent_action_key_main_tab_index", index);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 新手引导1-4（a-d）各只显示一次，看完后UAiFreshmanGuideActivity记入配置
	 */
	protected void showFreshmanGuide(int guide) {
		// Maps guide numbers to letters: guide 3 gives 'a' + 2 = 'c', so the key is
		// "key_share_freshman_guide_c".
		String key = "key_share_freshman_guide_" + (char) ('a' + guide - 1);
		if (!UAiSharedPreferencesUtil.getBooleanValue("uai_remind_sns_share_file", key)) {
			Intent intent = new Intent(this, UAiFreshmanGuideActivity.class);
			intent.putExtra(UAiFreshmanGuideActivity.ACTION_KEY_WHAT, key);
			startActivity(intent);
		}
	}

	/**
	 * 清除缓存的网络数据和内存中的图片
	 */
	protected void cleanCache() {
		// The assistant photo cache is not in this list, so it survives a clean.
		UAiDataCache.clean();
		UAiCache.mFriendPhotos.clear();
		UAiCache.mVideoPictures.clear();
		UAiCache.mPresentPictures.clear();
	}

	/**
	 * 检查新版本，有新版本时提示下载
	 */
	protected void checkVersion() {
		UAiVersionRequestHandler requestHandler = new UAiVersionRequestHandler();
		requestHandler.setRequestListener(this);
		// The reply is routed to onVersionChecked by onSuccessHttpRequest before requestSuccess
		// sees it.
		getHttpClient().post(requestHandler.getURL(), null, requestHandler);
	}

	private void onVersionChecked(UAiVersionResponse response) {
		String currentVersion = "";
		try {
			// If the package lookup fails, currentVersion stays an empty string and the comparison
			// goes ahead with it.
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logging.debug(TAG, e.getMessage());
		}
		final String url = response.getDownloadUrl();
		// The dialog appears only when the server's version is higher and a download URL is
		// present; an equal or lower version shows nothing.
		if (compareVersion(response.getVersionCode(), currentVersion) > 0 && StringUtil.isNotBlank(url)) {
			Dialog dialog = UAiDialogUtil.buildCustomAlertDialog(this,
					String.format("发现新版本%s\n%s", response.getVersionName(), response.getDescription()), "立即更新",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The URL is opened with ACTION_VIEW, so the download is left to
							// whatever app handles that link.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}, "以后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, e.g. "2.10" > "2.9"; a missing or
	 * non-numeric part counts as 0.
	 */
	private static int compareVersion(String a, String b) {
		// A null version counts as having no parts, so every position compares as the default 0.
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		// Runs to the longer length, so the shorter side's missing parts count as 0: "1.2" and
		// "1.2.0" compare equal, while "3" against "2.9.9" returns 1 at the first part.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int diff = NumberUtil.createInteger(i < pa.length ? pa[i] : null, 0)
					- NumberUtil.createInteger(i < pb.length ? pb[i] : null, 0);
			if (diff != 0) {
				// The raw difference is returned, not -1/0/1; callers only test its sign, e.g.
				// "1.5" against "1.3" returns 2.
				return diff;
			}
		}
		return 0;
	}

	/**
	 * 查找上传层视图，布局需包含video_upload_layout等视图
	 */
	protected void initUploadView() {
		// Called by subclasses after setContentView; without these ids the fields stay null and
		// the upload layer is simply not shown.
		mUploadLayout = findViewById(R.id.video_upload_layout);
		mUploadPicImageView = (ImageView) findViewById(R.id.video_upload_pic_view);
		mUploadProgressBar = (ProgressBar) findViewById(R.id.video_upload_progress_pb);
		mUploadProgressTextView = (TextView) findViewById(R.id.video_upload_progress_tv);
	}

	/**
	 * 上传队列中的第一个视频。队列是全局的，一次只传一个：已有界面在传时什么也不做。
	 */
	protected void postUploadVideo() {
		// The queue is shared across screens; the head task's uploading flag tells whether any
		// screen has already started it.
		ArrayList<VideoUploadEntity> tasks = VideoUploadManager.getUploadTasks();
		if (tasks.isEmpty() || tasks.get(0).isUploading()) {
			// This screen hides its layer only if it has no upload of its own, so a running upload
			// keeps its progress visible.
			if (mVideoUploadEntity == null) {
				setUploadViewVisibility(View.GONE);
			}
			return;
		}
		mVideoUploadEntity = tasks.get(0);
		// The flag is set on the UI thread before the thread starts, so another screen calling
		// this method next sees the head as busy.
		mVideoUploadEntity.setUploading(true);
		setUploadViewVisibility(View.VISIBLE);
		new VideoUploadThread(mUploadHandler, mVideoUploadEntity, mFileUploadListener).start();
	}

	/**
	 * 一个视频上传成功后调用，子类在此刷新列表
	 */
	public void onUploadCompleted() {
	}

	private void setUploadViewVisibility(int visibility) {
		if (mUploadLayout != null) {
			mUploadLayout.setVisibility(visibility);
		}
	}

	/**
	 * The file body calls update on the upload thread, so it touches no views and only posts the
	 * percent as a message.
	 */
	private UAiFileBody.FileUploadListener mFileUploadListener = new UAiFileBody.FileUploadListener() {
		// 在上传线程中调用，进度经mUploadHandler回到主线程
		@Override
		public void update(int percent) {
			Message msg = mUploadHandler.obtainMessage(VideoUploadThread.message_upload);
			Bundle bundle = new Bundle();
			bundle.putInt("write_percent", percent);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	};

	/**
	 * Created with the thread that constructs the activity (the main thread), so handleMessage
	 * runs where views may be changed.
	 */
	private Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after an error or success has cleared the task are ignored.
			VideoUploadEntity entity = mVideoUploadEntity;
			if (entity == null) {
				return;
			}
			switch (msg.what) {
				case VideoUploadThread.message_start:
					setUploadViewVisibility(View.VISIBLE);
					if (mUploadPicImageView != null) {
						mUploadPicImageView.setImageBitmap(entity.getPicBitmap());
					}
					break;
				case VideoUploadThread.message_upload:
					int percent = msg.getData().getInt("write_percent", 0);
					if (mUploadProgressBar != null) {
						mUploadProgressBar.setProgress(percent);
					}
					if (mUploadProgressTextView != null) {
						mUploadProgressTextView.setText(percent + "%");
					}
					break;
				case VideoUploadThread.message_error:
					// 任务留在队列中，下次回到界面时重传
					entity.setUploading(false);
					// Clearing the task lets a later postUploadVideo start the same head entry
					// again, since its uploading flag is now false.
					mVideoUploadEntity = null;
					setUploadViewVisibility(View.GONE);
					showToast("视频上传失败", R.drawable.icon_error);
					break;
				case VideoUploadThread.message_success:
					// Only success removes the entry from the global queue.
					VideoUploadManager.getUploadTasks().remove(entity);
					mVideoUploadEntity = null;
					setUploadViewVisibility(View.GONE);
					showToast("视频上传成功", R.drawable.icon_success);
					onUploadCompleted();
					// 启动下一个上传
					postUploadVideo();
					break;
			}
		}
	};

	protected void playSound(int rawId) {
		// create returns null when the resource cannot be prepared; then nothing plays.
		MediaPlayer player = MediaPlayer.create(this, rawId);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each player releases itself when playback ends, so callers hold no
					// reference.
					mp.release();
				}
			});
			player.start();
		}
	}

	/**
	 * 支付，成功后调用processPaySuccess(requestCode)，失败时提示原因
	 */
	protected void pay(int requestCode, long productId, float price, String notifyUrl, String subject, String body) {
		BillingService.pay(this, requestCode, productId, price, notifyUrl, subject, body,
				new BillingService.Callback() {
					@Override
					public void onPayResult(int resultRequestCode, boolean paid, String message) {
						if (paid) {
							// The request code handed back by the billing callback is the one
							// passed to processPaySuccess.
							processPaySuccess(resultRequestCode);
						} else {
							showToast(message);
						}
					}
				});
	}

	/**
	 * 支付成功，子类在此向服务器确认
	 */
	public void processPaySuccess(int resultRequestCode) {
	}

	/**
	 * Lookup order is memory cache, then the local file, then a background download into fileName,
	 * as in UAiBaseAdapter.setImageDrawable.
	 */
	protected void setImageViewDrawable(ImageView imageView, String fileName, String urlPath, Long modifyTime,
			String type) {
		Bitmap bitmap = null;
		// Each type has its own memory cache keyed by modifyTime; an unknown type reads and writes
		// no cache and goes straight to the file.
		if (StringUtil.equals(type, "assistant")) {
			bitmap = UAiCache.mAssistantPhotos.get(modifyTime);
		} else if (StringUtil.equals(type, "member")) {
			bitmap = UAiCache.mFriendPhotos.get(modifyTime);
		} else if (StringUtil.equals(type, "video")) {
			bitmap = UAiCache.mVideoPictures.get(modifyTime);
		} else if (StringUtil.equals(type, "present")) {
			bitmap = UAiCache.mPresentPictures.get(modifyTime);
		}

		// A memory hit returns at once, with no disk or network work.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		File imageFile = new File(fileName);
		if (imageFile.exists()) {
			// A file on disk is decoded on the calling thread and then cached under the same
			// modifyTime key.
			bitmap = UAiActivityUtil.getImageFromFile(fileName);
			if (StringUtil.equals("assistant", type)) {
				UAiCache.mAssistantPhotos.put(modifyTime, bitmap);
			} else if (StringUtil.equals("member", type)) {
				UAiCache.mFriendPhotos.put(modifyTime, bitmap);
			} else if (StringUtil.equals(type, "video")) {
				UAiCache.mVideoPictures.put(modifyTime, bitmap);
			} else if (StringUtil.equals(type, "present")) {
				UAiCache.mPresentPictures.put(modifyTime, bitmap);
			}
			imageView.setImageBitmap(bitmap);
		} else {
			// The parent folder is created first so the download can write to fileName.
			if (!imageFile.getParentFile().exists()) {
				imageFile.getParentFile().mkdirs();
			}
			// The download runs in the background; the image view and cache key go along with it.
			new ImageDownloadTask().execute(imageView, urlPath, fileName, modifyTime, type);
		}
	}

	/**
	 * 评论界面返回后，用它留下的评论列表（UAiVideoCommentActivity.comments）更新第position条视频的评论
	 */
	protected void updateCommentViews(int position, UAiDynamicAdapter adapter) {
		// The static list is left by the comment screen; null means it produced none, and then
		// nothing changes.
		ArrayList<VideoComment> comments = UAiVideoCommentActivity.comments;
		ArrayList<DynamicInfo> infos = adapter.getDynamicInfos();
		if (comments == null || infos == null || position < 0 || position >= infos.size()) {
			return;
		}
		VideoEntity video = infos.get(position).getVideo();
		// 列表中只显示最新的3条
		video.setComments(new ArrayList<VideoComment>(comments.subList(0, Math.min(3, comments.size()))));
		// 评论界面分页加载（每页10条）：不足一页说明已全部加载，否则只在数量变多时更新总数
		if (comments.size() < 10 || comments.size() > video.getCommentNumber()) {
			video.setCommentNumber(comments.size());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hook for subclasses; every reply that arrives is handed here, whatever its status.
	 */
	public void requestSuccess(HttpRequestHandler requestHandler, UAiBaseResponse response) {
	}

	public void requestFailed(HttpRequestHandler requestHandler, Throwable exception) {
		// The loading indicator is hidden before the toast, so a failed load does not leave it
		// spinning.
		if (mLoadProgressView != null) {
			mLoadProgressView.setVisibility(View.GONE);
		}
		showToast("网络连接失败，请稍后重试", R.drawable.icon_error);
	}

	@Override
	public void onStartHttpRequest(HttpRequestHandler requestHandler) {
	}

	@Override
	public void onSuccessHttpRequest(HttpRequestHandler requestHandler, BaseResponse response) {
		// Every reply is treated as a UAiBaseResponse; unread counts are forwarded only when its
		// status is 200.
		UAiBaseResponse resp = (UAiBaseResponse) response;
		if (resp.getStatus() == 200) {
			postNotReadMessage(resp.getNot_read_messages());
		}
		if (requestHandler instanceof UAiFindMemberInfoRequestHandler) {
			MemberEntity member = ((UAiFindMemberInfoResponse) resp).getCurrentMember();
			// A null member leaves the cached current member unchanged.
			if (member != null) {
				UAiCache.mCurrentMember = member;
			}
		} else if (requestHandler instanceof UAiVersionRequestHandler) {
			// The version reply is handled here whatever its status; a blank download URL then
			// shows no dialog.
			onVersionChecked((UAiVersionResponse) resp);
		}
		// The hook is called last, after the shared handling above.
		requestSuccess(requestHandler, resp);
	}

	@Override
	public void onFailureHttpRequest(HttpRequestHandler requestHandler, Throwable exception) {
		requestFailed(requestHandler, exception);
	}

	@Override
	public void onFinishHttpRequest(HttpRequestHandler requestHandler) {
	}

	/**
	 * 未读消息数交给所在的Tab界面（好友Tab再转给主界面），直接在主界面中时交给主界面
	 */
	private void postNotReadMessage(int[] counts) {
		// Only the direct parent is checked; with any other parent, or none, the counts are
		// dropped.
		Activity parent = getParent();
		if (parent instanceof UAiMainActivity) {
			((UAiMainActivity) parent).processNotReadMessage(counts);
		} else if (parent instanceof UAiTabActivity) {
			((UAiTabActivity) parent).postNotReadMessage(counts);
		}
	}
}
