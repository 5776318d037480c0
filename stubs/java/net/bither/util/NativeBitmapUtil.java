// Stand-in for the bither image compressor (net.bither.util.NativeBitmapUtil), which compressed through a native
// libjpeg: here the picture is decoded, turned upright and written as a JPEG of the given quality with the platform codec.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeBitmapUtil {

    /** onCompressFailed: the compression failed (the message says why); onCompressSuccess: the compressed picture and the file it went to. */
    public interface BitmapCompressListener {
        void onCompressFailed(String msg);

        void onCompressSuccess(Bitmap bitmap, String path);
    }

    /** Compresses the picture at path to a JPEG of the quality (0-100) at outPath and tells the listener. */
    public static void compressBitmap(String path, int quality, String outPath, BitmapCompressListener listener) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            fail(listener, "cannot decode " + path);
            return;
        }
        int degrees = rotationOf(path);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File out = new File(outPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                fail(listener, "cannot encode " + outPath);
                return;
            }
        } catch (IOException e) {
            fail(listener, e.getMessage());
            return;
        }
        if (listener != null) {
            listener.onCompressSuccess(bitmap, outPath);
        }
    }

    private static int rotationOf(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static void fail(BitmapCompressListener listener, String msg) {
        if (listener != null) {
            listener.onCompressFailed(msg);
        }
    }
}
