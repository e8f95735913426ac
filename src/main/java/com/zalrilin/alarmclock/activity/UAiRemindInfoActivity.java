/*
 * Shows, in a popup-style list, the reminders from the inherited mRemindList whose hour equals the
 * hour passed in the intent. The container height is computed from the number of items and how
 * many have long notes, and it is recomputed whenever an item is removed. Tapping the outer layout
 * closes the activity.
 */
package com.zalrilin.alarmclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiRemindInfoAdapter;
import com.zalrilin.alarmclock.entity.RemindEntity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Remind Details Activity
 */
public class UAiRemindInfoActivity extends UAiBaseActivity implements View.OnClickListener {

    public static final String KEY_REMIND_HOUR = "key_remind_hour";
    public static final String KEY_CHOICE_DATE_TIME = "key_choice_date_time";

    private ListView mListView;
    private ArrayList<RemindEntity> mReminds;
    private UAiRemindInfoAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_remind_info_layout);
        setupView();
        showFreshmanGuide(3);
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

    private void setupView() {
        // -1 is the default when the hour extra is absent. Any negative hour triggers the error
        // toast and finish().
        int hour = getIntent().getIntExtra(KEY_REMIND_HOUR, -1);
        long choiceDateTime = getIntent().getLongExtra(KEY_CHOICE_DATE_TIME, System.currentTimeMillis());
        if (hour < 0) {
            showToast("参数异常");
            finish();
        }
        mListView = (ListView) findViewById(R.id.remind_list);
        // Returns null, not an empty list, when mRemindList is null or empty.
        mReminds = filterSomeHourReminds(hour);
        initLayoutHeight();
        mAdapter = new UAiRemindInfoAdapter(this, mReminds, choiceDateTime);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.remind_layout).setOnClickListener(this);
    }

    private void initLayoutHeight() {
        // Height example: with base h, three reminders and one note longer than 10 characters, the
        // result is 3*h + dip2px(8) + 26. With no reminders the single base height is kept.
        int height = (int) (getResources().getDimension(R.dimen.uai_remind_info_height));
        if (mReminds != null && !mReminds.isEmpty()) {
            int longMemoCount = 0;
            for (RemindEntity r : mReminds) {
                if (StringUtils.length(r.getNote()) > 10) {
                    longMemoCount++;
                }
            }
            height = mReminds.size() * height + dip2px(this, 8) * longMemoCount + 26;
        }
        LinearLayout parent = (LinearLayout) findViewById(R.id.remind_parent);
        // The width is the screen width minus 40 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getScreenWidth() - 40, height);
        parent.setLayoutParams(params);
    }

    private ArrayList<RemindEntity> filterSomeHourReminds(int hour) {
        ArrayList<RemindEntity> allReminds = mRemindList;
        ArrayList<RemindEntity> hourReminds = null;
        if (allReminds != null && !allReminds.isEmpty()) {
            hourReminds = new ArrayList<RemindEntity>();
            for (RemindEntity remind : allReminds) {
                if (remind.getHour() == hour) {
                    hourReminds.add(remind);
                }
            }
        }
        return hourReminds;
    }

    /**
     * Removes the item at position, which must be a valid index in mReminds. It then shrinks the
     * container height before redrawing the list.
     */
    public void notifyDataChanged(int position) {
        mReminds.remove(position);
        initLayoutHeight();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remind_layout:
                finish();
                break;
        }
    }
}
