/*
 * Draws a single filled rectangle in the FC16 color, and its top edge follows the visible window
 * height. The constructor registers a one-shot pre-draw listener. That listener calls countWH,
 * which reads the screen size and the visible display frame and then hands off to
 * deal_ChatViewType to place the rectangle's top. setVisibility never hides the view. It moves the
 * top between top_min and top_max and redraws, so it must not be called before the measurement has
 * run.
 */
package com.qihoo.qchatkit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;

public class BgMiddleView extends View{
	/**
	 * The only shape drawn. Only its top edge moves after construction; left, right and bottom
	 * keep the values set in the constructor.
	 */
	Rect mRect = new Rect();
	Paint mPaint = new Paint();
	
	private ViewTreeObserver viewTreeObserver = null;
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;
	boolean OnPreDrawListener_mark = false;
	int ScreenWidth;
	int ScreenHeight;

	Rect AbleViewRect = null;
	int AbleViewWidth;
	int AbleViewHeight;
	int StatusBarHeight;
	int VirtualKeyBarHeight;

	/**
	 * Height passed to the constructor and subtracted from the visible height to get top_min.
	 */
	int height_num;
	/**
	 * top_min is the top used while visible, and top_max is half of it, used for any other
	 * visibility value.
	 */
	int top_min;
	int top_max;
	
	Constant.ChatViewType mChatViewType;
	
	public BgMiddleView(Context context, Constant.ChatViewType type, int height) {
		super(context);
		height_num = height;
		
		mPaint.setColor(Tools.getColor(context, R.color.FC16));
		
		int size = Tools.dip2px(context, 10000);
		// The rectangle spans from x 0 and y 1000 to the size computed from 10000, which keeps its
		// right and bottom edges beyond the view.
		mRect.set(0, 1000, size, size);
		
		mChatViewType = type;
		
		// The context must be an Activity, because the casts here and in countWH throw
		// ClassCastException otherwise. This frame is only logged.
		Rect rect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		ALog.i("wjw02", "--BgMiddleView--init----left-->>"+rect.left);
		ALog.i("wjw02", "--BgMiddleView--init-----top-->>"+rect.top);
		ALog.i("wjw02", "--BgMiddleView--init---right-->>"+rect.right);
		ALog.i("wjw02", "--BgMiddleView--init--bottom-->>"+rect.bottom);
		ALog.i("wjw02", "--BgMiddleView--init--KeyBoardOutView.this.getLayoutParams()-->>"
				+(getLayoutParams()));
		

		// hasMeasured makes the listener do its work only once, even if onPreDraw fires again
		// before removal takes effect.
		mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false;

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured = true;
					OnPreDrawListener_mark = true;
					countWH("PreDrawListener");
					try {
						// Fetched again because the observer obtained in the constructor, before
						// the view is attached, may no longer be alive when removal happens.
						viewTreeObserver = BgMiddleView.this.getViewTreeObserver();
						viewTreeObserver.removeOnPreDrawListener(mOnPreDrawListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Returning true lets the current frame draw, now with the updated rectangle top.
				return true;
			}
		};
		viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(mOnPreDrawListener);
		
	}
	
	
	
	private void countWH(String meThodName) {
		ALog.i("wjw02", "--BgMiddleView--countWH--KeyBoardOutView.this.getLayoutParams()-->>"
				+(getLayoutParams()));
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		// Swapping makes ScreenWidth the shorter side and ScreenHeight the longer one. For
		// example, landscape metrics of 2340x1080 become width 1080 and height 2340.
		if(ScreenWidth>ScreenHeight){
			int temp = ScreenHeight;
			ScreenHeight = ScreenWidth;
			ScreenWidth = temp;
		}
		
		
		AbleViewRect = new Rect();
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(AbleViewRect);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"----left-->>"+AbleViewRect.left);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"-----top-->>"+AbleViewRect.top);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"---right-->>"+AbleViewRect.right);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--bottom-->>"+AbleViewRect.bottom);
		
		AbleViewWidth = (AbleViewRect.right-AbleViewRect.left);
		AbleViewHeight = (AbleViewRect.bottom-AbleViewRect.top);
		// The frame's top offset is taken as the status bar height. The screen space below the
		// frame's bottom is taken as the virtual key bar height.
		StatusBarHeight = AbleViewRect.top;
		VirtualKeyBarHeight = (ScreenHeight-AbleViewRect.bottom);
		
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--AbleViewWidth------->>"+AbleViewWidth);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--AbleViewHeight------>>"+AbleViewHeight);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--StatusBarHeight----->>"+StatusBarHeight);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--VirtualKeyBarHeight->>"+VirtualKeyBarHeight);
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--this.getWidth()->>"+ (this.getWidth()));
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--this.getHeight()->>"+ (this.getHeight()));
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--ScreenWidth->>"+ (ScreenWidth));
		ALog.i("wjw02", "--BgMiddleView--countWH--"+meThodName+"--ScreenHeight->>"+ (ScreenHeight));
		

		// In landscape the visible frame is wider than the swapped short side, for example 2340 >
		// 1080. The view's own size is used instead.
		if(AbleViewWidth>ScreenWidth){
			AbleViewWidth = this.getWidth();
			AbleViewHeight = this.getHeight();
		}
		
		
		deal_ChatViewType();

	}
	
	
	public void deal_ChatViewType() {
		ALog.i("wjw02", "--BgMiddleView--deal_ChatViewType--mChatViewType-->>"+ mChatViewType);
		if (mChatViewType == Constant.ChatViewType.PORTRAIT
				|| mChatViewType == Constant.ChatViewType.LANDSCAPE) {

		} else {
			// Portrait and landscape types leave the top unchanged. For example, AbleViewHeight
			// 1800 and height_num 600 give top_min 1200 and top_max 600. If this runs before
			// countWH, AbleViewHeight is 0 and top_min is negative.
			top_min = AbleViewHeight -height_num;
			top_max = top_min/2;
			mRect.top = top_min;
		}
	}
	
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try{
			canvas.drawRect(mRect, mPaint);
		} catch (Exception e) {
				e.printStackTrace();
			}
 	}

	
	
	
	@Override
	public void setVisibility(int visibility) {
		// VISIBLE puts the top at top_min, and any other value raises it to top_max, so the
		// rectangle grows taller. The superclass visibility is never changed.
		if(visibility == View.VISIBLE){
			mRect.top = top_min;
		}else{
			mRect.top = top_max;
		}
		invalidate();
	}
	
	
	
	
}
