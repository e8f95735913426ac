/*
 * List adapter for cloud reminders with two modes. In the user's own-remind mode (type 2) rows can
 * be accepted, played or rejected. In friend mode rows show how the friend answered. Rows are
 * built in getView with a ViewHolder, and one shared touch listener turns horizontal swipes into
 * showing or hiding the delete button and turns short taps into onClick. Clicks and dialog
 * confirmations hand work to the host activity, which must be a UAiRemindCloudActivity, and to a
 * video download manager. Download progress comes back through updateChildView, which finds the
 * visible row by remind id and rewrites its status text.
 */
package com.zalrilin.alarmclock.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiRemindCloudActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.helper.CloudVideoDownloadManager;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.CloudRemind;
import com.zalrilin.alarmclock.util.UAiDialogUtil;

import java.util.ArrayList;

public class UAiCloudRemindInfoAdapter extends UAiBaseAdapter implements View.OnClickListener {
	/**
	 * Kept for starting activities and for casting to the host activity when a request must be
	 * sent.
	 */
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<CloudRemind> mCloudReminds;
	private int mType;
	private boolean isMyRemind;
	/**
	 * X coordinate of the most recent ACTION_DOWN. It is shared by every row, so each gesture is
	 * measured from wherever the latest touch began.
	 */
	private int posX;
	private ImageLoader imageLoader;

