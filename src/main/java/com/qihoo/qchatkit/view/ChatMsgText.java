/*
 * A TextView that can paint its own background drawable under the text instead of using the view
 * background. setTextBgDrawable stores the drawable, copies its padding and raises a mark. Either
 * background setter lowers the mark again. onDraw checks the mark, then either paints the stored
 * drawable at full view size or resizes the regular background.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChatMsgText extends TextView {

	Context mContext;
	Drawable BgDrawable;
	boolean BgDrawable_mark =false;
	int height_self;
	
	public ChatMsgText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatMsgText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
 
	public ChatMsgText(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		if (this.isInEditMode())
			return;
	}
	
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		BgDrawable_mark = false;
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		BgDrawable_mark = false;
	}

	public void setTextBgDrawable(Drawable TextBgDrawable) {
		BgDrawable = TextBgDrawable;
		Rect pad = new Rect();
		// The drawable must be non-null. Its padding replaces the view padding so the text sits
		// inside the bubble's content area.
		BgDrawable.getPadding(pad);
		this.setPadding(pad.left, pad.top, pad.right, pad.bottom);
		// The regular background is cleared through super, and the mark is set last so the stored
		// drawable is painted in onDraw.
		super.setBackgroundDrawable(null);
		BgDrawable_mark = true;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		if(BgDrawable_mark){
			// Bounds are reset on every draw, so the drawable follows size changes and is painted
			// before the text.
			BgDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
			BgDrawable.draw(canvas);
		}else{
			try{
				// A null regular background throws here, and the exception is caught and printed.
				getBackground().setBounds(0, 0, this.getWidth(), this.getHeight());
			}catch (Exception e) {
				e.printStackTrace();
			}	
		}
		super.onDraw(canvas);
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		 try {
			 super.dispatchDraw(canvas);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
	
	@Override
	public void draw(Canvas canvas) {
		try {
			 super.draw(canvas);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
}
