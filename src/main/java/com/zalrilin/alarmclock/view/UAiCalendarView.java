/*
 * Draws one month as a grid of 42 day cells under a header row of the seven DateUtil.weeks
 * strings. Each cell shows the day number and, below it, the text of a UAiCalendarUtil built for
 * that day. The month field holds the 1st of the shown month and is the single source of the grid:
 * dayOfCell derives every cell from it, swipes move it by one month, and onClickToday resets it.
 * On release, touch handling decides between a swipe and a tap, and a tap is mapped back to a cell
 * with the same geometry onDraw uses.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zalrilin.alarmclock.calendar.UAiCalendarUtil;
import com.zalrilin.alarmclock.util.DateUtil;
import com.zalrilin.alarmclock.util.UAiDateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期（周日开始）加 6 行 × 7 列日期，日期下方是农历。
 * 左右滑动翻月（回调 onTouchMove），点击某天回调 onItemClick。
 */
public class UAiCalendarView extends View {

	public interface OnItemClickListener {
		void onItemClick(Date date);

		void onTouchMove();
	}

	/**
	 * Six rows always cover any month, since 31 days plus at most six leading days need at most 37
	 * cells.
	 */
	private static final int ROWS = 6;

	/** 当前显示月份的 1 号 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Set to the current time at construction and refreshed only by onClickToday, so the highlight
	 * stays on that day until then.
	 */
	private final Calendar today = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;
	/**
	 * Horizontal travel in pixels beyond which a release counts as a month swipe rather than a
	 * tap.
	 */
	private final float swipeDistance;
	private float downX;
	private float downY;
	private OnItemClickListener listener;

	public UAiCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		swipeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
		toMonthOf(today);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** 例如 “2024年5月” */
	public String getYearAndmonth() {
		return UAiDateUtil.getCalendarTitle(month);
	}

	/** 回到今天所在的月份 */
	public void onClickToday() {
		today.setTimeInMillis(System.currentTimeMillis());
		toMonthOf(today);
		invalidate();
	}

	private void toMonthOf(Calendar day) {
		// clear() drops the time fields first, so month holds exactly midnight of the 1st.
		month.clear();
		month.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
	}

	/** 第 cell 个格子（0-41）的日期 */
	private Calendar dayOfCell(int cell) {
		Calendar day = (Calendar) month.clone();
		// Steps back by the weekday of the 1st: if the 1st is a Wednesday (DAY_OF_WEEK 4, SUNDAY
		// 1), cell 0 is 3 days earlier, the Sunday before, and cell 3 is the 1st.
		day.add(Calendar.DAY_OF_MONTH, cell - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return day;
	}

	private float headerHeight() {
		return textSize * 2;
	}

	private float cellHeight() {
		return (getHeight() - headerHeight()) / ROWS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rows are square (width / 7) unless that is shorter than three text sizes, and the height
		// is the header plus six such rows.
		int height = (int) (headerHeight() + ROWS * Math.max(width / 7f, textSize * 3));
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = cellHeight();
		paint.setTextSize(textSize * 0.9f);
		for (int i = 0; i < 7; i++) {
			// Columns 0 and 6 are Sunday and Saturday, because dayOfCell puts each Sunday in
			// column 0.
			paint.setColor((i == 0 || i == 6) ? Color.parseColor("#999999") : Color.parseColor("#ff9f00"));
			canvas.drawText(DateUtil.weeks[i], cellWidth * (i + 0.5f), headerHeight() * 0.65f, paint);
		}
		for (int cell = 0; cell < ROWS * 7; cell++) {
			Calendar day = dayOfCell(cell);
			float left = cellWidth * (cell % 7);
			float top = headerHeight() + cellHeight * (cell / 7);
			// Cells that belong to the neighbouring months are drawn in light grey; today's cell
			// gets a filled box and white text.
			boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			if (isToday) {
				paint.setColor(Color.parseColor("#6BD697"));
				canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, paint);
			}
			paint.setColor(isToday ? Color.WHITE : inMonth ? Color.BLACK : Color.parseColor("#c0c0c0"));
			paint.setTextSize(textSize);
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2, top + cellHeight * 0.45f, paint);
			paint.setTextSize(textSize * 0.6f);
			// A new UAiCalendarUtil is built for every cell on every draw.
			canvas.drawText(new UAiCalendarUtil(day).toString(), left + cellWidth / 2, top + cellHeight * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// Only a release whose horizontal travel exceeds swipeDistance and also exceeds its
			// vertical travel counts as a swipe; any other release inside the grid is a tap.
			if (Math.abs(dx) > swipeDistance && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				// 向左滑看下个月，向右滑看上个月
				month.add(Calendar.MONTH, dx < 0 ? 1 : -1);
				invalidate();
				if (listener != null) {
					listener.onTouchMove();
				}
			} else if (event.getY() > headerHeight() && listener != null) {
				// Clamping to column 6 and row 5 keeps a touch on the right or bottom edge inside
				// the grid.
				int column = Math.min(6, (int) (event.getX() / (getWidth() / 7f)));
				int row = Math.min(ROWS - 1, (int) ((event.getY() - headerHeight()) / cellHeight()));
				listener.onItemClick(dayOfCell(row * 7 + column).getTime());
			}
			return true;
		}
		return true;
	}
}
