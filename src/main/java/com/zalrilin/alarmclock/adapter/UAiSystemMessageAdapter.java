/*
 * Binds system messages into list rows that show the sender's avatar, name, title, time and a
 * follow button, and lets the user follow or unfollow that sender from the row. getView stores
 * each row's position as the tag of the avatar and of the button, and the shared onClick reads it
 * back to find the message. An avatar tap opens the friend space screen. A button tap either sends
 * the attention request at once or, when the sender is already followed, asks for confirmation
 * first. The request carries the row position, and requestSuccess uses the position echoed in the
 * response to update that message's follow state and redraw the list.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiFriendListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.SystemMessage;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendAttentionHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiFriendAttentionResponse;

import java.util.ArrayList;

/**
 * Acts as its own click listener for row views and, through setRequestListener, as the listener
 * for the attention requests it sends.
 */
public class UAiSystemMessageAdapter extends UAiBaseAdapter implements View.OnClickListener {
	
	/**
	 * Never null after construction, because setMessages swaps in an empty list for null, so
	 * getCount then gives 0; setMessages does not call notifyDataSetChanged.
	 */
	private ArrayList<SystemMessage> mMessages;
	private LayoutInflater mLayoutInflater;
	
	private ImageLoader imageLoader;
	
	private Context context;
	
	public UAiSystemMessageAdapter(Context context, ArrayList<SystemMessage> messages) {
		
		this.context = context;
		
		mLayoutInflater = LayoutInflater.from(context);
		setMessages(messages);
		// Avatars that cannot be shown fall back to default_photo.
		imageLoader = new ImageLoader(context, R.drawable.default_photo);
	}
	
	public ArrayList<SystemMessage> getMessages() {
		return mMessages;
	}

	public void setMessages(ArrayList<SystemMessage> messages) {
		this.mMessages = messages;
		if (mMessages == null) {
			mMessages = new ArrayList<SystemMessage>();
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
		// Row ids are just positions, so they do not follow a message when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.uai_message_system_item_layout, null);
			
			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.rightButton = (ImageView) convertView.findViewById(R.id.member_right_btn);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.member_name);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.action_title);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.action_content);
			holder.dateTimeTextView = (TextView) convertView.findViewById(R.id.date_time_tv);
			
			holder.videoPicLayout = convertView.findViewById(R.id.video_pic_layout);
			holder.videoPicImageView = (ImageView) convertView.findViewById(R.id.video_pic_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SystemMessage message =  mMessages.get(position);
		
		imageLoader.displayImage(message.getAvatarUrl(), holder.photoView, true);
		
		holder.nameTextView.setText(message.getNickName());
		holder.titleTextView.setText(message.getMessageTitle());
		
		// 隐藏
		holder.contentTextView.setVisibility(View.GONE);
		// The content text and video picture are hidden on every bind, so a recycled row never
		// shows them.
		holder.videoPicLayout.setVisibility(View.GONE);
		
		// A nonzero follow value counts as followed and gets the single icon on a grey background;
		// zero gets the together icon. onClick applies the same test to decide whether to confirm
		// first.
		if (message.getFollow() != 0) {
			holder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
			holder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
		} else {
			holder.rightButton.setImageResource(R.drawable.icon_attentional_together);
			holder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
		}

		holder.dateTimeTextView.setText(DateUtil.getDisplayTime(message.getCreate_time()));
		
		// Positions go into view tags because one onClick serves every row; rebinding a recycled
		// row overwrites the old position.
		holder.rightButton.setTag(position);
		holder.rightButton.setOnClickListener(this);
		
		holder.photoView.setTag(position);
		holder.photoView.setOnClickListener(this);

		return convertView;
	}
	
	/** 请求加关注 */
	protected void requestAttentionFriendRequest(final int position) {
		// The same request is sent to follow and to unfollow; the new state comes from the
		// relationship value in the response, and the position travels in the handler so the
		// response can name the row.
		SystemMessage message = mMessages.get(position);

		final UAiFriendAttentionHttpRequestHandler requestHandler = new UAiFriendAttentionHttpRequestHandler(message.getMemberId(), position);
		// With the adapter as listener, the result arrives in requestSuccess.
		requestHandler.setRequestListener(this);

		HttpClient.getInstance(context).post(requestHandler.getURL(), null, requestHandler);
	}

	/** 显示取消关注的弹出窗口 */
	protected void showCancelAttentionDialog(final Context context, final int position) {
		String title = "确定取消关注？";

		// Only the confirm button sends the request; both buttons dismiss the dialog.
		UAiDialogUtil.buildCustomAlertDialog(context, title, "确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						requestAttentionFriendRequest(position);
						d.dismiss();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).show();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.member_right_btn) {
			
			Integer position = (Integer) v.getTag();
			
			SystemMessage message =  mMessages.get(position);
			
			// Followed senders need confirmation before the request is sent; others are followed
			// straight away.
			if (message.getFollow() != 0) {
				showCancelAttentionDialog(context, position);
			} else {
				requestAttentionFriendRequest(position);
			}
			
		} else if (id == R.id.avatar_iv) {
			
			Integer position = (Integer) v.getTag();
			
			SystemMessage message =  mMessages.get(position);
			
			Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
			intent.putExtra("intent_action_key_friend_id", message.getMemberId());
			intent.putExtra("intent_action_key_friend_uai_id", message.getUaiId());
			intent.putExtra("intent_action_key_friend_name", message.getNickName());
			// This URL is built by putting a fixed host prefix before the raw avatar value, while
			// the row itself loads getAvatarUrl.
			intent.putExtra("intent_action_key_friend_avatar_url", String.format("%s%s", "http://s1.social-host.example/social", message.getAvatar()));
			context.startActivity(intent);
		} else if (id == R.id.video_pic_layout) {
			
		}
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse baseResponse) {
		// Only attention responses are handled. A failed one shows the server's status message and
		// leaves the message unchanged.
		if (httpRequestHandler instanceof UAiFriendAttentionHttpRequestHandler) {

			UAiFriendAttentionResponse response = (UAiFriendAttentionResponse) baseResponse;
			if (response.isSuccessful()) {
				// Both static change flags on UAiFriendListActivity are raised after any
				// successful follow change.
				UAiFriendListActivity.isDataChanged1 = true;
				UAiFriendListActivity.isDataChanged2 = true;
				
				// The position comes back in the response, so this is the row that was tapped when
				// the request went out.
				SystemMessage message =  mMessages.get(response.getPosition());
				message.setFollow(response.getRelationship());
				
				// A mutual follow gets its own string; otherwise isFollowed picks the follow or
				// the unfollow toast.
				if (response.isTogetherFollowed()) {
					showToast(context, context.getString(R.string.uai_title_info_follow_together));
				} else {
					showToast(context, response.isFollowed() ? "关注成功" : "已取消关注", R.drawable.icon_success);
				}
				
				// Redraws the list so the button picks up the new follow value.
				notifyDataSetChanged();
			} else {
				showToast(context, response.getStatusMessage());
			}
		}
	}
	
	static class ViewHolder {
		public ImageView photoView;
		public ImageView rightButton;
		public TextView titleTextView;
		public TextView nameTextView;
		public TextView contentTextView;
		public TextView dateTimeTextView;
		public View videoPicLayout;
		public ImageView videoPicImageView;
	}

}
