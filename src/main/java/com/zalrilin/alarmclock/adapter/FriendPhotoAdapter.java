/*
 * Backs a grid of friend avatars loaded through ImageLoader, with default_photo as its
 * placeholder. Outside more mode with hasMore, setFriends cuts the list to the first ten friends
 * and appends a "more" entry, drawn as icon_more with item id 0. In more mode every friend is
 * shown with a nickname. setMoreMode only changes the flag, so it does not rebuild the list that
 * setFriends built.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.entity.MemberEntity;
import com.zalrilin.alarmclock.helper.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendPhotoAdapter extends UAiBaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private List<MemberEntity> mFriends;

	private int mPhotoSize;

	private boolean hasMore;
	private boolean isMoreMode;
	private ImageLoader imageLoader;

	public FriendPhotoAdapter(Context context, ArrayList<MemberEntity> assistants, boolean hasMore, boolean moreMode) {
		this.context = context;
		this.isMoreMode = moreMode;

		inflater = LayoutInflater.from(context);

		setFriends(assistants, hasMore);

		mPhotoSize = (int) context.getResources().getDimension(R.dimen.uai_remind_edit_assistant_photo_size);
		imageLoader = new ImageLoader(context, R.drawable.default_photo);
	}

	public void setFriends(ArrayList<MemberEntity> friends, boolean hasMore) {
		this.mFriends = friends;
		this.hasMore = hasMore;

		if (mFriends == null) {
			mFriends = new ArrayList<MemberEntity>();
		}

		if (!isMoreMode && hasMore) {
			// subList needs at least ten friends and returns a view backed by the passed list, so
			// adding the "more" entry inserts it into the caller's list at index 10.
			mFriends = mFriends.subList(0, 10);
			MemberEntity moreEntity = new MemberEntity();
			moreEntity.setId(-1);
			moreEntity.setNickName("更多的");
			mFriends.add(moreEntity);
		}
	}
	
	public void setMoreMode(boolean moreMode) {
		isMoreMode = moreMode;
	}

	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.get(position);
	}

	public long getItemId(int position) {
		if (isMoreMode) {
			return mFriends.get(position).getId();
		}

		// The "more" entry is reported as id 0 even though its entity id is -1.
		if (hasMore && position == mFriends.size() - 1) {
			return 0;
		} else {
			return mFriends.get(position).getId();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.uai_adapter_assistant_item_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView
					.findViewById(R.id.assistant_adapter_item_photo_iv);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.assistant_adapter_item_name_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Names are shown only in more mode; the last row becomes the "more" icon only when
		// hasMore is set.
		if (!isMoreMode) {
			viewHolder.nameView.setVisibility(View.GONE);
			if (hasMore && position == mFriends.size() - 1) {
				viewHolder.photoView.setImageResource(R.drawable.icon_more);
			} else {
				buildFriendView(viewHolder, position);
			}
		} else {
			viewHolder.nameView.setVisibility(View.VISIBLE);
			buildFriendView(viewHolder, position);
		}

		return convertView;
	}

	private void buildFriendView(ViewHolder viewHolder, int position) {
		MemberEntity friend = mFriends.get(position);
		
		if (isMoreMode) {
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(friend.getNickName());
		} else {
			viewHolder.nameView.setVisibility(View.GONE);
		}

		// The avatar URL is handed to ImageLoader, which fills the recycled photo view.
		imageLoader.displayImage(friend.getAvatarUrl(), viewHolder.photoView, true);
	}

	static class ViewHolder {
		public ImageView photoView;
		public TextView nameView;
	}
}
