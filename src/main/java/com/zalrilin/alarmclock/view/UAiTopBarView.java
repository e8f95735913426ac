/*
 * Inflates a fixed top bar layout into this LinearLayout and exposes setters for its left and
 * right buttons, title text and left icon. The child references are looked up once in init after
 * inflation, and each setter forwards to a single child.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

public class UAiTopBarView extends LinearLayout{
	
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private TextView mTitle;
	
	private View mLeftIcon;

	public UAiTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below can find them.
		mInflater.inflate(R.layout.uai_top_bar_layout, this);
		
		mLeftButton = (ImageButton) findViewById(R.id.top_bar_left_btn);
		mRightButton = (ImageButton) findViewById(R.id.top_bar_right_btn);
		mTitle = (TextView) findViewById(R.id.top_bar_title_tv);
		
		// Held as a plain View because only its visibility is ever changed.
		mLeftIcon = findViewById(R.id.top_bar_left_icon);
	}
	
	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setLeftIconVisibility(int visibility) {
		mLeftIcon.setVisibility(visibility);
	}
	
	public void setLeftButtonIcon(int id) {
		mLeftButton.setImageResource(id);
	}
	
	public void setLeftButtonNull() {
		// Removes only the button's background; the image set by setLeftButtonIcon stays.
		mLeftButton.setBackgroundDrawable(null);
	}
	
	public void setLeftButtonOnClickListener(View.OnClickListener ocl) {
		mLeftButton.setOnClickListener(ocl);
	}
	
	public void setRightButtonIcon(int id) {
		mRightButton.setImageResource(id);
	}

	public void setRightButtonBackground(int resid) {
		mRightButton.setBackgroundResource(resid);
	}
	
	public void setRightButtonOnClickListener(View.OnClickListener ocl) {
		mRightButton.setOnClickListener(ocl);
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setLeftButtonVisibility(int visibility) {
		mLeftButton.setVisibility(visibility);
	}
	
	public void setRightButtonVisibility(int visibility) {
		mRightButton.setVisibility(visibility);
	}
}
