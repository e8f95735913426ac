/*
 * Shows member rows for friend search, joined and unjoined Sina weibo lists, and in-app friend or
 * hot lists, choosing labels, button icons and click behaviour from the type string given to the
 * constructor. getView binds each row and stores the row position in view tags. onClick reads
 * those tags to open a member's space, flip a local follow or check flag, or start a follow or
 * invite request that carries the row position. requestSuccess writes the returned state back into
 * mFriends, and updateChildView redraws the matching on-screen row. The ListView passed in must be
 * the one showing this adapter, since positions are mapped to its children.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFriendListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSinaListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.util.Logging;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendAttentionHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendInviteRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendAttentionResponse;
import com.zalrilin.alarmclock.web.response.UAiFriendInviteResponse;

import java.util.ArrayList;

/**
 * List adapter whose row layout and click handling depend on the type string: "friend_search",
 * "sina_has_join", "sina_un_join", "zalrilin_friend" or "zalrilin_hot". Network responses come back
 * through requestSuccess because each request handler gets this adapter as its listener.
 */
public class UAiFriendSearchAdapter extends UAiBaseAdapter implements View.OnClickListener {

    /**
     * List this adapter serves; updateChildView uses its first visible position and its children
     * to find the on-screen row for a reply.
     */
    private ListView mListView;
    /**
     * Used for inflating, starting activities, dialogs, toasts and requests; in sina_un_join
     * multi-choice mode it is cast to UAiFriendSinaListActivity, so it must be that activity
     * there.
     */
    private Context context;
    /**
     * Compared with StringUtil.equals in getView, onClick and updateChildView; a value no branch
     * names still gets the avatar and click wiring, and its right button falls into the follow
     * request path.
     */
    private String type;
    /**
     * Never null once setFriends has run, so the count and lookups need no null check.
     */
    private ArrayList<MemberEntity> mFriends;
    private LayoutInflater mLayoutInflater;

    /**
     * Select-all state for the multi-choice sina_un_join list; set by setCheckAll and cleared when
     * a single row is unchecked.
     */
    private boolean mCheckAll;
    /**
     * When true, sina_un_join rows show a check box and right-button clicks flip defaultFollow
     * instead of sending an invite.
     */
    private boolean mMultiChoiceMode;
    /**
     * Built with default_photo as its default image resource.
     */
    private ImageLoader imageLoader;
    /**
     * Holds the row of the right button clicked last. updateChildView redraws the holder it
     * looks up itself, not this one.
     */
    private ViewHolder mViewHolder;

    public UAiFriendSearchAdapter(ListView listView, Context context, ArrayList<MemberEntity> friends,
                                  String type) {
        this.mListView = listView;
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // Goes through setFriends so a null list becomes an empty one.
        setFriends(friends);
        this.type = type;
        imageLoader = new ImageLoader(context, R.drawable.default_photo);
    }

    public ArrayList<MemberEntity> getFriends() {
        return mFriends;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list after replacing it.
     */
    public void setFriends(ArrayList<MemberEntity> friends) {
        this.mFriends = friends;
        if (mFriends == null) {
            mFriends = new ArrayList<MemberEntity>();
        }
    }

    public void setMultiChoiceMode(boolean multiChoiceMode) {
        this.mMultiChoiceMode = multiChoiceMode;
    }

    public boolean isCheckAll() {
        return mCheckAll;
    }

    /**
     * Uses each member's defaultFollow flag as its check state, so every row is checked or
     * unchecked at once; visible rows change only when getView runs again.
     */
    public void setCheckAll(boolean mCheckAll) {
        this.mCheckAll = mCheckAll;
        for (MemberEntity friend : mFriends) {
            friend.setDefaultFollow(mCheckAll);
        }
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Members without an id report 0, so several rows can share that item id.
        Long id = mFriends.get(position).getId();
        return id == null ? 0 : id.longValue();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up only when a row is inflated; recycled rows reuse the holder stored
        // as their tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.uai_friend_search_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.list_item_left_con);
            viewHolder.photoBorderView = (ImageView) convertView.findViewById(R.id.list_item_left_border);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.list_item_title);
            viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.list_item_value);
            viewHolder.rightButton = (ImageButton) convertView.findViewById(R.id.list_item_right_icon);
            viewHolder.itemLayout = convertView.findViewById(R.id.item_layout);
            viewHolder.divideLayout = convertView.findViewById(R.id.list_item_divide);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MemberEntity friend = mFriends.get(position);

