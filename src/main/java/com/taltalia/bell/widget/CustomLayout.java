/*
 * A ViewGroup that lays its children side by side in one row and slides the whole content
 * horizontally by one view width. onMeasure and onLayout position the children. showPrevious and
 * showNext start a Scroller animation lasting duration ms, and computeScroll advances the scroll
 * position frame by frame until the animation ends.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class CustomLayout extends ViewGroup {
	
	private Scroller scroller;
	
	private int duration = 600;
	
	public CustomLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		scroller = new Scroller(context);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//测量自身
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		//得到子view的个数
		int childCnt = getChildCount();
		
		//测量子view的宽高
		for(int i = 0; i < childCnt; i++){
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Children are positioned only when the bounds change. Child i starts at i times its own
		// measured width, so equal widths are assumed. With 300 px children the layout is 0–300,
		// 300–600, and so on.
		if(changed){
			int childCnt = getChildCount();
			
			for(int i = 0; i < childCnt; i++){
				View childView = getChildAt(i);
				childView.layout(i * childView.getMeasuredWidth(), 0, (i+1) * childView.getMeasuredWidth(), childView.getMeasuredHeight());
			}
		}
	}
	
	public CustomLayout(Context context){
		super(context);
		
	}
	
	/**
	 * showPrevious animates the scroll x from 0 to the layout's width, and showNext animates it
	 * from that width back to 0.
	 */
	public void showPrevious(){
		scroller.startScroll(0, 0, getMeasuredWidth(), 0, duration);
		invalidate();
	}
	
	public void showNext(){
		scroller.startScroll(getMeasuredWidth(), 0, -getMeasuredWidth(), 0, duration);
		invalidate();
	}
	
	@Override
	public void computeScroll() {
		if(scroller.computeScrollOffset()){
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			
			// Invalidating again schedules another computeScroll, which continues until
			// computeScrollOffset returns false.
			invalidate();
		}
	}


}
