/*
 * Navigation bar with a center title and, on each side, an image view and a text view that start
 * hidden unless the layout makes them visible. The constructor reads the styled attributes by
 * index, applies them to the five child views, and then sizes the two side images through
 * setImageViewSize. Public setters take one of the four selector codes to pick a side widget, and
 * a code that matches none of a setter's cases changes nothing. setText acts only on the text
 * widgets and setIcon only on the image widgets.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

public class UAiNavigationView extends LinearLayout {

	/**
	 * The *_ID constants expose the child view ids, while the plain constants (1 to 4) are the
	 * selector codes that the setters compare against.
	 */
	public static final int LEFT_IMAGE_BUTTON_ID = R.id.navigation_left_iv;
	public static final int LEFT_IMAGE_BUTTON = 0x001;
	
	public static final int RIGHT_IMAGE_BUTTON_ID = R.id.navigation_right_iv;
	public static final int RIGHT_IMAGE_BUTTON = 0x003;
	
	public static final int LEFT_TEXT_BUTTON_ID = R.id.navigation_left_tv;
	public static final int LEFT_TEXT_BUTTON = 0x002;
	
	public static final int RIGHT_TEXT_BUTTON_ID = R.id.navigation_right_tv;
	public static final int RIGHT_TEXT_BUTTON = 0x004;
	
	private ImageView mLeftImageView;
	private ImageView mRightImageView;
	private TextView mCenterTitle;
	private TextView mLeftTextView;
	private TextView mRightTextView;

	private int mDefaultTitleColor = Color.parseColor("#27b144");

	public UAiNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.uai_navigation_layout, this);

		mLeftImageView = (ImageView) findViewById(R.id.navigation_left_iv);
		mRightImageView = (ImageView) findViewById(R.id.navigation_right_iv);
		mCenterTitle = (TextView) findViewById(R.id.navigation_title_tv);
		mLeftTextView = (TextView) findViewById(R.id.navigation_left_tv);
		mRightTextView = (TextView) findViewById(R.id.navigation_right_tv);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.UAiNavigationView);

		// The default 8 equals View.GONE, so each side widget stays hidden and takes no space
		// unless its visibility attribute is set.
		int left_vis = arr.getInt(0, 8);
		int left_bg = arr.getResourceId(10, 0);
		int left_res = arr.getResourceId(11, 0);
		mLeftImageView.setVisibility(left_vis);
		mLeftImageView.setBackgroundResource(left_bg);
		mLeftImageView.setImageResource(left_res);

		int left_text_vis = arr.getInt(1, 8);
		CharSequence left_text_title = arr.getText(6);
		int left_text_bg = arr.getResourceId(7, 0);
		// When no color attribute is given, side text is drawn in opaque black.
		int left_text_color = arr.getColor(18, 0xff000000);
		mLeftTextView.setVisibility(left_text_vis);
		mLeftTextView.setText(left_text_title);
		mLeftTextView.setBackgroundResource(left_text_bg);
		mLeftTextView.setTextColor(left_text_color);

		int right_vis = arr.getInt(2, 8);
		int right_bg = arr.getResourceId(12, 0);
		int right_res = arr.getResourceId(13, 0);
		mRightImageView.setVisibility(right_vis);
		mRightImageView.setBackgroundResource(right_bg);
		mRightImageView.setImageResource(right_res);

		int right_text_vis = arr.getInt(3, 8);
		CharSequence right_text_title = arr.getText(8);
		int right_text_bg = arr.getResourceId(9, 0);
		int right_text_color = arr.getColor(23, 0xff000000);
		mRightTextView.setVisibility(right_text_vis);
		mRightTextView.setText(right_text_title);
		mRightTextView.setBackgroundResource(right_text_bg);
		mRightTextView.setTextColor(right_text_color);

		CharSequence navigation_title = arr.getText(4);
		int navigation_title_color = arr.getColor(5, mDefaultTitleColor);
		mCenterTitle.setText(navigation_title);
		mCenterTitle.setTextColor(navigation_title_color);

		// Sizes come in pixels, and 0 for both makes setImageViewSize leave the image's layout
		// size untouched.
		int right_width = (int) arr.getDimension(19, 0);
		int right_height = (int) arr.getDimension(20, 0);
		setImageViewSize(right_width, right_height,mRightImageView);
		
		int left_width = (int) arr.getDimension(14, 0);
		int left_height = (int) arr.getDimension(15, 0);
		setImageViewSize(left_width, left_height,mLeftImageView);
		arr.recycle();
	}
	
	/**
	 * 设置ImageView宽高
	 * @param width
	 * @param height
	 * @param im
	 */
	private void setImageViewSize(int width,int height,ImageView im){
		// Nothing changes unless at least one dimension is positive, and only the positive one is
		// written. For example, width 48 with height 0 sets the width to 48 and keeps the existing
		// height.
		if (width > 0 || height > 0) {
			// The cast requires the image's parent to be a FrameLayout. The fresh params below are
			// used only when the view has none yet, and they place it vertically centered at the
			// right.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) im.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			}
			if (width > 0)
				params.width = width;
			if (height > 0)
				params.height = height;
			im.setLayoutParams(params);
		}
	}

	/**
	 * 设置导航栏点击事件
	 * @param where  导航栏中的位置 UAiNavigationView.LEFT_IMAGE_BUTTON;或者UAiNavigationView.LEFT_TEXT_BUTTON..............
	 * @param listener  监听器
	 */
	public void setViewClickListener(int where,
			OnClickListener listener) {
		// Any value other than the four selector codes sets no listener.
		switch (where) {
		case LEFT_IMAGE_BUTTON:
			mLeftImageView.setOnClickListener(listener);
			break;
		case LEFT_TEXT_BUTTON:
			mLeftTextView.setOnClickListener(listener);
			break;
		case RIGHT_IMAGE_BUTTON:
			mRightImageView.setOnClickListener(listener);
			break;
		case RIGHT_TEXT_BUTTON:
			mRightTextView.setOnClickListener(listener);
			break;
		}
	}

	/**
	 * 设置导航栏view的显示隐藏
	 * @param where UAiNavigationView.LEFT_IMAGE_BUTTON;或者UAiNavigationView.LEFT_TEXT_BUTTON..............
	 * @param vis
	 */
	public void setViewVisibility(int where, boolean vis) {
		switch (where) {
		case LEFT_IMAGE_BUTTON:
			// Hiding uses GONE, so a hidden widget also takes no layout space.
			mLeftImageView.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		case LEFT_TEXT_BUTTON:
			mLeftTextView.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		case RIGHT_IMAGE_BUTTON:
			mRightImageView.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		case RIGHT_TEXT_BUTTON:
			mRightTextView.setVisibility(vis ? View.VISIBLE : View.GONE);
			break;
		}
	}
	
	/**
	 * 设置标题
	 * @param text
	 */
	public void setTitle(String text){
		mCenterTitle.setText(text);
	}
	
	/**
	 * 设置导航栏左右两边的文本信息
	 * @param where UAiNavigationView.LEFT_TEXT_BUTTON；或者UAiNavigationView.RIGHT_TEXT_BUTTON
	 * @param text
	 */
	public void setText(int where, String text) {
		// Passes color 0, which the three-argument version treats as "keep the current color".
		setText(where, text, 0);
	}

	/**
	 * 设置文本 并能设置文本的颜色 当color为0的时候为默认颜色
	 * @param where UAiNavigationView.LEFT_TEXT_BUTTON；或者UAiNavigationView.RIGHT_TEXT_BUTTON
	 * @param text
	 * @param color 文本颜色
	 */
	public void setText(int where, String text, int color) {
		// Image selector codes and unknown values match neither branch and change nothing.
		if (where == LEFT_TEXT_BUTTON) {
			mLeftTextView.setText(text);
			// A color of 0 is skipped, so fully transparent black cannot be set here, while any
			// other value such as 0xffff0000 is applied.
			if (color != 0)
				mLeftTextView.setTextColor(color);
		} else if (where == RIGHT_TEXT_BUTTON) {
			mRightTextView.setText(text);
			if (color != 0)
				mRightTextView.setTextColor(color);
		}
	}

	/**
	 * 设置导航栏图标
	 * @param where UAiNavigationView.LEFT_IMAGE_BUTTON；或者UAiNavigationView.RIGHT_IMAGE_BUTTON
	 * @param res
	 */
	public void setIcon(int where, int res) {
		// Only the two image selectors are handled, and text selectors leave both images as they
		// were.
		if (where == LEFT_IMAGE_BUTTON) {
			mLeftImageView.setImageResource(res);
		} else if (where == RIGHT_IMAGE_BUTTON) {
			mRightImageView.setImageResource(res);
		}
	}

	/**
	 * 设置导航栏背景
	 * @param where UAiNavigationView.LEFT_IMAGE_BUTTON;或者UAiNavigationView.LEFT_TEXT_BUTTON.............
	 * @param res
	 */
	public void setBackground(int where, int res) {
		// Handles all four selectors, and unknown values are ignored.
		switch (where) {
		case LEFT_IMAGE_BUTTON:
			mLeftImageView.setBackgroundResource(res);
			break;
		case LEFT_TEXT_BUTTON:
			mLeftTextView.setBackgroundResource(res);
			break;
		case RIGHT_TEXT_BUTTON:
			mRightTextView.setBackgroundResource(res);
			break;
		case RIGHT_IMAGE_BUTTON:
			mRightImageView.setBackgroundResource(res);
			break;
		}
	}
}
