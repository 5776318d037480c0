/*
 * Converts NV21 camera frames to Bitmaps, rotates face rectangles and points between orientations,
 * and draws face boxes, landmark dots and a label bubble onto a Canvas. The RenderScript
 * conversion keeps its context, script, input and output allocations and output Bitmap in static
 * fields. These are built on the first call with that call's width and height and reused
 * afterwards. The JPEG fallback writes the same Bitmap field. The rotate helpers change their
 * argument in place. The draw helpers copy the rect or points before mirroring them across
 * bitmapWidth, so the caller's values stay unchanged.
 */
package com.qihoo.faceapi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.TimingLogger;

import java.io.ByteArrayOutputStream;

/**
 * NV21转Bitmap及人脸框绘制工具
 */
public class QhUtils {

    static final String TIMING_LOG_TAG = "CvUtils timing";
    /**
     * Shared RenderScript state; a null mRS means setup has not run yet, and all five fields are
     * set together inside the setup block.
     */
    static RenderScript mRS;
    static ScriptIntrinsicYuvToRGB mYuvToRgb;
    static Allocation ain;
    static Allocation aOut;
    static Bitmap bitmap;
    public static Paint mRectRoundPaint;
    public static Paint mTextPaint;
    public static float[] pts = new float[32];

    /**
     * Uses RenderScript when available, otherwise converts through JPEG compression.
     */
    @SuppressLint("NewApi")
    public static Bitmap NV21ToRGBABitmap(byte[] data, int width, int height, Context context) {
        TimingLogger timings = new TimingLogger(TIMING_LOG_TAG, "NV21ToRGBABitmap");
        Rect rect = new Rect(0, 0, width, height);
        try {
            // Any failure here, including missing YUV support, selects the JPEG path below
            Class.forName("android.renderscript.Element$DataKind").getField("PIXEL_YUV");
            Class.forName("android.renderscript.ScriptIntrinsicYuvToRGB");
            // Setup runs once, so ain, aOut and bitmap keep the dimensions of the first frame;
            // later frames of another size no longer match them.
            if (mRS == null) {
                mRS = RenderScript.create(context);
                mYuvToRgb = ScriptIntrinsicYuvToRGB.create(mRS, Element.U8_4(mRS));
                Type.Builder yuvType = new Type.Builder(mRS, Element.createPixel(mRS,
                        Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
                // An NV21 frame holds a full Y plane plus an interleaved VU plane at quarter
                // resolution, so 640x480 needs 640*480*3/2 = 460800 bytes.
                yuvType.setX(width);
                yuvType.setY(height);
                yuvType.setMipmaps(false);
                yuvType.setYuvFormat(ImageFormat.NV21);
                ain = Allocation.createTyped(mRS, yuvType.create(), Allocation.USAGE_SCRIPT);
                timings.addSplit("Prepare for ain");

                Type.Builder rgbaType = new Type.Builder(mRS, Element.RGBA_8888(mRS));
                rgbaType.setX(width);
                rgbaType.setY(height);
                rgbaType.setMipmaps(false);
                aOut = Allocation.createTyped(mRS, rgbaType.create(), 0);
                timings.addSplit("Prepare for aOut");

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                timings.addSplit("Create Bitmap");
            }

            // copyFrom takes the whole array, so data must fill the allocation sized on the first
            // call.
            ain.copyFrom(data);
            timings.addSplit("ain copyFrom");

            mYuvToRgb.setInput(ain);
            timings.addSplit("setInput ain");

            mYuvToRgb.forEach(aOut);
            timings.addSplit("NV21 to ARGB forEach");

            // On this path every call returns the same Bitmap object, so the next frame overwrites
            // pixels a caller still holds.
            aOut.copyTo(bitmap);
            timings.addSplit("Allocation to Bitmap");
        } catch (Exception e) {
            // An exception thrown after mRS was set also lands here, and the next call tries
            // RenderScript again before falling back.
            YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
            timings.addSplit("NV21 bytes to YuvImage");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuv.compressToJpeg(rect, 90, baos);
            byte[] bytes = baos.toByteArray();
            timings.addSplit("YuvImage crop and compress to Jpeg Bytes");

            // decodeByteArray returns null if the JPEG bytes cannot be decoded, and that null is
            // then returned.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            timings.addSplit("Jpeg Bytes to Bitmap");
        }

        timings.dumpToLog();
        return bitmap;
    }

    /**
     * Always uses the JPEG path at quality 100 and returns a new Bitmap per call, with no shared
     * state.
     */
    public static Bitmap NV21ToRGBABitmap(byte[] data, int width, int height) {
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Rect rect = new Rect(0, 0, width, height);
        yuvImage.compressToJpeg(rect, 100, byteArrayOutputStream);
        byte[] byteData = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
    }

    /**
     * Maps in place, e.g. iWidth 640 and rect (100,50,200,150): left 50, top 640-200=440, right
     * 150, bottom 640-100=540, giving (50,440,150,540).
     */
    public static Rect RotateDeg270(Rect rect, int iWidth, int iHeight) {
        int left = rect.left;
        rect.left = rect.top;
        rect.top = iWidth - rect.right;
        rect.right = rect.bottom;
        rect.bottom = iWidth - left;
        return rect;
    }

    /**
     * With iHeight 480 and rect (100,50,200,150): left 480-150=330, bottom 200, right 480-50=430,
     * top 100, giving (330,100,430,200).
     */
    public static Rect RotateDeg90(Rect rect, int iWidth, int iHeight) {
        int left = rect.left;
        rect.left = iHeight - rect.bottom;
        rect.bottom = rect.right;
        rect.right = iHeight - rect.top;
        rect.top = left;
        return rect;
    }

    /**
     * With iWidth 640, point (100,50) becomes (50, 640-100=540).
     */
    public static PointF RotateDeg270(PointF point, int iWidth, int iHeight) {
        float x = point.x;
        point.x = point.y;
        point.y = iWidth - x;
        return point;
    }

    /**
     * With iHeight 480, point (100,50) becomes (480-50=430, 100).
     */
    public static PointF RotateDeg90(PointF point, int iWidth, int iHeight) {
        float x = point.x;
        point.x = iHeight - point.y;
        point.y = x;
        return point;
    }

    public static void drawFaceRect(Canvas canvas, Rect rect, int bitmapWidth, int bitmapHeight,
                                    boolean isMirror) {
        if (canvas == null) {
            return;
        }
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.argb(150, 0, 255, 0));
        rectPaint.setStrokeWidth(2);
        Rect faceRect = new Rect(rect);
        // Mirroring swaps and reflects the horizontal edges so left stays below right: width 640
        // and edges 100..200 become 440..540.
        if (isMirror) {
            int left = faceRect.left;
            faceRect.left = bitmapWidth - faceRect.right;
            faceRect.right = bitmapWidth - left;
        }
        rectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(faceRect, rectPaint);
    }

    public static void drawFaceRect2(Canvas canvas, Rect rect, int bitmapWidth, int bitmapHeight,
                                     boolean isMirror) {
        if (canvas == null) {
            return;
        }
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.rgb(57, 138, 243));
        // Stroke width is the rect height over 64, using integer division, with a minimum of 2:
        // height 256 gives 256/8/8 = 4, and height 100 gives 1, so 2 is used.
        int rectW = (rect.bottom - rect.top) / 8 / 8;
        if (rectW >= 2) {
            rectPaint.setStrokeWidth(rectW);
        } else {
            rectPaint.setStrokeWidth(2);
        }
        Rect faceRect = new Rect(rect);
        if (isMirror) {
            int left = faceRect.left;
            faceRect.left = bitmapWidth - faceRect.right;
            faceRect.right = bitmapWidth - left;
        }
        rectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(faceRect, rectPaint);
    }

