/*
 * Shows the member's id and posts a push request as soon as the screen opens. The continue button
 * optionally posts a Sina Weibo share, then replaces this screen with UAiRecommendFollowActivity.
 * A tappable label toggles isShareToFriend and its checkbox icon, and that flag decides whether
 * the share is sent.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.web.core.BaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiSendPushRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiSendSinaWeiboRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiSimpleResultResponse;

public class UAiRecommendShareActivity extends UAiBaseActivity implements View.OnClickListener {

    private TextView mUaiIdTextView;
    private TextView mAgreeTextView;

    /**
     * Starts true, so the share goes out unless the label is tapped an odd number of times.
     */
    private boolean isShareToFriend = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_recommend_share_layout);

        mUaiIdTextView = (TextView) findViewById(R.id.recommend_share_uai_tv);
        // Highlights the id with an HTML font colour; UAiCache.mCurrentMember must be set before
        // this screen opens, because it is read here with no null check.
        mUaiIdTextView.setText(Html.fromHtml(String.format("您的有爱号是: <font color=\"#2bbe4a\">%s</font>", UAiCache.mCurrentMember.getUaiId())));

        mAgreeTextView = (TextView) findViewById(R.id.recommend_share_tv);
        mAgreeTextView.setOnClickListener(this);
        findViewById(R.id.recommend_share_btn).setOnClickListener(this);

        // Sent once per creation, before any user action; this class handles no reply for it, so
        // its response only reaches the base handler.
        sendPushToFriend();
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
            case R.id.recommend_share_btn: {
                if (isShareToFriend) {
                    requestShareSinaRequest();
                }

                // Navigation does not wait for the share response: the request is posted and this
                // screen finishes at once, so it is not left on the back stack.
                Intent intent = new Intent(this, UAiRecommendFollowActivity.class);
                startActivity(intent);
                finish();

            }
            break;
            case R.id.recommend_share_tv: {
                // Flips the flag and sets the left compound drawable to the matching checked or
                // unchecked checkbox.
                isShareToFriend = !isShareToFriend;
                Drawable shareTextImage = getResources()
                        .getDrawable(isShareToFriend ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
                mAgreeTextView.setCompoundDrawablesWithIntrinsicBounds(shareTextImage, null, null, null);
            }
                break;
            default:
                break;
        }
    }

    // The back key is swallowed on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void sendPushToFriend() {
        UAiSendPushRequestHandler pushRequest = new UAiSendPushRequestHandler();
        pushRequest.setRequestListener(this);
        getHttpClient().post(pushRequest.getURL(), null, pushRequest);
    }

    private void requestShareSinaRequest() {
        UAiSendSinaWeiboRequestHandler sinaRequest = new UAiSendSinaWeiboRequestHandler();
        sinaRequest.setRequestListener(this);
        getHttpClient().post(sinaRequest.getURL(), null, sinaRequest);
    }

    @Override
    public void onSuccessHttpRequest(HttpRequestHandler httpRequestHandler, BaseResponse baseResponse) {
        super.onSuccessHttpRequest(httpRequestHandler, baseResponse);

        if (httpRequestHandler instanceof UAiSendSinaWeiboRequestHandler) {
            UAiSimpleResultResponse response = (UAiSimpleResultResponse) baseResponse;
            // The share result is only logged; nothing about it is shown to the user.
            Logging.info(TAG, "dev-----share result:" + response.isSuccess());
        }
    }
}
