/*
 * Shows a list of ActivityInfo items as picture rows. Each row's picture is loaded from getFullUrl
 * through an ImageLoader, and tapping it opens UAiActivityDetailActivity with that item's id, name
 * and url. getView stores the row position in the picture's tag, and onClick reads it back to find
 * the item in the current list. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.activity.UAiActivityDetailActivity;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.ActivityInfo;

import java.util.ArrayList;

public class UAiActivityAdapter extends UAiBaseAdapter implements View.OnClickListener {

    // data
    private ArrayList<ActivityInfo> mActivityInfos;
    // member
    private LayoutInflater mLayoutInflater;
    /**
     * One loader, built with R.drawable.activity_default, serves every row.
     */
    private ImageLoader imageLoader;
    /**
     * Pixel height applied to each row's picture. The border is made 20 taller.
     */
    private int itemHeight;
    private Context context;

    public UAiActivityAdapter(Context context, ArrayList<ActivityInfo> activities, int itemHeight) {
        this.context = context;
        this.itemHeight = itemHeight;
        mLayoutInflater = LayoutInflater.from(context);
        setActivityInfos(activities);
        imageLoader = new ImageLoader(context, R.drawable.activity_default);
    }

    public ArrayList<ActivityInfo> getActivityInfos() {
        return mActivityInfos;
    }

    /**
     * The list is stored as given, and null is replaced by an empty list, so the other methods
     * never need a null check.
     */
    public void setActivityInfos(ArrayList<ActivityInfo> friends) {
        mActivityInfos = friends;
        if (mActivityInfos == null) {
            mActivityInfos = new ArrayList<ActivityInfo>();
        }
    }

    @Override
    public int getCount() {
        return mActivityInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mActivityInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from ArrayList.
        return mActivityInfos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Heights are set only when a row is first inflated, and recycled rows keep them. For
            // example, itemHeight 200 gives a 200 picture and a 220 border.
            convertView = mLayoutInflater.inflate(R.layout.uai_activity_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.activity_pic);
            viewHolder.borderView = (ImageView) convertView
                    .findViewById(R.id.activity_border);

            viewHolder.photoView.getLayoutParams().height = itemHeight;
            viewHolder.borderView.getLayoutParams().height = itemHeight + 20;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ActivityInfo activity = mActivityInfos.get(position);
        // The position tag is rewritten on every bind because a recycled view still carries the
        // position it last showed.
        viewHolder.photoView.setTag(position);
        viewHolder.photoView.setOnClickListener(this);

        imageLoader.displayImage(activity.getFullUrl(), viewHolder.photoView);

        return convertView;
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.activity_pic:
            // The tag was set in getView, and the item is looked up in the list as it stands now.
            int position = (Integer) v.getTag();
            ActivityInfo activity = mActivityInfos.get(position);
            Intent intent;
            intent = new Intent(context, UAiActivityDetailActivity.class);
            intent.putExtra("key_activity_id", activity.getId());
            intent.putExtra("key_activity_name", activity.getName());
            intent.putExtra("key_activity_url", activity.getUrl());
            context.startActivity(intent);
			break;

		default:
			break;
		}
    }

    static class ViewHolder {
        public ImageView photoView;
        public ImageView borderView;

    }

}
