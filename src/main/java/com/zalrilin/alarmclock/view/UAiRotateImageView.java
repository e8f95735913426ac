/*
 * Only the drawing is rotated, so the view's bounds and touch area stay unrotated. The angle comes
 * from the angle attribute, and setAngle redraws at once.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrilin.alarmclock.R;

/**
 * 按 angle（度，顺时针）绕中心旋转绘制的 ImageView。
 */
public class UAiRotateImageView extends ImageView {

	private float angle;

	public UAiRotateImageView(Context context) {
		super(context);
	}

	public UAiRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.UAiRotateImageView);
		angle = arr.getFloat(R.styleable.UAiRotateImageView_angle, 0);
		arr.recycle();
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// save and restore keep the rotation from affecting anything drawn after this view.
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
