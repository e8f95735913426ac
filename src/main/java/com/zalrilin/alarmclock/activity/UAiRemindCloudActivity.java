/*
 * Shows two cloud-reminder lists in one ListView: type 2 (mine) and type 1 (friends), switched by
 * the two tab buttons. Each list is fetched once with a list request and then cached. A response
 * updates the list only if it comes from the latest request stored for its type. Accept/reject,
 * single delete and clear-all operations are posted to the server, and their responses edit the
 * cached lists and redraw the adapter. A Handler polls CloudVideoDownloadManager for download
 * progress and sends an accept request when a download completes. Closing the activity returns the
 * time of the last accepted reminder to the caller.
 */
package com.zalrilin.alarmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiCloudRemindInfoAdapter;
import com.zalrilin.alarmclock.helper.CloudVideoDownloadManager;
import com.zalrilin.alarmclock.pojo.CloudRemind;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.view.UAiImageButton;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCloudRemindListRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiCloudRemindOperateRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiCloudRemindListResponse;
import com.zalrilin.alarmclock.web.response.UAiCloudRemindOperateResponse;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 云提醒界面，显示我的和好友两种类型的云提醒
 */
public class UAiRemindCloudActivity extends UAiBaseActivity implements View.OnClickListener {

    private UAiImageButton mMyRemindBtn;
    private UAiImageButton mFriendRemindBtn;
    private ListView mListView;
    private UAiCloudRemindInfoAdapter mAdapter;
    // 2: 我的云提醒, 1: 好友的云提醒
    private int type = 2;
    /**
     * Set true when a list response for that type arrives, and never reset here. After that,
     * switching to the tab redraws from the cached list instead of sending a new request.
     */
    private boolean isMyRemindLoadComplete;
    private boolean isFriendRemindLoadComplete;

