/*
 * Backs a video grid whose cells show a thumbnail with shade, play, select and delete overlays,
 * and may lead with a tile for taking a new video. One position at a time is checked: tapping a
 * thumbnail clears the old highlight directly on its on-screen child, highlights the tapped cell
 * and tells the take listener, and getView repeats the highlight whenever the checked position is
 * rebound. Edit mode shows delete buttons that report positions to the delete listener, and
 * getView then attaches no thumbnail click listener. Show mode ignores thumbnail taps, and the
 * play button opens the float player with the video's full path.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;

import java.util.ArrayList;

public class UAiVideoAdapter extends UAiBaseAdapter implements View.OnClickListener {

	/**
	 * Static, so every adapter instance shares this list and the last setVideos call replaces it
	 * for all of them.
	 */
	private static ArrayList<AssistantVideoEntity> mVideoList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	/**
	 * -1 means nothing is checked; getSelectedItemPosition turns that into 0.
	 */
	private int mCheckedItemPosition = -1;
	private ViewGroup mCheckedItemView;
	
	/**
	 * Starts true and is set to the opposite of isEditMode by setEditMode.
	 */
	private boolean isChoiceMode = true;

	private OnItemDeleteListener mItemDeleteListener;
	private OnTakeItemClickListener mTakeItemClickListener;

	private String mUAiId;
	private GridView mGridView;

	private boolean isEditMode = false;

	private boolean isTakeMyself = false;

	private boolean isShowMode = false;

	/**
	 * When isTakeMyself is set, position 0 is the take tile, so the list's first entry is counted
	 * but never drawn or played as a video.
	 */
	public UAiVideoAdapter(Context context, boolean isTakeMyself, ArrayList<AssistantVideoEntity> videoList, String uaiId, GridView gv) {
		this.mContext = context;
		this.mUAiId = uaiId;
		this.mGridView = gv;
		setVideos(videoList);
		mLayoutInflater = LayoutInflater.from(context);
		this.isTakeMyself = isTakeMyself;
	}

	public void setVideos(ArrayList<AssistantVideoEntity> videoList) {
		mVideoList = videoList;

		if (mVideoList == null) {
			mVideoList = new ArrayList<AssistantVideoEntity>(0);
		}
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		isChoiceMode = !isEditMode;
	}
	
	public boolean isEditMode() {
		return isEditMode;
	}
	
	public void setShowMode(boolean showMode) {
		this.isShowMode = showMode;
	}

	@Override
	public int getCount() {
		return mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The take tile gets id 0; every other row uses its entity id.
		return (position == 0 && isTakeMyself) ? 0 : mVideoList.get(position).getId();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.uai_assistant_video_item_layout, null);

			holder = new ViewHolder();
			holder.photoView = (ImageView) convertView.findViewById(R.id.video_adapter_item_photo_iv);
			holder.shadeView = (ImageView) convertView.findViewById(R.id.video_adapter_item_shade_iv);
			holder.playView = (ImageView) convertView.findViewById(R.id.video_adapter_item_play_iv);
			holder.selectView = (ImageView) convertView.findViewById(R.id.video_adapter_item_select_iv);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.video_adapter_item_delete_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The take tile hides every overlay and shows take_video; its position tag lets onClick
		// recognise it.
		if (position == 0 && isTakeMyself) {
			holder.photoView.setImageResource(R.drawable.take_video);
			holder.shadeView.setVisibility(View.GONE);
			holder.playView.setVisibility(View.GONE);
			holder.deleteView.setVisibility(View.GONE);
			holder.selectView.setVisibility(View.GONE);

			holder.photoView.setTag(position);
			holder.photoView.setOnClickListener(this);

		} else {
			holder.shadeView.setVisibility(View.VISIBLE);
			holder.playView.setVisibility(View.VISIBLE);
			// Restores the highlight when the checked cell is rebound or scrolled back into view.
			if (mCheckedItemPosition == position) {
				holder.shadeView.setBackgroundColor(Color.parseColor("#995dd29d"));
				holder.selectView.setVisibility(View.VISIBLE);
			} else {
				holder.shadeView.setBackgroundDrawable(null);
				holder.selectView.setVisibility(View.GONE);
			}

			if (isEditMode) {
				holder.deleteView.setVisibility(View.VISIBLE);
				// The delete tag is set only in edit mode, which is the only time the delete view
				// is shown and clickable.
				holder.deleteView.setTag((Integer) position);
				holder.deleteView.setOnClickListener(this);
			} else {
				holder.deleteView.setVisibility(View.GONE);
			}
			
			AssistantVideoEntity item = mVideoList.get(position);
			
			holder.photoView.setImageBitmap(item.getThumbnail(mUAiId));
			
			if (isChoiceMode) {
				holder.photoView.setTag((Integer) position);
				// The holder is stored under tag_first so onClick can reach the overlays of the
				// tapped cell without looking up its row.
				holder.photoView.setTag(R.id.tag_first, holder);
				holder.photoView.setOnClickListener(this);
			}
			
			// Clears any long-click listener left on a recycled view.
			holder.photoView.setOnLongClickListener(null);

			holder.playView.setTag((Integer) position);
			holder.playView.setOnClickListener(this);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.video_adapter_item_photo_iv:
			if (!isShowMode) {
				int position = (Integer) v.getTag();
				if (position == 0 && isTakeMyself) {
					if (mTakeItemClickListener != null) {
						// -1 tells the listener that the take tile was tapped rather than a video.
						mTakeItemClickListener.click(-1);
					}
				} else {
					if (mCheckedItemPosition >= 0) {
						// Only an on-screen child can be cleared here; a checked cell that has
						// scrolled off loses its highlight on rebind, because mCheckedItemPosition
						// changes below.
						updateChildView(mCheckedItemPosition);
					}

					ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
					holder.shadeView.setBackgroundColor(Color.parseColor("#995dd29d"));
					holder.selectView.setVisibility(View.VISIBLE);
					holder.playView.setVisibility(View.VISIBLE);
					holder.shadeView.setVisibility(View.VISIBLE);

					position = (Integer) v.getTag();
					mCheckedItemPosition = position;

					// In edit mode the cell is still highlighted and recorded, but the listener is
					// not told.
					if (mTakeItemClickListener != null && !isEditMode && !(position == 0 && isTakeMyself)) {
						mTakeItemClickListener.click(position);
					}
				}
			}
			break;

		case R.id.video_adapter_item_delete_iv:
			if (mItemDeleteListener != null) {
				int position = (Integer) v.getTag();
				mItemDeleteListener.delete(position);
			}
			break;
		case R.id.video_adapter_item_play_iv:
			// Play works in every mode, using the position tag set in getView.
			int position = (Integer) v.getTag();
			AssistantVideoEntity item = mVideoList.get(position);
			String videoPath = item.getFullVideoPath(mUAiId);
			intent = new Intent(mContext, UAiVideoFloatPlayerActivity.class);
			intent.putExtra("intent_key_video_path", videoPath);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void updateChildView(int itemIndex) {
		int visiblePosition = mGridView.getFirstVisiblePosition();

		// The child index is the item index minus the first visible position. For example, item 7
		// with position 4 first on screen is child 3; an item above the screen gives a negative
		// index and is skipped.
		if (itemIndex - visiblePosition < 0 || itemIndex >= mVideoList.size()) {
			return;
		}

		View view = mGridView.getChildAt(itemIndex - visiblePosition);
		if (view == null) {
			return;
		}

		// Children without a ViewHolder tag are left untouched.
		if (view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
			return;
		}
		ViewHolder holder = (ViewHolder) view.getTag();

		holder.shadeView.setBackgroundDrawable(null);
		holder.selectView.setVisibility(View.GONE);

		holder.shadeView.invalidate();
		holder.selectView.invalidate();
	}

	public int getSelectedItemPosition() {
		// For example, -1 or a position past the end gives 0; with the take tile present, 0 is the
		// tile itself.
		return (mCheckedItemPosition >= 0 && mCheckedItemPosition < getCount()) ? mCheckedItemPosition : 0;
	}

	public void setOnItemDeleteListener(OnItemDeleteListener itemDeleteListener) {
		this.mItemDeleteListener = itemDeleteListener;
	}

	public void setTakeItemClickListener(OnTakeItemClickListener mTakeItemClickListener) {
		this.mTakeItemClickListener = mTakeItemClickListener;
	}

	static class ViewHolder {
		public ImageView photoView;
		public ImageView shadeView; // 遮罩
		public ImageView playView;
		public ImageView deleteView;
		public ImageView selectView;
	}

	public static interface OnItemDeleteListener {
		public void delete(int position);
	}

	public static interface OnTakeItemClickListener {
		public void click(int position);
	}
}
