/*
 * Binds video comments into list rows with avatar, name, text and time, and routes taps to the
 * hosting UAiVideoCommentActivity. Tapping the avatar opens the commenter's space, and tapping the
 * row asks the activity to set up a reply for that position. The delete button and the time text
 * are active only on the current member's own comments, and they ask the activity for a delete
 * dialog on that comment's id.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiVideoCommentActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.VideoComment;

import java.util.ArrayList;

public class UAiVideoCommentAdapter extends UAiBaseAdapter implements View.OnClickListener {
	
	private ArrayList<VideoComment> mComments;
	private LayoutInflater mLayoutInflater;
	
	private ImageLoader imageLoader;
	
	private Context context;
	
	public UAiVideoCommentAdapter(Context context, ArrayList<VideoComment> messages) {
		
		this.context = context;
		
		mLayoutInflater = LayoutInflater.from(context);
		setComments(messages);
		// Loads here pass 0 as the default image.
		imageLoader = new ImageLoader(context, 0);
	}
	
	public void setComments(ArrayList<VideoComment> messages) {
		this.mComments = messages;
		if (mComments == null) {
			mComments = new ArrayList<VideoComment>();
		}
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not comment ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.uai_video_comment_item_layout, null);
			
			holder = new ViewHolder();
			
			holder.itemLayout = convertView.findViewById(R.id.video_comment_item_layout);
			
			holder.photoView = (ImageView) convertView.findViewById(R.id.member_photo);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.right_btn);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.action_title);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.action_content);
			holder.dateTimeTextView = (TextView) convertView.findViewById(R.id.date_time_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		VideoComment comment =  mComments.get(position);
		
		imageLoader.displayImage(comment.getAvatarUrl(), holder.photoView, true);
		
		holder.nameTextView.setText(comment.getNickName());
		// A reply replaces the plain name with both names joined by the reply word.
		if (comment.isReplayComment()) {
			holder.nameTextView.setText(String.format("%s 回复 %s", comment.getNickName(), comment.getReplyName()));
		} 
		holder.contentTextView.setText(comment.getContent());

		holder.dateTimeTextView.setText(comment.getDisplayCreateTime());
		
		holder.photoView.setTag(position);
		holder.photoView.setOnClickListener(this);
		
		// The position is kept under the tag_first key, and onClick reads it back with the same
		// key.
		holder.itemLayout.setTag(R.id.tag_first, Integer.valueOf(position));
		holder.itemLayout.setOnClickListener(this);

		// The null check covers having no current member, and comparing longValue compares the
		// numbers rather than the two Long references.
		if (UAiCache.mCurrentMember!=null&&UAiCache.mCurrentMember.getId().longValue() == comment.getMemberId().longValue()) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setImageResource(R.drawable.icon_delete);
			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(this);
			
			holder.dateTimeTextView.setTag(position);
			holder.dateTimeTextView.setOnClickListener(this);
		} else {
			// INVISIBLE keeps the button's space, so rows line up whether or not the comment is
			// the member's own.
			holder.deleteButton.setVisibility(View.INVISIBLE);
			holder.deleteButton.setOnClickListener(null);
			
			// Listeners are cleared so a recycled row showing someone else's comment cannot open
			// the delete dialog.
			holder.dateTimeTextView.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.member_photo: {
			Object tagObj = v.getTag();
			// The avatar tag is checked before use; the other cases cast their tags directly.
			if (tagObj != null && (tagObj instanceof Integer)) {
				int position =  (Integer) tagObj;
				VideoComment comment =  mComments.get(position);
				// Hands the commenter's member id, uai id, name and avatar URL to gotoUserSpace.
				gotoUserSpace(context, comment.getMemberId(), comment.getUaiId(), comment.getNickName(), comment.getAvatarUrl());
			}
			break;
		}
		case R.id.date_time_tv:
		case R.id.right_btn: {
			int position =  (Integer) v.getTag();
			// The cast below requires the adapter's context to be a UAiVideoCommentActivity; the
			// dialog gets the comment id, not the position.
			VideoComment comment =  mComments.get(position);
			((UAiVideoCommentActivity)context).showDeleteDialog(comment.getId());
			break;
		}
		case R.id.video_comment_item_layout: {
			// The reply view is set up by position, so it refers to the current list order.
			int position =  (Integer) v.getTag(R.id.tag_first);
			((UAiVideoCommentActivity)context).setReplyView(position);
			break;
		}
		default:
			break;
		}
	
	}
	
	static class ViewHolder {
		public View itemLayout;
		public ImageView photoView;
		public ImageView deleteButton;
		public TextView nameTextView;
		public TextView contentTextView;
		public TextView dateTimeTextView;
	}

}
