/*
 * Ring progress view that draws a gray remainder arc and a green progress arc on one circle, with
 * the progress given in degrees through draw(int). The constructor sets the stroke and the arc's
 * box, and onDraw recolors the single shared paint before each arc.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrilin.alarmclock.R;

public class UAiRingView extends View {
	
	
	private float sweepAngle;
	private final Paint paint ;
	private int  circleSize;
	private int padding=30;
	private final Context context;
	public UAiRingView(Context context) {
		this(context, null);
	}
	
	public UAiRingView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
		paint= new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(context.getResources().getDimension(R.dimen.uai_remind_circle_ring_stroke_width));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.parseColor("#54ee9b"));
		
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.UAiRingView);
		
		// circleSize is the right and bottom edge of the arc's box, not its diameter, because the
		// box starts at padding on both axes.
		circleSize = (int) arr.getDimension(0, 0);
		float strokeWidth = arr.getDimension(1, 0);
		arr.recycle();
		
		if(strokeWidth >0 ){
			paint.setStrokeWidth(strokeWidth);
		}
		
		// When the attribute is absent, the box edge is the circle size dimension minus the ring
		// size dimension.
		if(circleSize == 0){
			circleSize= (int) context.getResources().getDimension(R.dimen.uai_remind_circle_size) - (int) context.getResources().getDimension(R.dimen.uai_remind_circle_ring_size);
		}
		
		padding = (int) context.getResources().getDimension(R.dimen.uai_remind_circle_ring_padding);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//画不足部分线条
		paint.setColor(Color.parseColor("#939494"));
		// Angles run clockwise from 3 o'clock, so -90 is the top. With sweepAngle 90, the green
		// arc runs from -85 to 0 and the gray arc from 0 to 265, so the two meet at 0 and leave a
		// 10-degree gap at the top.
		canvas.drawArc(new RectF(padding,padding, circleSize,circleSize),-90f + sweepAngle ,360f - sweepAngle - 5,false, paint);
		//画比率条
		paint.setColor(Color.parseColor("#54ee9b"));
		canvas.drawArc(new RectF(padding,padding, circleSize,circleSize), -85f ,sweepAngle - 5,false, paint);
		super.onDraw(canvas);
	}
	
	/**
	 * 绘制弧形
	 * @param sweepAngle
	 */
	public void draw(int sweepAngle){
		this.sweepAngle = sweepAngle;
		//刷新
		invalidate();
	}
}
