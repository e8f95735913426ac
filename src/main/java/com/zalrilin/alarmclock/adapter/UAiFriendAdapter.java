/*
 * Binds a list of MemberEntity records into list rows showing avatar, name, a sex/age badge,
 * constellation and signature, and gives each row's right-hand button an action chosen by the type
 * string passed at construction. Taps on a row and on its button both arrive at the single
 * onClick, which finds the member through the position stored on the button's tag. Follow and
 * blacklist-removal requests are posted through HttpClient with this adapter as listener, and
 * requestSuccess updates mFriends, redraws the rows and, for type "0", writes the list back to
 * UAiDataCache. mViewHolder carries the holder of the last tapped button from onClick to the
 * response handler.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiConversationActivity;
import com.zalrilin.alarmclock.activity.UAiFriendListActivity;
import com.zalrilin.alarmclock.activity.UAiFriendSpaceActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.common.UAiDataCache;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.CacheEntity;
import com.zalrilin.alarmclock.util.StringUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;
import com.zalrilin.alarmclock.web.base.UAiBaseResponse;
import com.zalrilin.alarmclock.web.core.HttpClient;
import com.zalrilin.alarmclock.web.core.HttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiBlackListHttpRequestHandler;
import com.zalrilin.alarmclock.web.request.UAiFriendAttentionHttpRequestHandler;
import com.zalrilin.alarmclock.web.response.UAiBlackListResponse;
import com.zalrilin.alarmclock.web.response.UAiFriendAttentionResponse;

import java.util.ArrayList;

public class UAiFriendAdapter extends UAiBaseAdapter implements View.OnClickListener {

	/**
	 * The caller's list itself, not a copy, so removals in requestSuccess also change the list the
	 * caller holds; setFriends guarantees it is never null.
	 */
	private ArrayList<MemberEntity> mFriends;

	private LayoutInflater mLayoutInflater;

	private Context context;

	/**
	 * Selects the button behaviour: "0" or "fans_list" follow/unfollow, "black_list" removal from
	 * the blacklist, "2" opening the remind editor, any other value opening a conversation.
	 */
	private String type;

	private ImageLoader imageLoader;

	/**
	 * Holder of the most recently tapped right button, set in onClick and restyled in
	 * requestSuccess once the follow response arrives.
	 */
	private ViewHolder mViewHolder;

	public UAiFriendAdapter(Context context, ArrayList<MemberEntity> friends, String type) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		// Replaces a null list with an empty one, so getCount, getItem and getItemId can index
		// mFriends without a null check.
		setFriends(friends);
		this.type = type;
		imageLoader = new ImageLoader(context, R.drawable.default_photo);
	}

	public ArrayList<MemberEntity> getFriends() {
		return mFriends;
	}

	public void setFriends(ArrayList<MemberEntity> friends) {
		this.mFriends = friends;
		if (mFriends == null) {
			mFriends = new ArrayList<MemberEntity>();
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
		// getId returns a boxed value (longValue is called on it elsewhere), which is unboxed to
		// the long row id here.
		return mFriends.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.uai_friend_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.avatar_iv);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.friend_name);
			viewHolder.sexAgeTextView = (TextView) convertView.findViewById(R.id.friend_age);
			viewHolder.constellationTextView = (TextView) convertView.findViewById(R.id.friend_constellation);
			viewHolder.signatureTextView = (TextView) convertView.findViewById(R.id.friend_signature);
			viewHolder.rightButton = (ImageButton) convertView.findViewById(R.id.friend_right_btn);
			// The holder is stored as the row's plain tag; the row branch of onClick reads it back
			// to reach the button and its position.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MemberEntity friend = mFriends.get(position);
		viewHolder.nameTextView.setText(friend.getNickName());
		viewHolder.constellationTextView.setText(friend.getConstellation());
		viewHolder.sexAgeTextView.setText(friend.getAgeStr());

		// Sex 1 picks the male drawables and every other value, including 0, falls to the female
		// ones. The compound icon is set or cleared in every branch because a recycled row may
		// still carry the previous member's icon.
		if (1 == friend.getSex()) {
			if (StringUtil.isBlank(friend.getAgeStr())) {
				viewHolder.sexAgeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				viewHolder.sexAgeTextView.setBackgroundResource(R.drawable.sex_default_boy);
			} else {
				Drawable d = context.getResources().getDrawable(R.drawable.icon_sex_man);
				viewHolder.sexAgeTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				viewHolder.sexAgeTextView.setBackgroundResource(R.drawable.friend_boy_bg);
			}
		} else {
			if (StringUtil.isBlank(friend.getAgeStr())) {
				viewHolder.sexAgeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				viewHolder.sexAgeTextView.setBackgroundResource(R.drawable.sex_default_girl);
			} else {
				Drawable d = context.getResources().getDrawable(R.drawable.icon_sex_woman);
				viewHolder.sexAgeTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				viewHolder.sexAgeTextView.setBackgroundResource(R.drawable.friend_girl_bg);
			}
		}
		// A blank signature hides the line; for follow-style lists it is hidden again below
		// regardless.
		if (StringUtil.isNotBlank(friend.getSignature())) {
			viewHolder.signatureTextView.setText(friend.getSignature());
			viewHolder.signatureTextView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.signatureTextView.setVisibility(View.GONE);
		}
		imageLoader.displayImage(friend.getAvatarUrl(), viewHolder.photoView, true);

		// The row listener opens the friend's space; onClick tells it apart from the button by
		// view id.
		convertView.setOnClickListener(this);

		// For example, type "fans_list" with a followed member shows the grey single-follow icon,
		// and with an unfollowed member the follow-together icon on the coloured circle.
		if (StringUtil.equals("0", type) || StringUtil.equals("fans_list", type)) {
			if (friend.isAttention()) {
				viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
				viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
			} else {
				viewHolder.rightButton.setImageResource(R.drawable.icon_attentional_together);
				viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
			}
			// Follow-style lists never show a signature, overriding the visibility set above.
			viewHolder.signatureTextView.setVisibility(View.GONE);
		} else if (StringUtil.equals("black_list", type)) {
			// 黑名单
			viewHolder.rightButton.setImageBitmap(null);
			// The image is cleared first so a recycled button does not keep an icon from another
			// list type; the blacklist icon comes from the background alone.
			viewHolder.rightButton.setBackgroundResource(R.drawable.icon_black_list);
		} else {
			if (StringUtil.equals("2", type)) {
				// 催他
				viewHolder.rightButton.setImageResource(R.drawable.icon_cloud_white);
				viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
			} else {
				viewHolder.rightButton.setImageResource(R.drawable.icon_message_white);
				viewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
			}
		}
		// Both tags are rewritten on every bind because a recycled button may now stand for a
		// different position.
		viewHolder.rightButton.setTag(R.id.tag_first, viewHolder);
		viewHolder.rightButton.setTag(position);
		viewHolder.rightButton.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.friend_right_btn) {
			// Remembered so requestSuccess can restyle this button without looking the row up
			// again.
			mViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
			Integer position = (Integer) v.getTag();
			MemberEntity friend = mFriends.get(position);
			if (StringUtil.equals("0", type) || StringUtil.equals("fans_list", type)) {
				// Unfollowing asks for confirmation first, while following is sent at once; both
				// use the same request, and the response's isFollowed decides the new state.
				if (friend.isAttention()) {
					showCancelAttentionDialog(position);
				} else {
					requestAttentionFriendRequest(position);
				}
			} else if (StringUtil.equals("black_list", type)) {
				// 黑名单
				showRemoveBlackDialog(position);
			} else {
				if (StringUtil.equals("2", type)) {
					// 催他
					Intent intent = new Intent(context, UAiRemindEditActivity.class);
					intent.putExtra("intent_action_key_friend_id", friend.getId());
					intent.putExtra("intent_action_key_friend_name", friend.getNickName());
					intent.putExtra("intent_action_key_friend_avatar_url", friend.getAvatarUrl());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, UAiConversationActivity.class);
					intent.putExtra("intent_action_key_friend_id", friend.getId());
					intent.putExtra("intent_action_key_friend_uai_id", friend.getUaiId());
					intent.putExtra("intent_action_key_friend_name", friend.getNickName());
					intent.putExtra("intent_action_key_friend_avatar_url", friend.getAvatarUrl());
					intent.putExtra("intent_action_key_follow", 1);
					context.startActivity(intent);
				}
			}
		} else {
			// Row tap: the position is read from the button inside the row, since only the button
			// carries it.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			Integer position = (Integer) viewHolder.rightButton.getTag();
			MemberEntity friend = mFriends.get(position);
			Intent intent = new Intent(context, UAiFriendSpaceActivity.class);
			intent.putExtra("intent_action_key_friend_id", friend.getId());
			intent.putExtra("intent_action_key_friend_uai_id", friend.getUaiId());
			intent.putExtra("intent_action_key_friend_name", friend.getNickName());
			intent.putExtra("intent_action_key_friend_avatar_url", friend.getAvatarUrl());
			context.startActivity(intent);
		}
	}

	private void showCancelAttentionDialog(final int position) {

		UAiDialogUtil.buildCustomAlertDialog(context, "确定取消关注？", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is posted before the dialog closes; the result comes back later
				// through requestSuccess.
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

	private void showRemoveBlackDialog(final int position) {

		UAiDialogUtil.buildCustomAlertDialog(context, "确定从黑名单中移除该用户吗？", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestRemoveBlackListRequest(position);
				dialog.dismiss();
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void requestAttentionFriendRequest(int position) {
		MemberEntity friend = mFriends.get(position);
		// The position travels with the request and returns through the response's getPosition,
		// which is how requestSuccess finds the member to update.
		UAiFriendAttentionHttpRequestHandler requestHandler = new UAiFriendAttentionHttpRequestHandler(friend.getId(), position);
		requestHandler.setRequestListener(this);
		HttpClient.getInstance(context).post(requestHandler.getURL(), null, requestHandler);
	}

	private void requestRemoveBlackListRequest(int position) {
		MemberEntity friend = mFriends.get(position);
		// The "remove" action's response carries the user id, which requestSuccess matches against
		// mFriends by id.
		UAiBlackListHttpRequestHandler requestHandler = new UAiBlackListHttpRequestHandler(friend.getId().longValue(), "remove");
		requestHandler.setRequestListener(this);
		HttpClient.getInstance(context).post(requestHandler.getURL(), null, requestHandler);
	}

	@Override
	public void requestSuccess(HttpRequestHandler httpRequestHandler, UAiBaseResponse response) {
		if (httpRequestHandler instanceof UAiFriendAttentionHttpRequestHandler) {
			UAiFriendAttentionResponse friendAttentionResponse = (UAiFriendAttentionResponse) response;
			if (friendAttentionResponse.isSuccessful()) {
				// Sets both static change flags on UAiFriendListActivity after a successful follow
				// change.
				UAiFriendListActivity.isDataChanged1 = true;
				UAiFriendListActivity.isDataChanged2 = true;
				// The stored state is updated before notifyDataSetChanged so the rebind draws the
				// new icon.
				mFriends.get(friendAttentionResponse.getPosition()).setAttention(friendAttentionResponse.isFollowed());
				// Rebinds every visible row from the list, so each button shows its own member's state.
				notifyDataSetChanged();
				// Only type "0" has its cached copy refreshed, under the key "my-friend-type=0",
				// and only when a cache entry already exists; the live list is stored into it.
				if (StringUtil.equals("0", type)) {
					String url = String.format("my-friend-type=%s", type);
					CacheEntity cacheEntity = UAiDataCache.getCache(url);
					if (cacheEntity != null) {
						cacheEntity.setDatas(mFriends);
						UAiDataCache.saveCache(url, cacheEntity);
					}
				}

				if (mViewHolder != null) {
					if (friendAttentionResponse.isFollowed()) {
						mViewHolder.rightButton.setImageResource(R.drawable.icon_attentional_sigle);
						mViewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_gray_bg);
						// A mutual follow shows the together-follow string resource; a one-way
						// follow shows the plain success toast.
						if (friendAttentionResponse.isTogetherFollowed()) {
							showToast(context, context.getString(R.string.uai_title_info_follow_together));
						} else {
							showToast(context, "关注成功", R.drawable.icon_success);
						}
					} else {
						mViewHolder.rightButton.setImageResource(R.drawable.icon_attentional_together);
						mViewHolder.rightButton.setBackgroundResource(R.drawable.friend_circle_bg);
						showToast(context, "已取消关注", R.drawable.icon_success);
					}
				}
			}
		} else if (httpRequestHandler instanceof UAiBlackListHttpRequestHandler) {
			UAiBlackListResponse blackListResponse = (UAiBlackListResponse) response;
			if (blackListResponse.isResult() && mFriends != null && !mFriends.isEmpty()) {
				long userId = blackListResponse.getUserId();
				// Removes the first member whose id matches, then stops; the break is needed
				// because continuing a for-each after removing from the ArrayList would throw
				// ConcurrentModificationException.
				for (MemberEntity friend : mFriends) {
					if (friend.getId().longValue() == userId) {
						mFriends.remove(friend);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Holds one row's child views, created once per inflated row and reused whenever that row is
	 * recycled.
	 */
	static class ViewHolder {
		public ImageView photoView;
		public TextView nameTextView;
		public TextView sexAgeTextView;
		public TextView constellationTextView;
		public TextView signatureTextView;
		public ImageButton rightButton;
	}

}
