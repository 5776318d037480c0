/*
 * Uploads a local video in slices, then uploads its cover image, then publishes a post that points
 * to both, and reports each outcome to the caller's Handler as a message code. start() asks the
 * server for a ticket and slice size, or reuses ones it already has. splitFile writes the chunks
 * into an upload_tmp directory, scanPieceFiles queues every non-empty chunk with its MD5, and
 * uploadPiece posts each one. Once every slice has succeeded, requestUploadVideo sends the
 * whole-file MD5 and gets back the video URL; uploadCoverImage and then addVideoTopic follow,
 * ending with message 0 and the video id. The server callbacks share pieceMd5s under lock and use
 * atomics for the counters.
 */
package com.ixvavan.kuaiya.videorecorder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.location.Location;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.base.BaseApplication;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideo {

    private final static String TAG = UploadVideo.class.getSimpleName();

    private String videoPath;
    private String coverPath;
    private String content;
    private boolean hasPosition;

    /**
     * Absolute paths of slice files waiting to be sent; scanPieceFiles fills it and
     * uploadPendingPieces drains it, while a failed slice is put back here but only sent again on
     * a later start().
     */
    private BlockingQueue<String> pendingPieces = new LinkedBlockingQueue<String>();

    private double latitude;
    private double longitude;
    private Handler handler;
    /**
     * Set from the ticket response; together with a non-empty ticket it makes start() resume from
     * the slice files already on disk instead of requesting a new ticket.
     */
    private int pieceSize = 0;
    private String ticket = "";
    private String videoUrl = "";

    /**
     * Maps a slice path to its MD5 for every slice not yet confirmed; success removes the entry,
     * so an empty map means each queued slice got through. Guarded by lock.
     */
    private HashMap<String, String> pieceMd5s = new HashMap<String, String>();

    /**
     * compareAndSet on this flag lets requestUploadVideo run at most once per start(), even when
     * several slice callbacks pass the completion check at the same moment.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    private AtomicInteger completedCount = new AtomicInteger(0);
    /**
     * Number of slices the server reported in the ticket response, compared against
     * completedCount.
     */
    private int pieceCount;

    private final Object lock = new Object();

    /**
     * Holds a progress percentage, not a byte count: each successful slice adds progressStep.
     */
    private AtomicInteger uploadedBytes = new AtomicInteger(0);
    /**
     * Computed as 100 / (slices + 1); with 4 slices it is 20, so the four successes report 20, 40,
     * 60 and 80.
     */
    private int progressStep = 0;

    private HttpTask uploadTask;
    /**
     * Kept so cancelTasks can stop every slice request issued by this upload.
     */
    private List<HttpTask> pieceTasks = new ArrayList<HttpTask>();
    /**
     * When useRequestTag is set, failure messages carry taskIndex in arg1, and a finished video
     * upload sends message 8 with the URL instead of going on to the cover image.
     */
    int taskIndex;
    boolean useRequestTag = false;
    String name;
    /**
     * Sent to the completion request only when name is empty.
     */
    String suffix;

    /**
     * Delegates with index 0.
     */
    public UploadVideo(String video_path, String content, String coverpath, String name, double latitude, double longitude, Handler handler, boolean hasPosition) {
        this(video_path, content, coverpath, name, latitude, longitude, handler, 0, hasPosition);
    }

    /**
     * Only stores the inputs; no file or network work happens until start().
     */
    public UploadVideo(String video_path, String content, String coverpath, String name, double latitude, double longitude, Handler handler, int index, boolean hasPosition) {
        this.videoPath = video_path;
        this.content = content;
        this.latitude = latitude;
        this.longitude = longitude;
        this.handler = handler;
        this.coverPath = coverpath;
        this.hasPosition = hasPosition;
        this.name = name;
    }

    /**
     * Final step of the slice upload: it asks the server to assemble the slices, identified by
     * ticket and whole-file MD5, and sends message 4 if the request fails or its reply isn't JSON.
     */
    private void requestUploadVideo() {
        ModelRequestListener<BaseBean> video = new ModelRequestListener<BaseBean>() {

            @Override
            public void onResponse(BaseBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean data) {
                LivingLog.logTrace(TAG, "taskComplete-onFail");
                LivingLog.logTrace(TAG, "onFail-msg=" + errmsg);
                if (handler != null) {
                    if (useRequestTag) {
                        handler.sendMessage(handler.obtainMessage(4, taskIndex, 0));
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
            }

            @Override
            public void onAsyncResponse(BaseBean result) {
                try {
                    // result.data is the JSON reply; the URL is kept in videoUrl so addVideoTopic
                    // can post it later.
                    JSONObject resultObj = new JSONObject(result.data);
                    videoUrl = resultObj.optString("url");
                    if (useRequestTag) {
                        handler.sendMessage(handler.obtainMessage(8, taskIndex, 0, videoUrl));
                    } else {
                        // In untagged mode the chain continues with the cover image upload.
                        uploadCoverImage(coverPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        if (useRequestTag) {
                            handler.sendMessage(handler.obtainMessage(4, taskIndex, 0));
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                }
            }
        };

        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(HttpConstant.VIDEO.UPLOAD_COMPLETE, video);

        // If computing the MD5 throws, the empty string is sent as the md5 parameter.
        String file_MD5 = "";
        try {
            file_MD5 = SecurityUtils.getFileMd5(new File(videoPath));
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        request.addGetParameter("ticket", ticket);
        request.addGetParameter("md5", file_MD5);
        request.addGetParameter("uploadid", "video");

        // name wins over suffix; if both are empty, neither is sent.
        if (!TextUtils.isEmpty(name)) {
            request.addGetParameter("name", name);
        } else if (!TextUtils.isEmpty(suffix)) {
            request.addGetParameter("suffix", suffix);
        }

        HttpClient.addRequest(request);
    }

    /**
     * Rescans the temp directory first, so a resumed run picks up exactly the slice files still on
     * disk; slices that already succeeded were deleted and are not sent twice.
     */
    private void uploadPendingPieces() {
        scanPieceFiles();
        progressStep = 100 / (pendingPieces.size() + 1);
        uploadedBytes.set(0);
        // The size is captured before the loop because each poll shrinks the queue.
        int nTasks = pendingPieces.size();
        // With no slices left to send, the upload goes straight to the completion request.
        if (nTasks == 0 && finished.compareAndSet(false, true)) {
            requestUploadVideo();
        }
        for (int i = 0; i < nTasks; ++i) {
            String str_piece_name = pendingPieces.poll();
            LivingLog.logTrace(TAG, "i=" + i);
            LivingLog.logTrace(TAG, "str_piece_name=" + str_piece_name);
            if (str_piece_name != null) {
                uploadPiece(str_piece_name);
            }
        }
    }

    /**
     * Sends one slice with its number, actual size, byte offset and MD5; the success callback
     * deletes the file and may trigger the completion request.
     */
    private void uploadPiece(final String pieceName) {
        if (pieceName != null) {
            // The file name is the slice number written by splitFile, e.g. ".../upload_tmp/3"
            // gives 3.
            int sliceNum = Integer.valueOf(getFileName(pieceName));
            String md5;
            synchronized (lock) {
                md5 = pieceMd5s.get(pieceName);
            }
            // Offset is slice number times pieceSize, e.g. slice 3 with 1048576-byte slices gives
            // 3145728.
            int offset = getPieceOffset(pieceName);
            ModelRequestListener<BaseBean> piece = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean result) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, BaseBean data) {
                    if (handler != null) {
                        if (useRequestTag) {
                            handler.sendMessage(handler.obtainMessage(6, taskIndex, 0));
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    }
                    // Requeued for the next pass; nothing in this callback sends it again.
                    pendingPieces.offer(pieceName);
                }

                @Override
                public void onAsyncResponse(BaseBean result) {
                    LivingLog.logTrace(TAG, "str_piece_name-success=" + pieceName);
                    (new File(pieceName)).delete();

                    synchronized (lock) {
                        pieceMd5s.remove(pieceName);
                    }
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 7;
                        // Progress grows by progressStep per success, e.g. 20, 40, 60 for 4
                        // slices.
                        int progress = uploadedBytes.addAndGet(progressStep);
                        msg.obj = new Integer(progress);
                        if (useRequestTag) {// 返回任务编号
                            msg.arg1 = taskIndex;
                        }
                        handler.sendMessage(msg);
                    }
                    // Both the count and an empty MD5 map must agree before completing; the map
                    // check runs under lock so it can't interleave with another callback's
                    // removal.
                    if (completedCount.addAndGet(1) >= pieceCount) {
                        synchronized (lock) {
                            if (pieceMd5s.size() == 0) {
                                if (finished.compareAndSet(false, true)) {
                                    LivingLog.logTrace(TAG, "uploadFinish");
                                    requestUploadVideo();
                                }
                            }
                        }
                    }
                }
            };
            ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.VIDEO.UPLOAD_SLICE, piece);

            request.addPostParameter("ticket", ticket);
            request.addPostParameter("slicenum", Integer.valueOf(sliceNum).toString());
            // Uses the file's real length, so the last, shorter slice reports its true size.
            request.addPostParameter("slicesize", Integer.valueOf((int) (new File(pieceName)).length()).toString());
            request.addPostParameter("offset", Integer.valueOf(offset).toString());
            request.addPostParameter("md5", md5);
            request.addPostParameter("uploadid", "video");

            request.addFiles(pieceName);

            HttpTask task = HttpClient.addRequest(request);
            // Stored so a later cancelTasks can cancel it.
            pieceTasks.add(task);
        }
    }

    /**
     * Rebuilds the queue and MD5 map from whatever files are in upload_tmp, deleting zero-length
     * ones such as the empty trailing file splitFile leaves after an exact multiple.
     */
    private void scanPieceFiles() {
        // Builds the same upload_tmp path that splitFile and clearTmpDir use; the three must stay
        // in step.
        String dir_video = GlobalFunctionsLite.getAppDir(BaseApplication.getContext()) + "video";
        dir_video += File.separator;
        GlobalFunctionsLite.makeDirs(dir_video);
        String tmp_dir = dir_video + "upload_tmp";
        tmp_dir += File.separator;

        synchronized (lock) {
            pieceMd5s.clear();
        }
        pendingPieces.clear();
        File dir_tmp = new File(tmp_dir);
        // If the directory is missing, the queue stays empty and uploadPendingPieces goes straight
        // to the completion request.
        if (dir_tmp.isDirectory()) {
            dir_tmp = new File(tmp_dir);
            File[] tmp_piece_files = dir_tmp.listFiles();
            if (tmp_piece_files != null && tmp_piece_files.length != 0) {
                for (int i = 0; i < tmp_piece_files.length; i++) {
                    long file_length = tmp_piece_files[i].length();
                    if (file_length > 0) {
                        pendingPieces.offer(tmp_piece_files[i].getAbsolutePath());
                        // An MD5 failure leaves the empty string as that slice's MD5.
                        String file_MD5 = "";
                        try {
                            file_MD5 = SecurityUtils.getFileMd5(tmp_piece_files[i]);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        synchronized (lock) {
                            pieceMd5s.put(tmp_piece_files[i].getAbsolutePath(), file_MD5);
                        }
                    } else {
                        tmp_piece_files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * The metadata duration is in milliseconds and is turned into whole seconds by integer
     * division, e.g. "65400" gives 65.
     */
    private int getVideoDuration() {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int intDuration = Integer.valueOf(duration) / 1000;
            return intDuration;
        } finally {
            releaseRetriever(retr);
        }
    }

    /**
     * Decodes one frame and returns its smaller side as shortSide and larger as longSide, so
     * portrait and landscape give the same pair; without a frame both are 0.
     */
    private VideoSize getVideoSize() {
        int min = 0;
        int max = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            Bitmap bitmap = retr.getFrameAtTime();
            if (bitmap != null) {
                max = Math.max(bitmap.getWidth(), bitmap.getHeight());
                min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            }
        } finally {
            releaseRetriever(retr);
        }
        VideoSize videoSize = new VideoSize(min, max);
        return videoSize;
    }

    /**
     * Exceptions from release are only logged, so cleanup inside the finally blocks never replaces
     * the value being returned.
     */
    private void releaseRetriever(MediaMetadataRetriever retr) {
        try {
            retr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the cover file; on success it reads the cover URL, measures the video and hands
     * everything to addVideoTopic. Failures here send message 5 without taskIndex.
     */
    private void uploadCoverImage(String filePath) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onResponse(BaseBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean data) {
                LivingLog.logTrace(TAG, "upload_image_fail");
                if (handler != null) {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean result) {
                LivingLog.logTrace(TAG, "upload_image_success");
                try {
                    JSONObject json = new JSONObject(result.data);
                    String coverUrl = json.optString("url");
                    VideoSize videoSize = getVideoSize();
                    // shortSide goes out as width and longSide as height.
                    addVideoTopic(content, videoUrl, coverUrl, longitude, latitude, getVideoDuration(), videoSize.shortSide, videoSize.longSide);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(5);
                    }
                }
            }
        };
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.Other.UPLOAD_FILE, listener);

        request.addPostParameter("uploadid", "live");

        request.addFiles(filePath);

        HttpClient.addRequest(request);
    }

    /**
     * Sends message 1 and stops when the path is empty or the file is missing; otherwise it either
     * resumes with the stored ticket or requests a new one.
     */
    public void start() {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            return;
        }

        // Resets per-run state so cancelTasks only sees this run's slice tasks and the completion
        // request can fire again.
        pieceTasks.clear();
        finished.set(false);

        if (ticket != null && !ticket.isEmpty() && pieceSize > 0) {
            uploadPendingPieces();
        } else {
            // A fresh upload first removes leftover slices so files from an earlier video can't
            // mix with the new split.
            clearTmpDir();
            ModelRequestListener<BaseBean> start = new ModelRequestListener<BaseBean>() {

                @Override
                public void onResponse(BaseBean result) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, BaseBean data) {
                    if (handler != null) {
                        if (useRequestTag) {
                            handler.sendMessage(handler.obtainMessage(2, taskIndex, 0));
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }

                @Override
                public void onAsyncResponse(BaseBean result) {
                    try {
                        JSONObject resultObj = new JSONObject(result.data);
                        // optInt and optString return 0 and "" for missing keys; the check below
                        // turns that into message 2.
                        pieceCount = resultObj.optInt("slices");
                        ticket = resultObj.optString("ticket");
                        pieceSize = resultObj.optInt("slicesize");
                        LivingLog.logTrace(TAG, "m_n_pieces=" + pieceCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (handler != null) {
                            if (useRequestTag) {
                                handler.sendMessage(handler.obtainMessage(2, taskIndex, 0));
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(ticket) || pieceSize <= 0) {
                        if (handler != null) {
                            if (useRequestTag) {
                                handler.sendMessage(handler.obtainMessage(2, taskIndex, 0));
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                        return;
                    }

                    // Writes the slice files; the upload only begins once splitting has succeeded.
                    boolean res = splitFile(pieceSize);
                    if (!res) {
                        // Clearing ticket and size makes the next start() request a new ticket
                        // instead of resuming.
                        pieceSize = 0;
                        ticket = "";
                        if (handler != null) {
                            if (useRequestTag) {
                                handler.sendMessage(handler.obtainMessage(3, taskIndex, 0));
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        }
                        return;
                    }
                    uploadPendingPieces();
                }
            };
            ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(HttpConstant.VIDEO.UPLOAD_TICKET, start);

            File video_file = new File(videoPath);
            // The server is told the total byte length so it can choose the slice count and size.
            request.addGetParameter("filesize", String.valueOf(video_file.length()));
            request.addGetParameter("uploadid", "video");

            // Kept so cancelTasks can cancel the ticket request.
            uploadTask = HttpClient.addRequest(request);
        }
    }

    public void cancel() {
        cancelTasks();
    }

    /**
     * Publishes the post; on success it sends message 0 with the returned videoid as obj, and on
     * failure or non-JSON reply message 5.
     */
    private void addVideoTopic(String content, String video_url, String cover_url, double longitude, double latitude, int video_duration, int width, int height) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onResponse(BaseBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean data) {
                LivingLog.logTrace(TAG, "addVideoTopic-onFailure");
                LivingLog.logTrace(TAG, "addVideoTopic-onFailure" + errmsg);
                if (handler != null) {
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean result) {

                LivingLog.logTrace(TAG, "addVideoTopic-onSuccess");
                try {
                    JSONObject resultObj = new JSONObject(result.data);
                    String videoid = resultObj.optString("videoid");
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = videoid;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(5);
                    }
                }

            }
        };
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.TOPIC.ADD_VIDEO, listener);

        request.addPostParameter("content", content);
        request.addPostParameter("mp4", video_url);
        request.addPostParameter("cover", cover_url);
        // Sent as "longitude,latitude", longitude first.
        request.addPostParameter("point", longitude + "," + latitude);
        request.addPostParameter("duration", "" + video_duration);
        request.addPostParameter("location", Location.getLocation());
        request.addPostParameter("province", Location.getProvince());
        request.addPostParameter("city", Location.getCity());
        request.addPostParameter("district", Location.getDistrict());
        // The caller's flag is sent as "Y" or "N".
        request.addPostParameter("position", hasPosition ? "Y" : "N");
        request.addPostParameter("width", String.valueOf(width));
        request.addPostParameter("height", String.valueOf(height));

        HttpClient.addRequest(request);
    }

    /**
     * Cancels the ticket request and the stored slice requests; the completion, cover and post
     * requests are not stored and so are not cancelled here.
     */
    public void cancelTasks() {
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        for (HttpTask task : pieceTasks) {
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Returns the part after the last separator, or "" for a null or empty path or one with no
     * separator.
     */
    private String getFileName(String path) {
        if (path == null || path.length() <= 0) {
            return "";
        }
        int index = path.lastIndexOf(File.separator);
        if (index != -1) {
            String name = path.substring(index + 1, path.length());
            return name;
        }
        return "";
    }

    /**
     * Writes consecutive pieceSize-byte chunks to files named 0, 1, 2 and so on. A 2.5 MB file
     * with 1 MB slices gives files 0 and 1 of 1 MB each and file 2 of 0.5 MB. An exact multiple
     * leaves one extra empty file, which scanPieceFiles later removes. A short read only fills
     * part of the buffer, so the byte count decides when to roll to a new file, not the number of
     * reads. On an IOException the streams are still closed.
     */
    private boolean splitFile(int pieceSize) {
        // Returns false without touching the temp directory when there is no path or it isn't a
        // regular file.
        if (videoPath == null || videoPath.length() == 0) {
            return false;
        }

        File f = new File(videoPath);
        if (!f.isFile()) {
            return false;
        }

        String dir_video = GlobalFunctionsLite.getAppDir(BaseApplication.getContext()) + "video";
        dir_video += File.separator;
        GlobalFunctionsLite.makeDirs(dir_video);
        String tmp_dir = dir_video + "upload_tmp";
        tmp_dir += File.separator;
        // The temp directory is created here because the chunk files are written straight into it.
        GlobalFunctionsLite.makeDirs(tmp_dir);

        File f_video = new File(videoPath);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(f_video);
            byte[] buffer = new byte[pieceSize];
            int read_bytes = 0;
            int index = 0;
            int count = 0;
            // The first file opens before any read, so an empty video still leaves file 0, empty,
            // for scanPieceFiles to delete.
            out = new FileOutputStream(new File(tmp_dir + index));
            while ((read_bytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, read_bytes);
                count += read_bytes;
                if (count >= pieceSize) {
                    ++index;
                    count = 0;
                    out.close();
                    out = new FileOutputStream(new File(tmp_dir + index));
                }

            }
            // The finally block closes these again; the second close is caught and ignored.
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes every file in upload_tmp but leaves the directory, so a fresh split starts with no
     * stale slices.
     */
    private void clearTmpDir() {
        String dir_video = GlobalFunctionsLite.getAppDir(BaseApplication.getContext()) + "video";
        dir_video += File.separator;
        GlobalFunctionsLite.makeDirs(dir_video);
        String tmp_dir = dir_video + "upload_tmp";
        tmp_dir += File.separator;
        File dir_tmp = new File(tmp_dir);
        if (dir_tmp.isDirectory()) {
            dir_tmp = new File(tmp_dir);
            File[] tmp_piece_files = dir_tmp.listFiles();
            if (tmp_piece_files != null && tmp_piece_files.length != 0) {
                for (int i = 0; i < tmp_piece_files.length; i++) {
                    tmp_piece_files[i].delete();
                }
            }
        }
    }

    /**
     * Turns a slice path into its byte offset; a name that isn't a number gives slice 0 and offset
     * 0, and an empty name returns 0 directly.
     */
    private int getPieceOffset(String path) {
        int offset = 0;
        String name = getFileName(path);
        int len = name.length();
        if (len == 0) {
            return 0;
        }
        int slicenum = 0;
        try {
            slicenum = Integer.valueOf(name);
        } catch (Throwable e) {
        }
        offset = slicenum * pieceSize;
        return offset;
    }

    /**
     * Non-static inner class holding a frame's sides in sorted order, filled by getVideoSize.
     */
    public class VideoSize {

        public int shortSide;
        public int longSide;

        public VideoSize(int shortSide, int longSide) {
            super();
            this.shortSide = shortSide;
            this.longSide = longSide;
        }
    }
}
