/*
 * Runs a one-to-one private conversation with another member. onCreate reads the friend's identity
 * from the intent, sets up the reminder banners, requests the first page of messages, and
 * registers a receiver for pushed messages. Each server page is reversed before display, and
 * stopping a scroll at the top requests the next page, which is placed in front of the messages
 * already shown. A sent message is first added locally with a timestamp messageCode, and the send
 * reply then confirms or removes it. pageIndex, operationType and mListRequest are shared by the
 * scroll listener, the push receiver's refresh and requestSuccess.
 */
package com.zalrilin.alarmclock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiConversationAdapter;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.entity.MessageEntity;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.UAiSharedPreferencesUtil;
import com.zalrilin.alarmclock.view.UAiTopBarView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.param.MessageParam;
import com.zalrilin.alarmclock.web.request.UAiMessageListHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiSendMessageRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiMessageListResponse;
import com.zalrilin.alarmclock.web.response.UAiSendMessageResponse;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class UAiConversationActivity extends UAiBaseActivity implements View.OnClickListener {
    private UAiTopBarView topBarView;

    private InputMethodManager mInputMethodManager;

    /**
     * The friend's member id, 0 when the intent lacks it; pushed messages are matched against it.
     */
    private Long memberId;
    private String uaiId;
    private String memberNickName;
    /**
     * Conversation group id taken from the intent and replaced by setGroupId only with a positive
     * value from a reply; it is passed to the member operation screen.
     */
    private Long mGroupId;
    private String mFriendAvatarUrl;

    /**
     * -1 means unknown until the first list reply fills it in; 0 shows the follow banner, while 1
     * or 2 hide it.
     */
    private int follow;

    private Long mCurrentMemberUserId;
    private String mCurrentMemberUAiId;

    /**
     * load_history (1) puts the received page in front of the shown messages; any other value
     * replaces the list and scrolls to the end.
     */
    private int operationType;

    private ListView mListView;
    private UAiConversationAdapter mConversationAdapter;

    private EditText mMessageContextEditText;

    private View mPresentInfoLayout;
    private View mFollowInfoView;

    /**
     * Next page to request; reset to 1 by refreshList and advanced only by a non-empty list reply.
     */
    private int pageIndex = 1;
    /** The list request whose reply is awaited; null when none is. A newer request replaces it. */
    private UAiMessageListHttpRequestHandler mListRequest;
    private static final int load_history = 1;
    private static final String KEY_SHARE_PRIVATE_MESSAGE_PRESENT_REMIND = "key_share_private_message_present_remind";

    private UAiConversationJPushReceiver mReceiver;
    public static final String ACTION_JPUSH_MESSAGE = "ACTION_JPUSH_MESSAGE";

    private static final int REQUEST_CODE_SEND_PRESENT = 202;
    private static final int REQUEST_CODE_REMOVE_GROUP = 201;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_conversation_layout);


        // finish only schedules closing and the rest of onCreate still runs, so the reads below
        // repeat the null check.
        if (UAiCache.mCurrentMember == null) {
            finish();
        }

        if (UAiCache.mCurrentMember != null) {
            mCurrentMemberUserId = UAiCache.mCurrentMember.getId();
            mCurrentMemberUAiId = UAiCache.mCurrentMember.getUaiId();
        }
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        init();
        setupViews();
        requestMessageData();
        mReceiver = new UAiConversationJPushReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        UAiConversationActivity.this.registerReceiver(mReceiver, new IntentFilter(ACTION_JPUSH_MESSAGE));
        sendClearJPushBroadcast(2, memberId);
    }

    private void init() {
        Intent intent = getIntent();
        memberId = intent.getLongExtra("intent_action_key_friend_id", 0);
        uaiId = intent.getStringExtra("intent_action_key_friend_uai_id");
        memberNickName = intent.getStringExtra("intent_action_key_friend_name");
        mGroupId = intent.getLongExtra("intent_action_key_group_id", 0);
        mFriendAvatarUrl = intent.getStringExtra("intent_action_key_friend_avatar_url");
        follow = intent.getIntExtra("intent_action_key_follow", -1);


        mPresentInfoLayout = findViewById(R.id.present_info_layout);
        // The present banner is shown until the user closes it, which stores true under this key;
        // a missing value counts as not dismissed.
        Boolean isRemind = UAiSharedPreferencesUtil.getBooleanValue("uai_remind_sns_share_file", KEY_SHARE_PRIVATE_MESSAGE_PRESENT_REMIND);
        if (isRemind == null || !isRemind) {
            mPresentInfoLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.present_info_close_btn).setOnClickListener(this);
            // When the follow status is already known and is not 0, the follow banner stays
            // hidden, so the present banner's top margin is changed.
            if (follow != 0 && follow != -1) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPresentInfoLayout.getLayoutParams();
                layoutParams.topMargin = 2;
            }
        }
        findViewById(R.id.present_send_btn).setOnClickListener(this);

        mFollowInfoView = findViewById(R.id.follow_info_layout);
        mFollowInfoView.setOnClickListener(this);

        initFollowRemindInfo();
        findViewById(R.id.conversation_layout).setOnClickListener(this);
    }

    private void setupViews() {
        topBarView = (UAiTopBarView) findViewById(R.id.top_bar);
        topBarView.setLeftButtonIcon(R.drawable.icon_back_press);
        topBarView.setRightButtonIcon(R.drawable.icon_list);
        topBarView.setTitle(memberNickName);
        topBarView.setLeftButtonOnClickListener(this);
        topBarView.setRightButtonOnClickListener(this);

        mListView = (ListView) findViewById(R.id.message_list);
        mConversationAdapter = new UAiConversationAdapter(this, null, memberId, mFriendAvatarUrl);
        mListView.setAdapter(mConversationAdapter);
        mListView.setOnScrollListener(mOnScrollListener);


        mMessageContextEditText = (EditText) findViewById(R.id.message_content_et);
        findViewById(R.id.message_send_btn).setOnClickListener(this);
    }

    private void initFollowRemindInfo() {
        // A value of -1 matches neither branch, so the banner keeps its layout state until
        // requestSuccess learns the real value and calls this again.
        if (follow == 0) {
            mFollowInfoView.setVisibility(View.VISIBLE);

            String info = "对方不在您的关注列表，您可点击右上角将对方<font color=\"#2bbe4a\">加入黑名单</font>或<font color=\"#2bbe4a\">拒收陌生人私信</font>。";
            TextView followInfoTextView = (TextView) findViewById(R.id.follow_info_tv);
            // The text is HTML so that the two phrases appear in colour.
            followInfoTextView.setText(Html.fromHtml(info));

            findViewById(R.id.follow_info_close_btn).setOnClickListener(this);
        } else if (follow == 1 || follow == 2) {
            mFollowInfoView.setVisibility(View.GONE);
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
            case R.id.top_bar_right_btn:
                Intent intent = new Intent(this, UAiMemberOperationActivity.class);
                intent.putExtra("intent_action_key_friend_id", memberId);
                intent.putExtra("intent_action_key_friend_name", memberNickName);
                intent.putExtra("intent_action_key_opt_type", "type_black_list_or_remove_message_group");
                intent.putExtra("intent_action_key_private_message_group_id", mGroupId);
                // A RESULT_OK for this request code closes the conversation in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_REMOVE_GROUP);
                break;
            case R.id.message_send_btn:
                sendMessage();
                break;
            case R.id.conversation_layout:
                hideInput();
                break;
            case R.id.present_info_close_btn:
                mPresentInfoLayout.setVisibility(View.GONE);
                // Persisting the dismissal keeps the banner hidden in later conversations too.
                UAiSharedPreferencesUtil.saveBooleanValue("uai_remind_sns_share_file", KEY_SHARE_PRIVATE_MESSAGE_PRESENT_REMIND, true);
                break;
            case R.id.present_send_btn:
                Intent sendPresentIntent = new Intent(this, UAiPresentActivity.class);
                sendPresentIntent.putExtra("key_present_type", "3");
                sendPresentIntent.putExtra("intent_action_key_friend_id", memberId);
                sendPresentIntent.putExtra("intent_action_key_friend_name", memberNickName);
                startActivityForResult(sendPresentIntent, REQUEST_CODE_SEND_PRESENT);
                break;
            case R.id.follow_info_layout:
                startActivity(new Intent(this, UAiSettingActivity.class));
                break;
            case R.id.follow_info_close_btn:
                mFollowInfoView.setVisibility(View.GONE);
                // Closing the follow banner while the present banner is showing changes the same
                // top margin as in init.
                if (mPresentInfoLayout.getVisibility() == View.VISIBLE) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPresentInfoLayout.getLayoutParams();
                    layoutParams.topMargin = 2;
                }
                break;
            case R.id.top_bar_left_btn:
                finish();
                break;
        }
    }

    public void hideInput() {
        mInputMethodManager.hideSoftInputFromWindow(mMessageContextEditText.getWindowToken(), 0);
    }

    private void sendMessage() {
        // Whitespace-only input sends nothing and leaves the edit text as it was.
        String messageContent = StringUtils.trim(mMessageContextEditText.getText().toString());

        if (StringUtils.isBlank(messageContent)) {
            return;
        }
        // The message enters the list before the server answers. The messageCode sent in the param
        // is what the send reply is matched on; for example, a code of "1700000000000" in the
        // reply marks that entry confirmed.
        MessageEntity message = buildMessage();
        message.setContent(messageContent);
        message.setMessageType(0);

        UAiSendMessageRequestHandler request = new UAiSendMessageRequestHandler(message);
        request.setRequestListener(this);
        MessageParam param = new MessageParam(String.valueOf(memberId), messageContent, message.getMessageCode());
        // The post and the local list update happen together, and the input is cleared only after
        // both.
        getHttpClient().post(request.getURL(), param, request);
        updateMessageList(message);
        mMessageContextEditText.setText("");
    }

    private MessageEntity buildMessage() {
        // Shared by typed messages and presents: it fills both parties, a pending status, a
        // timestamp code and a formatted creation time.
        MessageEntity message = new MessageEntity();
        message.setReceiverID(memberId);
        message.setReceiverUaiId(uaiId);

        message.setSenderID(mCurrentMemberUserId);
        message.setSenderUaiId(mCurrentMemberUAiId);
        // pending until the server confirms the send
        message.setStatus(-1);
        // This code is the only link between the local entry and the send reply.
        message.setMessageCode(String.valueOf(System.currentTimeMillis()));

        message.setCreate_time(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        return message;
    }

    private void updateMessageList(MessageEntity message) {
        // The adapter has no list until the first non-empty reply arrives, so one is created here.
        ArrayList<MessageEntity> messages = mConversationAdapter.getMessages();
        if (messages == null) {
            messages = new ArrayList<MessageEntity>();
            mConversationAdapter.setMessages(messages);
        }
        messages.add(message);

        mConversationAdapter.notifyDataSetChanged();
        mListView.setSelection(mListView.getBottom());
    }


    private void requestMessageData() {
        // The handler is recorded as the awaited request before posting, so the scroll listener
        // will not start another one and an older reply is ignored.
        UAiMessageListHttpRequestHandler request = new UAiMessageListHttpRequestHandler(memberId, pageIndex);
        request.setRequestListener(this);
        mListRequest = request;
        getHttpClient().post(request.getURL(), null, request);
    }

    @Override
    public void requestFailed(HttpRequestHandler httpRequestHandler, Throwable exception) {
        super.requestFailed(httpRequestHandler, exception);
        // Clearing only the awaited request lets a later scroll to the top try again.
        if (httpRequestHandler == mListRequest) {
            mListRequest = null;
        }
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);
        if (httpRequestHandler instanceof UAiMessageListHttpRequestHandler) {
            // Only the latest list request's reply counts; one that a refresh replaced is dropped.
            if (httpRequestHandler != mListRequest) {
                return;
            }
            mListRequest = null;
            UAiMessageListResponse messageResponse = (UAiMessageListResponse) response;
            // The follow status is learned from the reply only when the intent did not supply it.
            if (follow == -1) {
                follow = messageResponse.getFollow();
                initFollowRemindInfo();
                if (follow != 0 && mPresentInfoLayout.getVisibility() == View.VISIBLE) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPresentInfoLayout.getLayoutParams();
                    layoutParams.topMargin = 2;
                    mPresentInfoLayout.setLayoutParams(layoutParams);
                }
            }

            ArrayList<MessageEntity> mList = messageResponse.getMessages();
            // An empty page changes nothing and keeps pageIndex, so the next scroll to the top
            // asks for the same page again; mListRequest is already cleared.
            if (mList == null || mList.isEmpty()) {
                return;
            }

            setGroupId(messageResponse.getGroupId());

            pageIndex++;

            // Reversed in place, so a page received as [m3, m2, m1] is shown as m1, m2, m3, with
            // the last item at the bottom.
            Collections.reverse(mList);

            if (operationType == load_history) {
                ArrayList<MessageEntity> messages = mConversationAdapter.getMessages();
                // History is placed in front: an older page [a, b] before the shown [c, d] gives
                // [a, b, c, d], and the page's list becomes the adapter's list.
                if (messages != null && !messages.isEmpty()) {
                    mList.addAll(messages);
                    messages = mList;
                } else {
                    messages = mList;
                }
                mConversationAdapter.setMessages(messages);
            } else {
                // A first load or refresh replaces everything, including local entries still
                // waiting for their send reply.
                mConversationAdapter.setMessages(mList);
            }
            mConversationAdapter.notifyDataSetChanged();
            // Scrolling to the end is skipped for history, so the view does not jump away from the
            // rows the user was reading.
            if (operationType != load_history) {
                mListView.setSelection(mListView.getBottom());
            }
        } else if (httpRequestHandler instanceof UAiSendMessageRequestHandler) {
            UAiSendMessageResponse messageResponse = (UAiSendMessageResponse) response;
            String messageCode = messageResponse.getMessageCode();
            setGroupId(messageResponse.getGroupId());
            boolean sendSuccessful = messageResponse.isResult();

            ArrayList<MessageEntity> messages = mConversationAdapter.getMessages();
            if (messages == null || messages.isEmpty()) {
                return;
            }
            // The search starts from the end because new local entries are appended there; only
            // the first match is changed.
            for (int i = messages.size() - 1; i >= 0; i--) {
                MessageEntity message = messages.get(i);
                if (!StringUtils.equals(message.getMessageCode(), messageCode)) {
                    continue;
                }
                if (sendSuccessful) {
                    // A confirmed entry gets status 1, while a failed one is removed from the
                    // list.
                    message.setStatus(1);
                } else {
                    messages.remove(i);
                }
                break;
            }
            mConversationAdapter.notifyDataSetChanged();
        }
    }

    private void setGroupId(Long groupId) {
        // A reply without a positive group id keeps the id already held.
        if (groupId != null && groupId > 0) {
            mGroupId = groupId;
        }
    }

    protected AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Each time scrolling stops with the first row visible and no list request is
                    // awaited, the next page is requested as history.
                    if (mListView.getFirstVisiblePosition() == 0 && mListRequest == null) {
                        operationType = load_history;
                        requestMessageData();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REMOVE_GROUP) {
                // The private message list is flagged to reload before this screen closes.
                UAiPrivateMessageListActivity.mNeedUpdate = true;
                finish();
            } else if (requestCode == REQUEST_CODE_SEND_PRESENT && data != null) {
                long presentId = data.getLongExtra("key_present_ID", 0);
                String presentName = data.getStringExtra("key_present_NAME");
                String presentUrl = data.getStringExtra("key_present_URL");
                // A present is added to the list only with a positive id and a non-blank URL;
                // nothing is posted here.
                if (presentId > 0 && StringUtils.isNotBlank(presentUrl)) {
                    MessageEntity messageEntity = buildMessage();
                    messageEntity.setMessageType(1);
                    messageEntity.setPresentId(presentId);
                    messageEntity.setPresentName(presentName);
                    messageEntity.setPresentUrl(presentUrl);
                    updateMessageList(messageEntity);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(mReceiver);
    }


    private class UAiConversationJPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "onReceive - " + intent.getAction());

            if (ACTION_JPUSH_MESSAGE.equals(intent.getAction())) {
                // A missing or malformed JSON payload throws inside the try, and the catch ignores
                // it.
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                try {
                    JSONObject extrasJson = new JSONObject(extras);
                    int type = extrasJson.optInt("T", 0);
                    // Type 2 reloads only when its P value equals memberId and then clears that
                    // notification; type 9 reloads whatever member it names.
                    if (type == 2) {
                        long mid = extrasJson.optLong("P", 0);
                        if (mid == memberId) {
                            refreshList();
                            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                            JPushInterface.clearNotificationById(UAiConversationActivity.this, notificationId);
                        }
                    } else if (type == 9) {
                        refreshList();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Back to page 1 with operationType 0, so the reply replaces the list and scrolls to the end.
     * Because mListRequest is overwritten, a history reply that is still in flight is dropped.
     */
    private void refreshList() {
        pageIndex = 1;
        operationType = 0;
        requestMessageData();
    }
}
