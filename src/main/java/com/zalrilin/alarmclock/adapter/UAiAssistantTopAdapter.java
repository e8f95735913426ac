/*
 * Renders a ranking of members as list rows or grid cells, and lets the user follow, unfollow or
 * open a member's space from each one. getView binds the name, age/sex badge, constellation,
 * weekly popularity, signature and follow button from each MemberEntity. It also stores the
 * position in view tags so onClick can find the member again. A follow-button click posts a
 * request through HttpClient, after a confirmation dialog when the member's follow value is 1.
 * requestSuccess then writes the new follow state into the same list and calls
 * notifyDataSetChanged so getView redraws the button. An avatar click starts
 * UAiFriendSpaceActivity with the member's identity in the intent extras.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFriendListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendAttentionHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendAttentionResponse;

import java.util.ArrayList;

/**
 * 助理Top榜数据适配器
 * 
 */
public class UAiAssistantTopAdapter extends UAiBaseAdapter implements View.OnClickListener {

    private Context context;

    /**
     * Never null after construction, because setAssistants replaces a null list with an empty one;
     * getCount, getItem and getItemId index it without checks.
     */
    private ArrayList<MemberEntity> mAssistants;

    private LayoutInflater mLayoutInflater;

    /**
     * Only stored and returned through getRankType and setRankType; the binding code here does not
     * read it.
     */
    private int mRankType;

    /**
     * Chooses the row layout when a view is inflated: 0 gives the list layout, any other value
     * gives the grid layout, but only 1 also resizes the image heights.
     */
    private int mDisplayType = 1;// [0:经典list; 1:新潮grid; ]

    private ImageLoader imageLoader;

    private int itemSize;

    /**
     * Set from the clicked follow button's tag; requestSuccess only checks that it is non-null, so
     * no result is applied before some follow button has been clicked.
     */
    private ViewHolder mViewHolder;

