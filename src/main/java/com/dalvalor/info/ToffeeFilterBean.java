/*
 * Describes a color filter and loads its lookup bitmaps from the app assets. generateBitmapList
 * asks findImageNameList for the image names and decodes each one. It passes every set not
 * prefixed "nt" through rotateBitmapByDegree, then caches the list in mLutBmpList for later calls.
 */
package com.dalvalor.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToffeeFilterBean {
    public String assetName;
    public int mColor;
    public String des;
    public String filterId;
    public String sdcardPath;
    public String mCloudFilterName;
    public boolean isFromClouds;
    private ArrayList<Bitmap> mLutBmpList;
    public ArrayList<String> mPngFileList;
    public int mResId;
    public int position;

    /**
     * An empty result is turned into null and not cached, so the next call searches the assets
     * again. If decoding fails midway, the exception is caught and the bitmaps loaded so far are
     * kept.
     */
    public ArrayList<Bitmap> generateBitmapList(Context context) {
        if (mLutBmpList == null) {
            mLutBmpList = new ArrayList();
            try {
                for (String imageName : findImageNameList(context, assetName)) {
                    Bitmap bitmap;
                    try (InputStream in = context.getResources().getAssets().open(imageName)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (assetName.startsWith("nt")) {
                        mLutBmpList.add(bitmap);
                    } else {
                        // Mirroring horizontally and then rotating by 180 degrees amounts to a
                        // vertical flip. The decoded original is recycled.
                        mLutBmpList.add(rotateBitmapByDegree(bitmap, 180, true, true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mLutBmpList.size() < 1) {
            mLutBmpList = null;
        }
        return mLutBmpList;
    }

    /**
     * Looks for name_1.png, name_2.png and so on, stopping at the first missing number. For
     * example, with sea_1.png and sea_2.png present but no sea_3.png, the list holds those two.
     * Names starting with "ext_" are searched inside a folder of that name and returned with the
     * folder prefix, like ext_x/ext_x_1.png; other names are searched at the asset root.
     */
    private ArrayList<String> findImageNameList(Context context, String name) {
        ArrayList<String> nameList = new ArrayList();
        AssetManager assets = context.getResources().getAssets();
        try {
            List assetFiles;
            if (name.startsWith("ext_")) {
                assetFiles = Arrays.asList(assets.list(name));
            } else {
                assetFiles = Arrays.asList(assets.list(""));
            }
            // The index never exceeds the number of listed files, since each image found is one of
            // them.
            for (int i = 1; i < assetFiles.size() + 1; i++) {
                String fileName = name + "_" + i + ".png";
                if (assetFiles.contains(fileName)) {
                    if (name.startsWith("ext_")) {
                        fileName = name + "/" + name + "_" + i + ".png";
                    }
                    nameList.add(fileName);
                } else {
                    return nameList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return nameList;
        }
        return nameList;
    }

    /**
     * The flip is applied before the rotation. If bitmap is null or creation runs out of memory,
     * the input itself is returned, and the identity check keeps it from being recycled in that
     * case.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree, boolean isFlip, boolean isRecycle) {
        Matrix matrix = new Matrix();
        if (isFlip) {
            matrix.postScale(-1.0f, 1.0f);
        }
        matrix.postRotate((float) degree);
        Bitmap relustBitmap = null;
        if (bitmap != null) {
            try {
                relustBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        if (relustBitmap == null) {
            relustBitmap = bitmap;
        }
        if (isRecycle && bitmap != relustBitmap) {
            bitmap.recycle();
        }
        return relustBitmap;
    }
}
