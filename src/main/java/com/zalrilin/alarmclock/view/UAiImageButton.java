/*
 * Compound button that shows an icon and a title and swaps its text, text color, icon and
 * backgrounds between a normal set and a selected set. The constructor reads every styled
 * attribute once into fields and applies the size and orientation settings. It then shows the
 * normal set through setCheck(false). After construction, setCheck is the only method that reads
 * those fields, while the two single setters change the icon or title directly until the next
 * setCheck call replaces them.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

public class UAiImageButton extends LinearLayout {

	private LinearLayout mParentLayout;
	private LinearLayout mButtonLayout;
	private ImageView mButtonIconView;
	private TextView mButtonTitleView;

	private String title_normal_text;
	private String title_selected_text;
	private int title_normal_color;
	private int title_selected_color;

	/**
	 * Fallback title colors, used only when the layout omits the normal or selected color
	 * attribute.
	 */
	private int mTitleNormalColor = Color.parseColor("#888888");
	private int mTitleSelectedColor = Color.parseColor("#ffffff");

	private int icon_normal_src;
	private int icon_selected_src;
	private float icon_width;
	private float icon_height;

	private float title_size;

	private int button_normal_bg;
	private int button_selected_bg;

	private int parent_bg_selector;
	private int parent_bg_normal_src;
	private int parent_bg_selected_src;
	
	private boolean isChecked;

	public UAiImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's views as children, which is what
		// lets the findViewById calls below resolve them.
		infalter.inflate(R.layout.uai_image_button_layout, this);

		mParentLayout = (LinearLayout) findViewById(R.id.image_button_parent);
		mButtonLayout = (LinearLayout) findViewById(R.id.image_button_layout);
		mButtonIconView = (ImageView) findViewById(R.id.image_button_con);
		mButtonTitleView = (TextView) findViewById(R.id.image_button_title);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.UAiImageButton);
		// Attributes are read by their position in the styleable array. getDimension already
		// returns pixels, and 0 means the attribute was absent.
		title_size = arr.getDimension(1, 0);
		icon_width = arr.getDimension(2, 0);
		icon_height = arr.getDimension(3, 0);

		title_normal_text = arr.getString(4);
		title_selected_text = arr.getString(5);

		title_normal_color = arr.getColor(6, mTitleNormalColor);
		title_selected_color = arr.getColor(7, mTitleSelectedColor);

		icon_normal_src = arr.getResourceId(8, 0);
		icon_selected_src = arr.getResourceId(9, 0);

		button_normal_bg = arr.getResourceId(10, 0);
		button_selected_bg = arr.getResourceId(11, 0);

		parent_bg_selector = arr.getResourceId(12, 0);
		parent_bg_normal_src = arr.getResourceId(13, 0);
		parent_bg_selected_src = arr.getResourceId(14, 0);

		// The default 0 goes straight to setOrientation, giving a horizontal row unless the layout
		// asks for 1 (vertical).
		int orientation = arr.getInt(0, 0);
		mButtonLayout.setOrientation(orientation);

		arr.recycle();

		// The size from getDimension is already in pixels, so it is applied with COMPLEX_UNIT_PX
		// rather than being scaled again as sp.
		if (title_size > 0)
			mButtonTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
		// The icon is resized only when both width and height were given, and one alone keeps the
		// layout's own size. The cast requires the icon's parent to be a LinearLayout.
		if (icon_width > 0 && icon_height > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mButtonIconView
					.getLayoutParams();
			params.width = (int) icon_width;
			params.height = (int) icon_height;
			mButtonIconView.setLayoutParams(params);
		}
		
		setCheck(false);
	}

	/**
	 * 设置选择状态
	 * 
	 * @param state
	 *            true：被选中,false：未选中
	 */
	public void setCheck(boolean state) {
		// 设置文本
		mButtonTitleView.setText(state ? title_selected_text
				: title_normal_text);
		// 设置文本颜色
		mButtonTitleView
				.setTextColor(state ? title_selected_color : title_normal_color);
		// 设置图标
		mButtonIconView.setImageResource(state ? icon_selected_src
				: icon_normal_src);
		// 设置按钮背景
		mButtonLayout.setBackgroundResource(state ? button_selected_bg : button_normal_bg);

		// 设置满铺背景 优先设置背景选择图
		if (parent_bg_selector != 0) {
			// A selector drawable takes priority and is set the same way for both states, so the
			// state-specific parent images are used only when no selector was given.
			mParentLayout.setBackgroundResource(parent_bg_selector);
		} else {
			mParentLayout.setBackgroundResource(state ? parent_bg_selected_src
					: parent_bg_normal_src);
		}
	}
	
	/**
	 * 单独设置按钮图标
	 * @param resId
	 */
	public void setButtonIcon(int resId) {
		mButtonIconView.setImageResource(resId);
	}
	
	/**
	 * 单独设置按钮文本
	 * @param text
	 */
	public void setButtonTitle(String text) {
		mButtonTitleView.setText(text);
	}
}
