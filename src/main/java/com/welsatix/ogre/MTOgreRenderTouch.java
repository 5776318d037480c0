/*
 * Maps raw touch points from the view into the render's image coordinates and forwards them to the
 * render as down, up, pointer and move actions. onTouchEvent reads pointer ids and positions from
 * the MTMotionInfo, maps each point through computeMapXY using the current scale mode, and then
 * picks what to send from the MotionEvent's action. Each action is posted with runAsyncTask as a
 * Runnable that captures final copies of the mapped values, so the render gets them later on its
 * own task path. A disabled handler, or one whose render has been collected, swallows events
 * without forwarding anything.
 */
package com.welsatix.ogre;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welsatix.base.MTWeakRef;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;
import com.utils.base.SScaleProc;

import org.cocos2dx.lib.MTMotionInfo;

/***************************************************
 *
 * 功能:触摸事件处理
 *   
  ***************************************************/
@SuppressLint("NewApi") public class MTOgreRenderTouch{

	/**
	 * When false, onTouchEvent returns true at once, so events are consumed but never reach the
	 * render.
	 */
	private boolean             m_bEnable = true;
	/**
	 * Mode passed to SScaleProc.s_sceen_img_scale to choose the view-to-image scale factors; it
	 * can be changed at any time with setScaleMode.
	 */
	private int                 m_scale_mode = 2;
	/**
	 * Held weakly so this handler does not keep the render alive; each event re-reads it and stops
	 * if it is gone.
	 */
	private MTWeakRef<MTOgreRender>   mWeakRender   = null;

	private static final String TAG       = "MTOgreRenderTouch";

		
	public MTOgreRenderTouch(MTOgreRender render){
		
		 mWeakRender = new MTWeakRef<MTOgreRender>(render);	
	}
	
	public boolean IsEnable() {
		return m_bEnable;
	}
	
	/******************************************************************
	* 功能:计算触摸点在渲染坐标系中的位置
	*******************************************************************/
	private PointF computeMapXY(float touch_x, float touch_y, MTSize image_size, int view_w, int view_h)  {	
		 // Zero or negative image or view sizes give the origin, so no division-like scaling runs
		 // on an empty surface.
		 int image_w = image_size.mWidth;
		 int image_h = image_size.mHeight;

		 if(image_w <= 0 || image_h <= 0 || view_w <= 0 || view_h <= 0)
		 {
		 	return new PointF(0.0f, 0.0f);
		 }
		 // When either scale factor is zero the mapping below would be degenerate, so the origin
		 // is returned instead.
		 PointF	point = SScaleProc.s_sceen_img_scale(m_scale_mode, image_w, image_h, view_w, view_h);
		 
		 // Example: image 720x1280, view 1080x1920, factors 0.75 and 0.75 give scale 810x1440 and
		 // offsets 45 and 80, so touch (100,200) maps to (75-45, 150-80) = (30,70). The casts and
		 // the integer division truncate, so odd differences lose half a pixel.
		 float view_scale_x = point.x;
		 float view_scale_y = point.y;
		 if(view_scale_x == 0 || view_scale_y == 0)
		 {
		 	return new PointF(0.0f, 0.0f);
		 }
		int scale_w = (int) (view_w * view_scale_x);
		int scale_h = (int) (view_h * view_scale_y);

		int offset_x = (scale_w - image_w) / 2;
		int offset_y = (scale_h - image_h) / 2;

		// The touch is scaled into image space first and only then shifted by the centring offset,
		// so this order must stay as it is.
		float pt_x = touch_x * view_scale_x - offset_x;
		float pt_y = touch_y * view_scale_y - offset_y;

		// Overwrites the PointF returned by the scale helper instead of allocating another one.
		point.set(pt_x, pt_y);
		
		return point;
	}

	/**
	 * Same values as Android's MotionEvent.ACTION_* codes; any other action, such as cancel,
	 * matches no case and is only consumed.
	 */
	private final static int AMOTION_EVENT_ACTION_MOVE         = 2;
	private final static int AMOTION_EVENT_ACTION_POINTER_DOWN = 5;
	private final static int AMOTION_EVENT_ACTION_POINTER_UP   = 6;
	private final static int AMOTION_EVENT_ACTION_UP           = 1;
	private final static int AMOTION_EVENT_ACTION_DOWN         = 0;
	
