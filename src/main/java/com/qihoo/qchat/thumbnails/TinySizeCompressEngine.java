/*
 * Turns an image into a small WEBP about 150 px on its longer side. The constructor reads only the
 * image bounds. If the aspect ratio is more extreme than 21:9 either way, it decodes just the
 * centred 21:9 region. compress then decodes, either the source file or that crop, with a sample
 * size from computeSize, and writes the result at WEBP quality 100 to the target file. compress
 * recycles the bitmap, so it is meant to run once per instance.
 */
package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TinySizeCompressEngine {

    private final String TAG = "TinySizeCompressEngine";
    /**
     * Target for the longer side, used only to pick the decode sample size.
     */
    private final int MAX_WIDTH = 150;
    private final int MAX_HEIGHT = 150;

    private File tagImg;
    private int srcWidth;
    private int srcHeight;
    private File srcImg;
    private Bitmap tagBitmap;

    TinySizeCompressEngine(File srcFile, File tagFile) throws IOException {

        this.tagImg = tagFile;
        this.srcImg = srcFile;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        // Reads only the dimensions into options, without allocating pixels.
        BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        srcWidth = options.outWidth;
        srcHeight = options.outHeight;

        tagBitmap = preCompress();

        Logger.i(TAG, "ddyy decodeRegion tagBitmap:" + tagBitmap);
    }

    /**
     * Divides the longer side by 150 using integer division before the rounding. For 1000x600 that
     * is 1000/150 = 6, and 6.5 truncates back to 6. Images under 150 px give 0, which
     * BitmapFactory treats as 1. BitmapFactory also rounds the sample size down to a power of two,
     * so 6 decodes at 1/4.
     */
    private int computeSize(int width, int height) {
        float size = 0;
        if (width > height) {
            size = width/MAX_WIDTH;
        }else {
            size = height/MAX_HEIGHT;
        }

        size = (int) (size + 0.5f);
        Logger.i(TAG, "ddyy computeSize width:" + width + ", height:" + height + ", scale:" + size);
        return (int) size;
    }

    private Bitmap decodeRegion(int left,int top,int right,int bottom) {

        Logger.i(TAG, "ddyy decodeRegion :" + left + "," + top + ", " + right + "," + bottom);
        Bitmap bitmap = null;
        BitmapRegionDecoder decoder = null;
        try {
            Rect rect= new Rect(left,top,right,bottom);
            String pathName = srcImg.getAbsolutePath();
            // A new decoder is opened for each call and recycled in finally. Any failure is logged
            // and yields null, and compress then falls back to decoding the whole file.
            decoder = BitmapRegionDecoder.newInstance(pathName, false);
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = decoder.decodeRegion(rect, options);
        }catch (Throwable e){
            Logger.i(TAG, "ddyy decodeRegion Throwable:" + e.getMessage());
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }

        return bitmap;
    }

    private Bitmap preCompress() {

        // The test width*9 > height*21 means the ratio exceeds 21:9. For 3000x1000, newWidth =
        // 1000*21/9 = 2333, left = (3000-2333)/2 = 333 and right = 2666, keeping the centre strip.
        if (srcWidth * 9 > (srcHeight * 21)){
            int newWidth = srcHeight * 21 / 9;
            // 算出左顶点坐标
            int left = (srcWidth - newWidth)  / 2;
            int top = 0;
            int right = left + newWidth;
            int bottom = srcHeight;
            return decodeRegion(left, top, right, bottom);

        }else if (srcHeight * 9 > (srcWidth* 21)){
            int newHeight = srcWidth * 21 / 9;
            // 算出左顶点坐标
            int left = 0;
            int top = (srcHeight - newHeight)/2;
            int right =  srcWidth;
            int bottom = top +  newHeight;
            return decodeRegion(left, top, right, bottom);
        }

        // Images within 21:9 get no crop, and compress decodes them from the file.
        return null;
    }


    File compress() throws IOException, OutOfMemoryError {

        // first compress
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (tagBitmap == null) {
            options.inSampleSize = computeSize(srcWidth, srcHeight);
            tagBitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        }else {
            // A cropped bitmap is encoded to bytes and decoded again because inSampleSize only
            // applies while decoding.
            options.inSampleSize = computeSize(tagBitmap.getWidth(), tagBitmap.getHeight());
            byte[] imgBytes = CommonUtils.bitmap2Bytes(tagBitmap);
            tagBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);
        }

        // A null result here returns null, which ends the chain in Compressor.
        if (tagBitmap == null) {
            Logger.i(TAG, "ddyy compress tagBitmap is null");
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps full detail; bringing the byte size down is left to
        // TinyStorageCompressEngine.
        tagBitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream);

        // Safe to recycle here because the encoded bytes are already in the stream.
        tagBitmap.recycle();
        FileOutputStream fos = new FileOutputStream(tagImg);
        try {
            fos.write(stream.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }

        stream.close();

        return tagImg;
    }
}
