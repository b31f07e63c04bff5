/*
 * A slider for a door delay value. Its stored value and thumb position are read from
 * DeviceDatabase for DoorDelayActivity.deviceGid while the fields are initialised, so deviceGid
 * must be set before the view is inflated. Dragging moves the thumb and recomputes the value. Both
 * onDraw and onTouchEvent write the value with an "s" suffix into DoorDelayActivity.tv, so that
 * view must exist whenever this one draws or is touched. Lifting the finger publishes the result
 * in the static lastSetting field.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.taltalia.bell.activity.DoorDelayActivity;
import com.taltalia.bell.db.DeviceDatabase;
import com.taltalia.bell.entity.NameIdPair;

/**
 * Delay slider drawn in screen-size coordinates: the track spans 10% to 90% of the screen width,
 * and the value is echoed into DoorDelayActivity.tv.
 */
public class MySeekbar extends View {
	private int delayValue;
	private int position;
	private Paint trackPaint = new Paint();
	private Paint progressPaint = new Paint();
	private Paint thumbPaint = new Paint();
	private int screenWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();;
	private int screenHeight = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();;
	/**
	 * Shared across all instances and written on every ACTION_UP; readers get the most recent drag
	 * from any instance.
	 */
	public static NameIdPair lastSetting;

	// 从数据库获取延时信息
	private String cloudStep = new DeviceDatabase(this.getContext()).queryDelayTime("select _delay_time from tb_device where _gid=?", new String[]{DoorDelayActivity.deviceGid});

	// 获取已保存的位置信息
	int savedPosition = new DeviceDatabase(this.getContext()).querySeekbarPosition("select _seekbar_position from tb_device where _gid=?", new String[]{DoorDelayActivity.deviceGid});

	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A saved position of 0 means nothing was stored, so the thumb starts at the track's left
		// end.
		position = savedPosition == 0 ? screenWidth / 10 : savedPosition;
	}

	public void setPosition(int position){
		this.position = position;
	}

	public void setCloudStep(String cloudStep){
		this.cloudStep = cloudStep;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DoorDelayActivity.tv.setText(cloudStep + "s");
		trackPaint.setAntiAlias(true);
		progressPaint.setAntiAlias(true);
		thumbPaint.setAntiAlias(true);
		// 细矩形
		trackPaint.setColor(Color.GRAY);
		trackPaint.setStyle(Paint.Style.FILL);
		// The view draws in its own coordinates but sizes everything from the screen dimensions.
		// For a screen height of 2000 the track spans y 70 to 80 and the thumb is centred at y 80
		// with radius 60.
		canvas.drawRect((screenWidth/10), (35) * screenHeight/1000, (screenWidth * 9 /10),  (40) * screenHeight/1000, trackPaint);
		// 进度矩形
		progressPaint.setColor(0xFFF96A0E);
		progressPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect((screenWidth/10), (35) * screenHeight/1000, position,  (40) * screenHeight/1000, progressPaint);
		// 小圆圈
		thumbPaint.setColor(0xFFF96A0E);
		thumbPaint.setStyle(Paint.Style.FILL);
		// 在当前位置绘制滑块
		canvas.drawCircle(position, 40 * screenHeight/1000, 30*screenHeight/1000, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_MOVE: {
				int x = (int) event.getX();
				// At or left of the track start the value is 0, and the thumb sits at the start.
				if (x <= screenWidth / 10) {
					cloudStep = "0";
					position = screenWidth / 10;
				} else {
					if (x >= screenWidth * 9 / 10) {
						// Clamping to one pixel past the end caps the value at 99. For a screen
						// width of 1000 the step is 800 / 98 ≈ 8.16 px: x = 500 gives 400 / 8.16 =
						// 49 + 1 = 50, x = 901 gives 98 + 1 = 99, and x = 101 gives 0 + 1 = 1.
						x = screenWidth * 9 / 10 + 1;
					}
					position = x;
					delayValue = (int) ((x - screenWidth / 10) / (screenWidth * 0.8 / 98.0)) + 1;
					cloudStep = Integer.toString(delayValue);
				}
				DoorDelayActivity.tv.setText(cloudStep + "s");
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP:
				// The value changes only during MOVE events; a DOWN alone leaves it unchanged.
				lastSetting = new NameIdPair(cloudStep,position);
				break;
		}
		// Returning true for every event keeps the following MOVE and UP events of the gesture
		// coming to this view.
		return true;
	}


}
