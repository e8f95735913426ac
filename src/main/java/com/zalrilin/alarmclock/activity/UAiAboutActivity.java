/*
 * Shows the about screen. Three buttons and the navigation bar's registered view all route to one
 * onClick, which closes the screen, opens the terms screen, or hands a fixed web address to
 * whichever app handles ACTION_VIEW. MobclickAgent is told of each resume and pause.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.view.UAiNavigationView;

/**
 * 关于页面
 *
 */
public class UAiAboutActivity extends UAiBaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_about_layout);
        setupView();
    }

    private void setupView() {
        findViewById(R.id.service_btn).setOnClickListener(UAiAboutActivity.this);
        findViewById(R.id.weibo_btn).setOnClickListener(UAiAboutActivity.this);
        findViewById(R.id.web_btn).setOnClickListener(UAiAboutActivity.this);
        UAiNavigationView navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        // Registers this activity with the navigation bar under index 1; the navigation_left_iv
        // case in onClick depends on clicks arriving through this listener.
        navigationView.setViewClickListener(1,
                this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session for this screen opens and
        // closes with the activity's visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_left_iv:
                finish();
                break;
            case R.id.service_btn:
                Intent ServiceIntent = new Intent(UAiAboutActivity.this,
                        UAiStipulationActivity.class);
                startActivity(ServiceIntent);
                break;
            case R.id.weibo_btn:
                // An ACTION_VIEW intent with an http Uri is resolved by the system; startActivity
                // throws ActivityNotFoundException if no installed app can handle it.
                Intent weiboIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.sina.com"));
                startActivity(weiboIntent);
                break;
            case R.id.web_btn:
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.alarmclock-app.example"));
                startActivity(webIntent);
                break;
            default:
                break;
        }
    }
}
