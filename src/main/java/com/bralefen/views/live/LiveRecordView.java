/*
 * Runs a live-room clip recorder panel, from showing the panel through timing, stopping, uploading
 * and publishing the clip. showRecordView opens the panel. The record button's callbacks go
 * through tryStartRecord and stopRecordOnClick. startRecordInternal gives the host a target file
 * path through RecordViewListener, and the host's onRecordStart call starts the tick timer.
 * stopRecordVideo decides whether the clip is kept, based on its length and how it was stopped,
 * and reports that to the listener. The host then hands the finished file to onRecordFinished,
 * which either asks for confirmation or calls goShareVideo to watermark and upload it. Timer and
 * upload callbacks only post handler messages, so every view change runs on the main looper, and a
 * successful upload ends in the publish dialog.
 */
package com.bralefen.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.WorkerThread;

import com.rallavel.lib.asocial.utils.ShareUtil;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.engine.logfile.LogManager;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.cloudcontrol.config.RecordScreenConfig;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.VideoWaterMarkManager;
import com.bralefen.effvideo.view.VideoRecordButton;
import com.bralefen.env.AppEnvLite;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.screenrecorder.UploadVideoHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MediaStoreCompat;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HorizonalProgressView;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.record.views.LiveRecordPublishView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * Screen-recording panel for a live room: drives record start/stop, the elapsed timer, the upload
 * of the finished clip and the publish dialog. State lives in the flags recording, stopping,
 * uploading, uploadFailed and cancelled. Handler messages 22 (timer tick), 30 (upload started), 31
 * (progress), 32 (upload success), 33 (upload failure) and 34 (upload finished) are all handled on
 * the main looper.
 */
