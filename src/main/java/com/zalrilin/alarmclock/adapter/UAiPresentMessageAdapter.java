/*
 * Shows present messages as a grid of four cells per list row, in one of two display modes chosen
 * by the type string given to the constructor. getCount reports rows rather than messages, and
 * getView maps row N to messages N*4 through N*4+3, filling unused cells of the last row with
 * invisible placeholders. Each cell's picture and avatar views carry their message index as a tag.
 * onClick uses that index to open the sender's friend space, but only when the adapter is not in
 * friend-space mode.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.PresentMessage;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.StringUtil;

import java.util.ArrayList;

public class UAiPresentMessageAdapter extends UAiBaseAdapter implements View.OnClickListener {
	
	/**
	 * Only TYPE_FRIEND_SPACE changes behaviour: cells show a present count with the avatar hidden,
	 * and clicks do nothing. Any type not equal to it gets the creation time, the avatar and
	 * clickable cells.
	 */
	public static final String TYPE_MY_SPACE = "space";
	public static final String TYPE_FRIEND_SPACE = "friend_space";
	
	/**
	 * The row count, the message index range for each row and the ViewHolder array sizes all
	 * derive from this value, so they change together.
	 */
	private static final int COLUMNS = 4;
	private LayoutInflater mLayoutInflater;
	private ArrayList<PresentMessage> mMessages;
	private ImageLoader imageLoader;
	private Context context;
	private String type;
	
	public UAiPresentMessageAdapter(Context context, ArrayList<PresentMessage> messages, String type){
		this.context = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		
		setMessages(messages);
		
		imageLoader = new ImageLoader(context, 0);
		this.type = type;
	}
	
	public ArrayList<PresentMessage> getMessages() {
		return mMessages;
	}

	/**
	 * A null list becomes an empty one, so getCount and getView can call size() without a check.
	 * The given list is stored by reference, not copied.
	 */
	public void setMessages(ArrayList<PresentMessage> messages) {
		this.mMessages = messages;
		if (mMessages == null) {
			mMessages = new ArrayList<PresentMessage>();
		}
	}
	
	@Override
	public int getCount() {
		// Rounds up to whole rows: 9 messages give 9/4 = 2 full rows plus 1 for the remainder, so
		// 3 rows. 8 messages give 2 rows, and 0 give 0.
		int count = mMessages.size();
		if (count % COLUMNS == 0) {
			return count / COLUMNS;
		} else {
			return count / COLUMNS + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a message, because one row holds up to four messages.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			// A recycled row already holds four cells and a filled holder, so only a new row is
			// built here.
			LinearLayout layout = new LinearLayout(context);
			
			for (int i = 0; i < COLUMNS; i++) {
				View current = mLayoutInflater.inflate(R.layout.uai_message_present_item_layout, null);
				// When inflation leaves a cell with no layout params, weight 1 makes the four
				// cells share the row width equally.
				if (current.getLayoutParams() == null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.FILL_PARENT);
					params.weight = 1.0f;
					current.setLayoutParams(params);
				}
				
				View layoutView = current.findViewById(R.id.present_layout);
				ImageView presentPicView = (ImageView) current.findViewById(R.id.present_image);
				TextView presentInfoTextView = (TextView) current.findViewById(R.id.present_info);
				ImageView avatarImageView = (ImageView) current.findViewById(R.id.avatar_iv);
				ImageView borderImageView = (ImageView) current.findViewById(R.id.avatar_border);
				
				viewHolder.layoutViews[i] = layoutView;
				viewHolder.presentPicViews[i] = presentPicView;
				viewHolder.presentInfoTextViews[i] = presentInfoTextView;
				viewHolder.avatarImageViews[i] = avatarImageView;
				viewHolder.borderImageViews[i] = borderImageView;
				layout.addView(current);
			}
			
			convertView = layout;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The first message index for this row: row 2 covers messages 8 to 11. disPos below always
		// equals i.
		int index = position * COLUMNS;
		int current_index = 0;
		for (int i = index; i < index + COLUMNS; i++) {
			View layoutView = viewHolder.layoutViews[current_index];
			ImageView presentPicView = viewHolder.presentPicViews[current_index];
			TextView presentInfoTextView = viewHolder.presentInfoTextViews[current_index];
			ImageView avatarImageView = viewHolder.avatarImageViews[current_index];
			ImageView borderImageView = viewHolder.borderImageViews[current_index];
			
			int disPos = index + current_index;
			// Tags are rewritten on every bind, including for empty cells, so a recycled cell
			// always reports the index of the message it now shows.
			presentPicView.setTag(disPos);
			presentPicView.setOnClickListener(this);
			avatarImageView.setTag(disPos);
			avatarImageView.setOnClickListener(this);
			
			if (i < mMessages.size()) {
				layoutView.setVisibility(View.VISIBLE);
				
				PresentMessage message = mMessages.get(disPos);
				imageLoader.displayImage(message.getGoodsFullUrl(), presentPicView);
				
				if (StringUtil.equals(type, TYPE_FRIEND_SPACE)) {
					presentInfoTextView.setText(String.format("%s个", message.getPresentNumber()));
					avatarImageView.setVisibility(View.GONE);
					borderImageView.setVisibility(View.GONE);
				} else {
					presentInfoTextView.setText(DateUtil.getDisplayTime(message.getCreate_time()));
					avatarImageView.setVisibility(View.VISIBLE);
					borderImageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(message.getAvatarUrl(), avatarImageView, true);
				}
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's share of the width. In a last
				// row holding one message, that cell stays a quarter of the row wide instead of
				// stretching.
				layoutView.setVisibility(View.INVISIBLE);
			}
			
			current_index++;
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		public View[] layoutViews = new View[COLUMNS];
		public ImageView[] presentPicViews = new ImageView[COLUMNS];
		public TextView[] presentInfoTextViews = new TextView[COLUMNS];
		public ImageView[] avatarImageViews = new ImageView[COLUMNS];
		public ImageView[] borderImageViews = new ImageView[COLUMNS];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_iv:
		case R.id.present_image:
			// Picture and avatar clicks act only outside friend-space mode. A tag that is not an
			// Integer is ignored.
			if (!StringUtil.equals(type, TYPE_FRIEND_SPACE)) {
				Object obj = v.getTag();
				if (obj != null && obj instanceof Integer) {
					PresentMessage message = mMessages.get((Integer) obj);
					
					Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
					intent.putExtra("intent_action_key_friend_id", message.getMemberId());
					intent.putExtra("intent_action_key_friend_uai_id", message.getUaiId());
					intent.putExtra("intent_action_key_friend_name", message.getNickName());
					// Unlike the avatar shown in the cell, the avatar URL passed on here is a
					// fixed prefix joined to getAvatar().
					intent.putExtra("intent_action_key_friend_avatar_url",
							String.format("%s%s", "http://s1.app-host.example/social", message.getAvatar()));
					context.startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}
	
}
