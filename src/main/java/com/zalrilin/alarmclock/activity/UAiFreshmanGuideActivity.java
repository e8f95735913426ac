/*
 * Shows a tutorial overlay picked by the ACTION_KEY_WHAT intent string and records in shared
 * preferences that it has been seen. Guide "a" pages through five images on taps. Guides "b", "c"
 * and "d" show one image and close on the first tap. Each guide, when it ends, saves true under
 * its own key and finishes.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;

public class UAiFreshmanGuideActivity extends UAiBaseActivity implements View.OnClickListener {
  public static final String ACTION_KEY_WHAT = "action_key_what";

  private String what;

  /**
   * Index into ids of the page that guide "a" is showing, from 0 to 4.
   */
  private int state = 0;

  private ImageView mGuideImageView;

  private static int[] ids = { R.drawable.guide_a01, R.drawable.guide_a02, R.drawable.guide_a03, R.drawable.guide_a04,
      R.drawable.guide_a05 };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.uai_freshman_guide_layout);
    mGuideImageView = (ImageView) findViewById(R.id.guide_iv);
    mGuideImageView.setOnClickListener(this);
    what = getIntent().getStringExtra(ACTION_KEY_WHAT);
    // An unknown or missing value sets no image, and taps on it then do nothing.
    if (StringUtil.equals(what, "key_share_freshman_guide_a")) {
      mGuideImageView.setImageResource(ids[0]);
    } else if (StringUtil.equals(what, "key_share_freshman_guide_b")) {
      mGuideImageView.setImageResource(R.drawable.guide_b01);
    } else if(StringUtil.equals(what, "key_share_freshman_guide_c")){
    	mGuideImageView.setImageResource(R.drawable.guide_c01);
    } else if(StringUtil.equals(what, "key_share_freshman_guide_d")) {
    	mGuideImageView.setImageResource(R.drawable.guide_d01);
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

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.guide_iv: {
        if (StringUtil.equals(what, "key_share_freshman_guide_a")) {
          // 引导A有多页，点击切换到下一页，最后一页时结束
          if (state < 4) {
            mGuideImageView.setImageResource(ids[state + 1]);
            state += 1;
          } else {
            guideFinish("key_share_freshman_guide_a");
          }

        } else if (StringUtil.equals(what, "key_share_freshman_guide_b")) {
          guideFinish("key_share_freshman_guide_b");
        } else if (StringUtil.equals(what, "key_share_freshman_guide_c")) {
        	guideFinish("key_share_freshman_guide_c");
        } else if(StringUtil.equals(what, "key_share_freshman_guide_d")) {
        	guideFinish("key_share_freshman_guide_d");
        }
        break;
      }
    }
  }

  private void guideFinish(String key) {
    // The key saved is the same string used to pick the guide, stored under true in
    // "uai_remind_sns_share_file".
    UAiSharedPreferencesUtil.saveBooleanValue("uai_remind_sns_share_file", key, true);
    finish();
  }
}
