/*
 * Vertical index strip that divides its height evenly among the `LETTERS` entries. It maps a
 * touch's y position to one entry, reports each change to the listener and shows the entry in an
 * overlay text view. Releasing the touch clears the highlight and hides the overlay. `lastIndex`
 * is shared with `onDraw`, which draws each entry centred in its slot and bolds the touched one.
 */
package com.bralefen.school.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
	/**
	 * The slot count is this array's length; touch mapping and drawing both divide the height by
	 * it.
	 */
	public static String[] LETTERS = {"", "", "", "", "", "", "", "", "", "", 
		"", "", "", "", "", "", "", "", 
		"", "", "", "", "", "", "", "", ""};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;

	/**
	 * Index of the highlighted slot, or -1 when none is touched.
	 */
	private int lastIndex = -1;
	private Paint paint = new Paint();

	private TextView overlayTextView;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 为sideBar设置监听
	 * 
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 为字母提示控件设置引用
	 * 
	 */
	public void setOverlayTextView(TextView textView) {
		this.overlayTextView = textView;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int lastIdx = lastIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// With height 540 and 27 entries, y=100 gives 100/540*27=5.0, so slot 5. Drags below the
		// view give indices at or past the length, and far above give negatives, which the bounds
		// check ignores.
		final int curIdx = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
			case MotionEvent.ACTION_UP:
				setBackgroundDrawable(new ColorDrawable(0));
				lastIndex = -1;
				invalidate();
				if (overlayTextView != null) {
					overlayTextView.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				// Dragging within one slot causes no repeated callbacks.
				if (lastIdx != curIdx) {
					if (curIdx >= 0 && curIdx < LETTERS.length) {
						if (listener != null) {
							listener.onTouchingLetterChanged(LETTERS[curIdx]);
						}
						if (overlayTextView != null) {
							overlayTextView.setText(LETTERS[curIdx]);
							overlayTextView.setVisibility(View.VISIBLE);
						}
						lastIndex = curIdx;
						invalidate();
					}
				}
				break;
		}
		// Every event is consumed, so the whole gesture stays with the bar.
		return true;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division, for example 540/27=20, leaves any remainder pixels unused at the
		// bottom.
		int singleHeight = height / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.rgb(85, 85, 85));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(22);
			if (i == lastIndex) {
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The text baseline sits at the bottom of its slot.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// The reset also clears fake bold, which is why every paint setting is reapplied on
			// each pass.
			paint.reset();
		}
	}
}
