/*
 * Draws a row of page-indicator dots centred in the view, all gray, with the dot at index painted
 * over in blue. Radius (3 dp) and spacing (20 dp) are converted to pixels in each constructor.
 * updateIndex redraws immediately, while setNumber and setIndex only store values until the next
 * draw. A negative number matches neither parity branch, so nothing is drawn.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taltalia.common.util.ScreenUtils;
import com.tantos.vhOme.R;

public class ViewPagerIndicatorView extends View {
	
	private Paint selectedPaint;
	
	private Paint normalPaint;
	
	private float radius = 3.0f;
	
	private float spacing = 20.0f;
	
	private int number = 0;

	private int index = 0;
	
	public ViewPagerIndicatorView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		selectedPaint = new Paint();
		normalPaint = new Paint();
		
		// The dp values come from the field initialisers, which run before this body, so the
		// conversion always starts from 3 dp and 20 dp.
		this.radius = ScreenUtils.dip2px(context, radius);
		this.spacing = ScreenUtils.dip2px(context, spacing);
	}


	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedPaint = new Paint();
		normalPaint = new Paint();
		
		this.radius = ScreenUtils.dip2px(context, radius);
		this.spacing = ScreenUtils.dip2px(context, spacing);
	}

	public ViewPagerIndicatorView(Context context) {
		super(context);
		selectedPaint = new Paint();
		normalPaint = new Paint();
		
		this.radius = ScreenUtils.dip2px(context, radius);
		this.spacing = ScreenUtils.dip2px(context, spacing);
	}
	
	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setIndex(int index){
		this.index = index;
		
	}
	
	public void updateIndex(int index){
		setIndex(index);
		invalidate();
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		selectedPaint.setAntiAlias(true);
	    normalPaint.setAntiAlias(true);
	    
	    selectedPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
	    normalPaint.setColor(Color.GRAY);
	    
	    int width = getWidth();
	    int height = getHeight();
	    
        // With an even count the first dot sits half a spacing right of width/2 -
        // (number/2)*spacing. For a width of 400, spacing 40 and 4 dots, the dots fall at 140,
        // 180, 220 and 260, which is symmetric about 200.
        if(0 ==  this.number % 2){
            //偶数
        	for (int i = 0; i < this.number; i++) {
				canvas.drawCircle((width / 2) + (this.spacing / 2)
						- ((this.number / 2) * this.spacing)
						+ i * this.spacing, height / 2, this.radius, normalPaint);
			}

			// The selected dot is drawn last at the same x as dot index, so it covers that gray
			// dot. index is not range-checked.
			canvas.drawCircle((width / 2) + (this.spacing / 2)
					- ((this.number / 2) * this.spacing)
					+ (this.index * this.spacing), height / 2, this.radius,
					selectedPaint);
		}else if(1 == this.number % 2){
            //奇数
			for(int i = 0; i < this.number; i++){
				// With an odd count the middle dot lands on width/2. For a width of 400, spacing
				// 40 and 3 dots, the dots fall at 160, 200 and 240.
				canvas.drawCircle((width/2) - ((this.number/2)*this.spacing) + i*this.spacing, height/2, this.radius, normalPaint);
			}
			canvas.drawCircle((width/2) - ((this.number/2)*this.spacing) + (this.index * this.spacing), height/2, this.radius, selectedPaint);
		}
	        
	    

	}

}
