/*
 * Lays out adapter views side by side at a horizontal pixel offset, offsetX. Drags, flings and
 * setSelection change offsetX, and every layout pass turns it into the first visible position.
 * Each onLayout moves all children into the recycled queue, then asks the adapter only for
 * positions that fit the width and passes recycled views back as convertView. The item width is
 * taken once from position 0 and used for every position, so scroll limits and tap hit-tests
 * assume equal widths. The gesture detector sees every touch before the children do.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表。各项宽度相同（取第一项的测量宽度），只为看得见的位置向适配器要视图，
 * 滑出的视图回收再用。点一项回调 OnItemClickListener。
 */
public class UAiHorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int offsetX;
	private int itemWidth;
	/**
	 * A position requested before the item width was known; the next onLayout applies it and
	 * resets this to -1.
	 */
	private int pendingSelection = -1;
	/** 上次布局时第一个子视图的位置 */
	private int firstPosition;
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set also scrolls back to the start.
			offsetX = 0;
			requestLayout();
		}
	};

	public UAiHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// Stops the parent from taking over a drag that is mostly horizontal.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which raises offsetX and
				// reveals later items.
				scrollByPixels((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling (negative velocityX) must increase
				// offsetX, and the scroller is limited to 0..getMaxOffset.
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
				postDelayed(flingStep, 16);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only x is checked, and the child index plus firstPosition gives the adapter
				// position.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			// Repeats about every 16 ms until the scroller ends; onDown's forceFinished makes the
			// next run stop the loop.
			if (scroller.computeScrollOffset()) {
				scrollByPixels(scroller.getCurrX() - offsetX);
				postDelayed(this, 16);
			}
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Children and recycled views came from the old adapter, so they are dropped and the item
		// width is measured again.
		removeAllViewsInLayout();
		recycled.clear();
		offsetX = 0;
		itemWidth = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动到 position，使它成为第一个可见项 */
	@Override
	public void setSelection(int position) {
		if (itemWidth > 0) {
			// Example: itemWidth 100, view width 300 and 10 items give a max offset of 700, so
			// setSelection(9) scrolls to 700 and shows items 7 to 9.
			offsetX = Math.min(position * itemWidth, getMaxOffset());
			requestLayout();
		} else {
			// 还没布局过，布局时再按宽度换算
			pendingSelection = position;
		}
	}

	private int getMaxOffset() {
		int count = adapter == null ? 0 : adapter.getCount();
		// Total content width minus the view width, never negative; while itemWidth is 0 this is
		// 0, so nothing scrolls before the first layout.
		return Math.max(0, count * itemWidth - getWidth());
	}

	private void scrollByPixels(int dx) {
		int newOffset = Math.max(0, Math.min(offsetX + dx, getMaxOffset()));
		if (newOffset != offsetX) {
			offsetX = newOffset;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the parent does not fix the height, item 0 is measured to find it, and its view
		// goes into the recycled queue for the layout pass.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View child = adapter.getView(0, recycled.poll(), this);
			measureItem(child, heightMeasureSpec);
			recycled.add(child);
			setMeasuredDimension(getMeasuredWidth(), resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
		}
	}

	private void measureItem(View child, int heightMeasureSpec) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			// Items without layout params default to wrap-content width and full height.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every child goes back to the queue so the loop below can rebuild the visible range from
		// scratch.
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
		if (itemWidth == 0) {
			View first = adapter.getView(0, recycled.poll(), this);
			measureItem(first, heightSpec);
			// At least 1, so the divisions by itemWidth never divide by zero.
			itemWidth = Math.max(first.getMeasuredWidth(), 1);
			recycled.add(first);
		}
		if (pendingSelection >= 0) {
			offsetX = pendingSelection * itemWidth;
			pendingSelection = -1;
		}
		// Clamped again because the item count or the view width may have shrunk since the offset
		// was set.
		offsetX = Math.min(offsetX, getMaxOffset());
		int position = offsetX / itemWidth;
		firstPosition = position;
		// x starts at or left of 0 when the first item is partly scrolled off: offsetX 250 with
		// itemWidth 100 gives position 2 at x -50, then 50, 150, and so on until x reaches the
		// width.
		for (int x = position * itemWidth - offsetX; position < count && x < right - left; position++, x += itemWidth) {
			View child = adapter.getView(position, recycled.poll(), this);
			measureItem(child, heightSpec);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.layout(x, 0, x + itemWidth, child.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// The children's result is ignored and true is returned, so the detector keeps receiving
		// the rest of each gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}
}
