/*
 * Draws a square, pie-style progress indicator with a wedge for the completed share, a wedge in a
 * different colour for the rest, and a white text label. draw() stores the progress and label,
 * converts the percentage to degrees and calls invalidate(), and onDraw then reads those fields.
 * The size, text size and text padding come from dimension resources read once in the constructor.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrilin.alarmclock.R;

public class UAiCircleProgressView extends View{

	private final Paint paint;
	/**
	 * Degrees of the circle already completed, derived in draw().
	 */
	private float sweepAngle;
	private final Context context;
	private int progress;
	private String percent = "";
	private int textPadding = 0;
	private int circleSize;
	
	public UAiCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(context.getResources().getDimension(R.dimen.uai_assistant_circle_progress_text_size));
		
		textPadding = (int) context.getResources().getDimension(R.dimen.uai_assistant_circle_progress_text_padding);
		circleSize = (int) context.getResources().getDimension(R.dimen.uai_assistant_circle_progress_size);
	}
	
	public UAiCircleProgressView(Context context){
		this(context,null);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		paint.setColor(Color.parseColor("#99000000"));
		// Angles start at -90, the top of the circle, and run clockwise; this wedge covers the
		// remainder, from the end of the completed part back round to the top. With sweepAngle 90
		// it starts at 0 and spans 270 degrees.
		canvas.drawArc(new RectF(0,0, circleSize,circleSize), -90 + sweepAngle, 360 - sweepAngle, true, paint);
		paint.setColor(Color.parseColor("#22000000"));
		canvas.drawArc(new RectF(0,0, circleSize,circleSize), -90 , sweepAngle, true, paint);
		paint.setColor(Color.WHITE);		
		// Labels longer than three characters start near the left edge; shorter ones start left of
		// the centre by the text padding.
		canvas.drawText(percent, percent.length() > 3 ? 2 : (circleSize /2 - textPadding), circleSize/2+12, paint);
		super.onDraw(canvas);
	}
	
	public void draw(int progress,String percent) {
		this.progress = progress;
		this.percent = percent;
		// The integer arithmetic runs before the float conversion, so 33 gives 11880 / 100 = 118
		// degrees, not 118.8.
		this.sweepAngle = progress * 360 / 100;
		invalidate();
	}
	
	
}
