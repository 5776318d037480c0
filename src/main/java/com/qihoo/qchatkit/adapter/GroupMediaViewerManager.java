/*
 * Plays one chat video message inside a view holder and lets the user save it to the album.
 * Callers must call setView and setData before init, which wires the view listeners, shows the
 * cover and builds a player that prepares asynchronously. Player callbacks are posted to the
 * handler, and onPrepared starts playback. The isPlaying, isPrepared and isDestroy flags decide
 * how startPlay, the control auto-hide and delayed cover hiding behave. Completion or onDestroy
 * releases the player, and a later startPlay builds a new one. Saving copies the local file when
 * it exists and otherwise downloads the remote URL.
 */
package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.BaseControllerListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.GroupVideoView;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class GroupMediaViewerManager {

    /**
     * Bound to the looper of the thread that constructs the manager. Player callbacks post their
     * UI work here, and onDestroy clears every pending post on it at once.
     */
    private Handler handler = new Handler(Looper.myLooper());

    private GroupVideoView groupVideoView;
    private Context context;

    private IQHVCPlayerAdvanced qhvcPlayer;

    /**
     * Records the requested state, not the player's. startPlay sets it before preparation
     * finishes, and pausePlay clears it before pausing.
     */
    private boolean isPlaying;
    /**
     * Set only by the prepared callback. While false, startPlay builds a new player instead of
     * calling start.
     */
    private boolean isPrepared;
    /**
     * Checked by the delayed cover-hiding task, so a task still queued after onDestroy does
     * nothing.
     */
    private boolean isDestroy;
    private boolean isShowControl; //控制layout是否显示
    private Message message;

    /**
     * Runs 2 seconds after each showControl call, or at once on a tap while the controls are
     * shown. It hides the controls only while isPlaying is true, so a paused video keeps its
     * controls on screen.
     */
    private Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("GroupMedia", "GroupMediaViewer hideControlRunnable");
            if(isPlaying){
                groupVideoView.controlLayout.setVisibility(View.GONE);
                isShowControl = false;
            }
        }
    };

    /**
     * Used when the cover is loaded from the remote URL, so the loading view is hidden once the
     * final image arrives. A failure leaves the loading view as it is.
     */
    private BaseControllerListener baseControllerListener = new BaseControllerListener(){
        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
        }

        @Override
        public void onFinalImageSet(String id,
                                    @Nullable Object imageInfo,
                                    @Nullable Animatable animatable) {
            super.onFinalImageSet(id,imageInfo,animatable);
            groupVideoView.loadingView.setVisibility(View.GONE);
        }

    };

    /**
     * Delay in milliseconds before hideControlRunnable runs after showControl.
     */
    private long delayedTime = 2000;

    public GroupMediaViewerManager(Context context) {
        this.context = context;
    }

    /**
     * The target name comes from the URL hash, so saving the same URL again writes to the same
     * file. An empty URL starts no request and shows no toast. The success toast needs the
     * downloaded file to exist; a failure shows the fail toast.
     */
    private void downloadVideo(String videoUrl) {
        final String targetPath = getTargetPath(videoUrl);
        Log.i("GroupMedia","--------GroupMediaViewer: url" + videoUrl);
        FileRequestListener<File> fileRequestListener = new FileRequestListener<File>() {
            @Override
            public void onResponse(File response) {
                if (response != null && response.exists()) {
                    FileUtilsLite.scanMediaFile(targetPath);
                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));
                }
            }

            @Override
            public void onAsyncResponse(File response) {

            }

            @Override
            public void onFailure(HttpError error) {
                ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_fail));
            }
        };

        if (!TextUtils.isEmpty(videoUrl)) {
            PreDownloadFileRequest fileRequest = new PreDownloadFileRequest();
            fileRequest.setUrl(videoUrl);
            fileRequest.setTargetPath(targetPath);
            fileRequest.setListener(fileRequestListener);
            fileRequest.start();
        }
    }

    /**
     * Truncates to whole seconds and shows hours only when there are any. For example, 3725000 ms
     * gives 3725 s, which is 1 h, 2 min and 5 s, printed as "01:02:05". 65000 ms gives "01:05".
     * Hours are not wrapped at 24.
     */
    public static String getHMSTime(long numericTime) {
        int totalSeconds = (int) (numericTime / 1000);//得到秒数
        int second = totalSeconds % 60;
        int minute = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Combines the album folder, the prefix "video_" and the MD5 of the URL, so the same URL
     * always maps to the same path.
     */
    private String getTargetPath(String url) {
        return FileUtilsLite.getVideoAlbumFolder() + File.separator + "video_" + MD5Util.md5(url) + ".mp4";
    }

    /**
     * 隐藏封面
     */
    private void hideVideoCover() {
        groupVideoView.videoCoverView.setVisibility(View.GONE);
        groupVideoView.bigPlayBtn.setVisibility(View.GONE);
    }

    /**
     * Needs groupVideoView and message to be set, and context must be an Activity for the close
     * button's cast to work. The cover comes from the local file when it exists and is non-empty;
     * otherwise the remote cover is loaded.
     */
    private void initVideoView(){
        groupVideoView.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });

        groupVideoView.loadingView.setVisibility(View.GONE);

        // 加载视频封面
        showVideoCover();

        // The message body must be a VideoMessageBody, or this cast throws.
        final VideoMessageBody imgBody = (VideoMessageBody) message.getBody();

        if (!TextUtils.isEmpty(imgBody.localCover)) {
            File file = new File(imgBody.localCover);
            // An empty local file counts as missing, so the remote cover is used instead.
            if (file.exists()
                    && file.length() > 0) {
                FrescoImageLoader.getInstance().displayImage(groupVideoView.videoCoverView, Uri.parse("file://" + imgBody.localCover),"captcha");
                groupVideoView.loadingView.setVisibility(View.GONE);
            }else {
                FrescoImageLoader.getInstance().displayImageWithListener(groupVideoView.videoCoverView, imgBody.cover,baseControllerListener,"captcha");
            }
        } else {
            FrescoImageLoader.getInstance().displayImageWithListener(groupVideoView.videoCoverView, imgBody.cover,baseControllerListener,"captcha");
        }

        // 长按视频保存到相册
        groupVideoView.textureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog(message);
                // Returns false, so the long press is not consumed.
                return false;
            }
        });
        // 点击显示或隐藏控制栏
        groupVideoView.textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowControl){
                    // The hide runnable checks isPlaying, so this tap hides the controls only
                    // during playback.
                    handler.post(hideControlRunnable);
                }else{
                    showControl();
                }
            }
        });

        // 开始播放
        groupVideoView.bigPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startPlay handles both cases. With a prepared player it resumes; otherwise it
                // rebuilds the player, and playback starts from the prepared callback.
                startPlay();
                hideVideoCover();
                showControl();
            }
        });

        groupVideoView.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPlaying){
                    pausePlay();
                }else{
                    startPlay();
                }
                showControl();
            }
        });

        groupVideoView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Turns the 0..100 seek bar value back into milliseconds. For example, 25 of a
                    // 120000 ms video gives 30000. Before preparation getDuration returns 0, so
                    // the seek target is 0.
                    int currentPosition = progress * getDuration() / 100;
                    seekTo(currentPosition);//调整时间
                    showControl();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Returns the UI to its first-open state and releases the player. Clearing isPrepared makes
     * the next startPlay build a fresh player.
     */
    private void resetPlay() {
        isPlaying = false;
        isPrepared = false;
        groupVideoView.seekBar.setProgress(0);
        groupVideoView.timeView.setText("00:00");
        groupVideoView.playBtn.setImageResource(R.drawable.video_icon_small_play);
        showVideoCover();
        stopPlay();
    }

    /**
     * Runs on a background pool thread. The target path is always built from the remote URL, even
     * when the local file is copied, so both ways write to the same file name.
     */
    private void saveToMobile(final Message message) {
        if (message == null) {
            return;
        }
        final VideoMessageBody imgBody = (VideoMessageBody) message.getBody();
        // 写入SD
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String targetPath = getTargetPath(imgBody.remoteUrl);
                if (!TextUtils.isEmpty(imgBody.localVideoUrl)) {
                    File sourcePath = new File(imgBody.localVideoUrl);
                    if (sourcePath.exists()) {
                        // A copy is used when the local video file still exists; otherwise the
                        // video is downloaded again.
                        FileUtilsLite.copyFile(sourcePath, new File(targetPath));
                        FileUtilsLite.scanMediaFile(targetPath);
                        ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));
                    } else {
                        downloadVideo(imgBody.remoteUrl);
                    }
                } else {
                    downloadVideo(imgBody.remoteUrl);
                }
            }
        });
    }

    /**
     * 显示控制的Layout
     */
    private void showControl(){
        // Each call cancels any pending hide and schedules a new one, so every interaction keeps
        // the controls shown for another delayedTime.
        isShowControl = true;
        Log.i("GroupMedia","GroupMediaViewer showControl");
        groupVideoView.controlLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideControlRunnable);
        handler.postDelayed(hideControlRunnable,delayedTime);
    }

    //保存相册对话框
    private void showSaveDialog(final Message message) {
        if (message == null) {
            return;
        }

        ExitGroupChatDialog dialog = new ExitGroupChatDialog(context);
        dialog.setConfirmText("保存到相册");
        dialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();
                saveToMobile(message);
            }

            @Override
            public void onClickCancel() {
                 dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * 显示视频封面
     */
    private void showVideoCover(){
        groupVideoView.videoCoverView.setVisibility(View.VISIBLE);
        groupVideoView.bigPlayBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 while no player exists, for example before init or after release.
     */
    public int getCurrentPosition(){
        if(qhvcPlayer != null){
            return qhvcPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration(){
        if(qhvcPlayer != null){
            return qhvcPlayer.getDuration();
        }
        return 0;
    }

    /**
     * The order matters: isDestroy is cleared so delayed cover hiding works again, and the views
     * are wired before the player binds to the texture view.
     */
    public void init(){
        isDestroy = false;
        initVideoView();
        initPlay();
    }

    /**
     * Builds a new player on every call and overwrites the field. Callers such as startPlay
     * release the old one first.
     */
    public void initPlay() {
        // The network check only shows a toast and does not stop setup, so a local file can still
        // play offline.
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
        }
        // The player is attached to the texture view before the data source is set.
        qhvcPlayer = new QHVCPlayer(context);
        groupVideoView.textureView.setPlayer((QHVCPlayer) qhvcPlayer);
        groupVideoView.textureView.onPlay();
        qhvcPlayer.setDisplay(groupVideoView.textureView);

        qhvcPlayer.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(int percent, int position) {
            }
        });

        try {
            Map<String, String> extras = new HashMap<>();

            if (HttpConstant.isTestEnv) {
                extras.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrlTest);
            } else {
                if(!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)){
                    extras.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
                }

            }
            extras.put("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type", "h264");

            VideoMessageBody imgBody = (VideoMessageBody) message.getBody();
            String playurl = imgBody.remoteUrl;
            // Plays the local file when its path is set and the file exists; otherwise it falls
            // back to the remote URL.
            if (!TextUtils.isEmpty(imgBody.localVideoUrl)) {
                if (new File(imgBody.localVideoUrl).exists()) {
                    playurl = imgBody.localVideoUrl;
                }
            }
            Log.i("GroupMedia","GroupMediaViewer:startPlay playurl:"+playurl);
            qhvcPlayer.setDataSource(1, playurl, null);
        } catch (Exception e) {
            // Any exception here returns before the listeners are set and before prepareAsync is
            // called.
            return;
        }

        qhvcPlayer.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {

            @Override
            public void onPrepared() {
                // Runs on the handler's thread. isPrepared must be set before startPlay, or
                // startPlay would rebuild the player again instead of starting it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(groupVideoView != null && groupVideoView.textureView != null) {
                            groupVideoView.textureView.resumeSurface();
                        }
                        isPrepared = true;
                        startPlay();
                        hideVideoCover();
                        showControl();
                    }
                });
            }
        });

        qhvcPlayer.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(int type, final int width, final int height) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(groupVideoView != null && groupVideoView.textureView != null) {
                            int videoHeight = height;
                            int videoWidth = width;
                            // Resets the display mode and translation and makes the texture view
                            // visible on each size change.
                            groupVideoView.textureView.setDisplayMode(0);
                            groupVideoView.textureView.setTranslate(0, 0);
                            groupVideoView.textureView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        qhvcPlayer.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {

            @Override
            public void onInfo(int what, int extra, int info2) {
                // Branches on the extra code. Codes 2001 and 2013 are ignored. Code 2014 pauses
                // surface rendering. Code 2010 calls render_proc only while the player is not
                // paused. Code 2012 hides the cover after 100 ms unless the manager was destroyed
                // in the meantime.
                if (extra == 2001
                        || extra == 2013) {
                    // 这两种状态不处理
                } else if (extra == 2014) {
                    if(groupVideoView != null && groupVideoView.textureView != null) {
                        groupVideoView.textureView.pauseSurface();
                    }
                } else if (extra == 2010) {
                    if(groupVideoView != null && groupVideoView.textureView != null && qhvcPlayer != null && !qhvcPlayer.isPaused()) {
                        groupVideoView.textureView.render_proc(1, 0);
                    }
                } else if (extra == 2012) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) {
                                return;
                            }
                            hideVideoCover();
                        }
                    }, 100);
                }
            }

        });

        qhvcPlayer.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {

            @Override
            public boolean onError(int what, int extra, int info) {
                return false;
            }
        });

        qhvcPlayer.setOnSeekCompleteListener(new IQHVCPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(int state) {
                // Playback resumes after every completed seek, even if the video was paused when
                // the user dragged the bar.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlay();
                    }
                });
            }
        });
        qhvcPlayer.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(int state) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // At the end of the video the cover comes back and the player is released.
                        // Tapping play again builds and prepares a new player.
                        resetPlay();
                    }
                });
            }
        });
        qhvcPlayer.setOnProgressChangeListener(new IQHVCPlayer.onProgressChangeListener() {
            @Override
            public void onProgressChange(int start, final int currentTime, final int durationMsec) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both labels use getHMSTime, so a time under an hour shows as mm:ss.
                        groupVideoView.timeView.setText(getHMSTime(currentTime));
                        groupVideoView.durationView.setText(getHMSTime(durationMsec));
                        // Seek bar range is 0..100, so progress is a percentage, e.g. 30000 ms of
                        // 120000 ms gives 100 * 30000 / 120000 = 25. The multiply happens first to
                        // keep integer precision; a durationMsec of 0 gives progress 0.
                        int progress = durationMsec > 0 ? 100 * currentTime / durationMsec : 0;
                        groupVideoView.seekBar.setProgress(progress);
                    }
                });
            }
        });

        try {
            // Preparation is asynchronous; onPrepared later starts playback.
            qhvcPlayer.prepareAsync();// 开始缓冲
        } catch (IllegalStateException exp) {
            ToastUtils.showToast(context, "prepareAsync 异常");
        }
    }

    /**
     * isDestroy is set first so delayed tasks already running bail out, and
     * removeCallbacksAndMessages drops all queued posts. stopPlay releases the player, so the
     * stopPlay inside resetPlay then finds no player and does nothing.
     */
    public void onDestroy(){
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
        stopPlay();
        resetPlay();
        groupVideoView.loadingView.setVisibility(View.VISIBLE);
        isPrepared = false;
    }

    public void onPause(){
        pausePlay();
    }

    /**
     * If the player was released, for example after completion, startPlay rebuilds it, and
     * playback begins once preparation finishes.
     */
    public void onResume(){
        startPlay();
        hideVideoCover();
        showControl();
    }

    /**
     * 暂停播放：暂停视频
     */
    public void pausePlay() {
        // isPlaying is cleared even when no player exists, so the hide runnable stops hiding the
        // controls. pause is called only if the player reports that it is playing.
        isPlaying = false;
        groupVideoView.playBtn.setImageResource(R.drawable.video_icon_small_play);
        if (qhvcPlayer != null) {
            if (qhvcPlayer.isPlaying()) {
                qhvcPlayer.pause();
            }
        }
    }

    /**
     * Has no effect while no player exists.
     */
    public void seekTo(int currentPosition){
        if(qhvcPlayer != null){
            qhvcPlayer.seekTo(currentPosition);
        }
    }

    public void setData(Message message){
        this.message = message;
    }

    /**
     * The setting is not stored, so it applies only to the current player instance.
     */
    public void setMute(boolean mute){
        if(qhvcPlayer != null){
            qhvcPlayer.setMute(mute);
        }
    }

    public void setView(GroupVideoView groupVideoView){
        this.groupVideoView = groupVideoView;
    }

    /**
     * 开始播放：开始视频
     */
    public void startPlay() {
        // With a prepared player this updates the button, starts playback and hides the loading
        // view. Otherwise it releases any player and calls initPlay, whose prepared callback calls
        // back into this method once isPrepared is true.
        isPlaying = true;
        if (isPrepared) {
            groupVideoView.playBtn.setImageResource(R.drawable.video_icon_small_pause);
            if(qhvcPlayer != null){
                qhvcPlayer.start();
            }
            groupVideoView.loadingView.setVisibility(View.GONE);
        } else {
            stopPlay();
            initPlay();
        }
    }

    /**
     * 停止播放：停止播放视频
     */
    public void stopPlay() {
        // Rendering stops before the player is stopped and released. Setting the field to null
        // makes later calls do nothing and makes getters return 0.
        if (qhvcPlayer != null) {
            if(groupVideoView != null && groupVideoView.textureView != null){
                groupVideoView.textureView.stopRender();
            }
            qhvcPlayer.stop();
            qhvcPlayer.release();
            qhvcPlayer = null;
        }
    }

}
