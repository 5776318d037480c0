/*
 * Turns a local photo into a rotated, downscaled copy in a cache directory, and reads or builds
 * the small JSON descriptors that carry url, width and height. Both compress methods read the EXIF
 * rotation and probe the bounds without decoding pixels. They then derive the height that keeps
 * the aspect ratio at a fixed width (300 for thumbnails, 1080 for full images) and decode with
 * power-of-two sampling followed by an exact scale. Finally they rotate the result and write it
 * under the MD5 of the source path. Callers share one lazily created instance, and its
 * synchronized compress methods run one at a time.
 */
package com.ixvavan.kuaiya.imchat.pickimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.MD5Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageHelper {

	private static ImageHelper instance = null;

	/**
	 * Image descriptor, built either from explicit values or parsed from message JSON.
	 */
	public static class ImageParam{
		public String url; //图片地址
		public String url2;
		public int width; //目标宽度
		public int height;// 目标高度
		public String rawJson; //http 地址时保存的原始 json

		public ImageParam(String url, int width, int height){
			this.url = url;
			this.width = width;
			this.height = height;
		}

		/**
		 * url2 wins over url, and rawJson keeps the whole input only when the chosen address
		 * starts with "http:". Any parse error is swallowed and leaves the fields as they were set
		 * so far, null or 0.
		 */
		public ImageParam(String imageObj) {
			JSONObject json = null;
			try {
				json = new JSONObject(imageObj);
				if(json.has("url2")){
					this.url2 = json.optString("url2");
				}
				// When url2 is present, url is never read and stays null.
				if(TextUtils.isEmpty(url2)){
					if(json.has("url")){
						this.url = json.optString("url");
						if(url.startsWith("http:")){
							rawJson = imageObj;
						}
					}
				} else {
					if(url2.startsWith("http:")){
						rawJson = imageObj;
					}
				}
				if(json.has("sign2")){
					String sign2 =json.optString("sign2");
				}
				String sign = json.optString("sign");
				this.width = json.optInt("width");
				this.height = json.optInt("height");
				// minSize is 60dp converted to pixels.
				int minSize = (int)DisplayUtils.dip2px(60);
				// 宽高都小于最小尺寸时按比例放大
				if (width < minSize && height < minSize) {
					if (width > height) {
						float factor = width / (float) minSize;
						this.width = minSize;
						this.height = (int) (height / factor);
					} else {
						float factor = height / (float) minSize;
						this.height = minSize;
						this.width = (int) (width / factor);
					}
				}
			} catch (Exception e) {

			}
		}

	}

	private ImageHelper() {
	}

	/**
	 * Only the three pure rotations map to degrees; flips, transposes, missing tags and read
	 * errors all give 0.
	 */
	private int readExifRotation(String filePath){
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation){
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (Exception e){

		}
		return degree;
	}

	/**
	 * Lazy creation under the class lock, so concurrent first calls still get one instance.
	 */
	public static ImageHelper getInstance() {
		synchronized (ImageHelper.class) {
			if (instance == null) {
				instance = new ImageHelper();
			}
		}
		return instance;
	}

	/**
	 * Example: a 4000x3000 photo tagged 90 degrees swaps sides, so height = 300/3000*4000 = 400.
	 * It is decoded at 400x300 in stored orientation and rotated to 300x400. The returned url
	 * field holds JSON text from toJsonParam, not a plain path.
	 */
	public synchronized ImageParam compressThumbnail(String filePath) {
		int degree = readExifRotation(filePath);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		final int THUMBNAIL_WIDTH = 300;
		boolean swap = degree == 90 || degree == 270;
		int THUMBNAIL_HEIGHT = (int)( (double)THUMBNAIL_WIDTH / (double)(swap ? opts.outHeight : opts.outWidth) * (double)(swap ? opts.outWidth : opts.outHeight));
		Bitmap bitmap = swap ? decodeSampledBitmap(opts, filePath, THUMBNAIL_HEIGHT, THUMBNAIL_WIDTH) : decodeSampledBitmap(opts, filePath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
		bitmap = rotateBitmap(bitmap,degree);

        String thumbPath = DiskUtils.getThumbnailCacheDir() + MD5Util.md5(filePath);
		// Passes 30 as the save argument, where compressImage passes 100.
		BitmapUtilsLite.saveBitmap(bitmap,new File(thumbPath),30);
		return new ImageParam(toJsonParam(thumbPath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT), THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
	}

	public synchronized ImageParam compressImage(String filePath){
		int degree = readExifRotation(filePath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this only fills opts.outWidth and outHeight; the returned
        // value is replaced below.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

        final int IMAGE_WIDTH = 1080;
        boolean swap = degree == 90 || degree == 270;
        int IMAGE_HEIGHT = (int)( (double)IMAGE_WIDTH / (double)(swap ? opts.outHeight : opts.outWidth) * (double)(swap ? opts.outWidth : opts.outHeight));
        bitmap = swap ? decodeSampledBitmap(opts, filePath, IMAGE_HEIGHT, IMAGE_WIDTH) : decodeSampledBitmap(opts, filePath, IMAGE_WIDTH, IMAGE_HEIGHT);
		bitmap = rotateBitmap(bitmap,degree);
		String compressPath = DiskUtils.getImageCacheDir() + MD5Util.md5(filePath);
		BitmapUtilsLite.saveBitmap(bitmap,new File(compressPath),100);
        // Unlike the thumbnail, url here is the plain cache path.
        return new ImageParam(compressPath, IMAGE_WIDTH, IMAGE_HEIGHT);
	}

	/**
	 * Returns the original when the rotated copy cannot be made (OutOfMemoryError) or when
	 * createBitmap hands back the source itself. The input is recycled only when a distinct copy
	 * is returned, so callers must use the result, not the input.
	 */
	public static Bitmap rotateBitmap(Bitmap image, int rotate) {
		if (image == null) {
			return null;
		}
		android.graphics.Matrix mtx = new android.graphics.Matrix();
		mtx.postRotate(rotate);

		Bitmap newBitmap = null;
		try{
			newBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mtx, true);
		} catch (OutOfMemoryError e){
		}
		if(newBitmap == null){
			newBitmap=image;
		}
		if (image != newBitmap) {
			image.recycle();
		}
		return newBitmap;
	}

	/**
	 * 根据options计算压缩的比例
	 * */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private Bitmap scaleBitmap(Bitmap src, int width, int height) {
		// Scales to the exact size without filtering and recycles the source when a new bitmap is
		// made.
		Bitmap res = Bitmap.createScaledBitmap(src, width, height, false);
		if (src != res) {
			src.recycle();
		}
		return res;
	}

	/**
	 * Changes the caller's options (inSampleSize, inJustDecodeBounds), so they must come from a
	 * bounds probe of the same file. The result is exactly reqWidth x reqHeight, or null when
	 * decoding fails.
	 */
	public Bitmap decodeSampledBitmap(BitmapFactory.Options options, String filePath, int reqWidth, int reqHeight){
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		return scaleBitmap(bitmap, reqWidth, reqHeight);
	}

	private String toJsonParam(String path, int width, int height){
		JSONObject json = new JSONObject();
		try{
			json.put("url", path);
			json.put("width", width);
			json.put("height", height);
		}catch (JSONException e){

		}
		// A put failure is swallowed, and whatever fields were already added are returned.
		return json.toString();
	}

}
