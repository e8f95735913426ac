/*
 * Settings row with a title, a value text and a right button, inflated from a fixed layout. It
 * reads no styled attributes, so all of its content comes from the setters after construction.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

public class UAiSettingBarView extends LinearLayout {

	private TextView mTitleTextView;
	private TextView mValueTextView;
	private ImageView mRightButton;

	public UAiSettingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attrs reach only the LinearLayout superclass, and none are applied to the children.
		init(context);
	}

	private void init(Context context) {
		LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.uai_setting_bar_layout, this);
		
		mTitleTextView = (TextView) findViewById(R.id.setting_bar_title_tv);
		mValueTextView =  (TextView) findViewById(R.id.setting_bar_value_tv);
		mRightButton =  (ImageView) findViewById(R.id.setting_bar_right_btn);
		
	}
	
	/**
	 * 设置右侧按钮的显示隐藏
	 * @param isShow true 显示按钮
	 */
	public void setRightButtonVisibility(boolean isShow){
		mRightButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 设置右侧按钮的点击事件监听器
	 * @param listener 按钮的点击事件监听器
	 */
	public void setRightButtonOnClickListener(OnClickListener listener){
		mRightButton.setOnClickListener(listener);
	}
	
	/**
	 * 设定标题
	 * @param title
	 */
	public void setTitleText(String title){
		mTitleTextView.setText(title);
	}
	
	/**
	 * 设定标题颜色
	 * @param color Color.parseColor("#ffffff")
	 */
	public void setTitleColor(String color){
		// The string goes through Color.parseColor, which throws IllegalArgumentException for a
		// color string it cannot parse.
		mTitleTextView.setTextColor(Color.parseColor(color));
	}
	
	/**
	 * 设定标题字体大小
	 * @param size 
	 */
	public void setTitleSize(float size){
		// The one-argument setTextSize treats the value as sp, so 16 means 16 scaled pixels, not
		// raw pixels.
		mTitleTextView.setTextSize(size);
	}
	
	/**
	 * 获取标题
	 * @return
	 */
	public String getTitleText(){
		return mTitleTextView.getText().toString();
	}
	
	/**
	 * 设定value 值
	 * @param value
	 */
	public void setValueText(String value){
		mValueTextView.setText(value);
	}
	
	/**
	 * 获取value 值
	 * @return
	 */
	public String getValueText(){
		CharSequence cs = mValueTextView.getText();
		// A null text yields an empty string rather than null.
		if(cs == null) return "";
		return cs.toString();
	}
}
