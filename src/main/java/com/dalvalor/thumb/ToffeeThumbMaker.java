/*
 * Each makeThumb call runs make on a new thread, which saves one scaled JPEG per step, reports
 * each file name and then calls onFinish with the result. Both callbacks come on that worker
 * thread, and concurrent calls on one maker report to the same listener.
 */
package com.dalvalor.thumb;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.List;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes evenly spaced frames of a video as small JPEG files (thumb_0.jpg, thumb_1.jpg, ...) in a
 * folder, on a worker thread, and tells the listener of each file and of the end.
 */
public class ToffeeThumbMaker {
    private ToffeeThumbMakerListener mListener;

    public void setListener(ToffeeThumbMakerListener listener) {
        mListener = listener;
    }

    public void makeThumb(final String videoPath, final String dir, final int durationMs, final int count,
                          final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = make(videoPath, dir, durationMs, count, width, height);
                if (mListener != null) {
                    mListener.onFinish(success);
                }
            }
        }, "ToffeeThumbMaker").start();
    }

    /** The strip of a video made of clips: the frames come from its first clip. */
    public void makeThumbs(List<String> videoPaths, String dir, int durationMs, int count, int width, int height) {
        makeThumb(videoPaths.get(0), dir, durationMs, count, width, height);
    }

    private boolean make(String videoPath, String dir, int durationMs, int count, int width, int height) {
        // A missing folder is created; a count of zero or less, a null folder or one that can't be
        // made fails before the retriever is used.
        if (count <= 0 || dir == null || !(new File(dir).isDirectory() || new File(dir).mkdirs())) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Multiplying by 1000L keeps this in long so long durations don't overflow; 10000 ms
            // over 5 thumbs gives 2000000 µs, frames at 0, 2, 4, 6 and 8 s.
            long stepUs = durationMs * 1000L / count;
            for (int i = 0; i < count; i++) {
                // CLOSEST_SYNC takes the nearest key frame, so times are approximate; a null frame
                // fails the run, keeping files already written.
                Bitmap frame = retriever.getFrameAtTime(i * stepUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    return false;
                }
                String name = "thumb_" + i + ".jpg";
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    Bitmap.createScaledBitmap(frame, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                if (mListener != null) {
                    mListener.onThumbSaved(name);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            try {
                // Released in every case with its errors ignored, so this step can't change the
                // result.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
