/*
 * Sets a view's background from an image url, trying an in-memory LruCache, then a file in the
 * chat directory named by the url's MD5, then a download. The view is tagged with the url under a
 * caller-chosen key. The download listener applies its result only if that tag still holds the
 * same url, so a reused view shows its latest request. Downloaded files become nine-patch
 * drawables and are cached.
 */
package com.bralefen.push.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.collection.LruCache;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ninepatch.NinePatchChunk;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChatBgManager {

    private static ChatBgManager instance;

    @NonNull
    private static LruCache<String, Drawable> bitmapCache ;


    private ChatBgManager(){
        int maxSizeBytes = 1024*1024;
        bitmapCache = new LruCache<String, Drawable>(maxSizeBytes){
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Each entry costs four units per pixel of its minimum size against the 1,048,576
                // limit; for example, 200 by 100 costs 80,000.
                return value.getMinimumWidth() * value.getMinimumHeight() * 4;
            }
        };
    }


    public  static ChatBgManager getInstance(){

        // The lock covers every call, so two threads can't both create an instance.
        synchronized (ChatBgManager.class){
            if(instance == null){
                instance = new ChatBgManager();
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    public  void loadBackground(View v, String url, int key){
        if(v == null || TextUtils.isEmpty(url)){
            return;
        }
        v.setTag(key, url);

        // The file name depends only on the url, so a file downloaded earlier for that url is
        // found here without a network request.
        String path = FileUtilsLite.getChatDir() + MD5FileUtil.md5Hex(url) + ".png";
        Drawable drawable = null;
        Drawable drawableInCache = bitmapCache.get(url);
        if (drawableInCache == null) {
            drawable = BitmapUtils.loadDrawableFromPath(path);
            if (drawable != null && bitmapCache != null) {
                bitmapCache.put(url, drawable);
            }
        } else {
            // A hit gives a new drawable from the cached one's constant state, so each view gets
            // its own instance.
            drawable = drawableInCache.getConstantState().newDrawable();
        }

        if(drawable != null){
            v.setBackground(drawable);
        }else{
            PreDownloadFileRequest request = new PreDownloadFileRequest();
            request.setUrl(url);
            request.setFilePath(path);
            request.setListener(new Weak9patchHttpListener(v, url, key));
            request.start();
        }
    }

    public static class Weak9patchHttpListener implements FileRequestListener<File>{
        /**
         * Weak so a pending download doesn't keep a detached view alive.
         */
        private WeakReference<View> viewRef;
        private String imageUrl;
        private int tagKey;
        public Weak9patchHttpListener(View view, String url, int key){
            viewRef = new WeakReference<>(view);
            imageUrl = url;
            this.tagKey = key;
        }

        @Override
        public void onResponse(File file) {

            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            if (viewRef != null && viewRef.get() != null && viewRef.get().getTag(tagKey).equals(imageUrl)) {
                if (file != null && file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The file is treated as a 480 dpi image and scaled to the screen density; for
                    // example, on a 320 dpi screen it shrinks to two thirds of its size.
                    options.inDensity = 480;
                    options.inTargetDensity = AppEnvLite.getContext().getResources().getDisplayMetrics().densityDpi;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        NinePatchDrawable ninePatchDrawable = NinePatchChunk.createNinePatchDrawable(AppEnvLite.getContext(), bitmap, null);
                        if (ninePatchDrawable != null) {
                            viewRef.get().setBackground(ninePatchDrawable);
                            if(bitmapCache != null) {
                                bitmapCache.put(imageUrl, ninePatchDrawable);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAsyncResponse(File file) {

        }

        @Override
        public void onFailure(HttpError error) {

        }

    }

}
