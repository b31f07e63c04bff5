/*
 * Draws a start button as a thin rectangle outline with a centred label, and repaints itself as
 * the finger goes down and up. onTouchEvent switches the pressed flag through updatePressState,
 * and onDraw uses that flag to pick a blue or gray outline while the label stays blue. Click
 * handling is left to the base View.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taltalia.common.util.ScreenUtils;
import com.tantos.vhOme.R;

public class BtnBeginEp extends View {

	private Paint strokePaint;

	private Paint textPaint;

	private boolean pressed;

	public BtnBeginEp(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		strokePaint = new Paint();
		textPaint = new Paint();
	}

	public BtnBeginEp(Context context, AttributeSet attrs) {

		super(context, attrs);
		strokePaint = new Paint();
		textPaint = new Paint();
	}

	public BtnBeginEp(Context context) {
		super(context);
		strokePaint = new Paint();
		textPaint = new Paint();
		pressed = false;
	}

	/**
	 * This only stores the flag and does not trigger a redraw; use updatePressState when the
	 * change must appear immediately.
	 */
	public void setIsPress(boolean pressed) {
		this.pressed = pressed;
	}

	public void updatePressState(boolean pressed){
		setIsPress(pressed);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// Paint colours and styles are reapplied on every draw, so the stored flag is read fresh
		// each time.
		if(pressed){
			strokePaint.setColor(getResources().getColor(R.color.guide_blue_tv));	
		}else{
			strokePaint.setColor(Color.GRAY);
		}
		textPaint.setColor(getResources().getColor(R.color.guide_blue_tv));	
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);

		// The outline is inset by 3% on each side. For a 200 x 50 view it runs from (6, 1) to
		// (194, 48) after integer division.
		canvas.drawRect(3 * width / 100, 3 * height / 100, 97 * width / 100,
				97 * height / 100, strokePaint);

		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ScreenUtils.sp2px(getContext(), 15.0F));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Because the paint is centre-aligned, x is the label's middle. y is the text baseline at
		// 68% of the height, which sits the glyphs roughly in the vertical centre.
		canvas.drawText(getResources().getString(R.string.GUIDE_START_NOW),
				width / 2, 68 * height / 100, textPaint);

	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Move events leave the pressed state unchanged; only up or cancel clear it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			updatePressState(true);
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP ){
			updatePressState(false);
		}
		// Clearing the pressed state relies on the UP or CANCEL event reaching this view. That
		// only happens when super claims the gesture, as it does for a clickable view.
		return super.onTouchEvent(event);
	}
}