    private ArrayList<CloudRemind> mMyCloudReminds;
    private ArrayList<CloudRemind> mFriendCloudReminds;
    private View mBatchOptLayout;
    private View mBatchReceiveView;
    private View mBatchDeleteView;
    /**
     * Remind time in milliseconds of the most recently accepted reminder. It stays null if nothing
     * was accepted here, and onFinish() returns it as the activity result only when it is
     * non-null.
     */
    private Long mLastAcceptDateTime = null;
    /**
     * The latest list request sent for each type. requestSuccess() compares by reference against
     * these, so a response from an older, replaced request is ignored.
     */
    private UAiCloudRemindListRequestHandler mMyListRequest;
    private UAiCloudRemindListRequestHandler mFriendListRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_remind_cloud_layout);
        setupViews();
        if (!isLogin()) {
            startActivity(new Intent(this, UAiLoginActivity.class));
            finish();
        }
        // Starts on the "mine" tab, matching the initial type of 2, so the first request loads the
        // my-reminds list.
        mMyRemindBtn.setCheck(true);
        mFriendRemindBtn.setCheck(false);
        requestCloudReminds();
        sendClearJPushBroadcast(3, null);
    }

    /**
     * 初始化控件
     */
    private void setupViews() {
        mMyRemindBtn = (UAiImageButton) findViewById(R.id.my_remind_btn);
        mMyRemindBtn.setOnClickListener(this);
        mFriendRemindBtn = (UAiImageButton) findViewById(R.id.friend_remind_btn);
        mFriendRemindBtn.setOnClickListener(this);
        mLoadProgressView = findViewById(R.id.uai_load_progress_pb);
        mEmptyView = (TextView) findViewById(R.id.uai_empty_view);
        mListView = (ListView) findViewById(R.id.cloud_remind_list);
        mAdapter = new UAiCloudRemindInfoAdapter(this, type);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.parent_layout).setOnClickListener(this);
        findViewById(R.id.show_layout).setOnClickListener(null);

        mBatchOptLayout = findViewById(R.id.batch_opt_layout);
        mBatchReceiveView = findViewById(R.id.batch_receive_btn);
        mBatchReceiveView.setOnClickListener(this);
        mBatchDeleteView = findViewById(R.id.batch_delete_btn);
        mBatchDeleteView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clearing any queued poll first keeps a single polling chain alive. Polling starts 400 ms
        // after resume.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 400);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops download polling while the activity is not in the foreground.
        mHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_layout:
                onFinish();
                break;
            case R.id.my_remind_btn:
                type = 2;
                // Loads a tab's list lazily on its first selection; later selections reuse the
                // cache.
                if (!isMyRemindLoadComplete) {
                    requestCloudReminds();
                } else {
                    resetListView();
                }
                mMyRemindBtn.setCheck(true);
                mFriendRemindBtn.setCheck(false);
                break;
            case R.id.friend_remind_btn:
                type = 1;
                if (!isFriendRemindLoadComplete) {
                    requestCloudReminds();
                } else {
                    resetListView();
                }
                mMyRemindBtn.setCheck(false);
                mFriendRemindBtn.setCheck(true);
                break;
            case R.id.batch_receive_btn:
                batchReceiveCloudRemind();
                break;
            case R.id.batch_delete_btn:
                // The clear dialog builds a comma-joined id string and then drops its last
                // character. That step needs at least one element, so the dialog is offered only
                // for a non-empty friend list.
                if (mFriendCloudReminds != null && !mFriendCloudReminds.isEmpty()) {
                    showClearDialog();
                }
                break;
        }
    }

    /**
     * Restarts the progress poll after 200 ms, with removeMessages avoiding a second parallel
     * chain. It is public so other objects holding this activity can trigger polling.
     */
    public void startDownloadRemindVideo() {
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 200);
    }

    private void showClearDialog() {
        UAiDialogUtil.buildCustomAlertDialog(this, "确认要清空云提醒记录吗", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                StringBuffer sb = new StringBuffer();
                // For rids 5 and 9 the buffer becomes "5,9,", and the delete below trims it to
                // "5,9".
                for (CloudRemind cr : mFriendCloudReminds) {
                    sb.append(cr.getRid()).append(",");
                }
                sb.delete(sb.length() - 1, sb.length());
                requestRemoveFriendCloudRemindFormMe(sb.toString());
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * 我的和好友的云提醒列表请求
     */
    private void requestCloudReminds() {
        // A new request object is made per call and stored for its type, replacing any earlier
        // one, so only the latest response for that type is applied.
        UAiCloudRemindListRequestHandler request = new UAiCloudRemindListRequestHandler(type);
        if (type == 1) {
            mFriendListRequest = request;
        } else {
            mMyListRequest = request;
        }
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
        // The progress view stays visible and the empty view hidden until requestSuccess() hides
        // the progress.
        mLoadProgressView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 接收或拒绝云提醒
     */
    public void requestAcceptOrRejectCloudRemind(long rid, int result) {
        // The third argument selects operation 1 (accept/reject). result is 1 when called from the
        // download poll. The response's getType() == 1 is read back as "accept".
        UAiCloudRemindOperateRequestHandler request = new UAiCloudRemindOperateRequestHandler(rid, result, 1);
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    /**
     * 清空好友发来的云提醒集合,如果有多个，则用逗号拼接
     */
    private void requestRemoveFriendCloudRemindFormMe(String rids) {
        // Operation 4 clears, in one request, all friend reminds whose ids are in the comma-joined
        // rids string.
        UAiCloudRemindOperateRequestHandler request = new UAiCloudRemindOperateRequestHandler(rids, 4);
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    public void requestRemoveFriendCloudRemindFormMe(long rid) {
        // Operation 2 deletes one friend remind by id. Its response removes the matching entry
        // from mFriendCloudReminds.
        UAiCloudRemindOperateRequestHandler request = new UAiCloudRemindOperateRequestHandler(rid, 2);
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    /**
     * 批量接收云提醒
     */
    private void batchReceiveCloudRemind() {
        // Only starts a download for each reminder that is not out of time and logs an analytics
        // event. The actual accept request is sent later by mHandler once that download reports
        // 300.
        if (mMyCloudReminds != null && !mMyCloudReminds.isEmpty()) {
            for (CloudRemind remind : mMyCloudReminds) {
                if (!remind.isOutOfTime()) {
                    CloudVideoDownloadManager.downNewFile(this, remind);
                    MobclickAgent.onEvent(this, "云提醒_接收");

                }
            }
        }
    }


    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);
        // The progress view is hidden for every response type, including operate responses.
        mLoadProgressView.setVisibility(View.GONE);
        if (httpRequestHandler instanceof UAiCloudRemindListRequestHandler) {
            UAiCloudRemindListResponse remindResponse = (UAiCloudRemindListResponse) response;
            ArrayList<CloudRemind> reminds = remindResponse.getCloudReminds();
            boolean isFriendList = httpRequestHandler == mFriendListRequest;
            // A list response whose handler is neither stored request has been superseded by a
            // newer request, and is dropped.
            if (!isFriendList && httpRequestHandler != mMyListRequest) {
                return;
            }
            if (isFriendList) {
                mFriendCloudReminds = reminds;
                isFriendRemindLoadComplete = true;
                setBatchViewVisibility();
            } else {
                mMyCloudReminds = reminds;
                isMyRemindLoadComplete = true;
                setBatchViewVisibility();
            }
            mLoadProgressView.setVisibility(View.GONE);
            // The list is cached either way, but the ListView is redrawn only when the response's
            // type matches the visible tab.
            if ((type == 1) == isFriendList) {
                resetListView();
            }
        } else if (httpRequestHandler instanceof UAiCloudRemindOperateRequestHandler) {
            UAiCloudRemindOperateResponse operateResponse = (UAiCloudRemindOperateResponse) response;
            // Accept/reject. The reminder is found by rid in my list and removed. If accepted, its
            // remind time is remembered for the result. The adapter is refreshed only if the
            // "mine" tab is showing.
            if (operateResponse.getOptType() == 1) {//接收或拒绝
                boolean success = operateResponse.isSuccess();
                boolean isAccept = operateResponse.getType() == 1 ? true : false;
                if (success) {
                    showToast(isAccept ? "接收云提醒成功" : "拒绝云提醒成功");
                    long rid = operateResponse.getRid();
                    CloudRemind deleteCloudRemind = null;
                    if (mMyCloudReminds != null && !mMyCloudReminds.isEmpty()) {
                        for (int i = 0; i < mMyCloudReminds.size(); i++) {
                            CloudRemind cr = mMyCloudReminds.get(i);
                            if (cr.getRid() == rid) {
                                deleteCloudRemind = cr;
                                break;
                            }
                        }
                    }
                    if (deleteCloudRemind != null) {
                        if (isAccept) {
                            mLastAcceptDateTime = deleteCloudRemind.getRemindCalendar().getTimeInMillis();
                        }
                        mMyCloudReminds.remove(deleteCloudRemind);
                        if (type == 2) {
                            mAdapter.setCloudReminds(mMyCloudReminds);
                            mAdapter.notifyDataSetChanged();
                            if (mMyCloudReminds == null || mMyCloudReminds.isEmpty()) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mEmptyView.setText("没有未处理的好友提醒！");
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                            setBatchViewVisibility();
                        }
                    }
                    // Set after any successful accept/reject, even when the rid was not found in
                    // the cached list. It flags UAiRemindActivity to refresh its unread
                    // cloud-remind state.
                    UAiRemindActivity.isNeedUpdateUnReadCloudRemind = true;
                } else {
                    showToast(isAccept ? "接收云提醒失败" : "拒绝云提醒失败");
                }
            } else if (operateResponse.getOptType() == 2) {//删除云提醒记录
                boolean success = operateResponse.isSuccess();
                showToast(success ? "删除云提醒记录成功" : "删除云提醒记录失败");
                if (success) {
                    long rid = operateResponse.getRid();
                    CloudRemind deleteCloudRemind = null;
                    if (mFriendCloudReminds != null && !mFriendCloudReminds.isEmpty()) {
                        for (int i = 0; i < mFriendCloudReminds.size(); i++) {
                            CloudRemind cr = mFriendCloudReminds.get(i);
                            if (cr.getRid() == rid) {
                                deleteCloudRemind = cr;
                                break;
                            }
                        }
                    }
                    if (deleteCloudRemind != null) {
                        mFriendCloudReminds.remove(deleteCloudRemind);
                        mAdapter.setCloudReminds(mFriendCloudReminds);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mFriendCloudReminds == null || mFriendCloudReminds.isEmpty()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText("没有给好友设置过任何提醒！");
                    }
                    setBatchViewVisibility();
                }
            } else if (operateResponse.getOptType() == 4) {
                boolean success = operateResponse.isSuccess();
                showToast(success ? "清除云提醒记录成功" : "清除云提醒记录失败");
                if (success) {
                    mFriendCloudReminds.clear();
                    mAdapter.setCloudReminds(mFriendCloudReminds);
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText("没有给好友设置过任何提醒！");
                    mBatchOptLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 请求结束后，根据类型重新加载List数据
     */
    private void resetListView() {
        // Chooses the cached list for the current type (null if not yet loaded). It sets both the
        // adapter's type and its data, then updates the empty text and the batch bar to match.
        boolean isFriendReminds = type == 1;
        mAdapter.setType(type);
        ArrayList<CloudRemind> reminds = isFriendReminds ? mFriendCloudReminds : mMyCloudReminds;
        mAdapter.setCloudReminds(reminds);
        mAdapter.notifyDataSetChanged();
        if (reminds == null || reminds.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(isFriendReminds ? "没有给好友设置过任何提醒！" : "没有未处理的好友提醒！");
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        setBatchViewVisibility();
    }

    private void setBatchViewVisibility() {
        // The batch bar appears only when the adapter holds at least 3 items: for example, 2 items
        // hide it and 3 show it. Its receive button shows on the "mine" tab and its delete button
        // on the friend tab.
        boolean canBatchOpt = mAdapter.getCount() >= 3;
        if (canBatchOpt) {
            mBatchOptLayout.setVisibility(View.VISIBLE);
            if (type == 2) {
                mBatchDeleteView.setVisibility(View.GONE);
                mBatchReceiveView.setVisibility(View.VISIBLE);
            } else {
                mBatchDeleteView.setVisibility(View.VISIBLE);
                mBatchReceiveView.setVisibility(View.GONE);
            }
        } else {
            mBatchOptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects finished task ids during a poll so they are removed from the download manager only
     * after the key-set iteration ends, not while iterating it.
     */
    private ArrayList<Long> finishTaskIds = new ArrayList<Long>();
    // 轮询下载进度：300 下载完成，-1 / -2 下载失败
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the manager returns null, nothing is updated and no next poll is scheduled, so
            // polling stops until it is restarted.
            Map<Long, Integer> downloadTasks = CloudVideoDownloadManager.getDownloadTasks();
            if (downloadTasks != null) {
                Set<Long> keys = downloadTasks.keySet();
                for (Long rid : keys) {
                    int percent = downloadTasks.get(rid);
                    // Each task's progress value is pushed to the row for that rid, including the
                    // terminal values checked next.
                    mAdapter.updateChildView(mListView, rid, percent);
                    if (percent == 300 || percent == -1 || percent == -2) {
                        finishTaskIds.add(rid);
                        if (percent == 300) {
                            // A completed download automatically accepts the reminder on the
                            // server. Its success response then removes it from my list.
                            UAiRemindCloudActivity.this.requestAcceptOrRejectCloudRemind(rid, 1);
                        }
                    }
                }
                for (Long rid : finishTaskIds) {
                    CloudVideoDownloadManager.removeTask(rid);
                }
                finishTaskIds.clear();
                // The poll repeats every 200 ms as long as getDownloadTasks() returns a map.
                // onPause() and onFinish() remove the pending message.
                mHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onFinish() sets the result and stops polling before super handles the back key.
            onFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onFinish() {
        // The accepted time goes back under "intent_key_date_time" with RESULT_OK. Without any
        // accept, no result is set here.
        if (mLastAcceptDateTime != null) {
            Intent intent = new Intent(this, UAiRemindActivity.class);
            intent.putExtra("intent_key_date_time", mLastAcceptDateTime);
            setResult(RESULT_OK, intent);
        }
        mHandler.removeMessages(0);
        finish();
    }
}
