/*
 * Lists the reminds for a chosen date in a popup-style list, showing the assistant thumbnail, the
 * note and a schedule text. Each row shows only a play button until the user swipes left on the
 * row or its buttons; edit and delete then replace it, and a right swipe reverses this. Touch
 * handling is done by one shared listener that records where the finger went down, decides between
 * swipe and tap, and forwards taps to onClick. onClick finds the remind by the position tag and
 * then plays its video, opens the editor, or confirms and performs a delete, often finishing the
 * hosting UAiRemindInfoActivity afterwards.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiRemindActivity;
import com.zalrilin.alarmclock.activity.UAiRemindEditActivity;
import com.zalrilin.alarmclock.activity.UAiRemindInfoActivity;
import com.zalrilin.alarmclock.activity.UAiVideoFloatPlayerActivity;
import com.zalrilin.alarmclock.activity.UAiVideoPlayerActivity;
import com.zalrilin.alarmclock.common.UAiCache;
import com.zalrilin.alarmclock.common.UAiConstant;
import com.zalrilin.alarmclock.database.dao.UAiAssistantVideoDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindDao;
import com.zalrilin.alarmclock.database.dao.UAiRemindHistoryDao;
import com.zalrilin.alarmclock.entity.AssistantVideoEntity;
import com.zalrilin.alarmclock.entity.RemindEntity;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.UAiDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class UAiRemindInfoAdapter extends UAiBaseAdapter implements View.OnClickListener {
	
	private LayoutInflater mLayoutInflater;
	private ArrayList<RemindEntity> reminds;
	/**
	 * A time in milliseconds. buildRemindStr takes its weekday for every cycle except one-off and
	 * weekly reminds.
	 */
	private long mChoiceDateTime;
	private ViewHolder mViewHolder;
	
	private Context context;
	
	public UAiRemindInfoAdapter(Context context, ArrayList<RemindEntity> reminds, long choiceDateTime){
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mChoiceDateTime = choiceDateTime;
		this.reminds = reminds;
		if (this.reminds == null) {
			this.reminds = new ArrayList<RemindEntity>();
		}
	}
	
	@Override
	public int getCount() {
		return reminds.size();
	}

	@Override
	public Object getItem(int position) {
		return reminds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the remind's own id rather than its position.
		return reminds.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.uai_remind_popup_window_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.assistant_photo_iv);
			viewHolder.borderView = (ImageView) convertView.findViewById(R.id.assistant_border_iv);
			viewHolder.memoTextView = (TextView) convertView.findViewById(R.id.remind_memo_tv);
			viewHolder.dateTimeTextView = (TextView) convertView.findViewById(R.id.remind_datetime_tv);
			viewHolder.playButton = convertView.findViewById(R.id.remind_play_iv);
			viewHolder.editButton = convertView.findViewById(R.id.remind_edit_iv);
			viewHolder.deleteButton = convertView.findViewById(R.id.remind_delete_iv);
			viewHolder.remindOptionLayout = convertView.findViewById(R.id.remind_opt_layout);
			viewHolder.remindDivide = convertView.findViewById(R.id.remind_divide);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		RemindEntity remind = reminds.get(position);
		viewHolder.photoView.setImageBitmap(UAiCache.getAssistantVideoThumbnail(remind.getAssistantId(), remind.getUaiId(), remind.getVideoId()));
		viewHolder.memoTextView.setText(remind.getNote());
		int noteLength = remind.getNote().length();
		// Notes longer than 9 characters use 13 sp, and others use 16 sp: a 12-character note gets
		// 13, a 9-character note gets 16.
		viewHolder.memoTextView.setTextSize(noteLength > 9 ? 13 : 16);
		viewHolder.dateTimeTextView.setText(buildRemindStr(remind));
		// Each touchable view gets the holder as its default tag, so the touch listener can toggle
		// buttons, and the buttons also get their position under tag_first for onClick. The option
		// layout gets no position, so it only swipes.
		viewHolder.remindOptionLayout.setTag(viewHolder);
		viewHolder.remindOptionLayout.setOnTouchListener(mOnTouchListener);
		
		viewHolder.playButton.setTag(viewHolder);
		viewHolder.playButton.setTag(R.id.tag_first, position);
		viewHolder.playButton.setOnTouchListener(mOnTouchListener);
		viewHolder.editButton.setTag(viewHolder);
		viewHolder.editButton.setTag(R.id.tag_first, position);
		viewHolder.editButton.setOnTouchListener(mOnTouchListener);
		viewHolder.deleteButton.setTag(viewHolder);
		viewHolder.deleteButton.setTag(R.id.tag_first, position);
		viewHolder.deleteButton.setOnTouchListener(mOnTouchListener);
		// A recycled row may still show edit and delete from an earlier swipe, so every bind
		// restores the play-only state.
		viewHolder.playButton.setVisibility(View.VISIBLE);
		viewHolder.editButton.setVisibility(View.GONE);
		viewHolder.deleteButton.setVisibility(View.GONE);
		
		// The divider is hidden after the last row only.
		viewHolder.remindDivide.setVisibility(position == reminds.size() - 1 ? View.GONE : View.VISIBLE);
		
		viewHolder.borderView.setImageResource(R.drawable.assistant_photo_cover_small_bg);
		convertView.setOnClickListener(null);
		return convertView;
	}
	
	/**
	 * Builds the schedule text. One-off reminds show their full date and time, weekly reminds show
	 * their own weekday and time, and the other cycles show a label, the time and the weekday of
	 * the chosen date.
	 */
	private String buildRemindStr(RemindEntity remind) {
		Calendar choiceCal = Calendar.getInstance();
		choiceCal.setTimeInMillis(mChoiceDateTime);
		int choiceWeek = choiceCal.get(Calendar.DAY_OF_WEEK);
		
		Calendar assistantCal = Calendar.getInstance();
		assistantCal.setTimeInMillis(remind.getRemindTime());
		String time = String.format("%s:%s", DateUtil.formatTime(remind.getHour()), DateUtil.formatTime(remind.getMinute()));
		// A cycle outside 0 to 5 keeps this empty label and falls through to the final format.
		String temp = "";
		switch (remind.getCycle()) {
		case 0: // 不重复
			return DateUtil.format(remind.getRemindTime(), "MM月dd日 HH:mm");
		case 1: // 工作日重复
			temp = "仅工作日";
			break;
		case 2: // 每天重复
			temp = "每天";
			break;
		case 3: // 每周重复
			// Index is DAY_OF_WEEK minus 1: Sunday (1) reads weeks[0] and Saturday (7) reads
			// weeks[6]. The weekly case uses the remind's own day, not the chosen date's.
			return String.format("每%s %s", UAiConstant.weeks[assistantCal.get(Calendar.DAY_OF_WEEK) - 1], time);
		case 4: // 每月重复
			temp = "每月";
			break;
		case 5: // 每年重复
			temp = "每年";
			break;
		}
		// For daily reminds, with the chosen date on a Monday (2), this gives "每天", the time, and
		// weeks[1].
		return String.format("%s %s %s", temp, time, UAiConstant.weeks[choiceWeek - 1]);
	}
	
	static class ViewHolder {
		public ImageView photoView;
		public ImageView borderView;
		public TextView memoTextView;
		public TextView dateTimeTextView;
		public View playButton;
		public View editButton;
		public View deleteButton;
		public View remindOptionLayout;
		public View remindDivide;
	}
	
	@Override
	public void onClick(View v) {
		// The only caller is the touch listener. A view with no Integer position under tag_first
		// is ignored.
		if (v.getTag(R.id.tag_first) == null || !(v.getTag(R.id.tag_first) instanceof Integer)) {
			return;
		}
		
		int pos = (Integer) v.getTag(R.id.tag_first);
		RemindEntity remind = reminds.get(pos);
		if (R.id.remind_play_iv == v.getId()) {
			if (remind != null && remind.getVideoId() != null) {
				AssistantVideoEntity assistantVideo = UAiAssistantVideoDao.getVideo(remind.getVideoId());
				if (assistantVideo != null) {
					String videoPath = assistantVideo.getFullVideoPath(remind.getUaiId());
					// 判断如果是历史提醒，则进入全屏播放
					if (remind.isHistory() && !remind.isRead()) {
						Intent intent = new Intent(context, UAiVideoPlayerActivity.class);
						intent.putExtra("intent_key_video_path", videoPath);
						intent.putExtra("intent_key_remind_video", false);
				        intent.putExtra("intent_key_remind_id", remind.getId());
						context.startActivity(intent);
						((UAiRemindInfoActivity)context).finish();
					} else {
						Intent intent = new Intent(context, UAiVideoFloatPlayerActivity.class);
						intent.putExtra("intent_key_video_path", videoPath);
						context.startActivity(intent);
					}
				} else {
					showToast(context, "找不到视频");
				}
			} else {
				showToast(context, "找不到视频");
			}
		} else if (R.id.remind_edit_iv == v.getId()) {
			// Opening the editor finishes the info screen. The context must be a
			// UAiRemindInfoActivity for this cast and the ones below.
			Intent intent = new Intent(context, UAiRemindEditActivity.class);
			intent.putExtra("intent_key_remind_id", remind.getId());
			intent.putExtra("intent_key_is_history", remind.isHistory());
			intent.putExtra("intent_key_assistant_id", remind.getAssistantId());
			context.startActivity(intent);
			((UAiRemindInfoActivity)context).finish();
		} else if (R.id.remind_delete_iv == v.getId()) {
			showDeleteDialog(remind, pos);
		}
	}
	
	/**
	 * Confirms, then deletes from the history table or the active remind table depending on the
	 * remind's kind.
	 */
	private void showDeleteDialog(final RemindEntity remind, final int pos) {
		UAiDialogUtil.buildCustomAlertDialog(context, "确认要删除该提醒吗？", "确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog , int which){
				boolean isDeleteSuccess = false;
				if (remind.isHistory()) {
					// 历史提醒
					isDeleteSuccess = UAiRemindHistoryDao.deleteHistory(remind.getId());
					// These flags are set whether or not the history delete succeeded. A
					// successful delete of either kind sets needUpdate again below.
					UAiRemindActivity.needUpdate = true;
					UAiRemindActivity.needUpdateHistory = true;
				} else {
					// 没过期提醒
					isDeleteSuccess = UAiRemindDao.deleteRemind(remind.getId());
				}
				if (isDeleteSuccess) {
					showToast(context, "删除提醒成功");
					UAiRemindActivity.needUpdate = true;
					// When other reminds remain, the activity is told which position to drop. When
					// the deleted remind was the only one, the screen closes rather than showing
					// an empty list.
					if (reminds != null && reminds.size() > 1) {
						((UAiRemindInfoActivity)context).notifyDataChanged(pos);
					} else {
						((UAiRemindInfoActivity)context).finish(); 
					}
				} else {
					showToast(context, "删除提醒失败");
				}
				dialog.dismiss();
			}
		}, "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * The x coordinate of the last ACTION_DOWN. One field is shared by every row, on the
	 * assumption that only one gesture runs at a time.
	 */
	private int posX;
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = true;
			ViewHolder holder = (ViewHolder) v.getTag();
			switch (event.getAction()) {
			// Returning true on ACTION_DOWN claims the gesture, so MOVE and UP events for this
			// view arrive here.
			case MotionEvent.ACTION_DOWN:
				posX = (int) event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				int curPosX = (int) event.getX();
				// The test runs on MOVE as well as UP, so the buttons change during the drag. Down
				// at x=200 and now at x=140 is 60 px left, which reveals edit and delete.
				if (posX - curPosX > 50) {
					// 显示操作按钮
					holder.playButton.setVisibility(View.GONE);
					holder.editButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else if (curPosX - posX > 50) {
					// 隐藏操作按钮
					holder.playButton.setVisibility(View.VISIBLE);
					holder.editButton.setVisibility(View.GONE);
					holder.deleteButton.setVisibility(View.GONE);
				} else if (MotionEvent.ACTION_UP == event.getAction() && v.getId() != R.id.remind_opt_layout
						&& Math.abs(curPosX - posX) < 10) {
					onClick(v);
				} else {
					// Movements of 10 to 50 px, or under 10 px before UP, are not consumed.
					result = false;
				}
				break;
			default:
				result = false;
				break;
			}
			return result;
		}
	};
	
}
