/*
 * Draws WheelAdapter items as rows around the centre line, with currentItem on that line shifted
 * by scrollOffset pixels. Drags and flings pass pixel deltas to doScroll, which moves currentItem
 * whenever the offset passes half a row, so the offset stays near zero. When motion ends, justify
 * runs the leftover offset back to zero through the same scrollStep loop. finishScrolling then
 * notifies listeners once, matching the single start notice sent by startScrolling. Row height is
 * the view height divided by visibleItems.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择器：在画布上画出 visibleItems 行文字，中间一行为当前项。
 * 拖动或快速滑动后停在整行上，并通知 OnWheelScrollListener。
 */
public class WheelView extends View {

	public interface OnWheelScrollListener {
		void onScrollingStarted(WheelView wheel);

		void onScrollingFinished(WheelView wheel);
	}

	private static final int JUSTIFY_DURATION = 200;

	private WheelAdapter adapter;
	private int visibleItems = 5;
	/**
	 * When true, indexes wrap past both ends instead of stopping at the first and last item.
	 */
	private boolean cyclic;
	private int currentItem;
	// 内容相对当前项的偏移（像素），向下拖为正
	private int scrollOffset;
	private boolean isScrolling;
	/**
	 * Last scroller Y applied by scrollStep; each fling or justify starts the scroller at 0 and
	 * resets this, so only the change since the previous step is applied.
	 */
	private int lastScrollerY;

	private final ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		linePaint.setColor(Color.parseColor("#27b144"));
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during a fling or justify stops it, and isScrolling stays true, so a
				// following drag sends no second start notice.
				if (isScrolling) {
					scroller.forceFinished(true);
					removeCallbacks(scrollStep);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so it is negated to make a
				// downward drag positive, as scrollOffset is.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollerY = 0;
				// The scroller has no real limits here; a non-cyclic wheel is held at its ends by
				// doScroll instead.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postDelayed(scrollStep, 16);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新数据可能更短，越界时回到第一项
		if (adapter == null || currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		scrollOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Wraps any index, including negatives: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		scroller.forceFinished(true);
		currentItem = index;
		scrollOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		if (!scrollingListeners.contains(listener)) {
			scrollingListeners.add(listener);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		if (getHeight() > 0) {
			// Before layout there is no height, so two text sizes are used, the same row estimate
			// onMeasure uses.
			return Math.max(1, getHeight() / visibleItems);
		}
		return (int) (textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			// A five-digit string sets the minimum width, and the longest item plus one text size
			// of margin can widen it.
			float max = textPaint.measureText("00000");
			for (int i = 0; i < getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					max = Math.max(max, textPaint.measureText(item));
				}
			}
			int wanted = (int) max + getPaddingLeft() + getPaddingRight() + (int) textPaint.getTextSize();
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = (int) (textPaint.getTextSize() * 2) * visibleItems;
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		if (count > 0) {
			// One row beyond half on each side, so a row sliding in at an edge is drawn during a
			// scroll; with 5 visible items the rows at -3 to 3 are drawn.
			int half = visibleItems / 2 + 1;
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Centres the text on y: ascent is negative, so this moves the baseline down by half
			// the glyph height.
			float baseline = -(fm.ascent + fm.descent) / 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (cyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * itemHeight + scrollOffset;
				// The row whose centre is within half a row of the middle is highlighted, so the
				// highlight follows the offset during a drag.
				boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
				textPaint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
				textPaint.setFakeBoldText(selected);
				canvas.drawText(text, centerX, y + baseline, textPaint);
			}
		}
		// 中间选中行的上下线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// 上下渐隐
		float shade = itemHeight * 1.5f;
		// The gradients are rebuilt on every draw because they depend on the current height.
		shadePaint.setShader(new LinearGradient(0, 0, 0, shade, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), shade, shadePaint);
		shadePaint.setShader(new LinearGradient(0, getHeight() - shade, 0, getHeight(), 0x00FFFFFF, 0xCCFFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(0, getHeight() - shade, getWidth(), getHeight(), shadePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// If the detector did not use the release, as when there is no fling, the wheel settles on
		// the nearest whole row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			// Iterates over a copy so a listener may add listeners while it is being notified.
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 移动 delta 像素；每越过半行就换一次当前项。非循环时在两端停住。
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollOffset += delta;
		// Example: with itemHeight 40, an offset of 25 moves to the previous item and leaves -15,
		// so the rows on screen stay where they were.
		while (scrollOffset > itemHeight / 2) {
			if (!cyclic && currentItem == 0) {
				// At the first item of a non-cyclic wheel the offset is held at half a row, the
				// furthest the wheel can be pulled past its end.
				scrollOffset = Math.min(scrollOffset, itemHeight / 2);
				break;
			}
			currentItem = (currentItem - 1 + count) % count;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2) {
			if (!cyclic && currentItem == count - 1) {
				scrollOffset = Math.max(scrollOffset, -itemHeight / 2);
				break;
			}
			currentItem = (currentItem + 1) % count;
			scrollOffset += itemHeight;
		}
		invalidate();
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// Runs until the scroller ends; any leftover offset then goes to justify, whose own
			// pass through this loop normally ends here with offset 0 and calls finishScrolling.
			if (more && !scroller.isFinished()) {
				postDelayed(this, 16);
			} else if (scrollOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/** 把剩余偏移滚回整行 */
	private void justify() {
		if (scrollOffset == 0) {
			finishScrolling();
			return;
		}
		lastScrollerY = 0;
		// Scrolls by -scrollOffset over 200 ms, so an offset of 15 is fed back through doScroll in
		// negative steps until it reaches 0.
		scroller.startScroll(0, 0, 0, -scrollOffset, JUSTIFY_DURATION);
		postDelayed(scrollStep, 16);
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
