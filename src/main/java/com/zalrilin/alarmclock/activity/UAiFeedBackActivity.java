/*
 * Sends feedback that the user types and closes the screen once the server confirms it. onClick
 * handles the navigation bar: the right text item submits non-blank text and records an analytics
 * event, and the left icon leaves. requestFeedbackRequest posts the text with a timestamp, and
 * requestSuccess, on a successful reply, shows a toast and queues a delayed message to mHandler,
 * which finishes the activity.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.param.FeedbackParam;
import com.zalrilin.alarmclock.web.request.UAiFeedbackRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFeedbackResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * 意见反馈activity
 * 
 */
public class UAiFeedBackActivity extends UAiBaseActivity implements View.OnClickListener {

  /** 反馈输入框 */
  private EditText mEditText;
  /** 延时处理关闭界面 */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Any message finishes, whatever its what value.
      finish();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.uai_feedback_layout);
    setupView();
  }

  /**
   * Method setupView: 初始化界面.
   */
  private void setupView() {
    UAiNavigationView navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
    navigationView.setViewClickListener(4, this);
    navigationView.setViewClickListener(1, this);
    mEditText = (EditText) findViewById(R.id.feedback_et);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.navigation_right_tv) { // 提交反馈
      String message = mEditText.getText().toString();
      // Input that is empty or only whitespace is dropped without a message and sends nothing.
      if (StringUtils.isNotBlank(message)) {
        requestFeedbackRequest(message);
        MobclickAgent.onEvent(this, "Social_Techfeeback");
      }
    } else if (v.getId() == R.id.navigation_left_iv) { // 返回上一界面
      finish();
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

  /**
   * Method requestFeedbackRequest:请求反馈
   * 
   * @param message 反馈内容
   */
  private void requestFeedbackRequest(String message) {
    UAiFeedbackRequestHandler httpRequestHandler = new UAiFeedbackRequestHandler();
    httpRequestHandler.setRequestListener(this);
    // The second value is the current time in epoch milliseconds, as a decimal string.
    FeedbackParam feedbackParam = new FeedbackParam(message, String.valueOf(System.currentTimeMillis()));
    getHttpClient().post(httpRequestHandler.getURL(), feedbackParam, httpRequestHandler);
  }

  @Override
  public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse baseData) {
    super.requestSuccess(httpRequestHandler, baseData);
    if (httpRequestHandler instanceof UAiFeedbackRequestHandler) {
      UAiFeedbackResponse feedbackResponse = (UAiFeedbackResponse) baseData;
      if (feedbackResponse.isSuccess()) {
        showToast("提交成功");
        // The finish waits 2000 ms so the "提交成功" toast can show first; on a reply that is not a
        // success nothing happens and the screen stays open.
        mHandler.sendEmptyMessageDelayed(0, 2000);
      }
    }
  }
}