    public UAiAssistantTopAdapter(Context context, ArrayList<MemberEntity> assistants, int rankType, int displayType) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        setAssistants(assistants);
        this.mRankType = rankType;
        this.mDisplayType = displayType;
        imageLoader = new ImageLoader(context, 0);
        // Grid image height in pixels is half the screen width minus 10 (integer division), e.g. a
        // 1080-pixel-wide screen gives 540 - 10 = 530.
        itemSize = context.getResources().getDisplayMetrics().widthPixels / 2 - 10;
    }

    public ArrayList<MemberEntity> getAssistants() {
        return mAssistants;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show after
     * notifyDataSetChanged.
     */
    public void setAssistants(ArrayList<MemberEntity> assistants) {
        this.mAssistants = assistants;
        if (mAssistants == null) {
            mAssistants = new ArrayList<MemberEntity>();
        }
    }

    public int getRankType() {
        return mRankType;
    }

    public void setRankType(int rankType) {
        this.mRankType = rankType;
    }
    
    public void setDisplayType(int displayType) {
        this.mDisplayType = displayType;
    }

    @Override
    public int getCount() {
        return mAssistants.size();
    }

    @Override
    public Object getItem(int position) {
        return mAssistants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mAssistants.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only when there is no recycled view; a recycled view
        // carries its ViewHolder in its tag, so the layout picked by mDisplayType at inflate time
        // stays with that view.
        if (convertView == null) {
            
            if (mDisplayType == 0) {
                convertView = mLayoutInflater.inflate(R.layout.uai_assistant_top_item_layout, null);
            } else {// [0:经典list; 1:新潮grid; ]
                convertView = mLayoutInflater.inflate(R.layout.uai_assistant_top_item_grid_layout, null);
            }

            viewHolder = new ViewHolder();
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            viewHolder.borderView = (ImageView) convertView.findViewById(R.id.avatar_border);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.assistant_name);
            viewHolder.sexAgeTextView = (TextView) convertView.findViewById(R.id.assistant_age);
            viewHolder.constellationTextView = (TextView) convertView.findViewById(R.id.assistant_constellation);
            viewHolder.popularityTextView = (TextView) convertView.findViewById(R.id.assistant_popularity);
            viewHolder.signatureTextView = (TextView) convertView.findViewById(R.id.assistant_signature);
            viewHolder.rightButton = (ImageButton) convertView.findViewById(R.id.assistant_right_btn);
            
            // The casts need both image views to sit inside a FrameLayout in the grid layout; the
            // heights are set once per new view and stay with it when it is recycled.
            if (mDisplayType == 1) {
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) viewHolder.borderView.getLayoutParams();
                lp1.height = itemSize;
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) viewHolder.photoView.getLayoutParams();
                lp2.height = itemSize;
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MemberEntity assistant = mAssistants.get(position);
        viewHolder.nameTextView.setText(assistant.getNickName());
        viewHolder.sexAgeTextView.setText(assistant.getAgeStr());
        viewHolder.constellationTextView.setText(assistant.getConstellation());
        
        //设置年龄绿色的样式---包括设置默认值
        Drawable leftDrawable;
        // A non-positive age counts as unknown: the badge shows a default boy icon for sex 1 or a
        // girl icon otherwise, with no background. With a known age, sex 1 gets the man icon on
        // the boy background and every other value gets the woman icon on the girl background.
        if (assistant.getAge()<=0) {
            if (assistant.getSex() == 1) {
                leftDrawable = context.getResources().getDrawable(R.drawable.sex_default_boy);
            } else {
                leftDrawable = context.getResources().getDrawable(R.drawable.sex_default_girl);
            }
            viewHolder.sexAgeTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            viewHolder.sexAgeTextView.setBackgroundDrawable(null);
        } else if (1 == assistant.getSex()) {
            leftDrawable = context.getResources().getDrawable(R.drawable.icon_sex_man);
            viewHolder.sexAgeTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            viewHolder.sexAgeTextView.setBackgroundResource(R.drawable.friend_boy_bg);
        } else {
            leftDrawable = context.getResources().getDrawable(R.drawable.icon_sex_woman);
            viewHolder.sexAgeTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            viewHolder.sexAgeTextView.setBackgroundResource(R.drawable.friend_girl_bg);
        }

        //[0:经典list; 1:新潮grid; ]
        if (mDisplayType == 0) {
            // The loader is shared by all rows, so its default image is set again before every
            // load; list mode loads getAvatarUrl with the extra true flag, and grid mode loads
            // getAvatarUrl2.
            imageLoader.setDefault(R.drawable.default_photo);
            imageLoader.displayImage(assistant.getAvatarUrl(), viewHolder.photoView, true);
        } else { // [0:经典list; 1:新潮grid; ]
            imageLoader.setDefault(R.drawable.default_photo_rectangle);
            imageLoader.displayImage(assistant.getAvatarUrl2(), viewHolder.photoView);
        }

        viewHolder.popularityTextView.setText(String.format(context
                .getString(R.string.uai_title_popularity_week, assistant.getPopularityNumber())));
        
        // Both branches set visibility, so a recycled row never keeps the previous member's
        // signature or its hidden state.
        if (StringUtil.isBlank(assistant.getSignature())) {
            viewHolder.signatureTextView.setVisibility(View.GONE);
        } else {
            viewHolder.signatureTextView.setVisibility(View.VISIBLE);
            viewHolder.signatureTextView.setText(assistant.getSignature());
        }

        // Follow values 1 and 2 both draw the gray followed button, and any other value draws the
        // follow button. onClick confirms only for value 1, so a member with value 2 is sent the
        // request straight away.
        if (assistant.getFollow() == 2
                || assistant.getFollow() == 1) {
            viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
            viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
        } else {
            viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_together);
            viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
        }

        // The holder goes under R.id.tag_first and the position under the plain tag, so onClick
        // can read both from the button. They are rebound on every call because recycled buttons
        // move between positions.
        viewHolder.rightButton.setTag(R.id.tag_first, viewHolder);
        viewHolder.rightButton.setTag(position);
        viewHolder.rightButton.setOnClickListener(this);
        
        viewHolder.photoView.setTag(position);
        viewHolder.photoView.setOnClickListener(this);
        
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.assistant_right_btn) {
            // Remembers that a row's button was clicked; requestSuccess redraws the rows from the
            // members' follow state once the response arrives.
            mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);

            // The position tag was set by getView and indexes mAssistants as it is at click time.
            Integer position = (Integer) v.getTag();
            if (mAssistants.get(position).getFollow() == 1) {
                showCancelAttentionDialog(position);// 如果取关，弹出框确认
            } else {
                requestAttentionFriendRequest(position);
            }
        }else if (v.getId() == R.id.avatar_iv) {
            // Skips a photo view whose tag is not a position before casting it.
            if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                return;
            }
            
            int position = (Integer) v.getTag();
            MemberEntity friend = mAssistants.get(position);
            
            Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
            intent.putExtra("intent_action_key_friend_id", friend.getId());
            intent.putExtra("intent_action_key_friend_name", friend.getNickName());
            intent.putExtra("intent_action_key_friend_uai_id", friend.getUaiId());
            intent.putExtra("intent_action_key_friend_avatar_url", friend.getAvatarUrl());

            context.startActivity(intent);
        }
    }

    private void showCancelAttentionDialog(final int position) {
        // Only the confirm button sends the request; cancel just closes the dialog and leaves the
        // follow state as it was.
        UAiDialogUtil.buildCustomAlertDialog(context, "确定取消关注？", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestAttentionFriendRequest(position);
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
     * The same request is sent to follow and to unfollow. The handler carries the member id and
     * the row position, so requestSuccess can find the member from the response. The adapter
     * registers itself as the listener, which is how requestSuccess gets called.
     */
    private void requestAttentionFriendRequest(int position) {
        MemberEntity member = mAssistants.get(position);

        UAiFriendAttentionHttpRequestHandler httpRequestHandler = new UAiFriendAttentionHttpRequestHandler(
                member.getId(), position);
        httpRequestHandler.setRequestListener(this);

        HttpClient httpClient = HttpClient.getInstance(context);
        httpClient.post(httpRequestHandler.getURL(), null, httpRequestHandler);
    }

    @Override
    public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
        if (httpRequestHandler instanceof UAiFriendAttentionHttpRequestHandler) {
            UAiFriendAttentionResponse friendsResponse = (UAiFriendAttentionResponse) response;
            // Both UAiFriendListActivity flags are raised before the mViewHolder check, so they
            // are set on every successful response even when no row is updated here.
            if (friendsResponse.isSuccessful()) {
                //List页面在数据变化时进行刷新
                UAiFriendListActivity.isDataChanged1 = true;
                UAiFriendListActivity.isDataChanged2 = true;
                if (mViewHolder != null) {
                    // The position returned in the response indexes mAssistants as it is when the
                    // response arrives.
                    MemberEntity member = mAssistants.get(friendsResponse.getPosition());
                    // isFollowed sets the new state. Followed stores 1 and shows either the
                    // mutual-follow message or a plain success toast. Otherwise it stores 0 and
                    // shows the unfollow toast.
                    if (friendsResponse.isFollowed()) {
                        // getView draws each row's button from its member's follow state, so the
                        // member's own row shows it even when another row was clicked since.
                        member.setFollow(1);

                        if (friendsResponse.isTogetherFollowed()) {
                            showToast(context, context.getString(R.string.uai_title_info_follow_together));
                        } else {
                            showToast(context, "关注成功", R.drawable.icon_success);
                        }
                    } else {
                        member.setFollow(0);

                        showToast(context, "已取消关注", R.drawable.icon_success);
                    }
                    // Redraws every row so each follow button is rebuilt from its member's stored
                    // value.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public ImageView photoView;
        public ImageView borderView;
        public TextView nameTextView;
        public TextView popularityTextView;
        public TextView sexAgeTextView;
        public TextView constellationTextView;
        public TextView signatureTextView;
        public ImageButton rightButton;
    }

}
