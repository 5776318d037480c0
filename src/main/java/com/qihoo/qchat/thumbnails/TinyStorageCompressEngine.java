/*
 * Tries to fit an image into at most 2048 bytes of WEBP. compress decodes the source at sample
 * sizes 1, 2, 4, 8 and 16 in turn. For each, doCompress lowers the WEBP quality from 90 until the
 * output fits or the quality reaches its floor. The first fitting result is written to the target
 * file; if none fits, null is returned and nothing is written.
 */
package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.qchat.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TinyStorageCompressEngine {

    private final String TAG = "TinyStorageCompressEngine";
    /**
     * The byte limit; outputs above twice this lower the quality in steps of 20 instead of 10.
     */
    private final long MAX_SIZE = 2048;
    private final long DOUBLE_MAX_SIZE = MAX_SIZE *2;
    private final long TRIPLE_MAX_SIZE = MAX_SIZE *3;

    private File tagImg;
    private File srcImg;
    private Bitmap tagBitmap;

    TinyStorageCompressEngine(File srcFile, File tagFile) throws IOException {

        this.tagImg = tagFile;
        this.srcImg = srcFile;
    }

    private File doCompress(int sampleSize) throws IOException, OutOfMemoryError {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        tagBitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        if (tagBitmap == null) {
            Logger.i(TAG, "ddyy compress tagBitmap is null");
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int computeSize = 90;
        tagBitmap.compress(Bitmap.CompressFormat.WEBP, computeSize, stream);
        while (true) {
            long size = stream.size();
            // Stops on a fit or once quality is 10 or lower. For example, 5000 bytes at 90 drops
            // to 70, 3000 bytes there drops to 60, and 1900 bytes stops. Steps of 20 then 10 can
            // end at quality 0.
            if (size <= MAX_SIZE || computeSize <=10) {
                break;
            }

            if (size > DOUBLE_MAX_SIZE) {
                computeSize -= 20;
            }else {
                computeSize -= 10;
            }

            stream.reset();
            tagBitmap.compress(Bitmap.CompressFormat.WEBP, computeSize, stream);
            Logger.i(TAG, "ddyy inSampleSize: " + sampleSize + " , computeSize rate:" +
                    computeSize + "stream size:"+stream.size());
        }

        tagBitmap.recycle();
        // If the lowest quality still exceeds the limit, nothing is written and null tells
        // compress to retry with a larger sample size.
        boolean success = stream.size() <= MAX_SIZE;
        if (success) {
            FileOutputStream fos = new java.io.FileOutputStream(tagImg);
            try {
                fos.write(stream.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        }

        stream.close();

        return success ? tagImg : null;
    }

    File compress() throws IOException, OutOfMemoryError {

        int sampleSize = 1;
        File tagFile = null;
        // Each attempt decodes the file again at double the previous sample size, stopping after
        // 16, five attempts in all.
        while (tagFile == null && sampleSize <= 16) {
            tagFile = doCompress(sampleSize);
            sampleSize *= 2;
        }

        return tagFile;
    }
}
