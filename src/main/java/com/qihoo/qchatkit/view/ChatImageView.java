/*
 * A Fresco drawee view that also keeps rounded-drawing state. setData stores a bitmap, a matrix, a
 * clip size and a corner radius, and raises draw_self. Setting a background drawable or an image
 * resource lowers that flag again. Drawing goes through the superclass onDraw.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class ChatImageView extends SimpleDraweeView {

	Bitmap mBitmap;
	Rect rect;
	RectF rectF;
	float roundPx;
	Paint mPaint;
	Matrix MatrixScal;
	
	Rect rect_bmp;
	
	PaintFlagsDrawFilter DrawFilter_normal;
	
	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChatImageView(Context context) {
		super(context);
	}

	public void setData(Bitmap bitmap, Matrix matrix, int rl, int rt, int roundpx){
		mBitmap = bitmap;
		roundPx = roundpx;
		MatrixScal = matrix;

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		// The later call wins, so the paint color is green. SRC_IN keeps drawn pixels only where
		// the destination already has content.
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(0);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		// Clip area of rl by rt pixels, anchored at the view's top-left corner.
		rect = new Rect(0, 0, rl, rt);
		rectF = new RectF(rect);
		
		// The bitmap must be non-null, or getWidth throws here.
		rect_bmp = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		
		
		DrawFilter_normal = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

		// The overridden setBackgroundDrawable resets draw_self to false, so the flag has to be
		// raised after this call.
		this.setBackgroundDrawable(null);
		draw_self = true;
	}
	
 

	boolean draw_self = false;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	protected void onDraw___(Canvas canvas) {
		if(draw_self){
			try {
				canvas.drawRoundRect(rectF, 5, 5, mPaint);

				canvas.save();
				canvas.concat(MatrixScal);
				canvas.setDrawFilter(DrawFilter_normal);
				canvas.restore();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{ 
			super.onDraw(canvas);
		}
			
	}
	


	 
	@Override
	public void setBackgroundDrawable(Drawable background) {
		draw_self = false;
		super.setBackgroundDrawable(background);
	}




	@Override
	public void setImageResource(int resId) {
		draw_self = false;
		super.setImageResource(resId);
	}
	
	
	
	
}
