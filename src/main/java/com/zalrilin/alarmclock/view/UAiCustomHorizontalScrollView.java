/*
 * Detects when a horizontal scroll has come to rest by polling the scroll offset, then reports
 * whether it stopped at the left edge, the right edge or in between. startScrollerTask records the
 * offset and posts a check. Each check compares the current offset with the recorded one: if they
 * differ it records the new offset and posts itself again, and once they match it notifies the
 * listener and stops polling. Polling only begins when a caller calls startScrollerTask.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class UAiCustomHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Delay in milliseconds between offset checks.
	 */
	private int newCheck = 100;
	private int intitPosition;
	private OnScrollStopListener onScrollStopListener;
	/**
	 * Sum of the child widths, computed once and reused on later calls.
	 */
	private int childWidth = 0;

	public void setOnScrollStopListener(final OnScrollStopListener listener) {
			this.onScrollStopListener = listener;
		
	}
	private Runnable scrollerTask = new Runnable() {

		@Override
		public void run() {
			int newPosition = UAiCustomHorizontalScrollView.this.getScrollX();
			// Two reads 100 ms apart that give the same offset count as stopped; if no listener is
			// set, polling still ends here.
			if (intitPosition - newPosition == 0) {// has stopped
				if (onScrollStopListener != null){
					onScrollStopListener.onScrollStoped();
					Rect outRect = new Rect();
					getDrawingRect(outRect);
					// The right edge is reached when the right side of the visible rectangle,
					// which includes the scroll offset, equals the children's total width plus the
					// horizontal padding.
					if(UAiCustomHorizontalScrollView.this.getScrollX() == 0){
						onScrollStopListener.onScrollToLeftEdge();
					}else if(((childWidth + getPaddingLeft() + getPaddingRight()) == outRect.right)){
						onScrollStopListener.onScrollToRightEdge();
					}else
						onScrollStopListener.onScrollToMiddle();
				}
			} else {
				intitPosition = UAiCustomHorizontalScrollView.this.getScrollX();
				UAiCustomHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
			}
		}
	};

	public interface OnScrollStopListener {
		void onScrollToLeftEdge();
		void onScrollToRightEdge();
		void onScrollToMiddle();
		void onScrollStoped();
	}

	public UAiCustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScrollerTask() {
		intitPosition = UAiCustomHorizontalScrollView.this.getScrollX();
		UAiCustomHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
		checkTotalWidth();
	}

	private void checkTotalWidth() {
		// The sum is only computed while it is still zero, so children that measure zero width on
		// the first call are summed again next time.
		if (childWidth <= 0) {
			for (int i = 0; i < getChildCount(); i++) {
				childWidth += getChildAt(i).getWidth();
			}
		}
	}
}
