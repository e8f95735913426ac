/*
 * Settings row with an optional title icon, a title, a value text, a right image and a toggle
 * switch. The constructor applies styled attributes for visibility, texts, the right icon, the
 * value's left margin and colors. The toggle starts hidden while the title, value and right image
 * start visible by default. Later setters change single parts, and the toggle methods pass calls
 * through to UAiToggleButton.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

public class UAiSettingItemView extends LinearLayout {

	private TextView mTitleTextView;
	private TextView mValueTextView;
	private UAiToggleButton mToggleButton;
	private ImageView mRightButton;
	
	/**
	 * Black title and gray value colors, used when the color attributes are absent.
	 */
	private int mDefaultTitleColor = Color.parseColor("#000000");
	private int mDefaultValueColor = Color.parseColor("#888888");
	
	public UAiSettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	private void init(Context context,AttributeSet attrs) {
		LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.uai_setting_item_layout, this);
		
		mTitleTextView = (TextView) findViewById(R.id.setting_item_title_tv);
		mValueTextView =  (TextView) findViewById(R.id.setting_item_value_tv);
		mRightButton =  (ImageView) findViewById(R.id.setting_item_right_iv);
		mToggleButton = (UAiToggleButton) findViewById(R.id.setting_item_right_toggle_btn);
		
		//style
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.UAiSettingItemView);
		
		/** visibility */
		int visibility = arr.getInt(0, 0);
		// Visibility integers go straight to setVisibility, so 0 means VISIBLE and 8 means GONE.
		mTitleTextView.setVisibility(visibility);
		
		visibility = arr.getInt(1, 0);
		mValueTextView.setVisibility(visibility);
		
		visibility = arr.getInt(2, 0);
		mRightButton.setVisibility(visibility);
		
		// Unlike the other parts, the toggle defaults to 8 (GONE), so it appears only when the
		// layout sets its visibility.
		visibility = arr.getInt(3, 8);
		mToggleButton.setVisibility(visibility);
		
		/** text value content */
		final String title = arr.getString(5);
		final String value = arr.getString(6);
		final int icon_id = arr.getResourceId(7, 0);
		mTitleTextView.setText(title);
		mValueTextView.setText(value);
		mRightButton.setImageResource(icon_id);
		
		/** margin */
		int marginLeft = (int) arr.getDimension(4, 0);
		if(marginLeft > 0){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mValueTextView.getLayoutParams();
			params.leftMargin = marginLeft;
		}
		
		/** text color */
		int title_color = arr.getColor(8, mDefaultTitleColor);
		int value_color = arr.getColor(9, mDefaultValueColor);
		mTitleTextView.setTextColor(title_color);
		mValueTextView.setTextColor(value_color);
		
		arr.recycle();
	}
	
	/**
	 * 设置标题的icon
	 * @param iconId icon的id
	 * @param vis icon的可见性
	 */
	public void setIconAttr(int iconId,int vis){
		// The title icon is looked up on every call instead of being held in a field. vis is a
		// View visibility constant such as VISIBLE or GONE.
		ImageView iv = (ImageView) findViewById(R.id.setting_item_title_icon);
		iv.setImageResource(iconId);
		iv.setVisibility(vis);
	}
	
	/**
	 * 设定标题
	 * @param title
	 */
	public void setTitleText(String title){
		mTitleTextView.setText(title);
	}
	
	/**
	 * 设定标题可见性
	 * @param vis
	 */
	public void setTitleTextVisibility(int vis){
		mTitleTextView.setVisibility(vis);
	}
	
	/**
	 * 设定右侧内容
	 * @param value
	 */
	public void setValueText(String value){
		mValueTextView.setText(value);
	}
	
	/**
	 * 设定右侧可见性
	 * @param vis
	 */
	public void setValueTextVisibility(int vis){
		mValueTextView.setVisibility(vis);
	}
	
	/**
	 * 设定右侧内容颜色
	 * @param color
	 */
	public void setValueTextColor(int color){
		mValueTextView.setTextColor(color);
	}
	
	/**
	 * 设置右侧按钮图标
	 * @param rid
	 */
	public void setRightButtonIcon(int rid){
		mRightButton.setImageResource(rid);
	}
	
	/**
	 * 设定右侧按钮点击事件
	 * @param listener
	 */
	public void setRightButtonClickListener(OnClickListener listener){
		mRightButton.setOnClickListener(listener);
	}
	
	/**
	 * 设定右侧按钮显示隐藏
	 * @param vis
	 */
	public void setRightButtonVisibility(int vis){
		mRightButton.setVisibility(vis);
	}
	
	/**
	 * 设定ToggleButton状态变化监听器
	 * @param listener
	 */
	public void setToggleButtonChangedListener(UAiToggleButton.OnChangedListener listener){
		// A null listener is ignored, so this method cannot clear a listener set earlier.
		if(listener != null)
		mToggleButton.setOnChangedListener(listener);
	}
	
	/**
	 * 设定ToggleButton选中状态
	 * @param ischeck true 开关 选中 ,false 未选中
	 */
	public void setToggleButtonCheck(boolean ischeck){
		mToggleButton.setCheck(ischeck);
	}
	
	/**
	 * 设定ToggleButton id
	 * @param id
	 */
	public void setToggleButtonId(int id){
		// mToggleButton keeps its reference, so the toggle methods here still reach the toggle
		// after its id changes.
		mToggleButton.setId(id);
	}
}
