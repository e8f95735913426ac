/*
 * Lets the user claim a one-time gift of virtual currency. The static flag
 * UAiApplication.canGetFreeMoney is checked both in onCreate and when OK is tapped, and when it is
 * false the screen just closes. Tapping OK posts the claim, and onSuccessHttpRequest handles the
 * reply. On success it clears the flag, saves false in shared preferences, updates the cached
 * member's balance and turns the dialog into a success image with a "知道了" button. Any other reply
 * shows a toast and closes.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCurrencyFreeRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiCurrencyFreeResponse;

/**
 * 获取免费游戏币
 * 
 */
public class UAiFreeCurrencyActivity extends UAiBaseActivity implements View.OnClickListener {

  private ImageView mFreeImageView;
  private TextView mFreeTextView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!UAiApplication.canGetFreeMoney) {
      // finish() does not end onCreate, so the layout and listeners below are still set up.
      finish();
    }
    setContentView(R.layout.uai_free_curentcy_layout);

    mFreeImageView = (ImageView) findViewById(R.id.free_image);
    mFreeTextView = (TextView) findViewById(R.id.free_ok_button);
    mFreeTextView.setOnClickListener(this);
    findViewById(R.id.free_close_button).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.free_ok_button: {
        // After a successful claim the flag is false, so tapping the same button, now labelled
        // "知道了", closes the screen instead of claiming again.
        if (!UAiApplication.canGetFreeMoney) {
          finish();
        } else {
          requestGetFreeCurrencyRequest();
        }
        break;
      }
      case R.id.free_close_button: {
        finish();
        break;
      }
    }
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

  private void requestGetFreeCurrencyRequest() {
    UAiCurrencyFreeRequestHandler httpRequestHandler = new UAiCurrencyFreeRequestHandler();
    httpRequestHandler.setRequestListener(this);
    getHttpClient().post(httpRequestHandler.getURL(), null, httpRequestHandler);
  }

  @Override
  public void onSuccessHttpRequest(HttpRequestHandler httpRequestHandler, BaseResponse baseResponse) {
    super.onSuccessHttpRequest(httpRequestHandler, baseResponse);
    if (httpRequestHandler instanceof UAiCurrencyFreeRequestHandler) {
      UAiCurrencyFreeResponse response = (UAiCurrencyFreeResponse) baseResponse;
      if (response.isSuccess()) {
        UAiApplication.canGetFreeMoney = false;
        UAiSharedPreferencesUtil.saveBooleanValue("uai_remind_sns_share_file", "key_share_can_get_free_currency", false);
        if (UAiCache.mCurrentMember != null) {
          // The balance comes from the server reply; when no member is cached, only the flag and
          // the saved preference change.
          UAiCache.mCurrentMember.setVirtualCurrency(response.getVirtualCurrency());
        }
        mFreeImageView.setImageResource(R.drawable.free_success);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFreeImageView.getLayoutParams();
        // The success image gets its own height and width from the uai_free_currency_success
        // dimensions.
        layoutParams.height = (int) getResources().getDimension(R.dimen.uai_free_currency_success_height);
        layoutParams.width = (int) getResources().getDimension(R.dimen.uai_free_currency_success_width);
        mFreeTextView.setText("知道了");
      } else {
        // A failed reply with status 200 counts as "already claimed" and disables the offer the
        // same way a success does; any other status shows the server's message and leaves the flag
        // as it is.
        if (response.getStatus() == 200) {
          UAiApplication.canGetFreeMoney = false;
          UAiSharedPreferencesUtil.saveBooleanValue("uai_remind_sns_share_file", "key_share_can_get_free_currency", false);
          showToast("你已经领取了");
        } else {
          showToast(response.getStatusMessage());
        }
        finish();
      }
    }
  }
}