	/**
	 * Starts with an empty list, so getCount is 0 until setCloudReminds is called; avatars fall
	 * back to default_photo while loading.
	 */
	public UAiCloudRemindInfoAdapter(Context context, int type) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		setType(type);
		setCloudReminds(null);
		this.imageLoader = new ImageLoader(context, R.drawable.default_photo);
	}

	/**
	 * Keeps the passed list itself and turns null into an empty list, so the other methods never
	 * see null. It does not call notifyDataSetChanged.
	 */
	public void setCloudReminds(ArrayList<CloudRemind> cloudReminds) {
		this.mCloudReminds = cloudReminds;
		if (null == mCloudReminds) {
			mCloudReminds = new ArrayList<CloudRemind>();
		}
	}

	public ArrayList<CloudRemind> getCloudReminds() {
		return mCloudReminds;
	}

	public void setType(int type) {
		this.mType = type;
		// Only type 2 selects own-remind mode; every other value gives friend mode.
		this.isMyRemind = (type == 2 ? true : false);
	}

	@Override
	public int getCount() {
		return mCloudReminds.size();
	}

	@Override
	public Object getItem(int position) {
		return mCloudReminds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The remind id doubles as the row id; updateChildView looks rows up by the same id.
		return mCloudReminds.get(position).getRid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.uai_remind_cloud_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.assistant_photo_iv);
			viewHolder.borderView = (ImageView) convertView.findViewById(R.id.assistant_border_iv);
			viewHolder.memoTextView = (TextView) convertView.findViewById(R.id.remind_memo_tv);
			viewHolder.dateTimeTextView = (TextView) convertView.findViewById(R.id.remind_datetime_tv);
			viewHolder.playMyButton = convertView.findViewById(R.id.remind_cloud_my_play_iv);
			viewHolder.playFriendButton = convertView.findViewById(R.id.remind_cloud_friend_play_iv);
			viewHolder.divideView = convertView.findViewById(R.id.remind_cloud_divide_iv);
			viewHolder.acceptProgressOrTitleTextView = (TextView) convertView
					.findViewById(R.id.remind_accept_progress_or_title);
			viewHolder.acceptOrRejectButton = (ImageView) convertView
					.findViewById(R.id.remind_cloud_accept_or_reject_iv);
			viewHolder.deleteButton = convertView.findViewById(R.id.remind_delete_iv);
			viewHolder.remindOptionLayout = convertView.findViewById(R.id.remind_opt_layout);
			viewHolder.remindDivide = convertView.findViewById(R.id.remind_divide);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CloudRemind remind = mCloudReminds.get(position);
		imageLoader.displayImage(remind.getAvatarUrl(), viewHolder.photoView);
		viewHolder.memoTextView.setText(remind.getContent());

		// Content longer than 9 characters is drawn at 13 instead of 16, so a 12-character memo
		// gets 13.0f. getContent must not be null here.
		int contentLen = remind.getContent().length();
		viewHolder.memoTextView.setTextSize((contentLen > 9) ? 13.0f : 16.0f);

		viewHolder.dateTimeTextView.setText(remind.getRemindTime());
		// Each touchable child gets the holder as its plain tag and the position under tag_first.
		// The touch listener reads the holder and onClick reads the position.
		viewHolder.remindOptionLayout.setTag(viewHolder);
		viewHolder.remindOptionLayout.setOnTouchListener(mOnTouchListener);
		// The delete button is hidden on every bind, so a recycled row never keeps a swiped-open
		// state.
		viewHolder.deleteButton.setVisibility(View.GONE);
		if (isMyRemind) {
			viewHolder.playMyButton.setVisibility(View.VISIBLE);
			viewHolder.playFriendButton.setVisibility(View.GONE);
			viewHolder.playMyButton.setTag(viewHolder);
			viewHolder.playMyButton.setTag(R.id.tag_first, position);
			viewHolder.playMyButton.setOnTouchListener(mOnTouchListener);

			// An expired own remind shows the expired label and no accept button. Otherwise the
			// accept button appears only while the remind is not yet accepted.
			if (remind.isOutOfTime()) {
				viewHolder.acceptProgressOrTitleTextView.setText("已过期");
				viewHolder.acceptProgressOrTitleTextView.setVisibility(View.VISIBLE);
				viewHolder.acceptOrRejectButton.setVisibility(View.GONE);
			} else {
				viewHolder.acceptProgressOrTitleTextView.setText("");
				viewHolder.acceptProgressOrTitleTextView.setVisibility(View.GONE);
				if (!remind.isAccept()) {
					viewHolder.acceptOrRejectButton.setImageResource(R.drawable.btn_circle_ok_selector);
					viewHolder.acceptOrRejectButton.setVisibility(View.VISIBLE);
					viewHolder.acceptOrRejectButton.setTag(viewHolder);
					viewHolder.acceptOrRejectButton.setTag(R.id.tag_first, position);
					viewHolder.acceptOrRejectButton.setOnTouchListener(mOnTouchListener);
				} else {
					viewHolder.acceptOrRejectButton.setVisibility(View.GONE);
				}
				viewHolder.playMyButton.setVisibility(View.VISIBLE);
			}

		} else {
			// In friend mode both play buttons start hidden, and the friend play button appears
			// only after a left swipe. The status icon and text show accepted, unanswered, or
			// otherwise rejected.
			viewHolder.playMyButton.setVisibility(View.GONE);
			viewHolder.playFriendButton.setVisibility(View.GONE);
			viewHolder.playFriendButton.setTag(viewHolder);
			viewHolder.playFriendButton.setTag(R.id.tag_first, position);
			viewHolder.playFriendButton.setOnTouchListener(mOnTouchListener);
			viewHolder.acceptOrRejectButton.setVisibility(View.VISIBLE);
			viewHolder.acceptProgressOrTitleTextView.setVisibility(View.VISIBLE);

			if (remind.isAccept()) {
				viewHolder.acceptOrRejectButton.setImageResource(R.drawable.cloud_accept);
				viewHolder.acceptProgressOrTitleTextView.setText("对方已添加");
			} else if (remind.isUnAnswer()) {
				viewHolder.acceptOrRejectButton.setImageResource(R.drawable.cloud_un_answer);
				viewHolder.acceptProgressOrTitleTextView.setText("对方未响应");
			} else {
				viewHolder.acceptOrRejectButton.setImageResource(R.drawable.cloud_reject);
				viewHolder.acceptProgressOrTitleTextView.setText("对方已拒绝");
			}
		}

		viewHolder.deleteButton.setTag(viewHolder);
		viewHolder.deleteButton.setTag(R.id.tag_first, position);
		viewHolder.deleteButton.setOnTouchListener(mOnTouchListener);
		viewHolder.borderView.setImageResource(R.drawable.assistant_photo_cover_small_bg);
		// Clears any click listener left on a recycled row; taps reach onClick only through the
		// touch listener.
		convertView.setOnClickListener(null);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Views without an Integer position under tag_first, such as the option layout, are
		// ignored.
		if ((v.getTag(R.id.tag_first) == null) || !(v.getTag(R.id.tag_first) instanceof Integer)) {
			return;
		}

		int position = (Integer) (v.getTag(R.id.tag_first));
		CloudRemind remind = mCloudReminds.get(position);
		Intent intent;
		// Both play buttons open the floating video player with the remind's full video URL.
		switch (v.getId()) {
		case R.id.remind_cloud_my_play_iv:
		case R.id.remind_cloud_friend_play_iv:
			intent = new Intent(context, UAiVideoFloatPlayerActivity.class);
			intent.putExtra("intent_key_video_path", remind.getFullVideoUrl());
			context.startActivity(intent);
			break;
		case R.id.remind_cloud_accept_or_reject_iv:
			// 接收好友的我的云提醒
			if (isMyRemind) {
				// The accept and play buttons are hidden at once, leaving the row to the progress
				// text that updateChildView writes as the download runs.
				v.setVisibility(View.GONE);
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.playMyButton.setVisibility(View.GONE);

				// 下载云提醒的视频
				CloudVideoDownloadManager.downNewFile(context, remind);

				((UAiRemindCloudActivity) context).startDownloadRemindVideo();
				MobclickAgent.onEvent(context, "云提醒_接收");
			}
			break;
		// An expired own remind is rejected with code 2 at once, with no dialog; every other case
		// asks first through the dialog.
		case R.id.remind_delete_iv:
			// 拒绝好友的我的云提醒
			if (isMyRemind && remind.isOutOfTime()) {
				((UAiRemindCloudActivity) context).requestAcceptOrRejectCloudRemind(remind.getRid(), 2);

			} else {
				showDeleteDialog(remind);
			}
			break;
		default:
			break;
		}
	}

	private void showDeleteDialog(final CloudRemind remind) {
		// In own mode, confirming rejects the remind with code 2 and logs an analytics event. In
		// friend mode it removes the friend's record. Cancel only closes the dialog.
		String message = (isMyRemind ? "确认要拒绝该云提醒吗？" : "确认要删除该云提醒记录吗？");
		Dialog alertDialog = UAiDialogUtil.buildCustomAlertDialog(context, message, "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isMyRemind) {
							((UAiRemindCloudActivity) context).requestAcceptOrRejectCloudRemind(remind.getRid(), 2);
							MobclickAgent.onEvent(context, "云提醒_拒绝");
						} else {
							((UAiRemindCloudActivity) context).requestRemoveFriendCloudRemindFormMe(remind.getRid());
						}
					}

				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		alertDialog.show();
	}

	/**
	 * 显示下载视频的进度百分比
	 * 
	 * @param listView
	 *            AbsListView的子类
	 * @param rid
	 *            数据对象的对象标识
	 * @param percent
	 *            下载进度的百分比
	 */
	public void updateChildView(AbsListView listView, long rid, int percent) {
		// Returns quietly when the id is no longer in the list.
		int index = getIndexById(rid);
		if (index < 0) {
			return;
		}

		int first = listView.getFirstVisiblePosition();

		// 判断项是否可见
		if ((index - first < 0) || (index >= mCloudReminds.size())) {
			return;
		}

		// 获取该项的view对象
		View view = listView.getChildAt(index - first);
		if (null == view || (view.getTag() == null) || !(view.getTag() instanceof ViewHolder)) {
			return;
		}
		ViewHolder holder = (ViewHolder) view.getTag();

		if (null == holder) {
			return;
		}

		holder.acceptOrRejectButton.setVisibility(View.GONE);
		holder.playMyButton.setVisibility(View.GONE);
		holder.divideView.setVisibility(View.GONE);
		// Percent codes: 0 to 100 shows the receiving text with that number, and 101 to 299 shows
		// the initialising text. -1 toasts that adding failed, -2 that the download failed, and
		// 300 that adding succeeded; any other value only hides the status.
		if(percent < 300 && percent >=0) {
			holder.acceptProgressOrTitleTextView.setVisibility(View.VISIBLE);
			String progressStr = ((percent > 100) ? "初始化中" : ("正在接收："+percent + "%"));
			holder.acceptProgressOrTitleTextView.setText(progressStr);
		}else {
			holder.acceptProgressOrTitleTextView.setVisibility(View.GONE);
			holder.acceptOrRejectButton.setVisibility(View.GONE);
			if(percent == -1) {
				showToast(context, "添加提醒失败");
			}else if(percent == -2) {
				showToast(context, "下载失败");
			}else if(percent == 300){
				showToast(context, "添加云提醒成功");
			}
		}

	}

	/**
	 * Holds a row's child views. It is stored as the row's tag and also as the plain tag of each
	 * touchable child.
	 */
	static class ViewHolder {
		public ImageView photoView;
		public ImageView borderView;
		public TextView memoTextView;
		public TextView dateTimeTextView;
		public View playMyButton;
		public View playFriendButton;
		public View deleteButton;
		public View divideView;
		public TextView acceptProgressOrTitleTextView;
		public ImageView acceptOrRejectButton;
		public View remindOptionLayout;
		public View remindDivide;
	}

	/**
	 * ACTION_DOWN returns true so that later MOVE and UP events for the same view arrive. A move
	 * of more than 50 px left, for example a down at 200 now at 140, hides the status and shows
	 * delete. A move of more than 50 px right restores the row.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				posX = (int) event.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();
				if ((posX - curX) > 50) {
					viewHolder.acceptProgressOrTitleTextView.setVisibility(View.GONE);
					viewHolder.acceptOrRejectButton.setVisibility(View.GONE);
					if (isMyRemind) {
						viewHolder.playMyButton.setVisibility(View.GONE);
					} else {
						viewHolder.playFriendButton.setVisibility(View.VISIBLE);
					}
					viewHolder.deleteButton.setVisibility(View.VISIBLE);
					result = true;
				} else if ((curX - posX) > 50) {
					viewHolder.acceptProgressOrTitleTextView.setVisibility(View.VISIBLE);
					viewHolder.acceptOrRejectButton.setVisibility(View.VISIBLE);
					if (isMyRemind) {
						viewHolder.playMyButton.setVisibility(View.VISIBLE);
						// A right swipe checks expiry again against the current clock rather than
						// the isOutOfTime flag.
						int position = (Integer)viewHolder.playMyButton.getTag(R.id.tag_first);
						CloudRemind remind = mCloudReminds.get(position);
						//对于过期的提醒不显示可以添加接收图标
						if( remind.getRemindCalendar().getTimeInMillis() <= System.currentTimeMillis()){
							viewHolder.acceptProgressOrTitleTextView.setText("已过期");
							viewHolder.acceptProgressOrTitleTextView.setVisibility(View.VISIBLE);
							viewHolder.acceptOrRejectButton.setVisibility(View.GONE);
						}else{
							viewHolder.acceptProgressOrTitleTextView.setText("");
							viewHolder.acceptProgressOrTitleTextView.setVisibility(View.GONE);
							viewHolder.acceptOrRejectButton.setVisibility(View.VISIBLE);
						}
					} else {
						viewHolder.playFriendButton.setVisibility(View.GONE);
					}
					viewHolder.deleteButton.setVisibility(View.GONE);
					result = true;
				} else if (MotionEvent.ACTION_UP == event.getAction() && v.getId() != R.id.remind_opt_layout) {
					// 判断是否单击事件
					if (Math.abs(curX - posX) < 10) {
						onClick(v);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;

			}
			
			return result;
		}
	};

	/**
	 * Linear scan that returns the first index with a matching rid, or -1 when the list is empty
	 * or has no match.
	 */
	private int getIndexById(long rid) {
		if (null == mCloudReminds || mCloudReminds.isEmpty()) {
			return -1;
		}
		for (int index = 0; index < mCloudReminds.size(); index++) {
			CloudRemind cr = mCloudReminds.get(index);
			if (cr.getRid() == rid) {
				return index;
			}
		}
		return -1;
	}
}