        Logging.info(TAG, String.format("dev---id=%s, name=%s, position=%s",
                friend.getId(), friend.getNickName(), position));

        // Only these two types set title and value here; sina_un_join and the zalrilin types set
        // their texts in their own branches below.
        if (StringUtil.equals(type, "friend_search")
                || StringUtil.equals(type, "sina_has_join")) {
            viewHolder.titleTextView.setText(friend.getNickName());
            if (StringUtil.equals(type, "friend_search")) {
                viewHolder.valueTextView.setText(friend.getUaiId() + "");
            } else if (StringUtil.equals(type, "sina_has_join")) {
                viewHolder.valueTextView.setText("新浪微博： " + friend.getWeiboNickName());
            }
        }
        imageLoader.displayImage(friend.getAvatarUrl(), viewHolder.photoView, true);
        if (StringUtil.equals(type, "friend_search")) {
            if (friend.getFollow() == 0) { // 未关注
                viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_together);
                viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
            } else { // 已关注
                viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
                viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
            }
            // Position goes under tag_first on the row layout and as the plain tag on the photo,
            // matching how onClick reads each view.
            viewHolder.itemLayout.setTag(R.id.tag_first, Integer.valueOf(position));
            viewHolder.itemLayout.setOnClickListener(this);

