/*
 * An EditText that shows a clear icon at its right edge while focused and non-empty. Focus changes
 * and text changes both switch the icon through setClearIconVisible. Lifting a finger inside the
 * icon's horizontal band empties the text.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.Tools;

/**
 * 带删除按钮的EditText， 获取焦点时显示删除按钮，失去焦点时按钮消失，点击按钮时清空内容
 * 
 */
public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * Tracks the last focus state delivered to onFocusChange. Text changes and taps consult it.
	 */
	private boolean hasFoucs;
	/**
	 * 删除按钮的引用
	 */
	private Drawable clearDrawable;
	/**
	 * Index of the right drawable in the left, top, right, bottom array returned by
	 * getCompoundDrawables.
	 */
	private final int DRAWABLE_RIGHT = 2;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);

	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		clearDrawable = getCompoundDrawables()[DRAWABLE_RIGHT];
		clearDrawable =getResources().getDrawable(R.drawable.group_input_clear);
		// Explicit bounds are required because setCompoundDrawables uses the drawable's own
		// bounds.
		Rect bound = new Rect(0, 0, Tools.dip2px(context, 18), Tools.dip2px(context, 18));
		clearDrawable.setBounds(bound);
		this.addTextChangedListener(this);
		setOnFocusChangeListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only x is tested, so any height works. For example, width 600, icon right 54, total
		// right padding 60 and right padding 6 accept 486 < x < 594. The event still reaches
		// super.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 当手指抬起的位置在clean的图标的区域
			boolean touchable = event.getX() > (getWidth()
					- clearDrawable.getBounds().right - getTotalPaddingRight())
					&& (event.getX() < ((getWidth() - getPaddingRight())));

			if (touchable) {
				if (hasFoucs) {
					this.getText().clear();
					setClearIconVisible(getText().length() > 0);
				}

			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		try{
			// Every toggle resets left, top and bottom padding to 0 and sets the right padding to
			// a small fixed value.
			setPadding(0, 0, Tools.dip2px(this.getContext(), 2), 0);
		} catch (Exception e) {
				e.printStackTrace();
			}
		setCompoundDrawables(null, null, visible ? clearDrawable : null, null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
