/*
 * Shows, pages and edits the comment list of one video, taking the video id and a user id from
 * intent extras. Start-up first makes sure the current member is cached. It then loads the list
 * either from the network or from a cache that stays valid for ten minutes. Every server reply
 * comes back through requestSuccess: list, new comment, delete and reply are told apart there by
 * the response type. Sending and replying share one input box, and setReplyView switches it
 * between comment and reply mode. After each change mComments is written back to the cache, and it
 * is published through the static comments field on exit.
 */
package com.zalrilin.alarmclock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.adapter.UAiVideoCommentAdapter;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.NetworkHelper;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.pojo.VideoComment;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.view.UAiCustomListView;
import com.zalrilin.alarmclock.view.UAiTopBarView;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.param.CommentParam;
import com.zalrilin.alarmclock.web.param.CommentReplyParam;
import com.zalrilin.alarmclock.web.request.UAiFindMemberInfoRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiVideoCommentRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFindMemberInfoResponse;
import com.zalrilin.alarmclock.web.response.UAiVideoCommentResponse;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 视频评论页
 */
public class UAiVideoCommentActivity extends UAiBaseActivity implements
        UAiCustomListView.ListLoadListener, View.OnClickListener {

    /**
     * Time of the last successful new comment, in milliseconds. Because it is static, every
     * instance shares it. onClick refuses to send until more than 30000 ms have passed since this
     * time, and replies do not update it.
     */
    public static long TIME_LAST_COMMENT = 0L;

    private UAiTopBarView topBarView;
    private Button mSendButton;
    private EditText mEditText;

    private UAiCustomListView mCustomListView;
    private UAiVideoCommentAdapter mVideoCommentAdapter;
    /**
     * Comments on screen in the order their pages were loaded, with new comments and replies
     * inserted at index 0. It stays null until a list arrives or a comment is posted.
     */
    private ArrayList<VideoComment> mComments;
    private ProgressBar mLoadProgressBar;

    private Long videoId;
    /**
     * Page number sent with the list request. It starts at 1, goes up by one on each successful
     * list response, and is restored from the cache when the list is served offline.
     */
    private int pageIndex = 1;
    /**
     * Trimmed text of the last send or reply, kept so requestSuccess can build the local entry
     * after the server accepts it.
     */
    private String content;

    /**
     * True when the last list page held exactly 10 comments. It is written into every cache entry
     * so load-more can be restored offline.
     */
    private boolean hasMore;

    private Long userId;

    private View mReplyShadeView;
    private InputMethodManager mInputMethodManager;
    private boolean isReplyMode = false;
    /**
     * Index in mComments of the comment being replied to, or -1 outside reply mode.
     */
    private int mReplyPosition = -1;

    private String mHintReplyStr;
    private String mHintCommentStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uai_video_comment_list_layout);

        // Both extras default to 0, so a missing id ends the activity just below.
        videoId = getIntent().getLongExtra("intent_action_video_id", 0);
        userId = getIntent().getLongExtra("intent_action_key_friend_id",
                0);
        if (videoId == 0 || userId == 0) {
            showToast("参数请求错误");
            finish();
            return;
        }

        // When the user is not logged in, only the login screen is started; setupView is not run
        // and no list is requested.
        if (!isLogin()) {
            startActivity(new Intent(this, UAiLoginActivity.class));
        } else {
            mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mReplyShadeView = findViewById(R.id.reply_shade_view);
            mReplyShadeView.setOnClickListener(this);

            mHintReplyStr = "回复%s";
            mHintCommentStr = "点击这里发表评论...";

            setupView();
        }
    }

    private void setupView() {
        topBarView = (UAiTopBarView) findViewById(R.id.top_bar);
        topBarView.setTitle("评论");
        topBarView.setRightButtonVisibility(View.GONE);
        topBarView.setLeftButtonIcon(R.drawable.icon_back_press);
        topBarView.setLeftButtonOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.comment_content_et);
        mSendButton = (Button) findViewById(R.id.comment_send_btn);
        mSendButton.setOnClickListener(this);

        mCustomListView = (UAiCustomListView) findViewById(R.id.comment_list);
        mCustomListView.setListLoadListener(this);
        mCustomListView.setLoadMoreEnable(false);
        mVideoCommentAdapter = new UAiVideoCommentAdapter(this, null);
        mCustomListView.setAdapter(mVideoCommentAdapter);

        mLoadProgressBar = (ProgressBar) findViewById(R.id.uai_load_progressBar);

        // Member info is fetched first when it is not cached, and its success branch in
        // requestSuccess then requests the list, so the list request follows the member lookup.
        if (UAiCache.mCurrentMember == null) {
            requestCurrentMemberInfo();
        } else {
            requestCommentListRequest();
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
    public void refresh() {
        // Pull-to-refresh sets operationType 1, which forces a network request, and resets paging
        // to the first page.
        operationType = 1;
        pageIndex = 1;
        requestCommentListRequest();
    }

    @Override
    public void loadMoreData() {
        // Load-more sets operationType 2 and goes through requestCurrentMemberInfo. The next page
        // is requested from the member-info branch of requestSuccess, using the current pageIndex.
        operationType = 2;
        requestCurrentMemberInfo();
    }

    /**
     * 界面按钮事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                onFinish();
                break;
            case R.id.reply_shade_view:
                setReplyView(-1);
                break;
            case R.id.comment_send_btn:
                // 两次评论之间至少间隔30秒
                if ((System.currentTimeMillis() - TIME_LAST_COMMENT) > 30000) {
                    if (isReplyMode) {
                        requestCommentReplyRequest();
                    } else {
                        requestCommentSendRequest();
                    }
                } else {
                    showToast("有爱提醒您说话太快了先休息下吧^^");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Set from mComments in onFinish so the caller can read the updated list after this screen
     * closes. Being static, it outlives the activity.
     */
    public static ArrayList<VideoComment> comments;

    /**
     * 请求视频评论列表请求
     */
    private void requestCommentListRequest() {
        // Paging cursor: the id of the last loaded comment, or 0 when nothing is loaded. It is
        // sent together with pageIndex.
        long commentId = 0;
        if (mComments != null && !mComments.isEmpty()) {
            commentId = mComments.get(mComments.size() - 1).getId();
        }
        UAiVideoCommentRequestHandler request = new UAiVideoCommentRequestHandler(
                videoId, commentId, pageIndex);
        request.setRequestListener(this);
        // The network is used only when connected and either the user refreshed or loaded more
        // (operationType not 0) or the cached copy is older than 600000 ms, which is 10 minutes. A
        // first open with a fresh cache, or no connection, falls through to the cache branch.
        if (NetworkHelper.isConnectedNetwork(this)
                && (operationType != 0 || UAiDataCache
                .isOutCacheTime(request.getCacheUrl(), 600000L))) {
            getHttpClient().post(request.getURL(), null, request);
            // The spinner is shown only for the initial load; refresh and load-more are ended
            // through onRefreshComplete instead.
            if (operationType == 0) {
                mLoadProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mLoadProgressBar.setVisibility(View.GONE);
            // No response will arrive on this path, so the list's refresh state is ended here.
            mCustomListView.onRefreshComplete(operationType == 1);
            CacheEntity cache = UAiDataCache.getCache(request.getCacheUrl());
            // With no usable cache, mComments keeps its current value, possibly null, and the
            // adapter is given that value.
            if (cache != null && cache.getDatas() != null) {
                mComments = (ArrayList<VideoComment>) cache.getCacheDatas();
                // Restores paging so a later load-more continues after the cached pages.
                pageIndex = cache.getPageIndex();
                mCustomListView.setLoadMoreEnable(cache.isHasMore());
            }
            mVideoCommentAdapter.setComments(mComments);
            mVideoCommentAdapter.notifyDataSetChanged();
        }
    }

    private void requestCommentSendRequest() {
        content = StringUtils.trim(mEditText.getText().toString());
        if (!StringUtils.isBlank(content)) {
            // The send listener is removed until requestSuccess handles the type 2 reply, so a
            // second tap cannot post the same text again. Blank input leaves both the button and
            // the text untouched.
            mSendButton.setOnClickListener(null);
            mEditText.setText("");
            UAiVideoCommentRequestHandler request = new UAiVideoCommentRequestHandler(
                    videoId, userId, content);
            request.setRequestListener(this);
            CommentParam param = new CommentParam(videoId, userId, content,
                    String.valueOf(System.currentTimeMillis()));
            getHttpClient().post(request.getURL(), param, request);
        }
    }

    /**
     * 删除评论
     */
    private void deleteCommentRequest(long commentId) {
        // This handler is built from a single comment id; requestSuccess reads the id back to find
        // the entry to remove.
        UAiVideoCommentRequestHandler request = new UAiVideoCommentRequestHandler(
                commentId);
        request.setRequestListener(this);
        getHttpClient().post(request.getURL(), null, request);
    }

    /**
     * 删除评论提示
     */
    public void showDeleteDialog(final long commentId) {
        UAiDialogUtil.buildCustomAlertDialog(this, "确定删除该评论吗？", "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCommentRequest(commentId);
                        dialog.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Enters reply mode for a position inside the list and leaves it for any other value, -1
     * included.
     */
    public void setReplyView(int position) {
        if (position >= 0 && position < mComments.size()) {
            VideoComment comment = mComments.get(position);
            // Replying is refused when no current user id is known or when the comment is the
            // user's own. The method then returns and leaves the current mode unchanged.
            if (UAiCache.current_user_id == null
                    || UAiCache.current_user_id.longValue() == comment
                    .getMemberId().longValue()) {
                return;
            }
            // A nickname N gives the hint 回复N.
            String str = String.format(mHintReplyStr, comment.getNickName());
            mEditText.setHint(str);
            mSendButton.setText("回复");
            topBarView.setTitle("回复评论");
            mReplyShadeView.setVisibility(View.VISIBLE);
            isReplyMode = true;
            mReplyPosition = position;
            // The field is made focusable and given focus before the keyboard is shown, so the
            // keyboard opens for this field. The value 2 is InputMethodManager.SHOW_FORCED.
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            mEditText.requestFocusFromTouch();
            mInputMethodManager.showSoftInput(mEditText, 2);
        } else {
            mEditText.setHint(mHintCommentStr);
            mSendButton.setText("评论");
            topBarView.setTitle("评论");
            mReplyShadeView.setVisibility(View.GONE);
            isReplyMode = false;
            mReplyPosition = -1;
            // Hides the keyboard using the input box's window token.
            mInputMethodManager.hideSoftInputFromWindow(
                    mEditText.getWindowToken(), 0);
        }
    }

    /**
     * 发表评论回复
     */
    private void requestCommentReplyRequest() {
        content = StringUtils.trim(mEditText.getText().toString());
        if (!StringUtils.isBlank(content)) {
            // As with sending, the listener is removed while the reply is pending and restored in
            // the type 4 branch of requestSuccess.
            mSendButton.setOnClickListener(null);
            mEditText.setText("");
            UAiVideoCommentRequestHandler request = new UAiVideoCommentRequestHandler(
                    4, videoId, userId, content);
            request.setRequestListener(this);
            CommentReplyParam param = new CommentReplyParam(videoId, userId,
                    mComments.get(mReplyPosition).getMemberId(), content,
                    String.valueOf(System.currentTimeMillis()));
            getHttpClient().post(request.getURL(), param, request);
        }
    }

    /**
     * 当请求成功.
     */
    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler,
                               UAiBaseResponse response) {
        super.requestSuccess(httpRequestHandler, response);
        // Member-info replies are handled first. Comment replies are then split by type: 1 list, 2
        // new comment, 3 delete, 4 reply.
        if (httpRequestHandler instanceof UAiFindMemberInfoRequestHandler) {
            UAiFindMemberInfoResponse httpResponse = (UAiFindMemberInfoResponse) response;
            MemberEntity member = httpResponse.getCurrentMember();
            // A missing member ends the screen. Otherwise the member is cached, used for push
            // alias and tags, and the list is requested.
            if (member != null) {
                UAiCache.mCurrentMember = member;
                setJPushAliasAndTags(member.getId());
                requestCommentListRequest();
            } else {
                showToast("未能得到当前用户信息");
                finish();
            }
        } else if (httpRequestHandler instanceof UAiVideoCommentRequestHandler) {
            UAiVideoCommentResponse commentResponse = (UAiVideoCommentResponse) response;
            int type = commentResponse.getType();
            if (type == 1) {
                mLoadProgressBar.setVisibility(View.GONE);
                mCustomListView.onRefreshComplete(operationType == 1);
                if (commentResponse.getStatus() == 200) {
                    // The page index advances only when the list was received.
                    pageIndex++;
                    ArrayList<VideoComment> comments = commentResponse
                            .getComments();

                    // A full page is 10 comments. Exactly 10 enables load-more, while fewer (for
                    // example 7) or null disables it, so a last page of exactly 10 leads to one
                    // more request that returns nothing.
                    hasMore = (comments != null && comments.size() == 10);
                    mCustomListView.setLoadMoreEnable(hasMore);
                    // An empty page changes neither the list nor the cache.
                    if (comments != null && !comments.isEmpty()) {
                        // The first page replaces the list; later pages are appended after the
                        // existing items.
                        if (mComments == null || mComments.isEmpty()) {
                            mComments = comments;
                        } else {
                            mComments.addAll(comments);
                        }

                        // The cache keeps the whole accumulated list with the already advanced
                        // pageIndex; for example, after page 1 it stores pageIndex 2.
                        UAiDataCache.saveCache(httpRequestHandler.getCacheUrl(),
                                new CacheEntity(hasMore, pageIndex,
                                        10,
                                        mComments));

                        mVideoCommentAdapter.setComments(mComments);
                        mVideoCommentAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(commentResponse.getStatusMessage());
                }

            } else if (type == 2) {
                long commentId = commentResponse.getCommentId();
                // A positive id means the comment was stored; 0 or less shows the server's message
                // instead.
                if (commentId > 0) {// 发表评论成功
                    // Only new comments start the 30-second wait.
                    TIME_LAST_COMMENT = System.currentTimeMillis();
                    // The new entry is built locally from the sent text and the cached member
                    // instead of reloading the list.
                    VideoComment comment = new VideoComment();
                    comment.setId(commentId);
                    comment.setContent(content);
                    comment.setCreateTime(DateUtil.format(
                            System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss"));
                    comment.setDisplayCreateTime("刚刚");
                    MemberEntity member = UAiCache.mCurrentMember;
                    if (member != null) {
                        comment.setMemberId(member.getId());
                        comment.setUaiId(member.getUaiId());
                        comment.setAvatar(member.getAvatar());
                        comment.setNickName(member.getNickName());
                        comment.setWeiboAvatar(member.getWeiboAvatar());
                        comment.setWeiboNickName(member.getWeiboNickName());
                    }
                    if (mComments == null) {
                        mComments = new ArrayList<VideoComment>();
                    }
                    mComments.add(0, comment);
                    // Rewrites the cached list, with the new entry first, under a key formatted
                    // from videoId, keeping the current hasMore and pageIndex.
                    UAiDataCache
                            .saveCache(
                                    String.format(
                                            "get-video-review-list-vid=%s",
                                            videoId), new CacheEntity(hasMore,
                                    pageIndex, 10,
                                    mComments));

                    mVideoCommentAdapter.setComments(mComments);
                    mVideoCommentAdapter.notifyDataSetChanged();
                } else {
                    showToast(commentResponse.getStatusMessage());
                }
                // Restored for both outcomes so sending works again.
                mSendButton.setOnClickListener(this);
            } else if (type == 3) {
                if (commentResponse.isResult()) {// 删除评论成功
                    showToast("删除成功");
                    UAiVideoCommentRequestHandler request = (UAiVideoCommentRequestHandler) httpRequestHandler;
                    long deleteId = request.getCommentId();
                    // The break matters: removing from the list inside a for-each and then
                    // continuing would throw ConcurrentModificationException. Only the first entry
                    // with a matching id is removed, and if none matches the cache is rewritten
                    // unchanged.
                    for (VideoComment comment : mComments) {
                        if (comment.getId() == deleteId) {
                            mComments.remove(comment);
                            break;
                        }
                    }
                    UAiDataCache
                            .saveCache(
                                    String.format(
                                            "get-video-review-list-vid=%s",
                                            videoId), new CacheEntity(hasMore,
                                    pageIndex, 10,
                                    mComments));
                    mVideoCommentAdapter.notifyDataSetChanged();
                } else {
                    showToast(commentResponse.getStatusMessage());
                }
            } else if (type == 4) {
                if (commentResponse.isResult()) {// 回复评论成功
                    showToast("回复成功");
                    long reviewID = commentResponse.getCommentId();

                    VideoComment comment = new VideoComment();
                    comment.setId(reviewID);
                    comment.setContent(content);
                    comment.setCreateTime(DateUtil.format(
                            System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss"));
                    comment.setDisplayCreateTime("刚刚");
                    MemberEntity member = UAiCache.mCurrentMember;
                    if (member != null) {
                        comment.setMemberId(member.getId());
                        comment.setUaiId(member.getUaiId());
                        comment.setAvatar(member.getAvatar());
                        comment.setNickName(member.getNickName());
                        comment.setWeiboAvatar(member.getWeiboAvatar());
                        comment.setWeiboNickName(member.getWeiboNickName());
                    }
                    // Reply entries get reviewType 1 plus the replied-to member's name and avatars
                    // copied from the base comment.
                    comment.setReviewType(1);
                    // mReplyPosition is read here before setReplyView(-1) resets it at the end of
                    // this branch; it is already -1 if reply mode was left while pending.
                    VideoComment baseComment = mReplyPosition >= 0 ? mComments.get(mReplyPosition) : null;
                    if (baseComment != null) {
                        comment.setReplyUserID(baseComment.getMemberId());
                        comment.setReplyAvatar(baseComment.getAvatar());
                        comment.setReplyNickName(baseComment.getNickName());
                        comment.setReplyWeiboAvatar(baseComment
                                .getWeiboAvatar());
                        comment.setReplyWeiboNickName(baseComment
                                .getWeiboNickName());
                    }
                    if (mComments == null) {
                        mComments = new ArrayList<VideoComment>();
                    }
                    mComments.add(0, comment);
                    UAiDataCache
                            .saveCache(
                                    String.format(
                                            "get-video-review-list-vid=%s",
                                            videoId), new CacheEntity(hasMore,
                                    pageIndex, 10,
                                    mComments));

                    mVideoCommentAdapter.setComments(mComments);
                    mVideoCommentAdapter.notifyDataSetChanged();
                } else {
                    showToast("回复失败");
                }
                // The button is re-enabled and reply mode is left whether or not the reply
                // succeeded.
                mSendButton.setOnClickListener(this);
                setReplyView(-1);
            }
        }
    }

    /**
     * 返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in reply mode only leaves reply mode; otherwise it finishes the screen like the
        // top-bar back button. Back is always consumed here.
        boolean bool = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isReplyMode) {
                setReplyView(-1);
            } else {
                onFinish();
            }
            bool = true;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    private void onFinish() {
        // Returns RESULT_OK with the starting intent and publishes mComments through the static
        // field before finishing.
        setResult(RESULT_OK, getIntent());
        comments = mComments;
        finish();
    }

}
