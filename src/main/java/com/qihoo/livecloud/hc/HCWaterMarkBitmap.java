/*
 * Holds a watermark bitmap together with its x/y position and the video width and height it is
 * meant for, as plain get/set fields. The no-argument constructor leaves the bitmap null and every
 * number zero; the five-argument one sets all of them at once.
 */
package com.qihoo.livecloud.hc;

import android.graphics.Bitmap;

public class HCWaterMarkBitmap {
	private int video_width=0,video_height=0;
	private int x=0,y=0;
	private Bitmap bitmap=null;
	
	public HCWaterMarkBitmap() {
		super();
		bitmap = null;
		x = 0;
		y = 0;
		video_width = 0;
		video_height = 0;
	}
	
	public Bitmap getBitamp()
	{
		return bitmap;
	}

	public int getVideoHeight() {
		return video_height;
	}

	public int getVideoWidth() {
		return video_width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setVideoHeight(int video_height) {
		this.video_height = video_height;
	}

	public void setVideoWidth(int video_width) {
		this.video_width = video_width;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
	
	public HCWaterMarkBitmap(int video_width, int video_height, int x, int y,
			Bitmap bitmap) {
		super();
		this.video_width = video_width;
		this.video_height = video_height;
		this.x = x;
		this.y = y;
		this.bitmap = bitmap;
	}

}
