/*
 * An edit box that shows a clear icon at its end edge (right in left-to-right layouts, left when
 * LayoutHelper.isRtl is true) while it holds text and editing is allowed. onTextChanged toggles
 * the icon through setClearIconVisible. onTouchEvent uses isClearIconTouched to swap in the
 * pressed image on DOWN and to empty the text on UP. Emptying the text fires onTextChanged, which
 * hides the icon again.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.taltalia.bell.utils.LayoutHelper;
import com.tantos.vhOme.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher
{
	/**
	 * 删除按钮的引用
	 */
	private Drawable clearIcon;
	/**
	 * 用户应否编辑
	 */
	private boolean editable = true;

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * The one- and two-argument constructors chain into the three-argument one, so initView runs
	 * exactly once per instance.
	 */
	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	private void initView()
	{
		// 设置清除按钮图片
		setClearIcon(R.drawable.deviceadd_btn_clear_n);
		// 设置隐藏清除按钮
		setClearIconVisible(false);
		// 监听文本变化
		addTextChangedListener(this);
		// 限制不可以换行
		setSingleLine();
	}
	
	/**
	 * editable only decides whether the clear icon may appear, through setClearIconVisible.
	 */
	public void setEditAble(boolean editable)
	{
		// The view becomes unfocusable whatever the argument. The new flag only affects the icon
		// at the next setClearIconVisible call, for example on the next text change.
		this.editable = editable;
		this.setFocusable(false);
	}

	/**
	 * This only replaces the stored drawable and sets its bounds to its intrinsic size. The
	 * drawable actually on screen changes only when setClearIconVisible runs next.
	 */
	public void setClearIcon(int drawable)
	{
		clearIcon = getResources().getDrawable(drawable);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
	}

	/**
	 * 按下和按起设置图片
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP){
			if (isClearIconTouched(event)) {
				setText("");
				setClearIcon(R.drawable.deviceadd_btn_clear_n);
			}
		}else if(action == MotionEvent.ACTION_DOWN){
			if(isClearIconTouched(event)){
				setClearIcon(R.drawable.deviceadd_btn_clear_pre);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * The hit zone is vertically centred on the icon. For a view 100 px high with a 40 px icon,
	 * beginY is 30 and y must be strictly between 30 and 70.
	 */
	public boolean isClearIconTouched(MotionEvent event){
		if(LayoutHelper.isRtl()){
			if (getCompoundDrawables()[0] != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				int bitY = getCompoundDrawables()[0].getBounds().height();
				int beginY = (getHeight()- bitY) / 2;

				// In right-to-left layouts the zone is everything left of the total left padding,
				// which covers the icon and its drawable padding.
				if (x > 0 && x < getTotalPaddingLeft() && (y > beginY) && (y < (beginY + bitY))) {
					return true;
				}
			}
		}else{
			if (getCompoundDrawables()[2] != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				int bitY = getCompoundDrawables()[2].getBounds().height();
				int beginY = (getHeight()- bitY) / 2;

				// In left-to-right layouts the zone lies between the start of the total right
				// padding and the plain right padding, which is where the right compound drawable
				// is drawn.
				if (x > (getWidth() - getTotalPaddingRight())
						&& x < (getWidth() - getPaddingRight()) && (y > beginY) && (y < (beginY + bitY))) {
					return true;
				}
			}
		}
		return false;
	}

	/***
	 * 设置清除按钮的显示或隐藏
	 */
	protected void setClearIconVisible(boolean visible)
	{
		// The variable holds the end-side icon even though it is named right: in right-to-left
		// layouts it goes into the left slot. The other three compound drawables are carried over
		// unchanged.
		Drawable right = (editable && visible) ? clearIcon : null;
		
		if(LayoutHelper.isRtl()){
			setCompoundDrawables(right, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
		}else{
			setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 **/
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// An empty string hides the icon, and any non-empty text shows it, provided editable is
		// true.
		setClearIconVisible(s.length() > 0);
	}
}
