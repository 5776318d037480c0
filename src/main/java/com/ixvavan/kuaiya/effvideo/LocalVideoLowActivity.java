/*
 * Records a camera clip with the platform MediaRecorder on top of a CameraPreview, then passes the
 * finished file to LocalVideoManager. onCreate reads options from the launching intent and opens
 * the front or back camera. One second later it adds LocalVideoControlFragment, which drives
 * recording through stateListener and queries camera state through liveControlListener.
 * startRecording builds a recorder from the preview's current camera and preview size;
 * stopRecording tears it down and, on success, launches the manager. A local JUMPFINISH broadcast,
 * sent by sendFinishBroadcast, finishes the activity; its receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.ixvavan.kuaiya.effvideo;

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

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralefen.effvideo.LocalVideoControlFragment;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.LiveControlListener;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.LocalVideoManagerLite;
import com.bralefen.effvideo.view.CameraPreview;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class LocalVideoLowActivity extends BaseFragmentActivity implements WeakHandler.IHandler{
	/**
	 * Created only in showControlFragment, about one second after onCreate, so it is null before
	 * then; togglePause and switchCamera return early while it is null.
	 */
	LocalVideoControlFragment controlFragment;
    private CameraPreview cameraPreview;
    /**
     * Wraps this activity as its IHandler; it delays showing the controls and is also handed to
     * LocalVideoManager.launch.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Path of the current clip, set by startRecording and later passed to LocalVideoManager.
     */
    String outputPath = null;
    /**
     * Read from the "isFrontCamera" extra, default true; it only chooses which camera onCreate
     * opens.
     */
    public boolean frontCamera = true;
    /**
     * Stays null unless the intent carries a "labels" extra.
     */
    private ArrayList<String> labels = null;
    private String source = null;
    /**
     * From the "mode" extra, default 1; given to both the control fragment and LocalVideoManager.
     */
    private int mode = 1;
    private boolean goFocus = true;
    /**
     * Callbacks the control fragment uses to reach the activity; each one forwards to the public
     * method of the same name.
     */
    LiveControlListener liveControlListener = new LiveControlListener() {
        @Override
        public void onTogglePause() {
            LocalVideoLowActivity.this.togglePause();
        }

        @Override
        public void onSwitchCamera() {
            LocalVideoLowActivity.this.switchCamera();
        }

        @Override
        public boolean isCameraAvailable() {
            return LocalVideoLowActivity.this.isCameraAvailable();
        }

        @Override
        public boolean isPreviewFlipped() {
            return LocalVideoLowActivity.this.isPreviewFlipped();
        }

        @Override
        public boolean isRecordingLocked() {
            return LocalVideoLowActivity.this.isRecordingLocked();
        }
    };

    /**
     * Set while the fragment reports a recording in progress; onBackPressed picks its dialog from
     * it and onPause clears it.
     */
    private boolean recording = false;
    private LocalVideoControlFragment.OnStateListener stateListener = new LocalVideoControlFragment.OnStateListener() {
        @Override
        public void onRecordStarted(String outputPath1) {
            startRecording(outputPath1);
            recording = true;
        }

        @Override
        public void onRecordDiscarded(String outputPath1) {
            // A discard stops the recorder without launching the manager and without a toast.
            stopRecording(false, false);
            recording = false;
        }

        @Override
        public void onRecordFinished(boolean success) {
            // Only a successful finish reaches launchVideoManager through stopRecording.
            stopRecording(success, false);
            recording = false;
        }

        @Override
        public boolean shouldStartRecording() {
            return true;
        }
    };

    private MediaRecorder mediaRecorder = null;
    private CamcorderProfile camcorderProfile = null;
    private Camera camera = null;
    /**
     * 640x480 is only the preview size requested in onCreate; the recorded frame size comes from
     * the camera's actual preview size in startRecording.
     */
    private int videoWidth = 640;
    private int videoHeight = 480;
    ArrayList<LocalVideoInfo> videoList = new ArrayList<LocalVideoInfo>();
    /**
     * Called only from stopRecording after a successful stop, so outputPath already names the
     * finished clip.
     */
    private void launchVideoManager() {
        LocalVideoManager.launch(this, outputPath,
        		videoList, true, null, null, cameraPreview.isPreviewFlipped(), labels, -1,
                null, null, handler, source, mode, goFocus);
    }

    /**
     * Any running instance whose ActivityStatReceiver is registered finishes when it receives this
     * broadcast.
     */
    public static void sendFinishBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.bralefen.effvideo.JUMPFINISH");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void startRecording(String outputPath1) {
        // An earlier recorder is stopped and released first, so only one MediaRecorder holds the
        // camera at a time.
        if (mediaRecorder != null) {
            stopRecording(false, false);
        }
        outputPath = outputPath1;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        camera = cameraPreview.getCamera();
        // Without a camera, stopRecording(false, true) releases the new recorder and shows an
        // error toast.
        if (camera == null) {
            stopRecording(false, true);
            return;
        }
        try {
            Camera.Size size;
            size = camera.getParameters().getPreviewSize();
            // The preview's camera must be unlocked before MediaRecorder.setCamera can use it.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            // Starts from the QUALITY_HIGH profile and overrides its fields; 1 * 1024 * 1024 gives
            // 1,048,576 bits per second of H.264.
            camcorderProfile.videoBitRate = 1 * 1024 * 1024;
            camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
            // Frame size is the live preview size, so the file matches what is on screen.
            camcorderProfile.videoFrameHeight = size.height;
            camcorderProfile.videoFrameWidth = size.width;
            int degress = cameraPreview.getDisplayOrientation();
            // swap width and height when the preview is rotated by 90 or 270 degrees
            if (degress % 180 == 0) {
                // Example: a 640x480 preview shown at 90 degrees is stored as 480 wide and 640
                // high.
                LocalVideoManagerLite.setVideoWidth(size.width);
                LocalVideoManagerLite.setVideoHeight(size.height);
            } else {
                LocalVideoManagerLite.setVideoWidth(size.height);
                LocalVideoManagerLite.setVideoHeight(size.width);
            }
            // Audio is mono AAC at 64000 bit/s and 16000 Hz, in an MPEG-4 container.
            camcorderProfile.audioChannels = 1;
            camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            camcorderProfile.audioBitRate = 64000;
            camcorderProfile.audioSampleRate = 16000;
            camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            mediaRecorder.setProfile(camcorderProfile);
            // Caps each clip at 60000 ms, one minute.
            mediaRecorder.setMaxDuration(60000);
            // The display rotation is written as a hint in the file rather than rotating the
            // frames themselves.
            mediaRecorder.setOrientationHint(degress);
            mediaRecorder.setOutputFile(outputPath1);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception ex) {
            // Any failure in setup, prepare or start ends in a toast and never launches the
            // manager.
            stopRecording(false, true);
        }
    }

    /**
     * success launches LocalVideoManager; otherwise toastError decides whether the user sees a
     * message.
     */
    private void stopRecording(boolean success, boolean toastError) {
        try {
            if (mediaRecorder != null) {
                // The field is cleared before stop so later calls see no recorder, and release
                // runs in finally even if stop throws.
                MediaRecorder recorder = mediaRecorder;
                mediaRecorder = null;
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                }
            }

            if (success) {
                launchVideoManager();
            } else if (toastError) {
                ToastUtils.showToast(LocalVideoLowActivity.this, StringUtilsLite.getString(
                        R.string.o000));
            }
        } catch (Exception ex) {
            // MediaRecorder.stop throws when no valid data was recorded; that path skips the
            // manager and toasts only when toastError is set.
            ex.printStackTrace();
            if (toastError) {
                ToastUtils.showToast(LocalVideoLowActivity.this, StringUtilsLite.getString(
                        R.string.oo0o0o));
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public boolean isCameraAvailable() {
        // Reports false until the preview view has been found in onCreate.
        if (cameraPreview != null) {
            return cameraPreview.isCameraAvailable();
        }
        return false;
    }

    public boolean isRecordingLocked() {
        return false;
    }

    public boolean isPreviewFlipped() {
        // Defaults to true when there is no preview.
        return cameraPreview != null ? cameraPreview.isPreviewFlipped() : true;
    }


    public void togglePause() {
    	if (controlFragment == null || cameraPreview == null)
    	{
    		return;
    	}
        // Only the preview is paused or resumed; the recorder is left as it is.
        if(paused){
            controlFragment.setControlBackground(false);
            cameraPreview.resumePreview();
        }else{
            controlFragment.setControlBackground(true);
            cameraPreview.pausePreview();
        }
        paused = !paused;
    }
    public void switchCamera() {
        if (controlFragment != null && cameraPreview != null) {
            // If no camera is usable after the switch, the toast is shown and the fragment's
            // background and flip state are left unchanged.
            cameraPreview.switchCamera();
            if (!isCameraAvailable()) {
                ToastUtils.showToast(this,StringUtilsLite.getString(R.string.o0oo0));
                return;
            }
            controlFragment.setControlBackground(false);
            // The fragment gets the inverse of the preview flag: a flipped preview sends false, an
            // unflipped one sends true.
            if (cameraPreview.isPreviewFlipped()) {
                controlFragment.setPreviewFlipped(false);
            } else {
                controlFragment.setPreviewFlipped(true);
            }
        }
    }

    public void showControlFragment() {
        controlFragment = LocalVideoControlFragment.newInstance();
        controlFragment.setControlListener(liveControlListener);
        controlFragment.setVideoType(mode);
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.k, controlFragment);
        // commitAllowingStateLoss lets this delayed call succeed even if the activity state was
        // already saved.
        fragmentTransaction.commitAllowingStateLoss();
        controlFragment.setStateListener(stateListener);
    }

    ActivityStatReceiver statReceiver = new ActivityStatReceiver();

    public void registerStatReceiver() {
        // Registration errors are swallowed, leaving the activity without the finish receiver.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bralefen.effvideo.JUMPFINISH");
            LocalBroadcastManager.getInstance(this).registerReceiver(statReceiver, filter);
        } catch (Exception e) {

        }
    }

    public void unregisterStatReceiver() {
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ActivityStatReceiver extends BroadcastReceiver {
        public ActivityStatReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and any other action are ignored.
            if (intent == null) {
                return;
            }
            if (TextUtils.equals("com.bralefen.effvideo.JUMPFINISH", intent.getAction())) {
                LocalVideoLowActivity.this.finish();
            }
        }

    }
    @Override
    public void finish(){
        super.finish();
       }


    @Override
    public void onBackPressed() {
        // Back never closes directly: while recording, OK cancels the recording and stays here;
        // otherwise OK finishes the activity. Cancel does nothing in either case.
        if(recording){
            CustomDialogNew cdn = new CustomDialogNew(this);
            cdn.setContentText(StringUtilsLite.getString(R.string.ooooo));
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void onCLickOk() {
                    controlFragment.cancelRecording(false);
                }

                @Override
                public void Trigger(Object o) {

                }

				@Override
				public void onClickCancel() {
					
				}
            });
            cdn.show();
        }else{
            CustomDialogNew cdn = new CustomDialogNew(this);
            cdn.setContentText(StringUtilsLite.getString(R.string.oo00o));
            cdn.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void onCLickOk() {
                    LocalVideoLowActivity.this.finish();
                }

                @Override
                public void Trigger(Object o) {

                }

				@Override
				public void onClickCancel() {
					
				}
            });
            cdn.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ooo);
        // Keeps the screen on for the whole capture session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerStatReceiver();
        Intent intent = getIntent();
        if (intent != null) {
            // A malformed extra aborts the remaining reads, leaving those fields at their
            // defaults.
            try {
                goFocus = intent.getBooleanExtra("go_focus", true);
                frontCamera = intent.getBooleanExtra("isFrontCamera", true);
                if (intent.hasExtra("labels")) {
                    labels = intent.getStringArrayListExtra("labels");
                }
                source = intent.getStringExtra("source");
                mode = intent.getIntExtra("mode", 1);
            } catch (Exception e) {
            }
        }

        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.k);

        cameraPreview = (CameraPreview) findViewById(R.id.o00000);
        // The same 640x480 pair is passed for both size arguments.
        cameraPreview.setPreviewSize(videoWidth, videoHeight, videoWidth,
                videoHeight);

        // 1 opens the front camera, 0 the back camera
        if (frontCamera && cameraPreview.isCameraAvailable()) {
            cameraPreview.openCamera(1);
        } else {
            cameraPreview.openCamera(0);
        }
        // delay to show control layer.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showControlFragment();
            }
        }, 1000);

        // 检查剩余空间容量
        if (GlobalFunctionsLite.getAvailableStorage(this) < 200L) {
            ToastUtils.showToast(this, StringUtilsLite.getString(R.string.oo0oo));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed after super.onDestroy, so a JUMPFINISH broadcast can still
        // arrive until then.
        unregisterStatReceiver();
    }
    
   
    @Override
    protected void onPause() {
        // Leaving the foreground always stops the recorder without launching the manager or
        // toasting, so an unfinished clip is not handed on.
        stopRecording(false, false);
        recording = false;
        super.onPause();
    }
    /**
     * Preview pause state, flipped by togglePause and never reset elsewhere.
     */
    boolean paused=false;
    @Override
    protected void onResume() {
        super.onResume();
        
    }
}
