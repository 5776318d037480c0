/*
 * Shows a camera preview, records one video take at a time with MediaRecorder, and hands the
 * finished take to the preview screen through LocalVideoManager.startPreviewActivity. onCreate
 * reads the launch extras, opens a camera and adds the control fragment after a one-second delay.
 * The fragment drives the activity through two listeners: liveControlListener for camera queries
 * and commands, and stateListener for starting, discarding and finishing a take, which go to
 * startRecording and stopRecording. The recording flag decides which confirmation dialog back
 * shows, onPause ends any take without navigating, and a local JUMPFINISH broadcast closes the
 * screen.
 */
package com.bralefen.effvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.view.CameraPreview;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class LocalVideoLowActivity  extends BaseFragmentActivity implements WeakHandler.IHandler {
    /**
     * Used for the delayed showControlFragment call and passed on to the preview activity;
     * handleMessage is empty, so messages sent to it do nothing here.
     */
    private WeakHandler handler=new WeakHandler(this);
    /**
     * Set by startRecording to the path the fragment supplies and read by navigateToResult; it
     * keeps the last path after a stop.
     */
    String outputPath = null;
    LocalVideoControlFragment controlFragment;
    public boolean isFrontCamera = true;
    private CameraPreview cameraPreview;
    private ArrayList<String> labels = null;//关键字
    private String source = null;//数据源
    /**
     * Read from the "mode" extra with a default of 1, then given to the fragment's setVideoType
     * and forwarded to the preview activity.
     */
    private int mode = 1;
    private boolean goFocus = true;
    /**
     * Each method forwards to the activity method of the same name, so the fragment reaches the
     * camera only through this activity.
     */
    LiveControlListener liveControlListener = new LiveControlListener() {
        @Override
        public boolean isCameraOpened() {
            return LocalVideoLowActivity.this.isCameraOpened();
        }

        @Override
        public void togglePause() {
            LocalVideoLowActivity.this.togglePause();
        }


        @Override
        public void switchCamera() {
            LocalVideoLowActivity.this.switchCamera();
        }

        @Override
        public boolean isTimerRunning() {
            return LocalVideoLowActivity.this.isTimerRunning();
        }

        @Override
        public boolean isPreviewMirrored() {
            return LocalVideoLowActivity.this.isPreviewMirrored();
        }
    };
    /**
     * True only while a started recorder is held; onBackPressed picks its dialog from this flag.
     */
    private boolean recording = false;
    private LocalVideoControlFragment.OnStateListener stateListener = new LocalVideoControlFragment.OnStateListener() {
        // The flag is set after startRecording returns and follows whether a recorder is held,
        // so it stays false when starting failed.
        @Override
        public void onRecordStarted(String recordPath) {
            startRecording(recordPath);
            recording = mediaRecorder != null;
        }

        @Override
        public boolean shouldStartRecording() {
            return true;
        }

        @Override
        public void onRecordDiscarded(String recordPath) {
            // A discarded take stops without navigating and without a toast.
            stopRecording(false, false);
            recording = false;

        }

        @Override
        public void onRecordFinished(boolean isForward) {
            // A finished take stops and opens the preview screen, unless stop throws.
            stopRecording(true, false);
            recording = false;
        }
    };
    private MediaRecorder mediaRecorder = null;
    private CamcorderProfile camcorderProfile = null;
    private Camera camera = null;
    /**
     * 640x480 is only given to setPreviewSize; the recorded frame size comes from the camera's
     * actual preview size in startRecording.
     */
    private int targetWidth = 640;
    private int targetHeight = 480;
    ArrayList<LocalVideoInfo> videoInfos = new ArrayList<>();
    boolean isPaused = false;

    /**
     * Any context can call this to close every registered instance of this screen, because
     * ActivityStatReceiver finishes on this action.
     */
    public static void sendJumpFinishBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bralefen.effvideo.JUMPFINISH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void navigateToResult() {
        // Needs cameraPreview to be set, since the mirroring flag is read from it; labels, source,
        // mode and goFocus come from the launch extras.
        LocalVideoManager.startPreviewActivity(this, outputPath,
                videoInfos, true,
                null, null, cameraPreview.isPreviewMirrored(), labels, -1, null, null, handler, source, mode, goFocus);
    }

    private void startRecording(String recordPath) {
        // Stops any earlier recorder quietly, so at most one recorder is held at a time.
        if (mediaRecorder != null) {
            stopRecording(false, false);
        }
        outputPath = recordPath;

        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        // The camera is read from the preview on every start, so a take uses whichever camera the
        // preview holds now.
        camera = cameraPreview.getCamera();
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();

                // The Camera API requires unlocking the camera before MediaRecorder.setCamera can
                // use it.
                camera.unlock();

                mediaRecorder.setCamera(camera);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setVideoSource(1);

                // Starts from the QUALITY_HIGH profile and overrides the video bit rate to 1048576
                // bits per second, the codec to H.264, and the frame size to the preview size.
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                camcorderProfile.videoBitRate = 1024 * 1024;
                camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                camcorderProfile.videoFrameHeight = previewSize.height;
                camcorderProfile.videoFrameWidth = previewSize.width;
                int orientation = cameraPreview.getDisplayOrientation();
                // At 0 or 180 degrees the design size is the preview size; at 90 or 270 it is
                // swapped, so a 640x480 preview at 90 gives a design width of 480 and a height of
                // 640.
                if (orientation % 180 == 0) {
                    LocalVideoManagerLite.setDesignWidth(previewSize.width);
                    LocalVideoManagerLite.setDesignHeight(previewSize.height);
                } else {
                    LocalVideoManagerLite.setDesignWidth(previewSize.height);
                    LocalVideoManagerLite.setDesignHeight(previewSize.width);
                }
                // Audio is mono AAC at 64000 bits per second and 16000 Hz, in an MPEG-4 container.
                camcorderProfile.audioChannels = 1;
                camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                camcorderProfile.audioBitRate = 64000;
                camcorderProfile.audioSampleRate = 16000;
                camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;

                // MediaRecorder needs sources set before the profile, and the profile before the
                // output file, prepare and start.
                mediaRecorder.setProfile(camcorderProfile);

                // 1 * 60 * 1000 = 60000 ms, a one-minute limit.
                mediaRecorder.setMaxDuration(1 * 60 * 1000);
                // The rotation is stored as a hint in the file, so players rotate the output while
                // the frames stay unrotated.
                mediaRecorder.setOrientationHint(orientation);
                mediaRecorder.setOutputFile(recordPath);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e) {
                // Any failure while configuring or starting releases the recorder and goes through
                // stopRecording with showError set, which shows the start-failed toast.
                mediaRecorder.release();
                mediaRecorder = null;
                stopRecording(false, true);
            }
        } else {
            // Without a camera no recorder is started, and the start-failed toast is shown.
            stopRecording(false, true);
        }
    }

    /**
     * needNavi takes precedence: when it is set no toast is shown on success. The stop-failed
     * toast appears only when showError is set and stop or release throws; in that case
     * mediaRecorder is still released and cleared.
     */
    private void stopRecording(boolean needNavi, boolean showError) {
        try {
            if (mediaRecorder != null) {
                try {
                    // The finally clause releases and clears the recorder even when stop throws;
                    // the exception then reaches the outer catch, so needNavi does not navigate in
                    // that case.
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
            if (needNavi) {
                navigateToResult();
            } else if (showError) {
                ToastUtils.showToast(this, StringUtilsLite.getString(R.string.record_start_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (showError) {
                ToastUtils.showToast(this, StringUtilsLite.getString(R.string.record_stop_failed));
            }
        }

    }

    /**
     * Reports false until the preview view has been found in onCreate.
     */
    public boolean isCameraOpened() {
        if (cameraPreview != null) {
            return cameraPreview.isCameraOpened();
        }
        return false;
    }

    /**
     * Reports true when there is no preview yet.
     */
    public boolean isPreviewMirrored() {
        if (cameraPreview != null) {
            return cameraPreview.isPreviewMirrored();
        } else {
            return true;
        }
    }

    public boolean isTimerRunning() {
        return false;
    }

    public void togglePause() {
        // Does nothing until both the delayed fragment and the preview exist; the paused state
        // darkens the control background.
        if (controlFragment != null && cameraPreview != null) {
            if (isPaused) {
                controlFragment.setControlBackground(false);
                cameraPreview.resumePreview();
            } else {
                controlFragment.setControlBackground(true);
                cameraPreview.pausePreview();
            }
            isPaused = !isPaused;
        }
    }

    public void switchCamera() {
        if (controlFragment == null || cameraPreview == null) {
            return;
        }
        // On failure only the toast is shown; on success the control background is cleared and the
        // camera indicator follows the preview.
        cameraPreview.switchCamera();
        if (!isCameraOpened()) {
            ToastUtils.showToast(this, StringUtilsLite.getString(R.string.switch_camera_failed));
            return;
        } else {
            controlFragment.setControlBackground(false);
        }
        // A mirrored preview is taken to mean the front camera, so the back-camera indicator is
        // set inactive.
        if (cameraPreview.isPreviewMirrored()) {
            controlFragment.setBackCameraActive(false);
        } else {
            controlFragment.setBackCameraActive(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void showControlFragment() {
        // A new fragment is created on each call and added to control_container.
        controlFragment = LocalVideoControlFragment.newInstance();
        controlFragment.setControlListener(liveControlListener);
        controlFragment.setVideoType(mode);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction();
        transaction.add(R.id.control_container, controlFragment);
        // commitAllowingStateLoss lets the delayed call commit even after the state has been
        // saved; because the commit runs later on the main thread, the state listener set next is
        // in place when the fragment attaches.
        transaction.commitAllowingStateLoss();
        controlFragment.setStateListener(stateListener);
    }

    //管理多级页面跳转
    ActivityStatReceiver jumpReceiver = new ActivityStatReceiver();

    public void registerJumpReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.bralefen.effvideo.JUMPFINISH");
            // Exceptions while registering are ignored, so the screen still opens but then no
            // longer reacts to the broadcast.
            LocalBroadcastManager.getInstance(this).registerReceiver(jumpReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    public void unregisterJumpReceiver() {
        try {
            // LocalBroadcastManager keeps one instance per application, so the application context
            // reaches the same manager that the activity context registered with.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(jumpReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly: while recording, OK asks the fragment to stop the take;
        // otherwise, OK closes the screen.
        if (recording) {
            CustomDialogNew cdn =  new CustomDialogNew(this);
            cdn.setContent(StringUtilsLite.getString(R.string.confirm_stop_record));
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    controlFragment.stopRecording(false, true);
                }

                @Override
                public void onClickCancel() {

                }
                @Override
                public void Trigger(Object o) {

                }
            });
            cdn.show();
        } else {
            CustomDialogNew cdn =  new CustomDialogNew(this);
            cdn.setContent(StringUtilsLite.getString(R.string.confirm_exit_record));
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    LocalVideoLowActivity.this.finish();
                }

                @Override
                public void onClickCancel() {

                }
                @Override
                public void Trigger(Object o) {

                }
            });
            cdn.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_low);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered at the start of onCreate and unregistered in onDestroy, so a broadcast can
        // close the screen for its whole lifetime.
        registerJumpReceiver();


        Intent intent = getIntent();
        if (intent != null) {
            // If reading any extra throws, the fields not yet read keep their defaults: go_focus
            // true, isFrontCamera true and mode 1.
            try {
                goFocus = intent.getBooleanExtra("go_focus", true);
                isFrontCamera = intent.getBooleanExtra("isFrontCamera", true);
                if (intent.hasExtra("labels")) {
                    labels = intent.getStringArrayListExtra("labels");
                }
                source = intent.getStringExtra("source");
                mode = intent.getIntExtra("mode", 1);

            } catch (Exception e) {

            }
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.control_container);
        cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        cameraPreview.setPreviewSize(targetWidth, targetHeight, targetWidth, targetHeight);
        // The back camera is used unless the front one was requested, and also when the front
        // camera could not be opened.
        if (isFrontCamera) {
            cameraPreview.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        if (!isFrontCamera || !cameraPreview.isCameraOpened()) {
            cameraPreview.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        // The fragment appears 1000 ms after creation; until then togglePause and switchCamera do
        // nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showControlFragment();
            }
        }, 1000);
        // The toast appears when getAvailableStorage reports less than 200; recording is still
        // allowed.
        if (GlobalFunctionsLite.getAvailableStorage(this) < 200) {
            ToastUtils.showToast(this, StringUtilsLite.getString(R.string.storage_low));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterJumpReceiver();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends any take without navigating or showing a toast, and clears the
        // flag so back shows the exit dialog.
        stopRecording(false, false);
        recording = false;
        super.onPause();
    }

    /**
     * Ignores a null intent and finishes the outer activity only for the JUMPFINISH action.
     */
    public class ActivityStatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals("com.bralefen.effvideo.JUMPFINISH", intent.getAction())) {
                LocalVideoLowActivity.this.finish();
            }
        }
    }
}