	/******************************************************************
	* 功能:触摸事件处理
	*******************************************************************/	
	public boolean onTouchEvent(MotionEvent motionEvent, MTMotionInfo info, MTSize texture_size, int texture_width, int texture_height) {	

		// Always returns true, so the caller treats every event as handled, including ignored
		// ones.
		if(!IsEnable()) return true;
		
		final MTOgreRender render = mWeakRender.getRef();		
		if(render == null) return true;
		
		// The pointer count comes from the MotionEvent but ids and positions come from info, so
		// info's arrays must hold at least this many entries.
		int pointerNumber = motionEvent.getPointerCount();	
		int[]   ids = new int[pointerNumber];
		float[] xs  = new float[pointerNumber];
		float[] ys  = new float[pointerNumber];
 
		// Every pointer is mapped up front, so each case below only indexes the finished arrays.
		for (int i=0; i<pointerNumber; i++) {
			ids[i] = info.ids[i];
			PointF win_xy = computeMapXY(info.xs[i], info.ys[i], texture_size, texture_width, texture_height);	
			xs[i] = win_xy.x;
			ys[i] = win_xy.y;
			MTLog.i(TAG, "onTouchEvent points pointerNumber "+pointerNumber+" x:"+xs[i]+"y:"+ys[i] + " ids "+ids[i]);
		}
		
		final int actionMask = motionEvent.getAction() & MotionEvent.ACTION_MASK;
		MTLog.i(TAG, "onTouchEvent entry, id:"+ actionMask +", pointerNumber:" + pointerNumber);  
		switch (actionMask) {
		case AMOTION_EVENT_ACTION_DOWN: {
			
			// The id comes from the MotionEvent while the position comes from info's first entry.
			final int id0 = motionEvent.getPointerId(0);
			final float x0 = xs[0];
			final float y0 = ys[0];
			MTLog.i(TAG, "onTouchEvent points ACTION_DOWN id "+id0);
			
			render.runAsyncTask(new Runnable() {
				@Override
				public void run() {

					render.handleAction(AMOTION_EVENT_ACTION_DOWN, id0, x0, y0);
				}
			});
			} break;
		case AMOTION_EVENT_ACTION_POINTER_DOWN: {

			// Shifting by 8 extracts the pointer index Android packs above the action mask, e.g.
			// 0x0105 gives index 1.
			final int actionIndex = motionEvent.getAction() >> 8;
			// With multi-touch off, only a change to the first pointer is forwarded; extra fingers
			// are dropped.
			if (info.mMultipleTouchEnabled || actionIndex == 0) {
				final int idx = motionEvent.getPointerId(actionIndex);
				final float x = xs[actionIndex];
				final float y = ys[actionIndex];
				MTLog.i(TAG, "onTouchEvent points idPointerDown id "+idx);
				
				render.runAsyncTask(new Runnable() {
					@Override
					public void run() {

						render.handleAction(AMOTION_EVENT_ACTION_POINTER_DOWN, idx, x, y);
					}
				});
				}
		} break;
		case AMOTION_EVENT_ACTION_POINTER_UP: {

			final int actionIndex = motionEvent.getAction() >> 8;
			if (info.mMultipleTouchEnabled || actionIndex == 0) {
				final int idx = motionEvent.getPointerId(actionIndex);
				final float x = xs[actionIndex];
				final float y = ys[actionIndex];
				MTLog.i(TAG, "onTouchEvent points idPointerUp id "+idx);
					
				render.runAsyncTask(new Runnable() {
					@Override
					public void run() {

						render.handleAction(AMOTION_EVENT_ACTION_POINTER_UP, idx, x, y);
					}
				});
			}
		} break;
		case AMOTION_EVENT_ACTION_MOVE: {
			
			// Single-touch mode sends at most one point: the first pointer whose id is 0, wrapped
			// in one-element arrays. If no pointer has id 0, nothing is posted.
			if (!info.mMultipleTouchEnabled) {
				
				 // 单点模式下只转发ID为0的触摸点
				 for (int i=0; i<pointerNumber; i++) {
					 if( ids[i] == 0) {
						 
						final int[] idx =  new int[] { 0 };
						final float x  =  xs[i];
						final float y  =  ys[i];
						 render.runAsyncTask(new Runnable() {
								@Override
								public void run() {
									render.handleActionMove(AMOTION_EVENT_ACTION_MOVE, idx, new float[] { x }, new float[] { y });
								}
							});
						 return true;
					 }
				}
				
				
				return true;
			}

			// Multi-touch mode sends the whole arrays; they are new for each event, so the pending
			// task never sees a later event's data.
			render.runAsyncTask(new Runnable() {
				@Override
				public void run() {

					render.handleActionMove(AMOTION_EVENT_ACTION_MOVE, ids, xs, ys);
				}
			});
		} break;
		case AMOTION_EVENT_ACTION_UP: {

			final int id0 = motionEvent.getPointerId(0);
			final float x0 = xs[0];
			final float y0 = ys[0];
			MTLog.i(TAG, "onTouchEvent points ACTION_UP id "+id0);
			
			render.runAsyncTask(new Runnable() {
				@Override
				public void run() {

					render.handleAction(AMOTION_EVENT_ACTION_UP, id0, x0, y0);
				}
			});
			}break;
		}//end of case
		return true;
	}

	/**
	 * Takes effect on the next event; tasks already posted still run.
	 */
	public void setEnalbe(boolean state){
		m_bEnable = state;
	}
	
	
	public void setScaleMode(int mode)
	{
		m_scale_mode = mode;
	}
	
}