    public static void drawPoints(Canvas canvas, PointF[] landmarks, int bitmapWidth,
                                              int bitmapHeight, boolean isMirror) {
        if (canvas == null) {
            return;
        }
        Paint ptsPaint = new Paint();
        ptsPaint.setColor(Color.rgb(255, 255, 255));
        ptsPaint.setStyle(Paint.Style.STROKE);
        ptsPaint.setStrokeWidth(2);

        // Each point is copied so the landmark array is not mirrored in place; a null array throws
        // NullPointerException in this loop.
        for (PointF point : landmarks) {
            PointF pointF = new PointF();
            pointF.set(point);
            if (isMirror) {
                pointF.x = bitmapWidth - pointF.x;
            }
            canvas.drawPoint(pointF.x, pointF.y, ptsPaint);
        }
    }

    public static void drawPoints2(Canvas canvas, PointF[] landmarks, int bitmapWidth,
                                     int bitmapHeight, boolean isMirror) {
        if (canvas == null) {
            return;
        }
        Paint ptsPaint = new Paint();
        ptsPaint.setColor(Color.rgb(57, 138, 243));
        ptsPaint.setStrokeWidth(2);
        ptsPaint.setStyle(Paint.Style.STROKE);

        for (PointF point : landmarks) {
            PointF pointF = new PointF();
            pointF.set(point);
            if (isMirror) {
                pointF.x = bitmapWidth - pointF.x;
            }
            canvas.drawPoint(pointF.x, pointF.y, ptsPaint);
        }
    }