            viewHolder.photoView.setTag(Integer.valueOf(position));
            viewHolder.photoView.setOnClickListener(this);
        } else if (StringUtil.equals(type, "sina_has_join")) {
            viewHolder.itemLayout.setBackgroundDrawable(null);
            viewHolder.divideLayout.setVisibility(View.GONE);
            // The sina_has_join button always shows the same icon, whatever the member's follow
            // state.
            viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_together);

            viewHolder.photoView.setTag(Integer.valueOf(position));
            viewHolder.photoView.setOnClickListener(this);
        } else if (StringUtil.equals(type, "sina_un_join")) {
            viewHolder.itemLayout.setBackgroundDrawable(null);
            viewHolder.divideLayout.setVisibility(View.GONE);
            // Invited rows show the gray style in either mode; otherwise multi-choice mode
            // replaces the add icon with a checked or unchecked box drawn as the background.
            if (friend.isHasInvite()) {
                viewHolder.rightButton.setImageResource(R.drawable.icon_friend_add_white);
                viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
            } else if (!mMultiChoiceMode) {
                viewHolder.rightButton.setImageResource(R.drawable.icon_friend_add_white);
                viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
            } else {
                viewHolder.itemLayout.setBackgroundDrawable(null);
                viewHolder.rightButton.setImageBitmap(null);
                if (friend.isDefaultFollow()) {
                    viewHolder.rightButton.setBackgroundResource(R.drawable.icon_checked);
                } else {
                    viewHolder.rightButton.setBackgroundResource(R.drawable.icon_uncheck);
                }
            }
            viewHolder.titleTextView.setText(friend.getWeiboNickName());
            viewHolder.valueTextView.setText("新浪微博： " + friend.getWeiboUserId());
        } else if (StringUtil.equals("zalrilin_friend", type) || StringUtil.equals("zalrilin_hot", type)) {
            viewHolder.titleTextView.setText(friend.getNickName());
            viewHolder.itemLayout.setBackgroundDrawable(null);
            viewHolder.divideLayout.setVisibility(View.GONE);
            if (friend.isDefaultFollow()) {
                viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
                viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
            } else {
                viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_together);
                viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
            }
        }

        convertView.setOnClickListener(this);
        // Tags are rewritten on each bind so a recycled button points at its current position and
        // holder; invited rows lose the listener, so the button cannot send a second invite.
        if (!friend.isHasInvite()) {
            viewHolder.rightButton.setTag(Integer.valueOf(position));
            viewHolder.rightButton.setTag(R.id.tag_first, viewHolder);
            viewHolder.rightButton.setOnClickListener(this);
        } else {
            viewHolder.rightButton.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        int position;
        // Each case reads the position its view received in getView; clicks on views with other
        // ids do nothing.
        switch (view.getId()) {
            case R.id.item_layout:
                // Only friend_search and sina_has_join rows open a member's space; row and photo
                // clicks on other types are ignored.
                if (StringUtil.equals(type, "friend_search")
                        || StringUtil.equals(type, "sina_has_join")) {
                    position = ((Integer) view.getTag(R.id.tag_first)).intValue();
                    gotoUserSpace(position);
                }
                break;
            case R.id.list_item_left_con:
                if (StringUtil.equals(type, "friend_search")
                        || StringUtil.equals(type, "sina_has_join")) {
                    position = ((Integer) view.getTag()).intValue();
                    gotoUserSpace(position);
                }
                break;
            case R.id.list_item_right_icon:
                // Kept as the row clicked last. updateChildView redraws the row found for the
                // response position.
                mViewHolder = (ViewHolder) view.getTag(R.id.tag_first);
                position = (Integer) view.getTag();
                // The zalrilin types only flip defaultFollow and redraw the button at once; no
                // request is sent from here.
                if (StringUtil.equals("zalrilin_friend", type) || StringUtil.equals("zalrilin_hot", type)) {
                    MemberEntity friend = mFriends.get(position);
                    friend.setDefaultFollow(!friend.isDefaultFollow());
                    ImageButton imageButton = (ImageButton) view;
                    if (!friend.isDefaultFollow()) {
                        imageButton.setImageResource(R.drawable.icon_attentional_together);
                        imageButton.setBackgroundResource(R.drawable.friend_circle_bg);
                    } else {
                        imageButton.setImageResource(R.drawable.icon_attentional_sigle);
                        imageButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
                    }
                } else if (StringUtil.equals("sina_un_join", type)) {
                    MemberEntity friend = mFriends.get(position);
                    // Invited members are ignored; outside multi-choice mode a click sends one
                    // invite and logs an analytics event, and inside it flips the check.
                    if (!friend.isHasInvite()) {
                        if (!mMultiChoiceMode) {
                            requestInviteFriendRequest(position);
                            MobclickAgent.onEvent(context, "总邀请数");
                        } else {
                            friend.setDefaultFollow(friend.isDefaultFollow() ? false : true);
                            ImageButton imageButton = (ImageButton) view;
                            imageButton.setImageBitmap(null);
                            if (friend.isDefaultFollow()) {
                                imageButton.setBackgroundResource(R.drawable.icon_checked);
                            } else {
                                imageButton.setBackgroundResource(R.drawable.icon_uncheck);
                                // Unchecking any row ends select-all both here and in the hosting
                                // activity; checking a row leaves mCheckAll unchanged.
                                mCheckAll = false;
                                ((UAiFriendSinaListActivity) context).setUpdateCheckAllState(false);
                            }
                        }
                    }
                } else {
                    // Follow values 1 and 2 count as followed; unfollowing asks for confirmation
                    // first, while following sends the request at once, and both use the same
                    // request.
                    if (mFriends.get(position).getFollow() == 1
                            || mFriends.get(position).getFollow() == 2) { // 取消关注
                        showCancelAttentionDialog(position);
                    } else { // 添加关注
                        requestAttentionFriendRequest(position);
                    }
                }
                break;
        }
    }

    /**
     * Opens the member's space, passing id, nick name, uai id and avatar URL as extras.
     */
    private void gotoUserSpace(int position) {
        MemberEntity assistant = mFriends.get(position);
        Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
        intent.putExtra("intent_action_key_friend_id", assistant.getId());
        intent.putExtra("intent_action_key_friend_name", assistant.getNickName());
        intent.putExtra("intent_action_key_friend_uai_id", assistant.getUaiId());
        intent.putExtra("intent_action_key_friend_avatar_url", assistant.getAvatarUrl());
        context.startActivity(intent);
    }

    private void showCancelAttentionDialog(final int position) {
        // Only the confirm button sends the request; both buttons dismiss the dialog.
        UAiDialogUtil.buildCustomAlertDialog(context,
                "确定取消关注？",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAttentionFriendRequest(position);
                        dialog.dismiss();
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The same request serves follow and unfollow; the relationship in the reply sets the new
     * state. The position travels with the handler so the reply can find its row.
     */
    private void requestAttentionFriendRequest(int position) {
        MemberEntity friend = mFriends.get(position);
        UAiFriendAttentionHttpRequestHandler requestHandler =
                new UAiFriendAttentionHttpRequestHandler(friend.getId(), position);
        requestHandler.setRequestListener(this);
        // Posts with null parameters to the handler's URL; the handler also receives the reply.
        HttpClient.getInstance(context).post(requestHandler.getURL(), null, requestHandler);
    }

    private void requestInviteFriendRequest(int position) {
        MemberEntity friend = mFriends.get(position);
        UAiFriendInviteRequestHandler requestHandler =
                new UAiFriendInviteRequestHandler(friend.getWeiboUserId(), position);
        requestHandler.setRequestListener(this);
        HttpClient.getInstance(context).post(requestHandler.getURL(), null, requestHandler);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler,
                               UAiBaseResponse baseResponse) {
        // The reply's position indexes mFriends as the list stands when the reply arrives.
        if (httpRequestHandler instanceof UAiFriendAttentionHttpRequestHandler) {
            UAiFriendAttentionResponse response = (UAiFriendAttentionResponse) baseResponse;
            // Negative relationships leave member and row unchanged; for example a reply of 2 at
            // position 4 sets that member's follow to 2 and shows the mutual-follow toast.
            if (response.getRelationship() >= 0) {
                mFriends.get(response.getPosition()).setFollow(response.getRelationship());
                updateChildView(response.getPosition(), response.getRelationship(), "follow");
            }
        } else if (httpRequestHandler instanceof UAiFriendInviteRequestHandler) {
            UAiFriendInviteResponse response = (UAiFriendInviteResponse) baseResponse;
            if (response.isSuccess()) {
                // The member is marked invited first, so the notifyDataSetChanged below rebinds
                // the row with the gray invited style and no button listener.
                mFriends.get(response.getPosition()).setHasInvite(true);
                updateChildView(response.getPosition(), 0, "weibo_invite");
                showToast(context, "邀请成功", R.drawable.icon_success);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新子列表控件的显示状态
     *
     * @param position     点击按钮列表的position
     * @param relationship 关注状态
     * @param action       动作类型
     */
    public void updateChildView(int position, int relationship, String action) {
        // Only visible rows have child views, so the adapter position becomes a child index by
        // subtracting the first visible position.
        int first = mListView.getFirstVisiblePosition();
        if (position - first >= 0 && position < mFriends.size()) {
            // 得到要更新的item的view
            int flag = 0;
            // friend_search shifts the child index by one: with first visible 3 and position 5 the
            // child is 2, or 3 for friend_search.
            if (StringUtil.equals(type, "friend_search")) {
                flag = 1;
            }
            View view = mListView.getChildAt(position - first + flag);
            // getChildAt gives null past the last visible child, so off-screen rows are skipped
            // here and take their new state from mFriends in getView.
            if (view != null) {
                Object object = view.getTag();
                if (object != null && object instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) object;
                    if (holder != null) {
                        if (!StringUtil.equals(type, "weibo_invite")
                                && StringUtil.equals(action, "follow")) {
                            // Static flags on UAiFriendListActivity mark that a follow or unfollow
                            // has changed the friend lists.
                            UAiFriendListActivity.isDataChanged1 = true;
                            UAiFriendListActivity.isDataChanged2 = true;
                            // Relationship 0 means unfollowed, 2 mutual follow and any other
                            // nonzero value followed; each case shows its own toast.
                            boolean isFollowed = relationship != 0;
                            if (isFollowed) {
                                // Redraws the holder found above for the response position.
                                holder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
                                holder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
                                if (relationship == 2) { // 相互关注
                                    showToast(context, context.getString(R.string.uai_title_info_follow_together));
                                } else { // 已关注
                                    showToast(context, "关注成功", R.drawable.icon_success);
                                }
                            } else { // 取消关注
                                holder.rightButton.setImageResource(R.drawable.icon_attentional_together);
                                holder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
                                showToast(context, "已取消关注", R.drawable.icon_success);
                            }
                        } else if (StringUtil.equals(action, "weibo_invite")) {
                            // An invited row is drawn with the gray followed style.
                            holder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
                            holder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Views of one inflated row, stored as that row's tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        public ImageView photoView;
        public ImageView photoBorderView;
        public TextView titleTextView;
        public TextView valueTextView;
        public ImageButton rightButton;
        public View itemLayout;
        public View divideLayout;
    }

}
