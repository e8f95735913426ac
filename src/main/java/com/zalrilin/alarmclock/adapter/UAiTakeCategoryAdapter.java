/*
 * Binds take categories into grid cells, each with a name and a picture. Each cell's picture and
 * border get a fixed height derived from the screen width.
 */
package com.zalrilin.alarmclock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;
import com.zalrilin.alarmclock.helper.ImageLoader;
import com.zalrilin.alarmclock.pojo.TakeCategory;

import java.util.ArrayList;

public class UAiTakeCategoryAdapter extends UAiBaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<TakeCategory> categories;

	private ImageLoader imageLoader;
	
	private int itemSize;
	
	private Context context;
	
	public UAiTakeCategoryAdapter(Context context, ArrayList<TakeCategory> categories) {

		this.context = context;
		
		mLayoutInflater = LayoutInflater.from(context);
		setCategories(categories);
		// Created with 0 as the default image; getView sets the real default before each load.
		imageLoader = new ImageLoader(context, 0);
		
		// Half the screen width less 10 px. For example, a 1080 px wide screen gives 1080 / 2 - 10
		// = 530 px, which becomes the height of both the picture and the border.
		itemSize = (context.getResources().getDisplayMetrics().widthPixels) / 2 - 10;
	}

	public ArrayList<TakeCategory> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<TakeCategory> categories) {
		this.categories = categories;
		if (this.categories == null) {
			this.categories = new ArrayList<TakeCategory>();
		}
		// Notifying here means that replacing the list redraws the grid; the constructor also
		// triggers this once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the category itself, so they stay with an item when its position changes.
		return categories.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.uai_take_category_item_layout, null);

			holder = new ViewHolder();

			holder.photoView = (ImageView) convertView.findViewById(R.id.avatar_iv);
			holder.borderView = (ImageView) convertView.findViewById(R.id.avatar_border);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.category_name);
			
			// Heights are set only when a cell is first inflated, and recycled cells keep them.
			// Both casts require these views to have FrameLayout parameters.
			FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) holder.borderView.getLayoutParams();
			params1.height = itemSize;
			
			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) holder.photoView.getLayoutParams();
			params2.height = itemSize;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TakeCategory category = categories.get(position);

		holder.titleTextView.setText(category.getName());
		// The rectangular placeholder is set as the default before every load.
		imageLoader.setDefault(R.drawable.default_photo_rectangle);
		imageLoader.displayImage(category.getFullPicUrl(), holder.photoView);

		return convertView;
	}

	static class ViewHolder {
		public ImageView borderView;
		public ImageView photoView;
		public TextView titleTextView;
	}
}