    @SuppressLint("NewApi")
    public static void drawText(Canvas canvas, Rect faceRect, String drawFaceMSG) {
        if (canvas == null) {
            return;
        }
        // Paints are created lazily once and then shared by every later call.
        if (mRectRoundPaint == null) {
            mRectRoundPaint = new Paint();
            mRectRoundPaint.setAntiAlias(true);
            mRectRoundPaint.setColor(Color.argb(150, 0, 255, 0));
        }
        if (mTextPaint == null) {
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(Color.rgb(255, 255, 255));
            mTextPaint.setTextSize(24);
        }
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(drawFaceMSG, 0, drawFaceMSG.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();
        // The text baseline sits one text height above the face top. With top 200 and text height
        // 20, the baseline is 180, the box spans 158..190, and the pointer reaches y 200.
        int bottom = faceRect.top - textHeight;
        // Centers the text over the face: face edges 100..300 and text width 80 give left 160.
        int left = (faceRect.left + faceRect.right - textWidth) / 2;
        int gap = 8;
        // Build.VERSION.SDK is a string parsed here; below level 21 the rounded background is
        // skipped, and only the pointer and the text are drawn.
        if (Integer.valueOf(Build.VERSION.SDK) >= 21) {
            canvas.drawRoundRect(left - gap, bottom - textHeight - 2, left + textWidth + gap,
                    bottom + 10, 6, 6, mRectRoundPaint);
        }
        Path path = new Path();
        int pathW = 10;
        // The pointer is a triangle with a 20-pixel base at the box bottom and its apex 10 pixels
        // lower, centered under the text.
        path.moveTo(left + textWidth / 2 - pathW, bottom + 10);
        path.lineTo(left + textWidth / 2 + pathW, bottom + 10);
        path.lineTo(left + textWidth / 2, bottom + 20);
        path.close();
        canvas.drawPath(path, mRectRoundPaint);
        canvas.drawText(drawFaceMSG, left, bottom, mTextPaint);
    }

    /**
     * Bitmap 转BGRA 数据
     */
    public static int[] getBGRAImageByte(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Only ARGB_8888 bitmaps give a result: one packed color int per pixel in row-major order
        // with stride equal to the width; any other config returns null.
        if (bitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            return pixels;
        }
        return null;
    }

    public static Bitmap getRotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Matrix m = new Matrix();
        // Rotates by the given degrees, and createBitmap sizes the output to the rotated bounds,
        // so 90 swaps width and height; the source is left unrecycled.
        m.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skipping null or already recycled bitmaps means recycle is called at most once per
        // bitmap through this helper.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }
}
