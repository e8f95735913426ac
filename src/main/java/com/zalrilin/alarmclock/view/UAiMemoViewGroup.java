/*
 * Places children in rows with an 8dp gap between items and between rows, skipping GONE children.
 * onMeasure and onLayout apply the same wrapping rule and must be changed together.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 便签标签的流式布局：子视图从左到右排列，一行放不下就换到下一行。
 */
public class UAiMemoViewGroup extends ViewGroup {

	private final int spacing;

	public UAiMemoViewGroup(Context context) {
		this(context, null);
	}

	public UAiMemoViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, every child stays on one line and the width is the furthest right
		// edge reached.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int right = maxWidth - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > left padding test keeps an item on the current row when it is the first one
			// there, so a child wider than the row gets its own row and never leaves an empty one.
			if (!unbounded && x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += w;
			// usedWidth is taken before the trailing gap, so the last item's spacing does not
			// widen the view.
			usedWidth = Math.max(usedWidth, x);
			x += spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = unbounded ? usedWidth + getPaddingRight() : resolveSize(maxWidth, widthMeasureSpec);
		// The top of the last row plus its tallest child: two rows of 30-pixel items with an
		// 8-pixel gap give 68 plus padding.
		int height = y + lineHeight + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
