/*
 * Lays out the messages of a one-to-one chat as left or right speech bubbles, depending on whether
 * the sender is the conversation partner. getView binds each row: it picks the side and avatar
 * from the sender id, shows text or a present image by message type, and shows or hides a time
 * divider. canMergeTimeTitle decides the divider by comparing a message's time with that of the
 * message before it. The only click this adapter handles is on the message area, where it asks the
 * hosting UAiConversationActivity to hide the keyboard, so that activity must be the adapter's
 * context.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.entity.MessageEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.StringUtil;

import java.util.ArrayList;

public class UAiConversationAdapter extends UAiBaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<MessageEntity> mMessages;
	/**
	 * Shared across getView calls, this holds only the holder of the row bound most recently.
	 */
	private ViewHolder mViewHolder;
	/**
	 * A message whose sender id equals this value is drawn on the left with memberAvatarUrl; every
	 * other message is drawn on the right as the user's own.
	 */
	private long memberId; // 会话好友id
	private String memberAvatarUrl; // 会话好友头像地址
	private ImageLoader imageLoader;
	
	public UAiConversationAdapter(Context context, ArrayList<MessageEntity> messages, 
									long memberId, String avatarUrl) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		setMessages(messages);
		this.memberId = memberId;
		this.memberAvatarUrl = avatarUrl;
		// The loader is built with 0 as its default resource instead of a placeholder drawable.
		imageLoader = new ImageLoader(context, 0);
	}

	public ArrayList<MessageEntity> getMessages() {
		return mMessages;
	}

	public void setMessages(ArrayList<MessageEntity> messages) {
		this.mMessages = messages;
		if (mMessages == null) {
			mMessages = new ArrayList<MessageEntity>();
		}
	}
	
	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.uai_conversation_item_layout, null);
			
			mViewHolder = new ViewHolder();
			mViewHolder.messageLayout = (LinearLayout)convertView.findViewById(R.id.message_layout);
			mViewHolder.leftPhotoLayout = convertView.findViewById(R.id.member_photo_left_layout);
			mViewHolder.leftPhotoView = (ImageView)convertView.findViewById(R.id.member_photo_left);
			mViewHolder.rightPhotoLayout = convertView.findViewById(R.id.member_photo_right_layout);
			mViewHolder.rightPhotoView = (ImageView)convertView.findViewById(R.id.member_photo_right);
			mViewHolder.contentLayout = (LinearLayout)convertView.findViewById(R.id.message_content_layout);
			mViewHolder.contentTextView = (TextView)convertView.findViewById(R.id.message_content_tv);
			mViewHolder.presentImageView = (ImageView)convertView.findViewById(R.id.message_present_iv);
			mViewHolder.dateTimeTextView = (TextView)convertView.findViewById(R.id.message_date_time_tv);
			mViewHolder.timeDivideTextView = (TextView)convertView.findViewById(R.id.message_time_divide);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// Listeners are cleared on each bind so recycled views keep no handlers; only the message
		// area keeps this adapter as its listener.
		convertView.setOnClickListener(null);
		mViewHolder.messageLayout.setOnClickListener(this);
		mViewHolder.leftPhotoLayout.setOnClickListener(null);
		mViewHolder.rightPhotoView.setOnClickListener(null);
		mViewHolder.contentLayout.setOnClickListener(null);
		
		MessageEntity tempMsg = mMessages.get(position);
		if (tempMsg.getSenderID().longValue() == memberId) { // 对方
			mViewHolder.messageLayout.setGravity(Gravity.LEFT);
			imageLoader.displayImage(memberAvatarUrl, mViewHolder.leftPhotoView, true);
			mViewHolder.leftPhotoLayout.setVisibility(View.VISIBLE);
			mViewHolder.rightPhotoLayout.setVisibility(View.GONE);
			mViewHolder.contentLayout.setBackgroundResource(R.drawable.message_bg_left);
		} else { // 自己
			mViewHolder.messageLayout.setGravity(Gravity.RIGHT);
			// The user's own avatar comes from UAiCache.mCurrentMember, which must already be set
			// whenever an own message is shown.
			imageLoader.displayImage(UAiCache.mCurrentMember.getAvatarUrl(), 
											mViewHolder.rightPhotoView, true);
			mViewHolder.leftPhotoLayout.setVisibility(View.GONE);
			mViewHolder.rightPhotoLayout.setVisibility(View.VISIBLE);
			mViewHolder.contentLayout.setBackgroundResource(R.drawable.message_bg_right);
		}
		// Type 1 is a present: the text view is hidden and the image is loaded from a host prefix
		// joined to getPresentUrl(); any other type shows the text content.
		if (tempMsg.getMessageType() == 1) { // 礼物消息
			mViewHolder.contentTextView.setVisibility(View.GONE);
			mViewHolder.presentImageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(String.format("%s%s", 
					"http://s1.media-host.example/social", tempMsg.getPresentUrl()), 
					mViewHolder.presentImageView);
		} else {
			mViewHolder.contentTextView.setVisibility(View.VISIBLE);
			mViewHolder.presentImageView.setVisibility(View.GONE);
			mViewHolder.contentTextView.setText(tempMsg.getContent());
		}
		// Status -1 shows a sending label in place of the creation time.
		if (tempMsg.getStatus() == -1) {
			mViewHolder.dateTimeTextView.setText("发送中");
		} else {
			mViewHolder.dateTimeTextView.setText(tempMsg.getCreate_time());
		}
		
		// The divider shows the creation time cut by StringUtil.sub to the range 0 to 16, and it
		// appears only where canMergeTimeTitle says the message cannot share the previous
		// message's divider.
		if (canMergeTimeTitle(position)) { // 相同时间(15分钟内)
			mViewHolder.timeDivideTextView.setVisibility(View.GONE);
		} else {
			mViewHolder.timeDivideTextView.setVisibility(View.VISIBLE);
			mViewHolder.timeDivideTextView.setText(StringUtil.sub(tempMsg.getCreate_time(), 0, 16));
		}
		
		// The per-message time is hidden after being set, so the divider is the only time a row
		// displays.
		mViewHolder.dateTimeTextView.setVisibility(View.GONE);
		
		return convertView;
	}
	
	static class ViewHolder {
		public LinearLayout messageLayout;
		public View leftPhotoLayout;
		public ImageView leftPhotoView;
		public View rightPhotoLayout;
		public ImageView rightPhotoView;
		public LinearLayout contentLayout;
		public TextView timeDivideTextView;
		public TextView contentTextView;
		public ImageView presentImageView;
		public TextView dateTimeTextView;			
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.message_layout) { // 收起键盘
			((UAiConversationActivity)context).hideInput();
		} 
	}
	
	/**
	 * The first message never merges. Messages on different days never merge. Two messages on the
	 * same earlier day always merge. Two messages from today merge only if they are at most 15
	 * minutes (900000 ms) apart: 10:00 and 10:14 give 840000 ms and merge, while 10:00 and 10:16
	 * give 960000 ms and get a new divider.
	 */
	private boolean canMergeTimeTitle(int postion) {
		boolean canMerge = false;
		if (postion == 0) {
			canMerge = false;
		} else {
			// Both creation times must parse through DateUtil.parseFullDate, because getTime is
			// called directly on the results.
			long preTime = DateUtil.parseFullDate(mMessages.get(postion - 1).getCreate_time()).getTime();
			long curTime = DateUtil.parseFullDate(mMessages.get(postion).getCreate_time()).getTime();
			if (!DateUtil.isSameDay(preTime, curTime)) { // 不是当天的
				canMerge = false;
			} else { // 当天的
				if (DateUtil.isSameCurrentDay(curTime)) { // 当天的，则两个时间相差15分钟内
					canMerge = Math.abs(curTime - preTime) <= 15 * 60 * 1000;
				} else { // 非当前时间，合并
					canMerge = true;
				}
			}			
		}
		return canMerge;
	}
}
