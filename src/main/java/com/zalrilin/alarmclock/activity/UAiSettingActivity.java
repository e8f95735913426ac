/*
 * Settings screen that shows the signed-in member's privacy and notification toggles, balance and
 * menu rows, and sends changes to the server. onCreate builds the views and asks for member info.
 * Every reply returns through requestSuccess, which branches on the request handler's type and
 * writes into the shared UAiCache.mCurrentMember; init then copies that cached member into the
 * toggles. A flipped toggle goes out as a privacy request, and the cache is updated only from the
 * server's reply. Logout and cache clearing are started from row clicks.
 */
package com.zalrilin.alarmclock.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.NumberUtil;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;
import com.zalrilin.alarmclock.view.UAiSettingItemView;
import com.zalrilin.alarmclock.view.UAiToggleButton;
import com.zalrilin.alarmclock.view.UAiTopBarView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFindMemberInfoRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiLogoutRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiPrivacyRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFindMemberInfoResponse;
import com.zalrilin.alarmclock.web.response.UAiLogoutResponse;
import com.zalrilin.alarmclock.web.response.UAiPrivacyResponse;

import java.io.File;

/**
 * 设置功能
 *
 */

public class UAiSettingActivity extends UAiBaseActivity implements View.OnClickListener {

	/**
	 * Rows carrying a toggle. Each row's toggle id is set to its own view id, so the shared
	 * mOnChangedListener can tell the rows apart.
	 */
	private UAiSettingItemView mRejectPrivateMessageItem, mReceivePrivateMessageNotificationItem,
	mReceiveFollowNotificationItem, mReceiveVideoNotificationItem;

	/**
	 * Rows that react to taps through onClick, which switches on the view id.
	 */
	private UAiSettingItemView mUAiMoneyItem, mSinaWeiboItem, mBlackNameItem,
			mGradeItem, mClearCacheItem, mRecommendItem, mFeedbackItem, mAboutItem;

