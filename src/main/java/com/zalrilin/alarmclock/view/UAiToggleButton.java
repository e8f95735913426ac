/*
 * Draws a sliding on/off switch from three bitmaps and moves its knob in response to touches.
 * onTouch updates the shared fields mOnSlip, mNowX and mNowChoose and calls invalidate, and onDraw
 * reads them to pick the background and the knob offset. A listener registered with
 * setOnChangedListener receives the stored id and the new state when a release or cancel flips the
 * state. setCheck sets the state without notifying the listener and without invalidating.
 */
package com.zalrilin.alarmclock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrilin.alarmclock.R;

public class UAiToggleButton extends View implements View.OnTouchListener {
	private boolean mNowChoose = false;
	private boolean mOnSlip = false;
	private float mDownX;
	private float mNowX;
	
	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slip_btn;

	private Rect mBtnOnRect;
	private Rect mBtnOffRect;

	private OnChangedListener mOnChangedListener;
	private boolean isChgLsnOn = false;
	
	private int id;
	
	private boolean isChecked;
	
	public UAiToggleButton(Context context) {
		super(context);
		init();
	}

	public UAiToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UAiToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_slip_on);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_slip_off);
		slip_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_slip_icon);
		// These rects mark the knob's leftmost and rightmost positions; onDraw uses only their
		// left edges.
		mBtnOnRect = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		mBtnOffRect = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
				bg_off.getWidth(), slip_btn.getHeight());

		setOnTouchListener(this);
	}
	
	/**
	 * The id is kept in a local field and passed to the listener; super.setId is not called.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x_off = 0;
		// While dragging, this first background choice is the final one. With a 100px background
		// and a 40px knob, mNowX 30 draws bg_off and centres the knob at x_off 10.
		if (mNowX < (bg_on.getWidth() / 2)) {
			x_off = mNowX - slip_btn.getWidth() / 2;
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {
			x_off = bg_on.getWidth() - slip_btn.getWidth() / 2;
			canvas.drawBitmap(bg_on, matrix, paint);
		}
		// During a drag the knob follows the finger's centre; it is pinned to the right end past
		// the background width and to 0 left of it.
		if (mOnSlip) {
			if (mNowX >= bg_on.getWidth()) {
				x_off = bg_on.getWidth() - slip_btn.getWidth() / 2;
			} else if (mNowX < 0) {
				x_off = 0;
			} else {
				x_off = mNowX - slip_btn.getWidth() / 2;
			}
		} else {
			if (mNowChoose) {
				x_off = mBtnOffRect.left;
				canvas.drawBitmap(bg_on, matrix, paint);
			} else {
				x_off = mBtnOnRect.left;
				canvas.drawBitmap(bg_off, matrix, paint);
			}
		}
		
		// A state set through setCheck is drawn once as "on", then cleared
		if(isChecked) {
			canvas.drawBitmap(bg_on, matrix, paint);
			x_off = mBtnOffRect.left;
			
			isChecked = !isChecked;
		}
		
		
		// Clamps the knob into the range 0 to background width minus knob width. With 100 and 40,
		// an x_off of 80 becomes 60.
		if (x_off < 0)
			x_off = 0;
		else if (x_off > bg_on.getWidth() - slip_btn.getWidth())
			x_off = bg_on.getWidth() - slip_btn.getWidth();
		canvas.drawBitmap(slip_btn, x_off, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on a down outside the on background means the listener receives no
			// further events of that gesture.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight())
				return false;
			mOnSlip = true;
			mDownX = event.getX();
			mNowX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			mNowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			mOnSlip = false;
			boolean LastChoose = mNowChoose;
			// On release the finger position decides the state: at or past half the background
			// width means on.
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				mNowX = bg_on.getWidth() - slip_btn.getWidth() / 2;
				mNowChoose = true;
			} else {
				mNowX = mNowX - slip_btn.getWidth() / 2;
				mNowChoose = false;
			}
			// Fires only when a listener is registered and the state actually changed.
			if (isChgLsnOn && (LastChoose != mNowChoose)) {
				mOnChangedListener.onChanged(id, mNowChoose);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mOnSlip = false;
			boolean choose = mNowChoose;
			// On cancel the state is decided by the last tracked mNowX rather than the event's
			// coordinates.
			if (mNowX >= (bg_on.getWidth() / 2)) {
				mNowX = bg_on.getWidth() - slip_btn.getWidth() / 2;
				mNowChoose = true;
			} else {
				mNowX = mNowX - slip_btn.getWidth() / 2;
				mNowChoose = false;
			}
			if (isChgLsnOn && (choose != mNowChoose)) {
				mOnChangedListener.onChanged(id, mNowChoose);
			}
			break;
		default:
			break;
		}

		// Every handled event redraws, and returning true keeps the rest of the gesture coming
		// here.
		invalidate();
		return true;
	}

	public void setOnChangedListener(OnChangedListener l) {

		isChgLsnOn = true;
		mOnChangedListener = l;
	}

	public interface OnChangedListener {
		abstract void onChanged(int id, boolean isChecked);
	}
	
	/**
	 * Also sets isChecked so that onDraw paints the on state once; the view is not invalidated
	 * here.
	 */
	public void setCheck(boolean isChecked) {
		this.isChecked = isChecked;
		this.mNowChoose = isChecked;
	}
}
