/*
 * Downloads a feed's mp4 into a .part file next to its target and updates the bar and percentage
 * on the main thread; on success, the part is renamed over any older copy. Every dismissal,
 * whether after success, failure or by the user, goes through the dismiss listener to
 * cancel(true), which stops a running request and deletes the part unless the download finished.
 * startDownload may be called again on an open dialog, because it first cancels the previous
 * download.
 */
package com.bralefen.video.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.io.File;

/**
 * Saves a feed's video (its mp4) to the phone's Movies folder, showing the progress; closing the
 * dialog stops the download and removes the part file.
 */
public class DownloadVideoDialog extends Dialog {
    /**
     * Network callbacks are posted through this main-thread handler before they touch views or
     * fields.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView progressText;
    private HttpTask task;
    private File target;
    private boolean finished;

    public DownloadVideoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_video_dialog_golive);
        // Outside touches do not close it, so the download stops only through the back key,
        // completion or failure.
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.download_video_progress_golive);
        progressText = findViewById(R.id.download_video_text_golive);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel(true);
            }
        });
    }

    /** Where a video is saved: VIDEOID.mp4 in the Movies folder. */
    static File targetFile(Context context, VideoFeed feed) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            // Falls back to internal storage when external storage is unavailable.
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        // Naming example: relate id "123" gives 123.mp4; with no relate id, the name is the mp4
        // URL's hash code, which can be negative.
        String name = TextUtils.isEmpty(feed.relateid) ? String.valueOf(feed.mp4.hashCode()) : feed.relateid;
        return new File(dir, name + ".mp4");
    }

    public void startDownload(VideoFeed feed) {
        if (feed == null || TextUtils.isEmpty(feed.mp4)) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.golive_download_none));
            return;
        }
        // Stops any earlier download and deletes its part before the fields below are reused.
        cancel(true);
        final File file = targetFile(getContext(), feed);
        final File part = new File(file.getPath() + ".part");
        // target holds the part, not the final file, so cancelling never deletes a completed
        // video.
        target = part;
        finished = false;
        progressBar.setProgress(0);
        progressText.setText(getContext().getString(R.string.golive_download_progress, 0));
        show();
        DownloadFileRequest request = new DownloadFileRequest(feed.mp4, new HttpListener<File>() {
            @Override
            public void onResponse(File response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before dismiss so the cancel that dismiss triggers keeps the part
                        // file even when the rename below fails.
                        finished = true;
                        task = null;
                        if (file.exists()) {
                            file.delete();
                        }
                        boolean saved = part.renameTo(file);
                        ToastUtils.showToast(getContext(), saved
                                ? getContext().getString(R.string.golive_download_done, file.getPath())
                                : getContext().getString(R.string.golive_download_failed));
                        dismiss();
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task = null;
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.golive_download_failed));
                        dismiss();
                    }
                });
            }
        }) {
            @Override
            public File getFile() {
                return part;
            }

            @Override
            public void onDownloadProgress(long soFarBytes, long totalBytes, boolean completed) {
                // Computed in long before narrowing: 512 of 2048 bytes gives 25, and an unknown
                // total (0 or less) shows 0.
                final int percent = totalBytes > 0 ? (int) (soFarBytes * 100 / totalBytes) : 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(percent);
                        progressText.setText(getContext().getString(R.string.golive_download_progress, percent));
                    }
                });
            }
        };
        // Kept so that cancel(true) can stop the request.
        task = HttpClient.addRequest(request);
    }

    private void cancel(boolean removePart) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // finished stays false after a failure, so the partial file is removed.
        if (removePart && !finished && target != null && target.exists()) {
            target.delete();
        }
    }
}
