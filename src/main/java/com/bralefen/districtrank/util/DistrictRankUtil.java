package com.bralefen.districtrank.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.bralefen.districtrank.view.LiveHostRankCallback;
import com.bralefen.utils.BitmapUtilsLite;

import java.io.File;

/**
 * Makes the picture of a district rank card: the captured header on a white card, written to the
 * app's cache as a PNG off the main thread; the callback hears on the main thread.
 */
public class DistrictRankUtil {

    /** avatarUrl names the anchor the card is for; it is part of the file name. */
    public static void uploadRankImage(final Context context, final String avatarUrl, final Bitmap header,
                                       final LiveHostRankCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = writeCard(context, avatarUrl, header);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (file != null) {
                            callback.onImageReady(file.getAbsolutePath(), file.getAbsolutePath());
                        } else {
                            callback.onImageFailed();
                        }
                    }
                });
            }
        }, "district-rank").start();
    }

    static File writeCard(Context context, String avatarUrl, Bitmap header) {
        if (header == null || header.getWidth() <= 0 || header.getHeight() <= 0) {
            return null;
        }
        Bitmap card = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(header, 0, 0, null);
        File dir = new File(context.getCacheDir(), "district_rank");
        dir.mkdirs();
        String key = avatarUrl == null ? "card" : Integer.toHexString(avatarUrl.hashCode());
        File file = new File(dir, key + "_" + System.currentTimeMillis() + ".png");
        boolean ok = BitmapUtilsLite.saveBitmap(card, file, 100, Bitmap.CompressFormat.PNG);
        card.recycle();
        return ok ? file : null;
    }
}