	/**
	 * Maps each toggle to a privacy type code and a value string. The reject-private-message row
	 * is inverted: checked sends "0" and unchecked sends "1", which matches init showing it
	 * checked when messages are not allowed. The other three rows send "1" when checked. The
	 * server reply, not this listener, updates the cache.
	 */
	private UAiToggleButton.OnChangedListener mOnChangedListener = new UAiToggleButton.OnChangedListener() {
		@Override
		public void onChanged(int id, boolean checkState) {
			switch (id) {
			case R.id.reject_private_message_item:
				requestPrivacyRequest("1", checkState?"0":"1");
				break;
			case R.id.receive_private_message_notification_item:
				requestPrivacyRequest("4", checkState?"1":"0");
				break;
			case R.id.receive_follow_notification_item:
				requestPrivacyRequest("5", checkState?"1":"0");
				break;
			case R.id.receive_video_notification_item:
				requestPrivacyRequest("8", checkState?"1":"0");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_setting_layout);

		setupView();
		// The reply is handled in the UAiFindMemberInfoRequestHandler branch of requestSuccess,
		// which refreshes the cache and calls init again.
		requestCurrentMemberInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// onResume also runs right after onCreate, so init first shows whatever member is cached
		// before the member-info reply arrives. Request code 2010 is matched again in
		// onActivityResult.
		if (!isLogin()) {
			Intent loginIntent = new Intent(this, UAiLoginActivity.class);
			startActivityForResult(loginIntent, 2010); // 去登录
		}else {
			init();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void setupView() {
		UAiTopBarView topbarView = (UAiTopBarView) findViewById(R.id.top_bar);
		topbarView.setLeftButtonIcon(R.drawable.icon_back_press);
		topbarView.setRightButtonVisibility(View.GONE);
		topbarView.setTitle("设置");
		topbarView.setLeftButtonOnClickListener(this);
		topbarView.setLeftButtonVisibility(View.VISIBLE);

		mRejectPrivateMessageItem = (UAiSettingItemView) findViewById(R.id.reject_private_message_item);
		mRejectPrivateMessageItem.setToggleButtonId(R.id.reject_private_message_item);
		mRejectPrivateMessageItem.setToggleButtonChangedListener(mOnChangedListener);
		// Toggle rows get no click listener, so a tap on the row itself has no handler; changes
		// come only through the toggle listener set just above.
		mRejectPrivateMessageItem.setOnClickListener(null);

		mReceivePrivateMessageNotificationItem = (UAiSettingItemView) findViewById(R.id.receive_private_message_notification_item);
		mReceivePrivateMessageNotificationItem.setToggleButtonId(
				R.id.receive_private_message_notification_item);
		mReceivePrivateMessageNotificationItem.setToggleButtonChangedListener(
				mOnChangedListener);
		mReceivePrivateMessageNotificationItem.setOnClickListener(null);

		mReceiveFollowNotificationItem = (UAiSettingItemView) findViewById(R.id.receive_follow_notification_item);
		mReceiveFollowNotificationItem.setToggleButtonId(
				R.id.receive_follow_notification_item);
		mReceiveFollowNotificationItem.setToggleButtonChangedListener(
				mOnChangedListener);
		mReceiveFollowNotificationItem.setOnClickListener(null);

		mReceiveVideoNotificationItem = (UAiSettingItemView) findViewById(R.id.receive_video_notification_item);
		mReceiveVideoNotificationItem.setToggleButtonId(
				R.id.receive_video_notification_item);
		mReceiveVideoNotificationItem.setToggleButtonChangedListener(
				mOnChangedListener);
		mReceiveVideoNotificationItem.setOnClickListener(null);

		mUAiMoneyItem = (UAiSettingItemView) findViewById(R.id.uai_money_item);
		mUAiMoneyItem.setOnClickListener(this);

		mSinaWeiboItem = (UAiSettingItemView) findViewById(R.id.sina_weibo_item);
		mSinaWeiboItem.setOnClickListener(this);
		// The cached member can be null here, before login or before the member-info reply, so the
		// Weibo name is set only when a member is present.
		if (UAiCache.mCurrentMember != null)
			mSinaWeiboItem.setValueText(UAiCache.mCurrentMember.getWeiboNickName());

		mBlackNameItem = (UAiSettingItemView) findViewById(R.id.black_name_item);
		mBlackNameItem.setOnClickListener(this);

		mGradeItem = (UAiSettingItemView) findViewById(R.id.grade_uai_item);
		mGradeItem.setOnClickListener(this);

		mClearCacheItem = (UAiSettingItemView) findViewById(R.id.clear_cache_item);
		mClearCacheItem.setOnClickListener(this);

		mRecommendItem = (UAiSettingItemView) findViewById(R.id.recommend_uai_item);
		mRecommendItem.setOnClickListener(this);

		mFeedbackItem = (UAiSettingItemView) findViewById(R.id.feedback_item);
		mFeedbackItem.setOnClickListener(this);

		mAboutItem = (UAiSettingItemView) findViewById(R.id.about_item);
		mAboutItem.setOnClickListener(this);

		findViewById(R.id.logout_btn).setOnClickListener(this);
	}

	/**
	 * Copies the cached member into the balance text and the four toggles, and does nothing when
	 * no member is cached. A push flag counts as on only when it is exactly 1, so any other value
	 * shows its toggle unchecked.
	 */
	private void init() {
		if (UAiCache.mCurrentMember != null) {
			mUAiMoneyItem.setValueText(String.valueOf(
					UAiCache.mCurrentMember.getVirtualCurrency()));

			mRejectPrivateMessageItem.setToggleButtonCheck(!UAiCache.mCurrentMember.isAllowMessage());

			mReceivePrivateMessageNotificationItem.setToggleButtonCheck(UAiCache.mCurrentMember.getReceiveMessagePush()==1);

			mReceiveFollowNotificationItem.setToggleButtonCheck(UAiCache.mCurrentMember.getReceiveFollowPush()==1);

			mReceiveVideoNotificationItem.setToggleButtonCheck(UAiCache.mCurrentMember.getReceiveVideoPush()==1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uai_money_item:
			// The recharge and blacklist screens open only while a member is cached; otherwise the
			// tap is ignored.
			if (UAiCache.mCurrentMember != null) {
				startActivity(new Intent(this, UAiRechargeActivity.class));
			}
			break;

		case R.id.black_name_item:
			if (UAiCache.mCurrentMember != null) {
				startActivity(new Intent(this, UAiBlackListActivity.class));
			}
			break;

		case R.id.grade_uai_item:
			// Opens the market details page for this package. If no app handles the market:
			// scheme, startActivity throws ActivityNotFoundException and a toast is shown instead.
			try{
				Intent it = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + this.getPackageName()));
				startActivity(it);
			}catch (ActivityNotFoundException e){
				showToast("没有安装案卓应用市场软件!");
			}
			break;

		case R.id.clear_cache_item:
			clearCacheFile();
			break;

		case R.id.recommend_uai_item:
			startActivity(new Intent(this, UAiAppSwapActivity.class));
			break;

		case R.id.feedback_item:
			startActivity(new Intent(this, UAiFeedBackActivity.class));
			break;

		case R.id.about_item:
			startActivity(new Intent(this, UAiAboutActivity.class));
			break;

		case R.id.logout_btn:
			showLogoutDialog();
			break;

		case R.id.top_bar_left_btn:
			finish();
			break;
		}
	}

	/**
	 * Only the confirm button sends the logout request; both buttons dismiss the dialog.
	 */
	private void showLogoutDialog() {
		UAiDialogUtil.buildCustomAlertDialog(this, "确定要退出当前账号吗？",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestLogout();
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
	 * 退出登录
	 */
	public void requestLogout() {
		UAiLogoutRequestHandler httpRequestHander = new UAiLogoutRequestHandler();
		httpRequestHander.setRequestListener(this);
		// The post carries no parameters. The result comes back to requestSuccess, which picks its
		// branch by the handler's type.
		getHttpClient().post(httpRequestHander.getURL(), null, httpRequestHander);
	}

	/**
	 * 隐私设置
	 * @param type
	 * @param value
	 */
	public void requestPrivacyRequest(String type, String value) {
		UAiPrivacyRequestHandler requestHandler = new UAiPrivacyRequestHandler(type, value);
		requestHandler.setRequestListener(this);
		// The reply is handled in the privacy branch of requestSuccess, which reads the type and
		// value back from the response rather than from these arguments.
		getHttpClient().post(requestHandler.getURL(), null, requestHandler);
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler,
			UAiBaseResponse response) {
		super.requestSuccess(httpRequestHandler, response);

		// A status of 101 on any reply opens the login screen and skips all the type-specific
		// handling below.
		if (response.getStatus() == 101){
			startActivity(new Intent(this, UAiLoginActivity.class));
		}else if (httpRequestHandler instanceof UAiLogoutRequestHandler) {
			UAiLogoutResponse httpResponse = (UAiLogoutResponse) response;
			if (httpResponse.isSuccess()) {
				//清除cookie
				CookieSyncManager.createInstance(getApplicationContext());
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeAllCookie();
				UAiCache.mCookieStore = null;
				showToast("已登出");
				// The current user id is copied to mPrevUserId before mUserId is zeroed below; in
				// the reverse order it would store 0. The saved token and user id are reset to
				// empty and 0 to match the in-memory values.
				UAiApplication.mPrevUserId = UAiApplication.mUserId;
				UAiSharedPreferencesUtil.saveStringValue(
						"uai_remind_sns_share_file", "key_share_uai_token", "");
				UAiSharedPreferencesUtil.saveLongValue(
						"uai_remind_sns_share_file", "key_share_user_id", 0L);
				UAiApplication.mUaiToken = "";
				UAiApplication.mUserId = 0;
				UAiCache.mCurrentMember = null;
				// RESULT_OK tells the caller that logout succeeded before this screen closes.
				setResult(RESULT_OK);
				finish();
			}
		} else if (httpRequestHandler instanceof UAiFindMemberInfoRequestHandler){
			UAiFindMemberInfoResponse httpResponse = (UAiFindMemberInfoResponse) response;
			final MemberEntity currentMember = httpResponse.getCurrentMember();
			if (currentMember != null){
				mUAiMoneyItem.setValueText(String.valueOf(currentMember
						.getVirtualCurrency()));
				// The fresh member replaces the cache before init runs, because init reads the
				// member from UAiCache.
				UAiCache.mCurrentMember = currentMember;
				setJPushAliasAndTags(
						UAiCache.mCurrentMember.getId());

				init();
			}
		} else if (httpRequestHandler instanceof UAiPrivacyRequestHandler){
			final UAiPrivacyResponse httpResponse = (UAiPrivacyResponse) response;
			if (httpResponse.isResult()){
				showToast("设置成功");
				final String type = httpResponse.getType();
				// The value string is parsed with 0 as the fallback argument. Example: type "1"
				// with value "0" sets allowMessage to false, which init later shows as the reject
				// toggle checked. Types 4, 5 and 8 store the integer as the matching push flag.
				// Any other type only shows the toast.
				final int value = NumberUtil.createInteger(httpResponse.getValue(), 0);
				if (StringUtil.equals(type, "1"))
					UAiCache.mCurrentMember.setAllowMessage(value==1);
				else if (StringUtil.equals(type, "4"))
					UAiCache.mCurrentMember.setReceiveMessagePush(value);
				else if (StringUtil.equals(type, "5"))
					UAiCache.mCurrentMember.setReceiveFollowPush(value);
				else if (StringUtil.equals(type, "8"))
					UAiCache.mCurrentMember.setReceiveVideoPush(value);
			}else {
				showToast("设置失败");
			}
		}
	}

	@Override
	public void requestFailed(HttpRequestHandler requestHandler, Throwable error) {
		super.requestFailed(requestHandler, error);
		// Any failed request, whichever handler sent it, calls showInTabPage(2).
		showInTabPage(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the login screen opened in onResume. If still logged out, showInTabPage(2) is
		// called; if logged in, the toggles and the Weibo name are refreshed from the cache.
		if (requestCode == 2010) { // 从登录界面跳回来
			if (!isLogin()){
				showInTabPage(2);
			}else {
				init();
				mSinaWeiboItem.setValueText(UAiCache.mCurrentMember.getWeiboNickName());
			}
		}
	}

	/**
	 * Bytes freed by the current clearCacheFile run. deleteFile adds to it, and clearCacheFile
	 * resets it to 0 after the toast.
	 */
	private long total_size=0;
	/**
	 * 清除文件内容
	 */
	private void clearCacheFile(){
		// Only subdirectories named "member_..." under zalrilin/sns on external storage are touched.
		// Plain files directly in sns are kept.
		final String path = String.format("%s%s", Environment.getExternalStorageDirectory(),
				"/zalrilin/sns/");

		// If the path is missing, is not a directory, or listFiles returns null, nothing is
		// deleted, but cleanCache and the toast still run.
		File file = new File(path);
		if (file.exists() && file.isDirectory()){
			File[] allFiles = file.listFiles();
			if (allFiles != null && allFiles.length > 0) {
				for (int i = 0; i < allFiles.length; i++) {
					File subFile = allFiles[i];
					if (subFile.isDirectory() && StringUtil.startWith(subFile.getName(), "member_")){
						deleteFile(subFile);
					}
				}
			}
		}

		cleanCache();
		// Integer division by 1,000,000 reports whole megabytes rounded down: 2,500,000 bytes
		// shows 2, and anything under 1,000,000 shows 0.
		showToast(String.format("共释放%sM空间", total_size/1000000));
		total_size = 0;
	}

	/**
	 * 删除文件内容
	 * @param file
	 */
	private void deleteFile(File file){
		// Recurses into directories. For each non-directory file it adds the length to total_size
		// before deleting it, so the length is read while the file still exists.
		if(file.isDirectory()){
			File[] allFiles = file.listFiles();

			if (allFiles != null && allFiles.length > 0) {
				for (int i = 0; i < allFiles.length; i++) {
					File subFile = allFiles[i];

					deleteFile(subFile);
				}
			}
		}else{
			total_size += file.length();
			file.delete();
		}
	}

}
