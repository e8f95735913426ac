/*
 * Builds a compound button out of an icon and a text label placed in this LinearLayout, set up
 * from XML attributes. The constructor calls init, which creates both child views, reads the
 * styled attributes, applies the icon size and image, the spacing, the title size, text and
 * colour, and the orientation, then recycles the attribute array. After that, the public setters
 * change only the icon image or the title text.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilin.alarmclock.R;

public class UAiSimpleImageButton extends LinearLayout {
	private ImageView mButtonIconView;
	private TextView  mButtonTitleView;
	
	public UAiSimpleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mButtonIconView = new ImageView(context);
		mButtonTitleView = new TextView(context);
		setGravity(Gravity.CENTER);
		
		addView(mButtonIconView);
		addView(mButtonTitleView);
		
		// Attribute indices within R.styleable.UAiSimpleImageButton
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UAiSimpleImageButton);
		// Attributes are read by position in the styleable array: 0 is orientation, 1 and 2 are
		// icon width and height, 3 is the spacing, 4 is the icon source, 5 to 7 are the title
		// size, text and colour.
		float icon_width = typedArray.getDimension(1, 0);
		float icon_height = typedArray.getDimension(2, 0);
		int icon_src = typedArray.getResourceId(4, 0);
		// getDimension returns pixels, so the default of 12sp is converted to pixels and the size
		// is applied in pixels.
		float title_size = typedArray.getDimension(5, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
		String title_text = typedArray.getString(6);
		int title_color = typedArray.getColor(7, Color.parseColor("#888888"));
		
		int orientation = typedArray.getInt(0, LinearLayout.VERTICAL);
		float betweenPadding = typedArray.getDimension(3, 0);
		
		// Layout params are replaced only when at least one dimension is set, and a dimension left
		// at 0 becomes a real size of 0. For example, a width of 24px with no height gives a 24x0
		// icon, not a wrap_content height.
		if (icon_width > 0 || icon_height > 0) {
			LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.width = (int) icon_width;
			params.height = (int) icon_height;
			mButtonIconView.setLayoutParams(params);
		}
		
		// A resource id of 0 means the attribute was absent, so the icon stays empty.
		if (icon_src > 0) {
			mButtonIconView.setImageResource(icon_src);
		}
		
		// Space between icon and title: above the title when vertical, left of it otherwise
		if (betweenPadding != 0) {
			
			// The raw value 1 equals LinearLayout.VERTICAL. Each branch keeps the title's other
			// existing paddings and replaces only the top or left side.
			if (orientation == 1) {
				mButtonTitleView.setPadding(
						mButtonTitleView.getPaddingLeft(),
						(int) betweenPadding,
						mButtonTitleView.getPaddingRight(), 
						mButtonTitleView.getCompoundPaddingBottom());
			} else {
				mButtonTitleView.setPadding(
						(int) betweenPadding,
						mButtonTitleView.getPaddingTop(),
						mButtonTitleView.getPaddingRight(), 
						mButtonTitleView.getCompoundPaddingBottom());
			}
		}
		
		mButtonTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
		mButtonTitleView.setText(title_text);
		mButtonTitleView.setTextColor(title_color);
		
		// Orientation is applied after both children are added, using the same value that chose
		// the padding side above.
		setOrientation(orientation);
		
		// Recycled only after every attribute has been read; the array must not be used after
		// this.
		typedArray.recycle();
	}
	
	public void setIcon(int id) {
		mButtonIconView.setImageResource(id);
	}
	
	public void setText(String text) {
		mButtonTitleView.setText(text);
	}

	public void setImageResource(int resource) {
		mButtonIconView.setImageResource(resource);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mButtonIconView.setImageBitmap(bitmap);
	}
}
