/*
 * Shows two lists of members to follow: friends from UAiFriendSinaRequestHandler and a hot list
 * from UAiAssistantListRequestHandler. Both are requested together in setupView, and each has its
 * own progress bar. Each response builds a UAiFriendSearchAdapter for its list. The right
 * navigation button gathers default-follow members from both adapters into one batch follow
 * request. Both navigation buttons then leave through checkGetFreeMoney, which may open the
 * free-currency screen before finishing.
 */
package com.zalrilin.alarmclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiFriendSearchAdapter;
import com.zalrilin.alarmclock.application.UAiApplication;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.view.UAiNavigationView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiAssistantListRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiBatchFollowUserRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendSinaRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiAssistantListResponse;
import com.zalrilin.alarmclock.web.response.UAiFriendSinaResponse;

import java.util.ArrayList;

public class UAiRecommendFollowActivity extends UAiBaseActivity implements View.OnClickListener {

    private UAiFriendSearchAdapter mFriendAdapter;
    private UAiFriendSearchAdapter mHotAdapter;

    private ListView mFriendList;
    private ListView mHotList;
    private ProgressBar mLoadFriendProgressBar;
    private ProgressBar mLoadHotProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_recommend_follow_layout);

        setupView();
    }

    private void setupView() {
        UAiNavigationView navigationView = (UAiNavigationView) findViewById(R.id.navigation_bar);
        // Two navigation slots get this listener, and onClick tells them apart by view id.
        navigationView.setViewClickListener(2, this);
        navigationView.setViewClickListener(4, this);

        mFriendList = (ListView) findViewById(R.id.friend_list);
        mHotList = (ListView) findViewById(R.id.hot_list);
        mLoadFriendProgressBar = (ProgressBar) findViewById(R.id.uai_load_progress_pb_friend);
        mLoadHotProgressBar = (ProgressBar) findViewById(R.id.uai_load_progress_pb_hot);

        // Both requests go out at once and may finish in any order; requestSuccess routes each
        // reply by handler type.
        requestSinaFriend("1");
        requestZalrilinHot();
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

    private void requestSinaFriend(String type) {
        UAiFriendSinaRequestHandler requestHandler = new UAiFriendSinaRequestHandler(type, 1, 200);
        requestHandler.setRequestListener(this);
        getHttpClient().post(requestHandler.getURL(), null, requestHandler);
        // The friend progress bar is shown once the request is posted and hidden when the friend
        // reply reaches requestSuccess.
        mLoadFriendProgressBar.setVisibility(View.VISIBLE);
    }

    private void requestZalrilinHot() {
        UAiAssistantListRequestHandler requestHandler = new UAiAssistantListRequestHandler(1, 1, 20);
        requestHandler.setRequestListener(this);
        getHttpClient().post(requestHandler.getURL(), null, requestHandler);
        // The hot progress bar is hidden in the UAiAssistantListRequestHandler branch of
        // requestSuccess.
        mLoadHotProgressBar.setVisibility(View.VISIBLE);
    }

    private void requestBatchFollowUser(ArrayList<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            // Joins the ids into one comma-separated string for a single request: [12, 34] builds
            // "12,34," and then "12,34". The non-empty guard above ensures there is a trailing
            // comma to delete.
            StringBuffer idsValue = new StringBuffer();
            for (Long id : ids) {
                idsValue.append(String.valueOf(id)).append(",");
            }

            // drop the trailing comma
            idsValue.delete(idsValue.length() - 1, idsValue.length());

            UAiBatchFollowUserRequestHandler requestHandler = new UAiBatchFollowUserRequestHandler(idsValue.toString());
            requestHandler.setRequestListener(this);
            getHttpClient().post(requestHandler.getURL(), null, requestHandler);
        }
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse baseResponse) {
        super.requestSuccess(httpRequestHandler, baseResponse);

        if (httpRequestHandler instanceof UAiFriendSinaRequestHandler) {
            UAiFriendSinaResponse response = (UAiFriendSinaResponse) baseResponse;
            mLoadFriendProgressBar.setVisibility(View.GONE);

            ArrayList<MemberEntity> friendList = response.getMembers();
            if (friendList != null && !friendList.isEmpty()) {
                // Only more than two friends give the list weight 1, so it grows to share the
                // remaining height; with one or two friends it keeps the size from its layout
                // params.
                if (friendList.size() > 2) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFriendList.getLayoutParams();
                    params.weight = 1;
                    mFriendList.setLayoutParams(params);
                }
            } else {
                // An empty or missing list shows the empty label and hides the list view.
                TextView empty = (TextView) findViewById(R.id.friend_empty);
                empty.setVisibility(View.VISIBLE);
                mFriendList.setVisibility(View.GONE);
            }
            // The adapter is created in both cases, so the right button can read it later.
            mFriendAdapter = new UAiFriendSearchAdapter(mFriendList, this, friendList, "zalrilin_friend");
            mFriendList.setAdapter(mFriendAdapter);

        } else if (httpRequestHandler instanceof UAiAssistantListRequestHandler) {
            mLoadHotProgressBar.setVisibility(View.GONE);

            UAiAssistantListResponse response = (UAiAssistantListResponse) baseResponse;
            // The hot list has no empty-state branch; the response members go straight into its
            // adapter.
            mHotAdapter = new UAiFriendSearchAdapter(mHotList, this, response.getMembers(), "zalrilin_hot");
            mHotList.setAdapter(mHotAdapter);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_left_tv: {
                checkGetFreeMoney();
            }
                break;
            // Follows every friend and hot member flagged as default-follow in one batch request,
            // then leaves the same way as the left button. A list not loaded yet adds nobody.
            case R.id.navigation_right_tv: {
                ArrayList<Long> moreIds = new ArrayList<Long>();
                for (UAiFriendSearchAdapter adapter : new UAiFriendSearchAdapter[] { mFriendAdapter, mHotAdapter }) {
                    if (adapter != null) {
                        for (MemberEntity entity : adapter.getFriends()) {
                            if (entity.isDefaultFollow()) {
                                moreIds.add(entity.getId());
                            }
                        }
                    }
                }

                if (!moreIds.isEmpty()) {
                    requestBatchFollowUser(moreIds);
                }

                // The batch request is only posted, not awaited; the screen finishes right after.
                checkGetFreeMoney();
            }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the free-currency screen when UAiApplication.canGetFreeMoney is set, then finishes
     * this screen in every case, so both navigation buttons leave it.
     */
    private void checkGetFreeMoney() {

        boolean canGetMoney = UAiApplication.canGetFreeMoney;
        if (canGetMoney) {
            Intent intent = new Intent(UAiRecommendFollowActivity.this, UAiFreeCurrencyActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

}
