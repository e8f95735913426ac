/*
 * Binds a list of comment and reply notifications to rows and turns taps on those rows into screen
 * launches. getView fills each recycled row through a cached ViewHolder and registers this adapter
 * as the click listener on the avatar, the chat button, the video thumbnail and the row itself.
 * onClick tells these apart by view id and recovers the list position from view tags set during
 * binding. The position then picks the message whose ids and names are copied into Intent extras
 * for the friend space, the conversation, the video player or a comment screen.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiMyInfoEditActivity;
import com.zalrilin.alarmclock.activity.UAiVideoCommentActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.CommentMessage;
import com.zalrilin.alarmclock.util.DateUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * A single instance is both the adapter and the click listener for every row, so any state a click
 * needs must come from view tags and not from fields.
 */
public class UAiCommentMessageAdapter extends UAiBaseAdapter implements View.OnClickListener {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<CommentMessage> mMessages;
	/**
	 * One loader serves both avatars and video thumbnails, so its default placeholder is switched
	 * before each displayImage call.
	 */
	private ImageLoader imageLoader;
	
	public UAiCommentMessageAdapter(Context context, ArrayList<CommentMessage> messages) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		setMessages(messages);
		imageLoader = new ImageLoader(context, R.drawable.default_photo);
	}

	public ArrayList<CommentMessage> getMessages() {
		return mMessages;
	}

	/**
	 * A null list is swapped for an empty one so getCount and getItem never see null; a non-null
	 * list is kept by reference, so later changes by the caller show up here.
	 */
	public void setMessages(ArrayList<CommentMessage> messages) {
		this.mMessages = messages;
		if (mMessages == null) {
			mMessages = new ArrayList<CommentMessage>();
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
		// Views are inflated only when the list has none to recycle; the holder stored in the tag
		// saves repeated findViewById lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.uai_message_comment_item_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView)convertView.findViewById(R.id.member_photo);
			viewHolder.videoPicView = (ImageView)convertView.findViewById(R.id.video_pic_iv);
			viewHolder.rightButton = (ImageView)convertView.findViewById(R.id.member_right_btn);
			viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.action_title);
			viewHolder.contentTextView = (TextView)convertView.findViewById(R.id.action_content);
			viewHolder.dateTimeTextView = (TextView)convertView.findViewById(R.id.date_time_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		CommentMessage msg = mMessages.get(position);
		// The placeholder is reset here because the thumbnail step below may have set the video
		// placeholder while binding the previous row.
		imageLoader.setDefault(R.drawable.default_photo);
	    imageLoader.displayImage(msg.getAvatarUrl(), viewHolder.photoView, true);
		// For replies, the nickname is HTML-escaped first so markup in a name shows as text, and
		// only the fixed black suffix is read as markup by Html.fromHtml.
		if (msg.isReply()) { // "回复了我"
			viewHolder.titleTextView.setText(Html.fromHtml(
					String.format("%s<font color=\"#000000\">回复了我</font>", TextUtils.htmlEncode(String.valueOf(msg.getNickName())))));
		} else { // "评论了我"
			viewHolder.titleTextView.setText(msg.getNickName());			
		}
		viewHolder.contentTextView.setText(msg.getContent());
		viewHolder.dateTimeTextView.setText(DateUtil.getDisplayTime(msg.getCreateTime()));
		// Tags are rewritten on every bind because a recycled row still carries the previous row's
		// position; the chat button's tag also serves the avatar and row clicks, which reach it
		// through the holder.
		viewHolder.rightButton.setTag(position);
		viewHolder.rightButton.setOnClickListener(this);
		viewHolder.photoView.setTag(viewHolder);
		viewHolder.photoView.setOnClickListener(this);
		convertView.setOnClickListener(this);
		viewHolder.videoPicView.setTag(position);
		viewHolder.videoPicView.setOnClickListener(this);
		// A blank thumbnail URL clears the image, so a recycled row does not keep the previous
		// video's picture.
		if (StringUtils.isNotBlank(msg.getVideoPicUrl())) {
			imageLoader.setDefault(R.drawable.default_video_pic);
		    imageLoader.displayImage(msg.getFullVideoPicUrl(), viewHolder.videoPicView);
		} else {
			viewHolder.videoPicView.setImageDrawable(null);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.member_photo) { // 进入个人空间
			ViewHolder tempViewHolder = (ViewHolder)v.getTag();
			// The avatar's tag is the holder, so the position comes from the chat button's tag set
			// in getView.
			Integer position = (Integer)tempViewHolder.rightButton.getTag();
			CommentMessage tempMsg = mMessages.get(position);
			
			Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
			intent.putExtra("intent_action_key_friend_id", tempMsg.getMemberId());
			intent.putExtra("intent_action_key_friend_uai_id", tempMsg.getUaiId());
			intent.putExtra("intent_action_key_friend_name", tempMsg.getNickName());
			// This extra joins a host prefix to getAvatar(), while the chat branch below passes
			// getAvatarUrl() unchanged.
			intent.putExtra("intent_action_key_friend_avatar_url", 
							String.format("%s%s", "http://s1.media-host.example/social", tempMsg.getAvatar()));
			context.startActivity(intent);	
		} else if (v.getId() == R.id.member_right_btn) { // 进入好友会话
			Integer position = (Integer)v.getTag();
			CommentMessage tempMsg = mMessages.get(position);
			
			Intent intent = new Intent(context, UAiConversationActivity.class);
			intent.putExtra("intent_action_key_friend_id", tempMsg.getMemberId());
			intent.putExtra("intent_action_key_friend_uai_id", tempMsg.getUaiId());
			intent.putExtra("intent_action_key_friend_name", tempMsg.getNickName());
			intent.putExtra("intent_action_key_friend_avatar_url", tempMsg.getAvatarUrl());
			context.startActivity(intent);			
		} else if (v.getId() == R.id.video_pic_iv) { // 查看视频
			Integer position = (Integer)v.getTag();
			CommentMessage tempMsg = mMessages.get(position);
			String videoPkg = tempMsg.getVideoUrl();
			// The file name is everything after the last slash, e.g. "a/b/c.mp4" gives "c.mp4";
			// with no slash, lastIndexOf returns -1, so the whole string is used.
			String videoName = StringUtils.substring(videoPkg, videoPkg.lastIndexOf("/") + 1, videoPkg.length());
			String videoPath = UAiCache.getVideoPath(tempMsg.getUaiId(), tempMsg.getVideoId(), videoName);
			Intent videoIntent = new Intent(context, UAiVideoFloatPlayerActivity.class);
			// A cached copy at the UAiCache path is played if it exists; otherwise the player gets
			// the full network URL.
			if (new File(videoPath).exists()) { // 播放本地视频
				videoIntent.putExtra("intent_key_video_path", videoPath);
			} else { // 播放网络视频
				videoIntent.putExtra("intent_key_video_path", tempMsg.getFullVideoUrl());
			}
			context.startActivity(videoIntent);
		} else {
			// 评论或是回复
			ViewHolder tempViewHolder = (ViewHolder)v.getTag();
			// Only the row view is left here, and its tag is the holder set at inflation, so the
			// chat button's tag again gives the position.
			Integer position = (Integer)tempViewHolder.rightButton.getTag();
			CommentMessage tempMsg = mMessages.get(position);
			// Replies open the edit screen with field name "video_comment", the friend and the
			// video id; plain comments go to the video's comment list through gotoMessage.
			if (tempMsg.isReply()) { // 回复
				Intent videoCmtIntent = new Intent(context, UAiMyInfoEditActivity.class);
				videoCmtIntent.putExtra("key_edit_filed_name", "video_comment"); 
				videoCmtIntent.putExtra("intent_action_key_friend_id", tempMsg.getMemberId());
				videoCmtIntent.putExtra("intent_action_key_friend_name", tempMsg.getNickName());
				videoCmtIntent.putExtra("intent_action_video_id", 
						tempMsg.getVideoId()); // 视频id
				context.startActivity(videoCmtIntent);
				
			} else { // 评论 
				gotoMessage(position);							
			}			
		}
	}
	
	/**
	 * Opens the comment screen for the message's video, passing the video id and the commenter's
	 * member id.
	 */
	private void gotoMessage(int position) {
		CommentMessage tempMsg = mMessages.get(position);
		Intent videoCommentIntent = new Intent(context, UAiVideoCommentActivity.class);
		videoCommentIntent.putExtra("intent_action_video_id", tempMsg.getVideoId());
		videoCommentIntent.putExtra("intent_action_key_friend_id", tempMsg.getMemberId());
		context.startActivity(videoCommentIntent);
	}
	
	static class ViewHolder {
		public ImageView photoView; // 用户头像
		public ImageView videoPicView; // 视频预览
		public TextView titleTextView; // 操作标题： 评论了我／回复了我
		public ImageView rightButton; // 右上角－聊天
		public TextView contentTextView; // 消息内容
		public TextView dateTimeTextView; // 发送时间
	}
}
