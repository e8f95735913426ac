/*
 * Signs a user in through Weibo single sign-on and then through the app's own login endpoint. A
 * tap on the login_sina view starts SsoHandler authorization, and AuthDialogListener.onComplete
 * stores the Weibo token and expiry in shared preferences. It then posts them with the uid through
 * UAiLoginRequestHandler, whose reply comes back in requestSuccess. A good reply fills UAiCache,
 * UAiApplication statics and shared preferences, then opens the recommend screen, opens the
 * free-currency screen for a result, or shows a toast and closes. onActivityResult must keep
 * passing request codes other than 2011 to mSsoHandler.authorizeCallBack, because that is how the
 * SSO outcome reaches the listener.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.param.LoginParam;
import com.zalrilin.alarmclock.web.request.UAiLoginRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiLoginResponse;

/**
 * UAi登陆界面
 * 
 */
public class UAiLoginActivity extends UAiBaseActivity implements View.OnClickListener {

	/**
	 * Created on each Weibo login tap together with mSsoHandler; both stay null until the first
	 * tap.
	 */
	private Weibo mWeibo;

	/** Sso认证处理器 */
	private SsoHandler mSsoHandler;

	/**
	 * Static, so the token built in AuthDialogListener.onComplete is shared by every instance of
	 * this activity.
	 */
	private static Oauth2AccessToken accessToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uai_login_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.play_btn).setOnClickListener(this);
		findViewById(R.id.login_sina).setOnClickListener(this);

		TextView stipulation = (TextView) findViewById(R.id.login_stipulation);
		stipulation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		stipulation.setOnClickListener(this);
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

	/**
	 * Sends the Weibo token and uid to the login endpoint. The handler's listener is this
	 * activity, so the reply arrives in requestSuccess. The two literal arguments and the device
	 * number from UAiApplication go into LoginParam as given.
	 */
	private void requestForLogin(String access_token, String uid) {
		final UAiLoginRequestHandler handler = new UAiLoginRequestHandler();
		handler.setRequestListener(this);

		final LoginParam param = new LoginParam(access_token, uid,
				"2", UAiApplication.getUAiApplication().getUniqueNumber(), "2");
		getHttpClient().post(handler.getURL(), param, handler);
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
		// The base class sees the response first; only replies from UAiLoginRequestHandler are
		// acted on below, and any other handler type is ignored here.
		super.requestSuccess(httpRequestHandler, response);
		if (httpRequestHandler instanceof UAiLoginRequestHandler) {
			final UAiLoginResponse loginResponse = (UAiLoginResponse) response;
			// Only status 200 with a current member counts as a login. Anything else shows the
			// failure toast and closes the screen.
			if (loginResponse.getStatus() == 200 && loginResponse.getCurrentMember() != null) {
				// cleanCache runs before any of the new member's values are written, so it cannot
				// wipe them.
				cleanCache();
				final MemberEntity member = loginResponse.getCurrentMember();
				if (member != null) {
					UAiCache.mCurrentMember = member;
					this.setJPushAliasAndTags(member.getId());
				}

				// The token, numeric id and UAi id go into the same preferences file that
				// onComplete uses. They are also mirrored into static fields on UAiApplication and
				// UAiCache for readers in this process.
				UAiSharedPreferencesUtil.saveStringValue("uai_remind_sns_share_file",
						"key_share_uai_token", member.getUaiToken());
				UAiSharedPreferencesUtil.saveLongValue("uai_remind_sns_share_file",
						"key_share_user_id", member.getId());
				UAiSharedPreferencesUtil.saveStringValue("uai_remind_sns_share_file",
						"key_share_user_uai_id", member.getUaiId());
				UAiApplication.mUaiToken = member.getUaiToken();
				UAiApplication.mUserId = member.getId();
				UAiCache.current_user_id = member.getId();

				// The result is set before the branches below, so the caller already holds
				// RESULT_OK whichever screen follows.
				setResult(RESULT_OK, getIntent());
				// 是否有免费金币
				boolean getFreeMoney = loginResponse.isCanGetFreeMoney();
				UAiApplication.canGetFreeMoney = getFreeMoney;
				UAiSharedPreferencesUtil.saveBooleanValue("uai_remind_sns_share_file",
						"key_share_can_get_free_currency", getFreeMoney);

				// First-time Weibo users go to the recommend screen and this one closes at once;
				// the free-currency screen and the toast are skipped even when getFreeMoney is
				// true.
				if (member.isSinaFirstLogin()) { // 新浪用户第一次登录 显示推荐界面
					Intent intent = new Intent(UAiLoginActivity.this, UAiRecommendShareActivity.class);
					startActivity(intent);
					finish();
					return;
				}

				// Returns without finishing: this screen stays under the free-currency screen and
				// closes in onActivityResult when request code 2011 comes back.
				if (getFreeMoney) {
					Intent intent = new Intent(UAiLoginActivity.this, UAiFreeCurrencyActivity.class);
					startActivityForResult(intent, 2011);
					return;
				}
				showToast("\u767b\u5f55\u6210\u529f");
			} else {
				showToast("\u767b\u5f55\u5931\u8d25");
			}
			// Reached after the failure toast and after a plain success toast; both paths close
			// the screen.
			finish();
		}
	}

	/**
	 * Builds a new Weibo instance and SsoHandler on every call; authorize reports to
	 * AuthDialogListener, partly by way of onActivityResult.
	 */
	private void loginWithSianWeibo() {
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.redirect.example");
		mSsoHandler = new SsoHandler(UAiLoginActivity.this, mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
	}

	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// All three values are read as strings from the bundle; a missing key gives null,
			// which is passed on unchanged.
			final String token = values.getString("access_token");
			final String expires_in = values.getString("expires_in");
			final String uid = values.getString("uid");
			UAiSharedPreferencesUtil.saveStringValue("uai_remind_sns_share_file",
					"key_share_access_token", token);
			UAiSharedPreferencesUtil.saveStringValue("uai_remind_sns_share_file",
					"key_share_expires_in", expires_in);
			// The token object is built before the login request is sent, so it is already set
			// when requestSuccess runs.
			accessToken = new Oauth2AccessToken(token, expires_in);
			requestForLogin(token, uid);
		}

		@Override
		public void onCancel() {
			// Cancel, SDK exceptions and dialog errors only show a toast; the screen stays open
			// for another try.
			showToast("\u8ba4\u8bc1\u53d6\u6d88");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("\u8ba4\u8bc1\u5f02\u5e38\uff1a" + e.getMessage());
		}

		@Override
		public void onError(WeiboDialogError e) {
			showToast("\u8ba4\u8bc1\u5931\u8d25\uff1a" + e.getMessage());
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.login_sina:// 新浪登录
				loginWithSianWeibo();
				break;
			case R.id.play_btn:
				Intent intent = new Intent(UAiLoginActivity.this, UAiVideoFloatPlayerActivity.class);
				intent.putExtra("intent_key_video_path", "http://v.iask.com/v_play_ipad.php?vid=111102212");
				startActivity(intent);
				break;
			case R.id.login_stipulation:
				startActivity(new Intent(UAiLoginActivity.this, UAiStipulationActivity.class));
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes and reports the key as unhandled by returning false; every other
		// key goes to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2011 is the request code used for the free-currency screen, and its return ends login
		// with RESULT_OK whatever resultCode is. Any other code goes to the SSO handler once one
		// exists.
		if (requestCode == 2011) {
			setResult(RESULT_OK);
			finish();
		} else if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
