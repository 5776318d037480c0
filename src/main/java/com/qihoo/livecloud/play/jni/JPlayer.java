// Stand-in for the native player library's file helpers: reads media files through MediaMetadataRetriever.
package com.qihoo.livecloud.play.jni;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.qihoo.livecloud.play.MediaInfo;

import java.io.FileOutputStream;

/**
 * File helpers of the player: a JPEG thumbnail of a video and the video's media info. Both return
 * 0 on success and a negative value when the file cannot be read.
 */
public class JPlayer {

    /** Writes the frame at intervalSecs, scaled to width x height, as a JPEG file. */
    public static int genthumb(String videoPath, String jpgPath, int width, int height, int intervalSecs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(Math.max(0, intervalSecs) * 1000000L);
            if (frame == null) {
                return -1;
            }
            Bitmap scaled = width > 0 && height > 0 ? Bitmap.createScaledBitmap(frame, width, height, true) : frame;
            FileOutputStream out = new FileOutputStream(jpgPath);
            try {
                return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static int getmediaInfo(String path, MediaInfo info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                return -1;
            }
            info.duration = Long.parseLong(duration);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            info.width = w == null ? 0 : Integer.parseInt(w);
            info.height = h == null ? 0 : Integer.parseInt(h);
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
