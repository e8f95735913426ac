/*
 * Lists one private conversation per row, showing the friend's avatar, nickname, last message, its
 * time and an unread marker. Each row stores its position in the right button's tag, and the
 * avatar and the row itself hold the ViewHolder, so onClick can find the message from any of the
 * three. A tap on the avatar opens the friend's space, and a tap on the right button or the row
 * opens the conversation. Opening an unread conversation from the row also marks it read,
 * refreshes the list and updates the unread count in the enclosing tab activity.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiMessageTabActivity;
import com.zalrilin.alarmclock.activity.UAiPrivateMessageListActivity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.GroupMessage;
import com.zalrilin.alarmclock.util.DateUtil;

import java.util.ArrayList;

public class UAiPrivateMessageAdapter extends UAiBaseAdapter implements View.OnClickListener {

	private LayoutInflater mLayoutInflater;
	private ArrayList<GroupMessage> mMessages;
	private ImageLoader imageLoader;
	private Context context;
	
	public UAiPrivateMessageAdapter(Context context, ArrayList<GroupMessage> messages){
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		
		setMessages(messages);
		
		imageLoader = new ImageLoader(context, R.drawable.default_photo);
	}
	
	public ArrayList<GroupMessage> getMessages() {
		return mMessages;
	}

	/**
	 * A null list is replaced by an empty one so that getCount and getView need no null check. The
	 * given list is kept by reference.
	 */
	public void setMessages(ArrayList<GroupMessage> messages) {
		this.mMessages = messages;
		if (mMessages == null) {
			mMessages = new ArrayList<GroupMessage>();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.uai_message_private_item_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.member_photo);
			viewHolder.rightButton = (ImageView) convertView.findViewById(R.id.member_right_btn);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.action_title);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.action_content);
			viewHolder.dateTimeTextView = (TextView) convertView.findViewById(R.id.date_time_tv);
			viewHolder.stateView = convertView.findViewById(R.id.new_icon);
			// The row's own tag is the holder, and onClick's final branch depends on it when the
			// whole row is tapped.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		GroupMessage message = mMessages.get(position);
		imageLoader.displayImage(message.getAvatarUrl(), viewHolder.photoView, true);
		
		viewHolder.titleTextView.setText(message.getNickName());
		viewHolder.contentTextView.setText(message.getLastMessageContent());
		viewHolder.dateTimeTextView.setText(DateUtil.getDisplayTime(message.getLastMessageDateTime()));
		
		// The position is rewritten on every bind, so a recycled row always resolves to the
		// message it currently shows. Avatar and row clicks read their position from here through
		// the holder.
		viewHolder.rightButton.setTag(position);
		viewHolder.rightButton.setOnClickListener(this);
		viewHolder.photoView.setTag(viewHolder);
		viewHolder.photoView.setOnClickListener(this);
		convertView.setOnClickListener(this);
		
		// Status 0 shows the new-message icon. Any other value hides it, and the row-click branch
		// of onClick sets status to 1.
		viewHolder.stateView.setVisibility(message.getMessageStatus() == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
	
	static class ViewHolder {
		public ImageView photoView;
		public ImageView rightButton;
		public TextView titleTextView;
		public TextView contentTextView;
		public TextView dateTimeTextView;
		public View stateView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.member_photo) {
			// 打开好友个人空间
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// The avatar's tag is the holder, so the position comes from the right button's tag,
			// which getView keeps current.
			Integer position = (Integer) viewHolder.rightButton.getTag();
			GroupMessage message = mMessages.get(position);
			
			Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
			intent.putExtra("intent_action_key_friend_id", message.getMemberId());
			intent.putExtra("intent_action_key_friend_uai_id", message.getUaiId());
			intent.putExtra("intent_action_key_friend_name", message.getNickName());
			intent.putExtra("intent_action_key_friend_avatar_url",
					String.format("%s%s", "http://s1.app-host.example/social", message.getAvatar()));
			context.startActivity(intent);
		} else if (v.getId() == R.id.member_right_btn) {
			Integer position = (Integer) v.getTag();
			gotoMessage(position);
		} else {
			// Any other view reaching here is the row itself, whose tag getView set to the holder.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			Integer position = (Integer) viewHolder.rightButton.getTag();
			gotoMessage(position);
			
			GroupMessage message = mMessages.get(position);
			// Only the first opening of an unread conversation changes state. For this cast and
			// the parent cast to succeed, the context must be a UAiPrivateMessageListActivity
			// hosted inside a UAiMessageTabActivity.
			if (message.getMessageStatus() == 0) {
				message.setMessageStatus(1);
				// 重新刷新列表
				notifyDataSetChanged();
				// 刷新消息提示
				UAiPrivateMessageListActivity activity = (UAiPrivateMessageListActivity) context;
				((UAiMessageTabActivity)activity.getParent()).updateNotReadMessage(0);
			}
		}
	}

	/**
	 * Opens the conversation screen, passing the group id together with the friend's ids, name and
	 * avatar URL.
	 */
	private void gotoMessage(int position) {
		GroupMessage message = mMessages.get(position);
		
		Intent intent = new Intent(context, UAiConversationActivity.class);
		intent.putExtra("intent_action_key_friend_id", message.getMemberId());
		intent.putExtra("intent_action_key_friend_uai_id", message.getUaiId());
		intent.putExtra("intent_action_key_friend_name", message.getNickName());
		intent.putExtra("intent_action_key_group_id", message.getGroupId());
		intent.putExtra("intent_action_key_friend_avatar_url", message.getAvatarUrl());
		context.startActivity(intent);
	}
	
}