public class LiveRecordView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Looked up lazily by findRecordViews, which showStartTip calls. Until then they stay null,
     * which is why hideTipView checks recordTipView first.
     */
    private View recordTipView;
    private TextView tipText;

    /**
     * Set by startRecordInternal to the video directory, and used as the parent folder of the file
     * path handed to the listener.
     */
    private String savePath;
    /**
     * True from startRecordInternal until stopRecordVideo or resetRecordState clears it. Both
     * start and stop check it first, so a second start or stop call does nothing.
     */
    private boolean recording;
    /**
     * Set when a long enough clip is stopped for upload and again by message 30. While it is true,
     * tryStartRecord refuses to start and the cancel paths show showUploadTips instead of
     * stopping. dismiss and message 32 clear it.
     */
    private boolean uploading;
    /**
     * Set only by showUploadFailed. It blocks new recordings, makes showUploadTips open the save
     * dialog and makes onRecordStopped skip resetRecordState.
     */
    private boolean uploadFailed;
    /**
     * While true, goShareVideo returns without uploading and message 32 skips the publish dialog.
     * showRecordView clears it for each new session, and the confirm dialog's OK button also
     * clears it.
     */
    private boolean cancelled;
    /**
     * Static, so every instance shares these bounds. The constructor overwrites both with the
     * configured seconds times 1000, for example 30 s gives 30000.
     */
    public static int maxRecordMillis = 30000;
    public static int minRecordMillis = 5000;

    /**
     * Period of the tick timer. The elapsed text and button progress update twice a second, and
     * the record image flips its selected state on every tick.
     */
    private static int timerIntervalMillis = 500;

    private TextView timerText;
    private View recordImage;

    private VideoRecordButton recordButton;
    private HorizonalProgressView progressView;
    private TextView statusText;
    private View idleView;
    private View timerLayout;
    private View previewButton;
    private View cancelButton;
    private View restartButton;
    private View pauseButton;
    /**
     * Snapshot of the record length, refreshed on each tick and at stop, and zeroed by
     * resetRecordState. The cancel paths compare it with minRecordMillis, so it can lag the real
     * length by up to one tick interval.
     */
    private long elapsedMillis;

    private int statusTextColor;

    /**
     * Set by setRecordParams. startRecordInternal calls getLocationOnScreen on it, so
     * setRecordParams must run before any recording starts.
     */
    private View anchorView;

    /**
     * Built by goShareVideo for the current upload, and read again by the save dialog's delete
     * step and by sendPendingUploadResult.
     */
    private BundleData bundleData;

    /**
     * Bound to the main looper, so the timer thread and the worker-thread upload callbacks can
     * post here. Their UI work then runs on the main thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Created lazily by startTimer and cancelled and nulled by cancelTimers. A cancelled
     * java.util.Timer cannot be reused, so each new recording gets fresh ones.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private RecordViewListener recordListener;
    /**
     * Replaced on every goShareVideo call. pauseUpload, the upload tips dialog and dismiss act
     * only on the most recent helper.
     */
    private UploadVideoHelper uploadHelper = null;

    private String roomId;
    private int videoWidth;
    private int videoHeight;
    /**
     * Captured from the listener in onRecordStart and copied into the upload bundle.
     */
    private long streamStartTime = 0;
    private long recordStartTime = 0;
    /**
     * Set by message 34 when the upload has finished. The result is then only delivered once the
     * activity is running and no upload dialog is open. Cleared by message 32 and by
     * showRecordView, so a finished upload is delivered at most once per session.
     */
    private AtomicBoolean uploadDone = new AtomicBoolean(false);
    private boolean activityStopped;
    /**
     * Time of the last stop. tryStartRecord refuses a new start until recordDurations[1] seconds
     * have passed since this moment.
     */
    private long lastStopTime = 0;
    /**
     * Posted three seconds after a too-short finger-up stop. It clears startTipShown only if no
     * new recording has begun in the meantime, and startRecordInternal removes it when a recording
     * starts.
     */
    private Runnable resetFlagTask = new Runnable() {

        @Override
        public void run() {
            if (!recording) {
                resetStartTipFlag();
            }
        }
    };
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private boolean landscape = true;
    /**
     * -1 means no cancel has happened yet. The two cancel entry points ignore a repeat call within
     * 500 ms of the last accepted one.
     */
    private long lastClickTime = -1;
    /**
     * Taken by checkClickDebounce and released one second later by postResetClickLock.
     */
    protected boolean clickLocked = false;
    /**
     * True from the start of stopRecordVideo until resetRecordState runs. While set, new starts
     * and further stop clicks are refused.
     */
    private boolean stopping = false;
    /**
     * Record switch set through setUploadEnabled. When false, tryStartRecord shows a toast instead
     * of starting.
     */
    boolean canRecord = true;
    /**
     * Read once at class load. Index 0 is the minimum length in seconds before a stop click takes
     * effect, and index 1 is the cooldown in seconds after a stop, so the array needs at least two
     * entries.
     */
    private static final int[] recordDurations = RecordScreenConfig.getRecordDurations();
    /**
     * These come from setRecordParams. shareUrl is turned into the watermark text, and the others
     * are copied into the upload bundle and event reports.
     */
    private String shareUrl = "";
    private String authorName = "";
    private String coverText = "";
    /**
     * True between showRecordView and hideRecordView or dismiss. cancelIfShowing and
     * isReadyToRecord report from it.
     */
    private boolean recordVisible = false;
    /**
     * Remembered from showRecordView. It picks the publish layout and is reused when
     * onRecordStopped re-opens the panel.
     */
    private boolean fullScreen = false;
    /**
     * Set once per recording when the elapsed time first reaches minRecordMillis, and cleared by
     * resetStartTipFlag.
     */
    private boolean startTipShown = false;
    /**
     * Kept so dismissDialogs can close them. An open uploadDialog also makes message 34 hold back
     * the upload result.
     */
    private CustomDialogNew recordDialog = null;
    private CustomDialogNew uploadDialog = null;
    /**
     * True while the publish dialog is being built or shown, and cleared on dismiss or when
     * binding fails. It keeps isShowingOrPublishing true after the panel itself has been hidden.
     */
    private boolean publishing = false;

    private LiveRecordPublishView publishView;

    public LiveRecordView(Context context, AttributeSet attrs, int defStyle) {
        // The bounds are read before initViews because initViews hands minRecordMillis to the
        // record button.
        super(context, attrs, defStyle);
        minRecordMillis = RecordScreenConfig.getMinRecordSeconds() * 1000;
        maxRecordMillis = RecordScreenConfig.getMaxRecordSeconds() * 1000;
        initViews(context);
    }

    public LiveRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns true when the click should be ignored. While stopping, it returns false without
     * taking the lock, leaving the decision to the caller's own state checks. Otherwise the first
     * click takes the lock and proceeds, and clicks in the next second are ignored. For example,
     * clicks at 0 ms and 400 ms run only the first, while a click at 1100 ms proceeds again.
     */
    private boolean checkClickDebounce(View clickedView) {
        if (this.stopping) {
            return false;
        }
        if (this.clickLocked) {
            return true;
        } else {
            this.clickLocked = true;
            postResetClickLock(clickedView);
            return false;
        }
    }

    private void showUploadFailed() {
        // Handles message 33. Re-enabling the pause button lets the user tap it again, which runs
        // pauseUpload. The uploadFailed flag also makes a later cancel open the save dialog.
        uploadFailed = true;
        if (pauseButton != null) {
            pauseButton.setEnabled(true);
            pauseButton.setVisibility(VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(INVISIBLE);
            progressView.setProgress(0);
        }
        if (statusText != null) {
            statusText.setTextColor(this.statusTextColor);
            statusText.setText(StringUtils.getString(R.string.cvs));
        }
    }

    /**
     * 取消录制
     */
    private void cancelRecord() {
        // Passes fingerUp as true, so the clip is dropped whatever its length. It does nothing
        // when no recording is running.
        LivingLog.debug("LiveRecordView", "cancelRecord");
        LogManager.getInstance().d("LiveRecordViewcancelRecord() stopRecordVideo");
        stopRecordVideo(true, true, -3,null);
    }

    public void cancelIfShowing() {
        if (recordVisible) {
            cancelVideoRecord(null);
        }
    }

    /**
     * 隐藏录制UI
     */
    private void hideRecordView() {
        // Used on upload success. Unlike dismiss, it neither stops a recording nor cancels the
        // upload helper.
        if (this.recordListener != null) {
            this.recordListener.onDismiss();
        }
        if (this.recordButton!=null) {
            this.recordButton.setShowing(false);
        }
        setVisibility(View.INVISIBLE);
        recordVisible = false;

        resetStartTipFlag();

        showIdleUi();
    }

    private void cancelTimers() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        // Removing queued tick messages keeps a tick posted just before the cancel from running
        // after the reset.
        if (this.handler != null) {
            this.handler.removeMessages(22);
        }
    }

    private long getElapsedMillis() {
        // Only meaningful while a recording runs. After resetRecordState zeroes recordStartTime,
        // this returns the plain current time.
        return System.currentTimeMillis() - recordStartTime;
    }

    private void goShareVideo(final String audioPath, String content) {
        // Does nothing when the session was cancelled or the listener reports isUploading, which
        // is the same flag the helper polls as its interrupt. A non-empty path starts a watermark
        // copy that is saved to the local media store, while the upload itself runs in parallel
        // from the bundle. For example, the path /v/a.mp4 gives the watermark file
        // /v/a.mp4.water.mp4.
        LivingLog.debug("LiveRecordView", "goShareVideo:cancelRecord:" + cancelled+", width:"+this.videoWidth+", height:"+this.videoHeight);
        if (cancelled) {
            return;
        }
        if (this.recordListener!=null&&this.recordListener.isUploading()) {
            return;
        }
        String waterPath = "";
        if (!TextUtils.isEmpty(audioPath)) {
            waterPath = audioPath + ".water.mp4";

            String shareText = ShareUtil.getShareText(this.shareUrl);
            VideoWaterMarkManager.getInstance().addWaterMark(shareText, audioPath, waterPath, videoWidth, videoHeight, 0, new VideoWaterMarkManager.VideoWaterMarkListener() {
                @Override
                public void onProgress(int progress, int total) {

                }

                @Override
                public void onSuccess(final String videoPath) {
                    // Copying into the media store is disk work, so it runs in the background, and
                    // the saved toast shows only when it completes. The copy keeps the name of the
                    // source clip.
                    JobWorker.submit(new JobWorker.Task<Object>() {

                        @Override
                        public Object doInBackground() throws IOException, JSONException {
                            String fileName = FileUtilsLite.getFileName(audioPath);
                            MediaStoreCompat.instance.copyToDir(videoPath, MediaStoreCompat.DIR_TYPE.VIDEO,fileName);
                            return super.doInBackground();
                        }

                        @Override
                        public void onComplete(Object o) {
                            super.onComplete(o);
                            ToastUtils.showToastRes(BaseApplication.getContext(), com.qihoo.qchatkit.R.string.video_saved_to_local_toast);
                        }
                    });

                }
            });
        }

        // Orientation is stored as 1 for landscape and 2 otherwise.
        bundleData = BundleData.ofTypeTwo();
        bundleData.setAudioPath(audioPath);
        bundleData.setContent(content);
        bundleData.setWaterMarkPath(waterPath);
        bundleData.setUid(UserUtilsLite.getUid());
        bundleData.setAuthorName(authorName);
        bundleData.setCoverText(coverText);
        bundleData.setNickname(UserUtilsLite.getRealnameOrNickname());
        bundleData.setRoomId(this.roomId);
        bundleData.setUserLevel(UserUtilsLite.getLevel());
        bundleData.setStreamStartTime(this.streamStartTime);
        bundleData.setOrientation(landscape ? 1 : 2);

        // Every callback here arrives on a worker thread and only posts a message, so the views
        // are never touched from that thread.
        this.uploadHelper = new UploadVideoHelper(new UploadVideoHelper.UploadVideoListener() {

            @Override
            @WorkerThread
            public void onMessage(String message) {
                LivingLog.debug("LiveRecordView", "mUploadVideoHelper msg");
            }

            @Override
            public boolean isInterrupted() {
                return recordListener!=null&&recordListener.isUploading();
            }

            @Override
            @WorkerThread
            public void onProgress(float progress) {
                LivingLog.debug("LiveRecordView", "mUploadVideoHelper progress---" + progress);
                Message msg = handler.obtainMessage(31);
                // Helper progress runs from 0 to 1 and is scaled to the progress bar's 0–100
                // range. For example, 0.375 becomes 37 after the int cast.
                msg.arg1 = (int) (progress * 100);
                handler.sendMessage(msg);
            }

            @Override
            @WorkerThread
            public void onUploadSuccess() {
                LivingLog.debug("LiveRecordView", "mUploadVideoHelper onUpLoadSuccess mActivityStop=" + activityStopped + "  dialogUpload.isshowing " + (uploadDialog != null && uploadDialog.isShowing()));
                LogManager.getInstance().d("mUploadVideoHelper onUpLoadSuccess");
                // This runs on a worker thread, so the decision is handed to the main looper via
                // message 34. If the activity is stopped or the upload dialog is open, only
                // uploadDone is set. The result is delivered later by sendPendingUploadResult when
                // setUploading(false) is called, or by the dialog's OK button.
                handler.sendEmptyMessage(34);
            }

            @Override
            @WorkerThread
            public void onUploadFailed(String s) {
                LivingLog.debug("LiveRecordView", "mUploadVideoHelper onUploadFaild");
                handler.sendEmptyMessage(33);
            }


        }, false);

        ArrayList<String> tags = new ArrayList<String>();
        // Sent before upload starts. The message is handled only after this method returns, and it
        // switches the panel to the upload UI and clears the stopping flag.
        this.handler.sendEmptyMessage(30);

        this.uploadHelper.setTitle("");
        this.uploadHelper.setTags(tags);
        this.uploadHelper.upload(this.bundleData);
    }


    private void initViews(Context context) {
        // Wires every child view and click target. The record button callbacks connect the view to
        // tryStartRecord and stopRecordOnClick.
        RelativeLayout.inflate(context, R.layout.a6m, this);

        this.cancelButton = findViewById(R.id.p6);//取消按钮
        cancelButton.setOnClickListener(this);

        idleView = findViewById(R.id.bm5);

        timerLayout=findViewById(com.qihoo.qchatkit.R.id.record_timer_layout);
        int barHeight = context.getResources().getDimensionPixelOffset(R.dimen.a3t);
        // The timer bar grows by the status bar height and is padded by the same amount, so its
        // content sits below the status bar. For example, a 44 px bar with a 24 px status bar
        // becomes 68 px with 24 px of top padding.
        timerLayout.getLayoutParams().height = barHeight + MarginWindowInsetsKt.getStatusBarHeight();
        timerLayout.setPadding(0,MarginWindowInsetsKt.getStatusBarHeight(),0,0);
        timerLayout.requestLayout();
        timerText = (TextView)findViewById(com.qihoo.qchatkit.R.id.record_timer);
        recordImage = findViewById(com.qihoo.qchatkit.R.id.record_image);

        findViewById(R.id.d0i).setOnClickListener(this);//关闭按钮
        recordButton = (VideoRecordButton) findViewById(R.id.d0g);
        recordButton.setControlMode(true);
        // The button uses the same minimum length that stopRecordVideo uses to decide whether a
        // clip is kept.
        recordButton.setMinDuration(minRecordMillis);
        recordButton.setOnEventListener(new VideoRecordButton.OnEventListener() {
            @Override
            public boolean onStartRecord(boolean fingerUp, boolean control) {
                hideTipView();
                boolean ret = tryStartRecord();
                if (ret && control) {
                    //启动成功 隐藏控件
                    cancelButton.setVisibility(View.INVISIBLE);
                    restartButton.setVisibility(View.INVISIBLE);
                }
                return ret;
            }

            @Override
            public void onShowTip(int countDown) {
                showStartTip(StringUtils.getString(countDown), 1);
            }

            @Override
            public boolean onStopRecord(boolean fingerUp, boolean control) {
                hideTipView();

                //show control
                cancelButton.setVisibility(View.VISIBLE);

                boolean ret = stopRecordOnClick(fingerUp, control);
                if (!ret) {
                    restartButton.setVisibility(View.VISIBLE);
                }
                return ret;
            }

            @Override
            public void onCancel(boolean fingerUp) {
                hideTipView();
            }
        });

        restartButton = findViewById(R.id.d04);//重启按钮

        previewButton = findViewById(R.id.d0k);//预览按钮

        previewButton.setOnClickListener(this);

        pauseButton = findViewById(R.id.d0x);//停止上传按钮
        progressView = (HorizonalProgressView) findViewById(R.id.d0y);
        statusText = (TextView) findViewById(R.id.d0z);

        pauseButton.setVisibility(INVISIBLE);
        pauseButton.setOnClickListener(this);

        // A maximum of 100 matches the percent values sent with message 31.
        progressView.setMax(100.0F);
        progressView.setRounded(true);
        statusTextColor = getResources().getColor(com.qihoo.qchatkit.R.color.white);
        progressView.setProgressColor(getResources().getColor(com.qihoo.qchatkit.R.color.play_record_progress));
        resetStartTipFlag();

        initBottomBar();
    }

    private void findRecordViews() {
        // Returns early when there is no context, leaving the tip views null.
        if (getContext() == null)
            return;
        this.tipText = (TextView) findViewById(com.qihoo.qchatkit.R.id.textview);
        recordTipView = findViewById(R.id.dur);
    }

    /**
     * 当界面在onStop或弹出弹框时，返回录制结果的处理
     */
    private void sendPendingUploadResult() {
        // Delivers a finished upload as message 32 with the current bundle. It is called from
        // setUploading(false) and from message 34, and the uploadDone check keeps it from sending
        // when nothing is pending.
        if (uploadDone.get()) {
            Message msg = handler.obtainMessage(32);
            msg.obj = bundleData;
            handler.sendMessage(msg);
        }
    }

    private void pauseUpload() {
        // Pauses the helper and puts the panel back into the upload state, with zero progress and
        // the default status text. Because uploading is set again, a later cancel still asks
        // before discarding.
        if (this.uploadHelper != null) {
            this.uploadHelper.pause();
        }

        uploadFailed = false;
        this.uploading = true;
        showRecordingUi();
        progressView.setProgress(0);
        if (statusText != null) {
            statusText.setText(StringUtils.getString(R.string.cvu));
        }

    }

    /**
     * 录制开始入口
     */
    private boolean tryStartRecord() {

        if (checkClickDebounce(recordButton)) {
            return false;
        }

        if (stopping) {
            return false;
        }
        if (uploading) {
            return false;
        }
        if (uploadFailed) {
            return false;
        }
        //录制开关
        if (!canRecord) {
            ToastUtils.showMessage(AppEnvLite.getContext(), StringUtils.getString(R.string.b3n), false);
            return false;
        }
        //没有录制,则开始录制
        if (!recording) {
            if (System.currentTimeMillis() - lastStopTime > recordDurations[1] * 1000) {
                startRecord();
                EventAgentWrapper.onPlayRecordSubClick(getContext(), roomId, authorName);
            } else {
                ToastUtils.showMessage(AppEnvLite.getContext(), StringUtils.getString(R.string.btk), false);

                return false;
            }
        }

        return true;
    }

    private boolean stopRecordOnClick(boolean fingerUp, boolean control) {

        if (checkClickDebounce(recordButton)) {
            return false;
        }

        if (recording) {
            long current = this.getElapsedMillis();
            if (current > recordDurations[0] * 1000) {
                if (current > minRecordMillis) {
                    resetStartTipFlag();
                    LogManager.getInstance().d("LiveRecordViewonClickStopRecord stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
                    stopRecordVideo(fingerUp, control, -3,null);
                } else {
                    LogManager.getInstance().d("LiveRecordViewonClickStopRecord stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
                    stopRecordVideo(fingerUp, control, -7,null);
                    resetRecordButtons();


                }
            }
        } else {

            if (stopping) {
                return false;
            }

            if (uploading) {
                return false;
            }
            if (uploadFailed) {
                return false;
            }

            resetRecordButtons();

            if (this.recordListener != null) {
                LogManager.getInstance().d("LiveRecordViewonClickStopRecord() mRecorderListener.onStopRecord(false,ScreenVideoRecorder.Status.USER_STOP)");
                this.recordListener.onRecordStopped(false, -7);
            }

        }

        return true;
    }

    /**
     * Restores the panel to its pre-recording look, with the pause button disabled and hidden.
     */
    private void showIdleUi() {
        if (idleView != null) {
            idleView.setVisibility(View.VISIBLE);
        }
        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(View.INVISIBLE);
        }
        if (previewButton != null) {
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    private void restartRecordVideo() {
        // Type -6 keeps the recording UI in place, and fingerUp true drops the current clip. When
        // onRecordStopped later receives -6, it posts startRecordInternal(true) to start again.
        LivingLog.debug("LiveRecordView", "restartRecordVideo");
        LogManager.getInstance().d("LiveRecordViewrestartRecordVideo stopRecordVideo ScreenVideoRecorder.Status.USER_RESTART");
        stopRecordVideo(true, false, -6,null);
    }


    private void postResetClickLock(View view) {
        // The delay is posted on the clicked view, so the lock is released one second after the
        // click.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
    }

    private void initBottomBar() {
        // Restart starts out hidden and appears only once a recording is running.
        restartButton.setVisibility(INVISIBLE);
        previewButton.setVisibility(VISIBLE);

        restartButton.setOnClickListener(this);
    }


    private void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    private void showPublishDialog(final Activity activity, BundleData bundleData, boolean fullscreen) {
        // The page listener registered here is unregistered in the dismiss listener. When bindData
        // fails, the method leaves before any dialog is built and clears publishing.
        // recordListener is dereferenced, so it must be set. The dialog consumes back presses and
        // forwards them to the publish view, and it closes through the view's close callback.
        publishing = true;
        HJDialogBuilder builder = HJDialogBuilder.with(activity);
        final CustomBaseDialog dialog;
        publishView = new LiveRecordPublishView();
        if(activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).registerPageListener(publishView);
        }
        publishView.setInvisibleCallBack(invisibleCallBack);
        publishView.initView(activity, fullscreen ? R.layout.a6l : R.layout.a6k);
        boolean result=publishView.bindData(activity, bundleData,recordListener.isUploading());
        LivingLog.debug("LiveRecordView", "shareVideo:result:" + result);
        if(!result){
            publishing = false;
            return;
        }
        builder.setCancelable(true);
        builder.setStyle(R.style.ez);
        builder.setGravity(Gravity.BOTTOM);
        builder.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        builder.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        dialog=builder.build();
        dialog.setContentView(publishView.getView());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                publishing = false;
                if(activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).unregisterPageListener(publishView);
                }
                publishView.onDialogDismiss();
            }
        });
        dialog.setOnBackPressedListener(new CustomBaseDialog.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                publishView.onBackPressed();
                return true;
            }
        });
        publishView.setLiveRecordCallback(new LiveRecordPublishView.LiveRecordCallback() {
            @Override
            public void close() {
                dialog.dismiss();
            }
        });
        dialog.setAttachListener(new CustomBaseDialog.AttachListener() {
            @Override
            public void onAttachedToWindow() {
                LivingLog.debug("LiveRecordView", "onAttachedToWindow");
                publishView.onAttached();
            }

            @Override
            public void onDetachedFromWindow() {

            }
        });
        dialog.show();
    }

    private void showCancelConfirm(final String audioPath, final String content) {
        // Shown for finish reason -8, a long clip the user chose to cancel. OK clears cancelled.
        // If the upload has already finished, it delivers a fresh bundle at once; otherwise it
        // starts the upload through goShareVideo. Cancel deletes both paths and dismisses the
        // panel, and back does the same and also closes this dialog.
        recordDialog = new CustomDialogNew(this.getContext());
        recordDialog.setContent(StringUtils.getString(R.string.cum));
        recordDialog.setPositiveText(StringUtils.getString(R.string.c5i));
        recordDialog.setCanceledOnTouchOutside(false);
        recordDialog.setShowClose(true);
        recordDialog.setNegativeText(StringUtils.getString(R.string.ac2));
        recordDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                cancelled = false;
                if (uploadDone.get()) {
                    BundleData data = BundleData.ofTypeTwo();
                    data.setAudioPath(audioPath);
                    data.setContent(content);
                    data.setUid(UserUtilsLite.getUid());
                    data.setAuthorName(authorName);
                    data.setCoverText(coverText);
                    data.setNickname(UserUtilsLite.getRealnameOrNickname());
                    data.setRoomId(roomId);
                    data.setUserLevel(UserUtilsLite.getLevel());
                    Message msg = handler.obtainMessage(32);
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else {
                    goShareVideo(audioPath, content);
                }

            }

            @Override
            public void onClickCancel() {
                FileUtilsLite.deleteFile(audioPath);
                FileUtilsLite.deleteFile(content);
                dismiss();
            }

            @Override
            public void onBackPressed() {
                onClickCancel();
                if (recordDialog != null) {
                    recordDialog.dismiss();
                }
            }

            @Override
            public void Trigger(Object object) {

            }
        });
        recordDialog.show();
    }


    private void showStartTip(String msg, int angle) {
        // findRecordViews must run first because tipText and recordTipView are looked up there.
        // Every call increments the stored show counter by one.
        int count = PreferenceManagerLite.getInt("live_record_video_start_show", 0);

        findRecordViews();
        PreferenceManagerLite.setInt("live_record_video_start_show", count + 1);
        tipText.setText(msg);
        int[] recordLoc = new int[2];
        this.recordButton.getLocationOnScreen(recordLoc);
        DisplayUtils.dip2px(15.0F);
        recordTipView.setVisibility(View.VISIBLE);
    }

    private void showSaveDialog() {
        // Reached only from showUploadTips after a failed upload. Both buttons set cancelled, so
        // no publish dialog follows. OK keeps the files, while cancel and back delete the clip and
        // content paths before dismissing the panel.
        uploadDialog = new CustomDialogNew(this.getContext());
        uploadDialog.setContent(StringUtils.getString(R.string.cvd));
        uploadDialog.setPositiveText(StringUtils.getString(com.qihoo.qchatkit.R.string.save));
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setNegativeText(StringUtils.getString(R.string.w2));
        uploadDialog.setDismissListener(new CustomDialogNew.DismissListener() {


            @Override
            public void onCLickOk() {
                cancelled = true;
                dismiss();
            }

            @Override
            public void onClickCancel() {
                cancelled = true;
                FileUtilsLite.deleteFile(bundleData.getContent());
                FileUtilsLite.deleteFile(bundleData.getAudioPath());
                dismiss();
            }

            @Override
            public void onBackPressed() {
                onClickCancel();
            }

            @Override
            public void Trigger(Object object) {

            }
        });
        uploadDialog.show();
    }

    private void showUploadTips() {
        // Does nothing unless an upload is running. If the upload is already done, OK delivers it
        // at once; otherwise message 34 delivers it once this dialog is no longer showing. Cancel
        // marks the session cancelled, dismisses the panel and cancels the helper.
        if (!uploading) {
            return;
        }
        if (uploadFailed) {
            showSaveDialog();
            return;
        }
        uploadDialog = new CustomDialogNew(this.getContext());
        uploadDialog.setContent(StringUtils.getString(R.string.cvt));
        uploadDialog.setPositiveText(StringUtils.getString(R.string.ac7));
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setNegativeText(StringUtils.getString(R.string.ac2));
        uploadDialog.setDismissListener(new CustomDialogNew.DismissListener() {


            @Override
            public void onCLickOk() {
                // 确定
                if (uploadDone.get()) {
                    Message msg = handler.obtainMessage(32);
                    msg.obj = bundleData;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onClickCancel() {
                // 取消
                cancelled = true;
                dismiss();
                LivingLog.debug("LiveRecordView", "showUploadTips:onClickCancel:mUploadVideoHelper:" + uploadHelper);
                if (uploadHelper != null) {
                    uploadHelper.cancel();
                }

            }

            @Override
            public void onBackPressed() {
                dismiss();
            }

            @Override
            public void Trigger(Object object) {

            }
        });
        uploadDialog.show();
    }

    private void startTimer() {

        if (this.timer == null) {
            this.timer = new ShadowTimer("\u200bcom.bralefen.views.live.LiveRecordView");
        }

        if (this.timerTask == null) {
            this.timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(22);
                }
            };
        }

        this.timer.schedule(timerTask, 0, timerIntervalMillis);
    }

    private void showRecordingUi() {

        if (idleView != null) {
            idleView.setVisibility(INVISIBLE);
        }
        if (restartButton != null) {
            restartButton.setVisibility(INVISIBLE);
        }
        if (previewButton != null) {
            previewButton.setVisibility(INVISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
        }
        timerLayout.setVisibility(INVISIBLE);
    }

    /**
     * 停止录制
     */
    private void stopRecordVideo(boolean fingerUp, boolean control, int type,String toastMsg) {
        // Central stop path. fingerUp true always drops the clip, control allows toasts, and type
        // is passed on to the listener. lastStopTime feeds the start cooldown. Type -6 leaves the
        // button and timer UI alone for the restart. stopping stays set until resetRecordState
        // runs, which happens here unless the session is cancelled, or later through message 30 or
        // onRecordStopped.
        if (!recording) {
            return;
        }
        stopping = true;
        lastStopTime = System.currentTimeMillis();
        recording = false;
        elapsedMillis = getElapsedMillis();
        if (type != -6) {
            this.timerLayout.setVisibility(INVISIBLE);

            this.recordImage.clearAnimation();

            recordButton.setRecording(false);
            recordButton.setProgress(0f, false);
            recordButton.setTouchEnabled(false);

        }

        // The clip is kept only when it is long enough and not dropped by fingerUp. For example,
        // with a 5000 ms minimum, 7200 ms with fingerUp false is uploaded, while 3000 ms is
        // dropped.
        if ((elapsedMillis >= minRecordMillis) && !fingerUp) {
            this.uploading = true;
            uploadFailed = false;
            if (!cancelled) {
                showRecordingUi();
                resetRecordState();//重置录制状态
            }
            if (this.recordListener != null) {
                LogManager.getInstance().d("LiveRecordViewstopRecordVideo() mRecorderListener.onStopRecord(true," + type + ");");
                this.recordListener.onRecordStopped(true, type);
            } else {
                Log.e("LiveRecordView", "stopRecordVideo mRecorderListener==null");
            }
        } else {
            resetRecordState();
            if (TextUtils.isEmpty(toastMsg)) {
                // The toast shows the minimum length in whole seconds, for example 5 for 5000 ms.
                if (!fingerUp && control) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.formatText(StringUtils.formatString(R.string.cvv, new Object[]{
                            Integer.valueOf(minRecordMillis / 1000)}) ));
                }
                if (fingerUp && control) {
                    // Any earlier pending reset is removed so that only one is scheduled three
                    // seconds from now.
                    this.removeCallbacks(resetFlagTask);
                    postDelayed(resetFlagTask, 3000);
                }
            }else{
                if (control) {
                    ToastUtils.showToast(AppEnvLite.getContext(), toastMsg);
                }
            }

            if (this.recordListener != null) {
                LogManager.getInstance().d("LiveRecordViewstopRecordVideo() mRecorderListener.onStopRecord(false," + type + ");");
                this.recordListener.onRecordStopped(false, type);
            }
        }
    }

    public void cancelVideoRecord(final String toast) {

        if (-1 != this.lastClickTime && System.currentTimeMillis() - this.lastClickTime < 500L) {
            return;
        }

        this.lastClickTime = System.currentTimeMillis();

        if (uploading) {
            showUploadTips();
        } else {
            this.recordButton.reset();

            if (elapsedMillis < minRecordMillis) {
                LogManager.getInstance().d("LiveRecordViewcancelVideoRecord() stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
                if (TextUtils.isEmpty(toast)) {
                    stopRecordVideo(true, false, -3,null);
                }else {
                    stopRecordVideo(true, true, -3, toast);
                }

                this.cancelled = true;
                this.dismiss();
            } else {
                ToastUtils.showToast(this.getContext(), StringUtils.getString(R.string.cv_));
                this.cancelled = true;
                LogManager.getInstance().d("LiveRecordViewcancelVideoRecord() stopRecordVideo ScreenVideoRecorder.Status.USER_STOP_NOTIFY");
                stopRecordVideo(false, false, -8,null);
            }

            EventAgentWrapper.onCloseRecordVideoClick(getContext(), roomId, authorName);
        }
    }


    public void dismiss() {
        // Closes the whole session. It drops any running recording through cancelRecord, resets
        // every flag and view and cancels the current upload helper.
        if (this.recordListener != null) {
            this.recordListener.onDismiss();
        }
        if (this.recordButton!=null) {
            this.recordButton.setShowing(false);
        }
        uploading = false;
        uploadFailed = false;
        cancelRecord();
        setVisibility(View.INVISIBLE);
        recordVisible = false;
        resetStartTipFlag();
        showIdleUi();
        hideTipView();
        resetRecordState();
        LivingLog.debug("LiveRecordView", "dismiss:Cancel:mUploadVideoHelper:" + this.uploadHelper);
        if (uploadHelper != null) {
            uploadHelper.cancel();
        }
    }

    public void hideTipView() {
        if (this.recordTipView == null) {
            return;
        }
        this.recordTipView.setVisibility(View.GONE);
    }

    /**
     * The same decision as cancelVideoRecord, but the stop is posted to run later on the main
     * thread. A long clip here is stopped with -3 and cancelled=false, so it is uploaded
     * without a confirm dialog.
     */
    public void cancelRecordAsync() {
        if (-1 != this.lastClickTime && System.currentTimeMillis() - this.lastClickTime < 500L) {
            return;
        }

        this.lastClickTime = System.currentTimeMillis();

        if (uploading) {
            showUploadTips();
        } else {
            // elapsedMillis is read when the posted runnable runs, not when this method is called.
            post(new Runnable() {

                @Override
                public void run() {
                    recordButton.reset();
                    if (elapsedMillis < minRecordMillis) {
                        LogManager.getInstance().d("LiveRecordViewcancelVideoRecord() stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
                        cancelled = true;
                        stopRecordVideo(true, false, -3,null);
                        dismiss();
                    } else {
                        LogManager.getInstance().d("LiveRecordViewcancelVideoRecord() stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
                        cancelled = false;
                        stopRecordVideo(false, false, -3,null);
                    }

                }
            });

        }
    }
    public void onRecordFinished(String audioPath, String content,int reason) {
        // Called by the host with the finished file. Reason -8 comes from a cancel of a long clip
        // and asks the user first, while any other reason goes straight to upload.
        if (reason == -8) {
            showCancelConfirm(audioPath, content);
        } else {
            goShareVideo(audioPath, content);
        }
    }

    public void dismissDialogs() {
        // Used when an upload succeeds, before the publish dialog opens. Each dialog is closed
        // only if it was created.
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        if (publishView != null) {
            publishView.dismiss();
        }
    }

    public boolean isShowingOrPublishing() {
        return getVisibility() == VISIBLE || publishing;
    }

    public boolean isReadyToRecord() {
        return recordVisible;
    }

    public boolean tryRecordStart(String toast) {

        cancelVideoRecord(toast);

        return false;
    }

    public void setRoomId(String roomId) {
        // Assigns only when the value differs. Passing null while an id is set replaces it with
        // null, since equals(null) is false.
        if (this.roomId == null || !this.roomId.equals(roomId)) {
            this.roomId = roomId;
        }
    }

    public void onRecordStart() {

        this.recordStartTime = System.currentTimeMillis();
        this.streamStartTime = this.recordListener.getCurrentStreamTime();
        startTimer();
    }

    public void onRecordStopped(boolean uploading, int type) {
        // Handles the host's result codes. -2 only shows a toast, and -1 shows a toast and
        // dismisses. -4 and 2 reset the buttons and, if shown, rebuild the panel. -5 dismisses. -6
        // posts a restart. Any other code resets the state unless the upload has failed.
        LivingLog.debug("LiveRecordView", "onRecordStopped type=" + type);

        if (type == -2) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.cuu));
        }
        if (type == -1) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.a04));
            dismiss();
        }
        if (type == -4 || type == 2) {
            recordButton.reset();
            resetRecordButtons();
            if (isShown()) {
                dismiss();
                showRecordView(fullScreen);
            }
        }
        if (type == -5) {
            dismiss();
        } else if (type == -6) {// reset
            // The restart is posted, so the resetRecordState below runs first and clears stopping
            // and the timers. afterStop true keeps the recording UI that the -6 stop left in
            // place.
            this.post(new Runnable() {
                @Override
                public void run() {
                    startRecordInternal(true);
                }
            });
            resetRecordState();
            return;

        }

        if (uploadFailed) {
            return;
        }

        resetRecordState();
    }

    public void hideWithoutRecord() {
        // Hides the panel and blocks any later publish by marking the session cancelled. It does
        // not stop a recording or an upload.
        setVisibility(View.INVISIBLE);
        this.publishing = false;
        this.cancelled = true;
    }

    void resetRecordButtons() {
        this.restartButton.setVisibility(View.INVISIBLE);
        this.previewButton.setVisibility(View.VISIBLE);
    }

    public void resetRecordState() {
        // Clears the recording, timer and progress state and releases stopping. It leaves
        // uploading and uploadFailed unchanged, so it can run while an upload continues.
        recording = false;

        cancelTimers();

        elapsedMillis = 0L;
        timerText.setText("00:00");
        recordImage.setSelected(false);
        recordStartTime = 0;
        recordStartTime = 0;
        progressView.setProgress(0);
        if (statusText != null) {
            statusText.setText(StringUtils.getString(R.string.cvu));
        }

        stopping = false;
    }

    public void setUploading(boolean activityStop) {
        // true holds back a finished upload result; false delivers any pending one.
        this.activityStopped = activityStop;
        if (!activityStop) {
            sendPendingUploadResult();
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 22:
                // A tick after the recording ended only resets. At the maximum, the clip stops
                // with -7 and fingerUp false, so it is uploaded as long as the maximum is at least
                // the minimum. The minutes field is fixed at 00, so the text fits clips under a
                // minute: 7 s reads 00:07 and 23 s reads 00:23. Button progress is elapsed over
                // maximum, for example 12000/30000 gives 0.4.
                if (!this.recording) {
                    this.resetRecordState();
                } else {
                    this.elapsedMillis = this.getElapsedMillis();
                    if (this.elapsedMillis >= maxRecordMillis) {

                        LogManager.getInstance().d("LiveRecordViewhandleMessage stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
                        stopRecordVideo(false, true, -7,null);
                        recordButton.reset();

                        cancelButton.setVisibility(View.VISIBLE);

                    } else {
                        if (this.elapsedMillis >= minRecordMillis && !this.startTipShown) {
                            startTipShown = true;
                        }


                        long seconds = elapsedMillis / 1000;
                        if (seconds < 10) {

                            timerText.setText("00:0" + seconds);
                        } else {
                            timerText.setText("00:" + seconds);
                        }

                        recordButton.setProgress((float) elapsedMillis / (float) maxRecordMillis, true);
                        recordImage.setSelected(!recordImage.isSelected());
                    }
                }
                break;
            case 30:

                // Moves to the upload UI. resetRecordState also releases stopping here.
                uploading = true;
                uploadFailed = false;
                showRecordingUi();
                resetRecordState();
                break;
            case 31:
                setProgress(msg.arg1);
                break;
            case 32://成功
                // Closes the dialogs and hides the panel, then clears uploadDone so the same
                // result is not delivered twice. The bundle is filled with the helper's video id,
                // url and cover, plus the video size. getContext is cast to Activity, so the view
                // must live in an Activity.
                dismissDialogs();
                uploading = false;
                uploadFailed = false;
                hideRecordView();
                uploadDone.set(false);
                BundleData data = (BundleData) msg.obj;
                if (this.uploadHelper != null) {
                    data.setVideoId(this.uploadHelper.getVideoId());
                    data.setVideoUrl(this.uploadHelper.getVideoUrl());
                    data.setCoverUrl(this.uploadHelper.getCoverUrl(true));
                }
                data.setWidth(videoWidth);
                data.setHeight(videoHeight);
                EventAgentWrapper.onPlayRecordSuccess(AppEnvLite.getContext(), roomId, authorName);
                if (!cancelled) {
                    showPublishDialog((Activity) getContext(), data, fullScreen);
                }
                break;
            case 33:
                showUploadFailed();
                break;
            case 34:
                // Delivery waits while the activity is stopped or the upload dialog is showing.
                // Those paths deliver it later.
                uploadDone.set(true);
                if (!activityStopped && (uploadDialog == null || !uploadDialog.isShowing())) {
                    sendPendingUploadResult();
                }
                break;

        }

    }


    @Override
    public void onClick(View v) {
        // Each button goes through the one-second click lock before its action runs.
        if (this.checkClickDebounce(v)) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.p6:
                cancelVideoRecord(null);
                break;
            case R.id.d04:
                restartRecordVideo();
                break;
            case R.id.d0i:
                cancelIfIdle();
                break;
            case R.id.d0k:
                if (this.recordListener != null) {
                    this.recordListener.onPreview();
                }
                break;
            case R.id.d0x:
                pauseUpload();
                break;
        }

    }


    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        this.invisibleCallBack = invisibleCallBack;
    }

    public void showRecordView(boolean fullscreen) {
        // Starts a fresh session. cancelled and uploadDone are cleared so a stale result from an
        // earlier session is not published.
        this.fullScreen = fullscreen;
        if (this.recordListener != null) {
            this.recordListener.onRecordShown();
        }

        if (this.recordButton!=null) {
            this.recordButton.setShowing(true);
        }
        setVisibility(VISIBLE);
        if (idleView != null) {
            idleView.setVisibility(View.VISIBLE);
        }

        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setEnabled(false);
            pauseButton.setVisibility(View.INVISIBLE);
        }
        resetStartTipFlag();
        recordVisible = true;
        cancelled = false;
        uploadDone.set(false);
        timerLayout.setVisibility(INVISIBLE);
        showStartTip(StringUtils.getString(R.string.cgn), 0);
        previewButton.setVisibility(View.VISIBLE);
        if (this.cancelButton != null) {
            this.cancelButton.setVisibility(VISIBLE);
        }
    }

    private void cancelIfIdle() {
        // The close button only cancels when neither recording nor uploading.
        if (!this.recording && !this.uploading) {
            this.cancelVideoRecord(null);
        }
    }

    public void startRecord() {
        startRecordInternal(false);
    }

    public void startRecordInternal(boolean afterStop) {

        removeCallbacks(this.resetFlagTask);

        if (this.recording) {
            return;
        }

        recording = true;
        recordStartTime = System.currentTimeMillis();
        ToastUtils.cancelToast();//隐藏toast
        hideTipView();

        if (!afterStop) {
            timerLayout.setVisibility(View.VISIBLE);
            Animation mAnimation = null;
            mAnimation = new AlphaAnimation(1, 0);
            mAnimation.setDuration(500);
            mAnimation.setRepeatCount(-1);
            mAnimation.setRepeatMode(Animation.REVERSE);
            recordImage.setAnimation(mAnimation);
            recordButton.setRecording(true);
            recordButton.setProgress(0, false);
        }

        restartButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(VISIBLE);
        previewButton.setVisibility(View.INVISIBLE);

        savePath = FileUtilsLite.getVideoDir();


        int[] buttonLoc = {-1, -1};
        this.anchorView.getLocationOnScreen(buttonLoc);


        if (LiveRecordView.this.recordListener != null) {
            File videoFile = new File(savePath, "video_" + System.currentTimeMillis() + ".mp4");
            LiveRecordView.this.recordListener.onVideoFileReady(videoFile.getAbsolutePath());
        }
    }

    public void stopRecordOrCancel() {
        // Compares whole seconds against 5, so 5999 ms gives 5 and cancels, while 6000 ms gives 6
        // and triggers a click on the record button followed by a reset.
        if ((this.elapsedMillis / 1000) > 5) {
            this.recordButton.post(new Runnable() {
                @Override
                public void run() {
                    recordButton.performClick();
                    recordButton.reset();
                    resetRecordButtons();
                    resetRecordState();
                }
            });
        } else {
            cancelVideoRecord(null);
        }
    }

    private void resetStartTipFlag() {
        this.startTipShown = false;
    }

    /**
     * Returns this so calls can be chained. It must run before recording starts because
     * startRecordInternal needs anchorView.
     */
    public LiveRecordView setRecordParams(View v, String roomId, String shareUrl, String authorName, String coverText) {
        setRoomId(roomId);
        this.anchorView = v;
        this.shareUrl = shareUrl;
        this.authorName = authorName;
        this.coverText = coverText;
        return this;
    }

    public void setRecordListener(RecordViewListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Sets the record switch that tryStartRecord checks.
     */
    public void setUploadEnabled(boolean canRecord) {
        this.canRecord = canRecord;
    }

    /**
     * Used for the watermark pass and copied into the published bundle.
     */
    public void setVideoSize(int w, int h) {
        this.videoWidth = w;
        this.videoHeight = h;
    }

    /**
     * Host callbacks. onVideoFileReady receives the target file path, and onRecordStopped reports
     * a type code plus whether the clip should be uploaded. isUploading is used three ways: it
     * gates goShareVideo, acts as the helper's interrupt and is passed to the publish view.
     * getCurrentStreamTime is read once per recording in onRecordStart.
     */
    public interface RecordViewListener {

        void onVideoFileReady(String filePath);

        void onRecordStopped(boolean uploading, int type);

        void onRecordShown();

        void onDismiss();

        boolean isUploading();

        void onPreview();

        long getCurrentStreamTime();
    }
}
