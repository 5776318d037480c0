package com.dalvalor.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/** Frames of the short-video editor's clips. */
public class ToffeeThumbUtils {

    /** The frame at timeMs into the video file, or null when it can't be read. */
    public static Bitmap getVideoFrame(String path, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
