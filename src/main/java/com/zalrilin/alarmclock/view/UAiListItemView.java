/*
 * List row built from a fixed layout holding a left image, a title, a value text, a right image
 * button and a bottom divider. The constructor applies the styled attributes once (visibility,
 * texts, icons, right button background and colors). The public setters later replace single parts
 * on the child views found during construction.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

public class UAiListItemView extends LinearLayout {

	private ImageView mLeftButton;
	private ImageButton mRightButton;
	private TextView mTitleTextView;
	private TextView mValueTextView;
	private View mDivide;
	private RelativeLayout mParentView;

	/**
	 * Fallback colors for the title and the value when their color attributes are absent.
	 */
	private int mDefaultTitleColor = Color.parseColor("#9d9d9d");
	private int mDefaultValueColor = Color.parseColor("#888888");

	public UAiListItemView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.uai_list_item_bar_layout, this);

		mParentView = (RelativeLayout) findViewById(R.id.list_item_bar_parent);
		mLeftButton = (ImageView) findViewById(R.id.list_item_bar_left_con);
		mRightButton = (ImageButton) findViewById(R.id.list_item_bar_right_icon);
		mTitleTextView = (TextView) findViewById(R.id.list_item_bar_title);
		mValueTextView = (TextView) findViewById(R.id.list_item_bar_value);
		mDivide = findViewById(R.id.list_item_bottom_divide);

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.UAiListItemView);

		// The raw integer is passed to setVisibility, so it must be a View visibility constant,
		// and the default 0 is VISIBLE.
		int value_visift = arr.getInt(0, 0);
		mValueTextView.setVisibility(value_visift);

		int rightBtn_visift = arr.getInt(1, 0);
		mRightButton.setVisibility(rightBtn_visift);

		final String title = arr.getString(2);
		final String value = arr.getString(3);
		// Resource ids default to 0 when the attribute is absent, and setBackgroundResource(0)
		// then leaves the right button with no background.
		final int left_icon_res_id = arr.getResourceId(4, 0);
		final int right_button_icon = arr.getResourceId(5, 0);
		final int right_button_bg = arr.getResourceId(6, 0);
		int title_color = arr.getColor(7, mDefaultTitleColor);
		int value_color = arr.getColor(8, mDefaultValueColor);

		mTitleTextView.setText(title);
		mValueTextView.setText(value);
		mLeftButton.setImageResource(left_icon_res_id);

		mRightButton.setImageResource(right_button_icon);
		mRightButton.setBackgroundResource(right_button_bg);

		mTitleTextView.setTextColor(title_color);
		mValueTextView.setTextColor(value_color);

		// Recycling returns the array to the framework, so it has to come after every read above.
		arr.recycle();
	}

	/**
	 * 设置左侧图像
	 * @param id
	 */
	public void setLeftImageSrc(int id){
		mLeftButton.setImageResource(id);
	}
	
	/**
	 * 设置左侧图像
	 * @param bm
	 */
	public void setLeftImageBitmap(Bitmap bm){
		// Takes a bitmap instead of a resource id and replaces whatever image the left view
		// showed.
		mLeftButton.setImageBitmap(bm);
	}

	/**
	 * 设置右方图像
	 * @param id
	 */
	public void setRightImageSrc(int id){
		mRightButton.setImageResource(id);
	}
	
	/**
	 * 设置Title内容
	 * @param text
	 */
	public void setTitleText(String text){
		mTitleTextView.setText(text);
	}
	
	/**
	 * 设置Value内容
	 * @param text
	 */
	public void setValueText(String text){
		mValueTextView.setText(text);
	}
	
	/**
	 * 设置父布局的背景颜色
	 * @param color
	 */
	public void setParentBackgroundColor(int color){
		// Puts a plain color on the outer RelativeLayout, replacing any background it had from the
		// inflated layout.
		mParentView.setBackgroundColor(color);
	}
	
	/**
	 * 是否显示divide线条
	 * @param show
	 */
	public void setDivideVisibility(boolean show){
		// Uses GONE rather than INVISIBLE, so a hidden divider also gives up its space.
		mDivide.setVisibility(show ? VISIBLE : GONE);
	}
}
