/*
 * Lists reminder history records, one row per record with its thumbnail and its reminder time
 * formatted as "yyyy.MM.dd HH:mm". A null list becomes an empty one, and item ids are the records'
 * own ids. Rows are reused through ViewHolder tags.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.entity.RemindHistoryEntity;
import com.zalrilin.alarmclock.util.DateUtil;

import java.util.ArrayList;

public class RemindHistoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;

	private ArrayList<RemindHistoryEntity> mHistories;//历史提醒
	int mGalleryItemBackground;

	public RemindHistoryAdapter(Context context, ArrayList<RemindHistoryEntity> histories) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mHistories = histories;
		if(mHistories == null)
			mHistories = new ArrayList<RemindHistoryEntity>();
	}

	public int getCount() {
		return mHistories.size();
	}

	public Object getItem(int position) {
		return mHistories.get(position);
	}

	/**
	 * Returns the record's own id rather than its position.
	 */
	public long getItemId(int position) {
		return mHistories.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.uai_remind_history_item_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.photoView = (ImageView) convertView.findViewById(R.id.remind_assistant_photo);
			viewHolder.remindTimeView = (TextView) convertView.findViewById(R.id.remind_datetime);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The tag is set on every bind, so a reused row always carries its current position.
		viewHolder.photoView.setTag(position);

		RemindHistoryEntity history = mHistories.get(position);
		// The bitmap is set even when it is null, which clears the image, so a reused row never
		// keeps an earlier record's photo.
		viewHolder.photoView.setImageBitmap(history.getThumbnail());
		
		//提醒日期
		viewHolder.remindTimeView.setText(DateUtil.format(history.getRemindTime().longValue(), "yyyy.MM.dd HH:mm"));

		return convertView;
	}

	static class ViewHolder {
		public ImageView photoView;
		public TextView remindTimeView;
	}

}
