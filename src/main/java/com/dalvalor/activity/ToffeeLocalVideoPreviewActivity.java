/*
 * Plays recorded clips in a GL render view and a chosen music track through a separate
 * LocalAudioPlayer. The two stay in step because every audio seek adds musicStartMs to the video
 * position. The screen has a base mode, a timed-effect mode driven by ToffeeEffectWidget and a
 * finger particle mode driven by ToffeeFingerEffectWidget; the baseMode, effectPrePlay and paused
 * flags decide which playback and audio calls run. Publishing goes from startPublish to
 * startSynthesis, which mixes the first clip with the music, and then to createThumbnail, which
 * saves a draft in the background and either returns a result or publishes. onCreate must run
 * readIntent before initView, because initView reads the path list and music info that readIntent
 * fills.
 */
package com.dalvalor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.editvideo.sdk.BaseProc;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.RenderItemInfo;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseRender;
import com.qihoo.visualeffect.VideoEffectBean;
import com.dalvalor.R;
import com.dalvalor.asyctask.ToffeeParallelAsyncTask;
import com.dalvalor.audio.LocalAudioPlayer;
import com.dalvalor.cameraview.CameraRenderGLSurfaceView;
import com.dalvalor.config.ToffeeLocalVideoConfig;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.dialog.PublicAlertDialog;
import com.dalvalor.event.ToffeeEvent;
import com.dalvalor.info.ToffeeDrafInfoCache;
import com.dalvalor.info.ToffeeEventBean;
import com.dalvalor.info.ToffeeIntentInfo;
import com.dalvalor.listener.AudioPlayerListener;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;
import com.dalvalor.manager.ToffeeLocalVideoManager;
import com.dalvalor.manager.ToffeeRecordCheckHelper;
import com.dalvalor.utils.ToffeeBitmapUtils;
import com.dalvalor.utils.ToffeeFileUtils;
import com.dalvalor.view.ToffeeCustomRotateView;
import com.dalvalor.view.ToffeeEffectSeekBgView;
import com.dalvalor.view.ToffeeEffectWidget;
import com.dalvalor.view.ToffeeFingerEffectWidget;
import com.dalvalor.view.ToffeeMusicChooseStartView;
import com.dalvalor.view.ToffeeTopToastDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements WeakHandler.IHandler so that the main-looper handler delivers MSG_PLAY_MUSIC to
 * handleMessage. Implements View.OnClickListener so that onClick can dispatch every registered
 * control by view id.
 */
public class ToffeeLocalVideoPreviewActivity extends ToffeeBaseActivity
        implements WeakHandler.IHandler, View.OnClickListener {
    private static final String TAG = ToffeeLocalVideoPreviewActivity.class.getSimpleName();

    //播放音乐
    public static final int MSG_PLAY_MUSIC = 10;

    /**
     * The loading animation and its layer are shown by showLoading while a publish runs. They are
     * hidden by hideLoading, which also clears synthesizing so that clicks and back presses work
     * again.
     */
    private LottieAnimationView loadingView;
    private RelativeLayout loadingLayout;

    //是否正在合成(播放中对点击无效)
    private boolean synthesizing = false;

    /**
     * When onActivityResult gets this code with RESULT_OK, it takes the picked music path, id and
     * icon from the result data and refreshes playback.
     */
    private static final int REQUEST_CODE_MUSIC = 1000;

    private View effectEntryView;
    private View fingerEntryView;
    private ToffeeFingerEffectWidget fingerWidget;
    /**
     * Filled on an IO thread by loadDraftEffects from the draft's serialized files. A UI-thread
     * task then reads these lists to put the effects back on the render view and the widgets.
     */
    List<VideoEffectBean> effectBeans;
    List<ToffeeEffectSeekBgView.Action> effectActions;
    List<ToffeeEffectSeekBgView.Action> particleActions;
    private ImageView topImage;

    //是否处于基础模式(非特效编辑)
    private boolean baseMode = true;

    private ImageView musicIconMask;
    private SimpleDraweeView musicIconView;
    private Animation musicRotateAnim;
    private View musicTouchView;

    private View previewOverlay;
    /**
     * True while effect mode is previewing playback. toggleEffectPrePlay flips it together with
     * pausing or resuming both video and music and hiding or showing previewOverlay.
     */
    private boolean effectPrePlay = false;

    private InputMethodManager inputMethodManager;
    private ToffeeEffectWidget effectWidget;

    private CameraRenderGLSurfaceView cameraView;

    private ToffeeCustomRotateView effectButton;
    private ToffeeCustomRotateView closeButton;
    private ToffeeCustomRotateView musicButton;
    private ToffeeCustomRotateView confirmButton;

    private TextView coverText;
    private ViewGroup rootView;

    private RelativeLayout dummyLayout;

    /**
     * Both flags come from intent extras and keep the effect entry and the finger entry hidden in
     * the layout methods that check them.
     */
    private boolean hideSpecialEffect;
    private boolean hideGestureEffect;

    private String fingerMagicDir = null;

    protected CameraInfo cameraInfo;

    /**
     * Clip paths from the intent. readIntent finishes the activity when the list is null or empty,
     * and onCreate then returns before any view code reads index 0.
     */
    protected ArrayList<String> pathList = null;
    private int comeFrom;
    private String musicTitle;

    /**
     * Stays 0 until startPublish decodes a user cover, which sets it to 1; onResume resets it to
     * 0. onSynthDone and the failure branch of createThumbnail's onPostExecute both branch on it.
     */
    protected int coverState = 0;
    protected String coverPath = null;

    /**
     * Works with hasMusicFileAtStart and musicFilePath to drive applyMusicState. readIntent and
     * refreshMusic clear it when the current music file exists on disk, and refreshMusic sets it
     * when the file is missing.
     */
    protected boolean noMusicFile = true;
    protected String musicFilePath = "";
    protected boolean hasMusicFileAtStart = false;

    /**
     * The music path as it was after readIntent. confirmExit compares it with the current path to
     * tell whether the music was changed on this screen.
     */
    String startMusicPath = null;

    /**
     * While true, confirmExit skips counting the widgets' actions as edits.
     */
    private boolean noEdits;

    /**
     * The effect being applied at the moment. It is returned by cameraView.startEffect and handed
     * back to finishEffect when the touch ends. It is cleared when an effect is confirmed, on
     * destroy, and in onCreate unless the screen was opened from draft_activity with a music id.
     */
    private CameraRenderGLSurfaceView.EffectInfo effectInfoPending;

    /**
     * Holds the music path, id and icon URI and the other launch values. It is filled from the
     * launch intent and later written back into getIntent() when new music is picked.
     */
    private ToffeeIntentInfo intentInfo = new ToffeeIntentInfo();

    /**
     * Bound to the main looper, so handleMessage and every runnable posted here run on the UI
     * thread.
     */
    protected WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private ToffeeMusicChooseStartView musicChooser;
    /**
     * The offset into the music track that matches video time 0. Each audio sync adds it, so video
     * at 3000 ms with musicStartMs 12000 seeks the audio to 15000 ms.
     */
    public int musicStartMs = 0;
    /**
     * Copy of musicStartMs taken when the chooser's play button is clicked. onBackPressed restores
     * it while the chooser is visible, so backing out drops an unconfirmed start change.
     */
    public int savedMusicStart = 0;

    private RelativeLayout exitLayout;
    protected ToffeeTopToastDialog toastDialog;

    //播放音乐
    private LocalAudioPlayer audioPlayer;
    /**
     * Set after startAudio has started a player. resumeAudio restarts a player only once this is
     * true.
     */
    private boolean musicStarted;
    /**
     * Starts true and is set again in onPause; onResume clears it. While it is set,
     * shouldPlayMusic refuses, so a queued loop message cannot start music in the background.
     */
    private boolean paused = true;

    /**
     * Display size filled by readVideoSize, with width and height swapped for 90 or 270 degree
     * rotation. They stay 0 if the metadata could not be read, which getAspectRatio and
     * showFingerEffect handle separately.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoRotation = 0;

    /**
     * Render view size captured by showFingerEffect just before it computes the margins.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * True while a seek bar is being dragged. onPlayingTimeChanged then stops pushing playback
     * positions into the widgets, so the thumb does not jump under the user's finger.
     */
    private boolean seekTracking = false;

    /**
     * Shared by the seek bars of the effect widget and the finger widget. A user drag seeks the
     * video to the progress value and the audio to the same point plus musicStartMs; changes made
     * by code are ignored.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                cameraView.seekTo(progress);
                seekAudio(musicStartMs + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A drag stops a running effect preview first, so playback does not move the position
            // while the user sets it.
            if (effectPrePlay) {
                toggleEffectPrePlay();
            }
            seekTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTracking = false;
        }
    };

    //播放控制Listener
    CameraRenderGLSurfaceView.LiveListener liveListener = new CameraRenderGLSurfaceView.LiveListener() {
        @Override
        public void onPlayEnded(boolean success) {
            // Picks one of three cases when playback ends. In effect mode without a preview, the
            // music pauses and rewinds. With the finger widget visible, the music rewinds and
            // pauses and the running particle effect stops. Otherwise MSG_PLAY_MUSIC is posted,
            // which rebuilds and restarts the music if shouldPlayMusic allows.
            try {
                if (!baseMode && !effectPrePlay) {
                    pauseAudio();
                    seekAudio(musicStartMs);
                } else if (fingerWidget != null && fingerWidget.getVisibility() == View.VISIBLE) {
                    seekAudio(musicStartMs);
                    pauseAudio();
                    fingerWidget.stopEffect();
                } else {
                    handler.sendEmptyMessage(MSG_PLAY_MUSIC);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlayingTimeChanged(final long position) {
            // Widget views may only be touched on the UI thread, so the position update is posted
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!seekTracking) {

                        // The effect widget's seek position follows playback only while it is
                        // visible and no drag is in progress; reversed playback is passed on so
                        // the widget can map the time.
                        if (effectWidget.getVisibility() == View.VISIBLE) {
                            effectWidget.setSeekPosition((int) position, cameraView.isInverseCamera());
                        }

                    }

                    // The finger widget's progress follows the same rule. The else branch only
                    // logs the position.
                    if(!seekTracking && fingerWidget.getVisibility() == View.VISIBLE) {
                        fingerWidget.setProgress((int) position, cameraView.isInverseCamera());
                    } else {
                        LogDebug.i(TAG, "20171101 onPlayingTimeChanged(not shown), time: " + position);
                    }
                }
            });
        }

        @Override
        public void onPrepared() {
            LogUtils.debug(TAG, "mp.getDuration() = " + cameraView.getDuration());
            // The duration is known only once the player is prepared, so the music chooser's
            // waveform is sized here to the video length in ms.
            musicChooser.updateWave((int) cameraView.getDuration());

            try {
                // Mutes the clip's own sound when a music file exists now or existed at launch, so
                // the music track plays alone.
                muteCameraIfMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Draft id. It can come from the intent, from CameraInfo when its type is 1, or from the draft
     * manager after createThumbnail saves the draft.
     */
    protected String videoId;

    private String thumbFile;

    private int thumbHeight;
    private int thumbWidth;

    /**
     * Output path for synthesizeLive: the first clip's path with .mp4 appended.
     */
    String mixPath;

    /**
     * Starts as the first clip. createThumbnail replaces it with the path it is given, and that
     * path is then saved in the draft and published.
     */
    protected String sourcePath;

    boolean publishing;

    protected String thumbPath;
    /**
     * Set by extractFrame as whole seconds in a string. createThumbnail multiplies it by 1000
     * again, so a clip of 15432 ms is stored as "15" and reported as 15000 ms.
     */
    protected String durationSec;

    Bitmap frameBitmap;

    /**
     * Runs from 0 to 40 during synthesis and is set to 40 when synthesis ends with a cover chosen.
     */
    protected int progress;

    /**
     * The music path seen at the last refreshMusic. A different new path resets musicStartMs and
     * the chooser to 0.
     */
    String mLastMusicPath = "";

    /**
     * Timestamped save path built by createOutputPath.
     */
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on while this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        BaseProc.init();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // readIntent can call finish() when the intent is missing or the path list is empty. The
        // isFinishing check then skips initView, which would read pathList.get(0).
        readIntent();
        if (isFinishing()) {
            return;
        }
        initView();
        initDefaults();

        createOutputPath();

        // Starts the music right away when the launch music file exists; startMusicPlayback mutes
        // the clip and rewinds the video first.
        startMusicPlayback();
        // Deletes leftover files whose names end in mux from the transform directory on an IO
        // thread.
        cleanMuxFilesAsync();

        if (cameraView != null) {
            cameraView.initCocos2Dx();
        }
        // Registered here and unregistered in onDestroy. The receiver closes this screen when the
        // publish_start broadcast arrives.
        registerPublishReceiver();

        // Keeps effectInfoPending only when the intent has a music id and the screen was opened
        // from draft_activity. Every other combination clears it.
        if (intentInfo.mMusicId == null || intentInfo.mMusicId.equals("")) {
            effectInfoPending = null;
        } else {
            if (intentInfo.mFromActivity == null) {
                effectInfoPending = null;
            } else {
                if (intentInfo.mFromActivity.equals("draft_activity")) {
                    //edit;
                } else {
                    effectInfoPending = null;
                }
            }
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingLayout != null) {
            loadingView.cancelAnimation();
            loadingLayout.setVisibility(View.GONE);
        }
        synthesizing = false;
    }

    /**
     * Returns from the music chooser to the base layout. Below API 18 the effect entry is made
     * INVISIBLE, so it keeps its space. Both audio and video are rewound, and seekAudioToStart
     * also starts the music from musicStartMs.
     */
    private void showBaseLayout() {
        rootView.setBackgroundResource(R.color.preview_background);
        effectEntryView.setVisibility(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.INVISIBLE : View.VISIBLE);
        if (!hideGestureEffect) {
            fingerEntryView.setVisibility(View.VISIBLE);
        }
        effectButton.setVisibility(View.GONE);
        effectWidget.setVisibility(View.GONE);
        coverText.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        musicChooser.setVisibility(View.GONE);
        seekAudioToStart();
        seekCameraToStart();
    }

    /**
     * Reads the launch extras. A missing intent or an empty path list shows a toast and finishes.
     * A key_data CameraInfo overrides the music id, icon and start position, and supplies the
     * music path when the intent's path is not on disk. Any exception is printed and swallowed, so
     * fields assigned before it keep their values.
     */
    private void readIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                showToast("intent == null");
                finish();
                return;
            }
            comeFrom = intent.getIntExtra("INTENT_TYPE_COMEFROM", 0);
            hideSpecialEffect = intent.getBooleanExtra("INTENT_HIDE_SPECIAL_EFFECT", false);
            hideGestureEffect = intent.getBooleanExtra("INTENT_HIDE_GESTURE_EFFECT", false);

            intentInfo.getInfoFromIntent(intent);

            pathList = intent.getStringArrayListExtra("pathlist");
            // key_music_pos gives the starting music offset; a key_data CameraInfo below replaces
            // it with its musicInitPosition.
            musicStartMs = intent.getIntExtra("key_music_pos", 0);

            if (pathList == null || pathList.size() == 0) {
                showToast("小视频保存失败，请重试");
                finish();
                return;
            }
            // Shares the clip list with the draft cache singleton.
            ToffeeDrafInfoCache.getInstance().hdFilePaths = pathList;
            if (pathList.size() > 0) {
                sourcePath = pathList.get(0);
            }

            videoId = intent.getStringExtra("video_id");

            if (intent.hasExtra("key_data")) {
                cameraInfo = intent.getExtras().getParcelable("key_data");
                musicTitle = cameraInfo.mTitle;

                if (!FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
                    intentInfo.mMusicPath = cameraInfo.mAudioPath;
                }

                intentInfo.mMusicId = cameraInfo.mMusicId;
                intentInfo.mMusicIconUri = cameraInfo.mMusicIconUri;

                musicStartMs = cameraInfo.musicInitPosition;

                // Only a CameraInfo of type 1 supplies the draft video id.
                if (cameraInfo.type == 1) {
                    videoId = cameraInfo.videoId;
                }
            }
            // Captured after the CameraInfo fallback. When this file exists, the three flags
            // record that music was present at launch, which applyMusicState and shouldPlayMusic
            // rely on.
            startMusicPath = intentInfo.mMusicPath;
            if (FileUtilsLite.fileExists(startMusicPath)) {
                hasMusicFileAtStart = true;
                noMusicFile = false;
                musicFilePath = intentInfo.mMusicPath;
            }

            // Path of the finger effect config. initView loads the file's text into the render
            // view when it exists.
            fingerMagicDir = cameraInfo.dirs + "fingerMagic";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after a music pick. It mutes the clip if music exists, resets the start to 0 when the
     * path changed, and updates the icon. It then either restarts playback from the top or applies
     * the no-music state through applyMusicState.
     */
    private void refreshMusic(Intent intent) {
        backPressed = false;
        if (intent != null) {
            muteCameraIfMusic();
            if (!TextUtils.isEmpty(intentInfo.mMusicPath)) {
                setMusicTouchEnabled(true);
            }
            if (!TextUtils.equals(mLastMusicPath, intentInfo.mMusicPath)) {
                musicStartMs = 0;
                musicChooser.updateProgress(0);
            }
            mLastMusicPath = intentInfo.mMusicPath;

            updateMusicIcon();

            if (FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
                if (!intentInfo.mMusicPath.equalsIgnoreCase(mLastMusicPath)) {
                    createOutputPath();
                    thumbPath = null;
                }
                noMusicFile = false;
                startMusicPlayback();
            } else {
                noMusicFile = true;
                applyMusicState();
            }
            cleanMuxFilesAsync();
        }
    }

    /**
     * Wires the start chooser. A seek stores the new start, drops any queued restart, rewinds the
     * video and seeks the audio to the new start. Play commits the start to savedMusicStart and
     * returns to the base layout.
     */
    private void setupMusicChooser() {
        musicChooser.updateProgress(musicStartMs);
        musicChooser.setSeekCallback(new ToffeeMusicChooseStartView.MusicSeekCallback() {
            @Override
            public void onSeek(long ms) {
                musicStartMs = (int) ms;
                handler.removeMessages(MSG_PLAY_MUSIC);
                seekCameraToStart();
                audioPlayer.seekTo(musicStartMs);
            }

            @Override
            public void onPlayClicked() {
                savedMusicStart = musicStartMs;
                showBaseLayout();
            }

            @Override
            public int getWaveFormWidth() {
                // Reports the audio player's current position in ms, or 0 when there is no player.
                return audioPlayer != null ? (int) audioPlayer.getCurrentPosition() : 0;
            }
        });
    }

    /**
     * Reads width, height and rotation from the file. Any failure, such as a missing key or a
     * parse error, keeps the values set so far and is ignored. The finally block releases the
     * retriever.
     */
    private void readVideoSize(String path) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            videoWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoRotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (videoRotation == 90 || videoRotation == 270) {
                // Swaps width and height without a temporary through XOR. With 1920 and 1080,
                // width first becomes 1920^1080, then height becomes 1920, then width becomes
                // 1080, so a rotated 1920x1080 clip reads as 1080x1920.
                videoWidth = videoWidth ^ videoHeight;
                videoHeight = videoWidth ^ videoHeight;
                videoWidth = videoWidth ^ videoHeight;
            }
        } catch (Exception e) {
        } finally {
            try { retr.release(); } catch (Exception e) { }
        }
    }

    /**
     * Music may restart only when the file exists and the activity is resumed. The last test fails
     * only when music existed at launch but noMusicFile is now set.
     */
    private boolean shouldPlayMusic() {
        if (!FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
            return false;
        }
        if (paused) {
            return false;
        }
        return !hasMusicFileAtStart || !noMusicFile;
    }

    //暂停播放音乐
    private void pauseAudio() {
        // Also drops any queued MSG_PLAY_MUSIC, so a loop restart posted earlier cannot start the
        // music again after this pause.
        try {
            LogUtils.debug(TAG, "pauseAudio: ");
            if (handler != null) {
                handler.removeMessages(MSG_PLAY_MUSIC);
            }
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new player on each call: it releases the old one, sets the source, seeks to
     * musicStartMs, prepares and starts. Completion posts MSG_PLAY_MUSIC so the track loops;
     * onError returns false. If any step throws, musicStarted keeps its previous value.
     */
    private void startAudio() {
        if (!FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
            return;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        audioPlayer = new LocalAudioPlayer(this);
        try {
            audioPlayer.setDataSource(intentInfo.mMusicPath);
            audioPlayer.setListener(new AudioPlayerListener() {
                @Override
                public void onPrepared() {
                    // Once prepared, the track's duration is passed to the chooser to load its
                    // waveform.
                    updateMusicPosition(audioPlayer.getDuration());
                }

                @Override
                public boolean onError(int what, int extra) {
                    return false;
                }

                @Override
                public void onCompletion() {
                    handler.sendEmptyMessage(MSG_PLAY_MUSIC);
                }
            });
            LogUtils.error(TAG, "playAudio() seek to mMusicStartMS = " + musicStartMs);
            audioPlayer.seekTo(musicStartMs);
            audioPlayer.prepare();
            audioPlayer.start();
            musicStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * Posts to the UI thread and calls exitOrDraft(false), which may show the confirm dialog and
     * never reopens the camera.
     */
    private void showVideoError() {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ToffeeLocalVideoPreviewActivity.this, "视频文件错误");
                exitOrDraft(false);
            }
        });
    }

    /**
     * Names the file with a yyyyMMddHHmmss timestamp, so two calls within the same second produce
     * the same name. On one specific device model the file goes into a named folder under the root
     * of external storage instead.
     */
    private void createOutputPath() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        outputPath = ToffeeFileUtils.getVideoSaveDir() + File.separator + "bralefen_" + simpleDateFormat.format(new Date()) + ".mp4";
        if (TextUtils.equals("vivo X7", Build.MODEL)) {
            String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "相机";
            outputPath = videoPath + File.separator + "bralefen_" + simpleDateFormat.format(new Date()) + ".mp4";
        }
    }

    /**
     * Closes this screen when another part of the app broadcasts publish_start; other actions and
     * null intents are ignored.
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.bralefen.video.publish_start".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Registration failures are printed and ignored.
     */
    private void registerPublishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bralefen.video.publish_start");
            registerReceiver(publishReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only restarts an existing player that startAudio has started and that is not playing now; it
     * never creates a player.
     */
    private void resumeAudio() {
        if (!FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
            return;
        }
        try {
            if (audioPlayer != null && musicStarted && !audioPlayer.isPlaying()) {
                audioPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the camera screen with CLEAR_TOP, the current music info and the start offset. When
     * videoId contains video_editing_activity, a tip toast is shown and the camera is not opened.
     */
    private void openCameraActivity() {
       Intent cameraIntent = new Intent(this, ToffeeCameraActivity.class);
       cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       cameraIntent.putExtra("source_from", "draft_activity");
       intentInfo.setInfoIntoIntent(cameraIntent);
       cameraIntent.putExtra("key_music_pos", musicStartMs);

       if (!TextUtils.isEmpty(videoId)) {
         cameraIntent.putExtra("video_id", videoId);
       }

       if (!TextUtils.isEmpty(videoId) && videoId.contains("video_editing_activity")) {
         ToastUtils.showToast(getApplicationContext(), getString(R.string.video_editing_tip));
       } else {
         startActivity(cameraIntent);
       }
    }

    private void setCameraMuted(boolean isMuted) {
        try {
            if (cameraView != null) {
                cameraView.setMuted(isMuted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //isBackToDraft 来自草稿箱时是否重新打开拍摄页
    private boolean confirmExit(final boolean isBackToDraft) {
        // Decides whether to ask before leaving. Edits count only while noEdits is false and one
        // of the widgets has actions. With edits the dialog shows. Without edits it is skipped
        // when the screen came from draft_activity or the music is unchanged, and shown otherwise.
        // Returns whether the dialog was shown, so callers leave directly only on false.
        boolean edits = false;
        if (!noEdits) {
            if (effectWidget != null && (effectWidget.getActions().size() > 0 && !effectWidget.getActions().isEmpty())) {
             edits = true;
            } else if (fingerWidget != null && (fingerWidget.getActions().size() > 0 && !fingerWidget.getActions().isEmpty())) {
                edits = true;
            }
        }
        boolean showDialog = true;
        if (edits || "draft_activity".equals(intentInfo.mFromActivity) || TextUtils.equals(startMusicPath, intentInfo.mMusicPath)) {
            showDialog = edits;
        }
        if (showDialog) {
            PublicAlertDialog alertDialog = new PublicAlertDialog(this);
            alertDialog.create();
            alertDialog.setTitle("提示");
            alertDialog.setMessage("返回拍摄会丢失已编辑的内容\n是否继续");
            // The confirm button repeats exitOrDraft's exit: when coming from draft_activity it
            // can reopen the camera before finishing.
            alertDialog.setNegativeButton("确认返回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(intentInfo.mFromActivity) &&
                            "draft_activity".equals(intentInfo.mFromActivity)) {
                        if (isBackToDraft) {
                            openCameraActivity();
                        }
                        finish();
                    } else {
                        finish();
                    }
                }
            });
            alertDialog.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //do nothing
                }
            });
            alertDialog.show();
        }
        return showDialog;
    }

    /**
     * Switches into effect editing. Base controls are hidden, the overlay is shown, thumbnails are
     * loaded for the video duration, and both playback and music pause and rewind. When playback
     * is reversed, the video is placed at its end.
     */
    private void enterEffectMode() {
        baseMode = false;
        effectWidget.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        effectEntryView.setVisibility(View.GONE);
        coverText.setVisibility(View.GONE);
        fingerEntryView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        effectButton.setVisibility(View.VISIBLE);

        previewOverlay.setVisibility(View.VISIBLE);//强制显示预览蒙版
        effectWidget.setActionListener(effectListener);
        effectWidget.loadThumbnails(pathList, (int) cameraView.getDuration());
        effectWidget.setSeekBarListener(seekListener);

        cameraView.pausePlay();//播放器暂停

        handler.removeMessages(MSG_PLAY_MUSIC);
        seekAudio(musicStartMs);

        pauseAudio();
        if (cameraView.isInverseCamera()) {
            cameraView.seekTo(cameraView.getDuration());
        } else {
            cameraView.seekTo(0);
        }
    }

    /**
     * Set on back and cleared when synthesis starts or music is refreshed. The onPostExecute in
     * createThumbnail returns early while it is set.
     */
    protected boolean backPressed;

    private void showLoading() {
        if (loadingView != null && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
        }
    }

    /**
     * Ignored while synthesizing. Otherwise it handles the first case that applies: leave effect
     * mode; close the chooser and restore the saved start; release the finger widget; exit when
     * the exit layer is visible; or go through exitOrDraft.
     */
    @Override
    public void onBackPressed() {
        if (synthesizing) {
            return;
        }
        backPressed = true;
        if (!baseMode) {
            cancelEffectMode();
        } else {
            if (musicChooser.getVisibility() == View.VISIBLE) {
                musicStartMs = savedMusicStart;
                showBaseLayout();
            } else if (fingerWidget != null && fingerWidget.getVisibility() == View.VISIBLE) {
                fingerWidget.release();
            } else {
                if (exitLayout.getVisibility() == View.VISIBLE) {
                    exitPage();
                } else {
                    exitOrDraft(true);
                }
            }
        }
    }

    /**
     * Seeks to musicStartMs and also starts the player, unlike seekAudio.
     */
    private void seekAudioToStart() {
        if (!FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
            return;
        }
        try {
            if (audioPlayer != null) {
                LogUtils.error(TAG, "soundSeekToStart() seek to mMusicStartMS = " + musicStartMs);
                audioPlayer.seekTo(musicStartMs);
                audioPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Seek only: it does not check the file and does not change the play state.
     */
    private void seekAudio(int ms) {
        try {
            if (audioPlayer != null) {
                audioPlayer.seekTo(ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the effect preview. Pausing shows the overlay and stops video and music; resuming
     * hides the overlay and resumes both through resumeAudio.
     */
    private void toggleEffectPrePlay() {
        LogUtils.debug(TAG, "toggleEffectPrePlay: isEffectPrePlay=" + effectPrePlay);
        if (cameraView != null) {
            if (effectPrePlay) {
                cameraView.pausePlay();
                pauseAudio();
                effectPrePlay = false;
                previewOverlay.setVisibility(View.VISIBLE);
            } else {
                cameraView.resumePlay(false);
                resumeAudio();
                effectPrePlay = true;
                previewOverlay.setVisibility(View.GONE);
            }
        }
    }

    private void unregisterPublishReceiver() {
        try {
            unregisterReceiver(publishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in this order: receiver, finger listener, render view effects and surfaces and
     * then playback, pending handler messages, and last the audio player.
     */
    @Override
    protected void onDestroy() {
        unregisterPublishReceiver();
        if (fingerWidget != null) {
            fingerWidget.setActionListener(null);
            fingerListener = null;
        }
        if (cameraView != null) {
            cameraView.releaseMagicProps();
            cameraView.releaseCocos2Dx();
            cameraView.releaseCocosSurface();
            cameraView.stopPlay(0);
            cameraView.release();
        }
        effectInfoPending = null;
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        releaseUnused();
        super.onDestroy();
    }

    /**
     * Pauses video and music and sets paused, so a later MSG_PLAY_MUSIC does nothing until
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseAudio();
        if (cameraView != null) {
            cameraView.pausePlay();
        }
        if (fingerWidget != null && fingerWidget.getVisibility() == View.VISIBLE) {
            fingerWidget.updatePlayButton(false);
        }
        paused = true;
    }

    /**
     * In base mode with the finger widget visible, it only stops recording and leaves playback
     * paused. Otherwise it reapplies the mute and music state and resumes the video. In effect
     * mode nothing resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (baseMode) {
            if (fingerWidget != null && fingerWidget.getVisibility() == View.VISIBLE) {
                fingerWidget.updatePlayButton(false);
                if (cameraView != null) {
                    cameraView.stopRecord(false);
                }
            } else {
                applyMusicState();
                if (cameraView != null) {
                    cameraView.stopRecord(false);
                    cameraView.resumePlay(false);
                }
            }
        }
        coverState = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Leaving the screen in effect mode stops a running preview, so video and music are
        // paused.
        super.onStop();
        if (!baseMode && effectPrePlay) {
            toggleEffectPrePlay();
        }
    }

    /**
     * Only MSG_PLAY_MUSIC is handled, and it rebuilds the player only when shouldPlayMusic allows
     * it.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PLAY_MUSIC) {
            if (shouldPlayMusic()) {
                startAudio();
            }
        }
    }

    /**
     * Dismisses any visible toast before showing a new one, and shows nothing while finishing.
     */
    protected void showToast(String message) {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        if (!isFinishing()) {
            toastDialog = new ToffeeTopToastDialog(this);
            toastDialog.showMessage(message);
        }
    }

    /**
     * Handles the publish tap and uses synthesizing to block a second tap. A cover that decodes
     * supplies the thumbnail size; one that fails is dropped. coverState is set after
     * startSynthesis returns, and the synthesis callbacks run later through the handler, so they
     * see the new value.
     */
    private void startPublish() {
        if (synthesizing) {
            return;
        }
        synthesizing = true;
        showLoading();

        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }

        thumbWidth = ToffeeLocalVideoManager.getVideoWidth();
        thumbHeight = ToffeeLocalVideoManager.getVideoHeight();

        Bitmap bmp = !TextUtils.isEmpty(coverPath) ? BitmapUtilsLite.decodeFile(coverPath) : null;
        if (bmp == null) {
            coverPath = null;
        } else {
            thumbFile = coverPath;
            if (bmp != null) {
                thumbWidth = bmp.getWidth();
                thumbHeight = bmp.getHeight();
            }
        }
        startSynthesis();
        if (bmp != null) {
            coverState = 1;
            try {
                bmp.recycle();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the temp directory when it is missing and returns its path followed by
     * toffee_<id>.mp4, with no separator added in between.
     */
    public static String createTempVideoPath(String clientId) {
        String path = ToffeeRecordCheckHelper.getTempVideoDir(AppEnvLite.getContext());
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path + "toffee_" + clientId + ".mp4";
    }

    /**
     * Below API 18 it skips mixing and builds the thumbnail from the first clip. Otherwise it
     * synthesizes the first clip with the music range from musicStartMs to the chooser's duration
     * into mixPath. The local pathList shadows the field; the draft saved later uses the field.
     */
    protected void startSynthesis() {
        backPressed = false;
        handler.sendEmptyMessage(7);
        long startTime = System.currentTimeMillis();
        final String s = getFirstVideoPath();
        // For example, /dir/a.mp4 gives /dir/a.mp4.mp4.
        mixPath = s + ".mp4";

        List<String> pathList = new ArrayList<String>();
        pathList.add(s);

        if (cameraInfo != null && !TextUtils.isEmpty(cameraInfo.pkVideoPath)) {
            pathList.add(cameraInfo.pkVideoPath);
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createThumbnail(s);
        } else {
            CameraRenderGLSurfaceView.SegmentInfo music = null;
            if (!TextUtils.isEmpty(intentInfo.mMusicPath)) {
                music = new CameraRenderGLSurfaceView.SegmentInfo();
                music.rangeStart = musicStartMs;
                // The range end comes from the chooser's static duration field.
                music.rangeEnd = (int) (ToffeeMusicChooseStartView.duration);
                music.url = intentInfo.mMusicPath;
            }

            cameraView.synthesizeLive(music, mixPath, ToffeeLocalVideoConfig.getVideoBitrate(), new CameraRenderGLSurfaceView.SynthListener() {
                final String pendingPath = s;

                // Without a cover it clears publishing and returns; with a cover it moves progress
                // to 40.
                private void onSynthDone() {
                    if (coverState == 0) {
                        publishing = false;
                        return;
                    }
                    progress = 40;
                }

                @Override
                public void onProgress(float percent) {
                    // Synthesis fills the first 40 points of progress, so percent 0.5 gives 20.
                    progress = (int) (percent * 40);
                }

                @Override
                public void onComplete() {
                    // Both callbacks move to the main-looper handler before touching activity
                    // state.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSynthDone();
                            createThumbnail(mixPath);
                        }
                    });
                }

                @Override
                public void onError(int operation, int errorCode, int ext) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSynthDone();
                            LogUtils.error("synth", "add video effect failed");
                            // If synthesis fails, the thumbnail, draft and published video are
                            // built from the unmixed first clip instead of mixPath.
                            createThumbnail(pendingPath);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs only while thumbPath is empty. In the background it copies the video to a temp file,
     * grabs a frame and the duration, picks the cover or saves the frame, and saves the draft. On
     * the UI thread it posts an event and hides loading, then either returns the result to the
     * caller or publishes.
     */
    @SuppressLint("StaticFieldLeak")
    protected void createThumbnail(final String s) {
        if (TextUtils.isEmpty(thumbPath)) {
            LogUtils.info("thumbnail start");
            new ToffeeParallelAsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... object) {
                    LogUtils.info("thumbnail doInBackground");
                    boolean success = false;
                    try {
                        // The given path becomes sourcePath, which is what the draft and the
                        // publish use.
                        sourcePath = s;
                        String destPath = createTempVideoPath("" + System.currentTimeMillis());
                        FileUtilsLite.copyFileByPath(sourcePath, destPath);
                        // Fills frameBitmap and durationSec. If the duration could not be read,
                        // Long.parseLong below throws, the exception is caught and success stays
                        // false.
                        extractFrame(s);
                        if (FileUtilsLite.fileExists(coverPath)) {
                            thumbFile = coverPath;
                        } else {
                            // Without a usable cover, the extracted frame is saved next to the
                            // video as <path>.jpg, and its size becomes the thumbnail size.
                            thumbFile = sourcePath + ".jpg";
                            ToffeeBitmapUtils.saveBitmap(frameBitmap, thumbFile, false);
                            thumbWidth = frameBitmap.getWidth();
                            thumbHeight = frameBitmap.getHeight();
                        }
                        // Saves the draft with the render view and both widgets' state and returns
                        // its id, which the publish below reuses.
                        videoId = ToffeeLocalVideoControlManager.getInstance().setDraftBox(cameraView, fingerWidget,
                                effectWidget, pathList, videoId, intentInfo.mFromActivity, intentInfo.mMusicPath, musicTitle, intentInfo.mMusicId, intentInfo.mMusicIconUri, musicStartMs, thumbFile, sourcePath,
                                thumbWidth, thumbHeight, Long.parseLong(durationSec) * 1000);
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return success;
                }

                @Override
                protected void onPostExecute(Boolean value) {
                    LogUtils.info("thumbnail finish:" + value);
                    // The result is dropped while backPressed is set.
                    if (backPressed) {
                        return;
                    }
                    if (value) {
                        ToffeeEventBean bean = new ToffeeEventBean(12);
                        EventBusManager.getInstance().getBus().post(bean);
                        hideLoading();
                        // Callers marked 100 or 101 get the result back through setResult(RESULT_OK),
                        // instead of a publish.
                        if (comeFrom == 100 || comeFrom == 101) {
                            Intent intent = new Intent();
                            intent.putExtra("video_thumb_path", thumbFile);
                            intent.putExtra("video_thumb_width", thumbWidth);
                            intent.putExtra("video_thumb_height", thumbHeight);
                            intent.putExtra("video_mix_path", sourcePath);
                            intent.putExtra("video_duration", Long.parseLong(durationSec));
                            intent.putExtra("file_type", 1);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                        // Publishes the draft video with its duration in ms.
                        ToffeeLocalVideoControlManager.publishVideoToBralefen(ToffeeLocalVideoPreviewActivity.this,
                                thumbFile, musicTitle,
                                intentInfo.mLabels, thumbWidth, thumbHeight, false, sourcePath, videoId, Long.parseLong(durationSec) * 1000,
                                intentInfo.mGoFocus, intentInfo.mFrom, intentInfo.mMode, intentInfo.mHideUpload);
                        try {
                            // Reports which kinds of effect were used; a failure here is ignored.
                            ToffeeEvent.reportVideoEditFinish(effectWidget != null && effectWidget.getActions() != null && !effectWidget.getActions().isEmpty(),
                                    fingerWidget != null && fingerWidget.getActions() != null && !fingerWidget.getActions().isEmpty());
                        } catch (Exception e) {
                        }
                    } else {
                        // When publishing was started without a cover (coverState 0), a failure
                        // hides the loading layer and returns early.
                        if (coverState == 0) {
                            hideLoading();
                            return;
                        }
                        hideLoading();
                    }
                    publishing = false;
                }
            }.executeParallel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log("preview", "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode);
        if (requestCode == 999) {//微信分享返回
            LogUtils.error(TAG, "rjv683 Share Video to Weixin resultCode = " + resultCode);
        }
        if (data != null) {
            String msg = data.getStringExtra("hj_data");
            LogUtils.debug("GNM673", "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode + ", data:" + msg);
        }
        switch (requestCode) {
            case REQUEST_CODE_MUSIC: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picked music replaces the intent info. It is written back into
                    // getIntent() so that refreshMusic and later reads see it.
                    intentInfo.mMusicPath = data.getStringExtra("key_mix_music_path");
                    intentInfo.mMusicId = data.getStringExtra("key_mix_music_id");
                    intentInfo.mMusicIconUri = data.getStringExtra("INTENT_KEY_MUSIC_ICON_URI");
                    intentInfo.setInfoIntoIntent(getIntent());
                    refreshMusic(getIntent());
                }
                break;
            }
            case 149: {
                if (data != null) {
                    // A non-empty video_cover path becomes the cover that startPublish uses.
                    String coverFile = data.getStringExtra("video_cover");
                    if (!TextUtils.isEmpty(coverFile)) {
                        coverPath = coverFile;
                    }
                }
                break;
            }
        }
    }

    private void initDefaults() {
    }

    /**
     * Requests transient music focus without a listener; any failure is printed.
     */
    public void requestAudioFocus() {
        try {
            ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                    .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the chooser's waveform for the given track length in ms.
     */
    public void updateMusicPosition(long position) {
        if (musicChooser != null) {
            musicChooser.loadWaveForm(position);
        }
    }

    public void setMusicTouchEnabled(boolean value) {
        if (value) {
            musicTouchView.setEnabled(true);
        } else {
            musicTouchView.setEnabled(false);
        }
    }

    private void releaseUnused() {
    }

    private LinearLayout bottomBar;

    /**
     * When playback is reversed, its start is the end position; otherwise it is 0.
     */
    private void seekCameraToStart() {
        try {
            if (cameraView != null) {
                if (cameraView.isInverseCamera()) {
                    cameraView.seekTo(cameraView.getDuration());
                } else {
                    cameraView.seekTo(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The finger config is set before initPreview. The chooser is wired after
     * it is found. The render view is sized to the video before startPreview runs. A missing first
     * clip shows an error and leaves. Draft effects load only after the preview has started.
     */
    private void initView() {
        setContentView(R.layout.activity_toffee_local_video_preview);
        loadingView = (LottieAnimationView) findViewById(R.id.loading_animation);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        rootView = (ViewGroup) findViewById(R.id.root_layout);

        exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
        effectWidget = (ToffeeEffectWidget) findViewById(R.id.effect_widget);
        previewOverlay = findViewById(R.id.preview_overlay);
        findViewById(R.id.preview_toggle).setOnClickListener(this);
        cameraView = (CameraRenderGLSurfaceView) findViewById(R.id.render_view);

        // Loads the finger effect config text into the render view when the file exists.
        if (FileUtilsLite.fileExists(fingerMagicDir)) {
            cameraView.setGameConfigPath(FileUtilsLite.readFileToString(fingerMagicDir));
        }
        cameraView.initPreview(this, 15, true);
        musicIconMask = (ImageView) findViewById(R.id.music_icon_mask);
        ToffeeCustomRotateView rotateView = (ToffeeCustomRotateView) findViewById(R.id.edit_rotate_view);

        effectEntryView = findViewById(R.id.effect_entry);
        RelativeLayout toggleEffect = (RelativeLayout) findViewById(R.id.toggle_effect_layout);

        // The effect entry stays INVISIBLE below API 18 or when the intent hides special effects.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || hideSpecialEffect) {
            effectEntryView.setVisibility(View.INVISIBLE);
        }

        TextView publishTab = (TextView) findViewById(R.id.publish_tab);

        effectEntryView.setOnClickListener(this);


        topImage = (ImageView) findViewById(R.id.top_image);
        topImage.setOnClickListener(this);

        effectButton = (ToffeeCustomRotateView) findViewById(R.id.effect_button);
        effectButton.setOnClickListener(this);

        confirmButton = (ToffeeCustomRotateView) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);

        coverText = (TextView) findViewById(R.id.cover_text);
        coverText.setOnClickListener(this);

        closeButton = (ToffeeCustomRotateView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        musicIconView = (SimpleDraweeView) findViewById(R.id.music_icon);
        musicIconView.setOnClickListener(this);
        musicTouchView = findViewById(R.id.music_touch);
        TextView text = (TextView) findViewById(R.id.music_name_text);

        musicButton = (ToffeeCustomRotateView) findViewById(R.id.music_button);

        // The music touch area starts hidden and is also disabled when there is no music path.
        musicTouchView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(intentInfo.mMusicPath)) {
            setMusicTouchEnabled(false);
        }
        dummyLayout = (RelativeLayout) findViewById(R.id.dummy_layout);
        dummyLayout.setVisibility(View.GONE);

        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);

        musicChooser = (ToffeeMusicChooseStartView) findViewById(R.id.music_chooser);
        TextView musicText = (TextView) findViewById(R.id.music_chooser_text);

        updateMusicIcon();

        initWidgets();
        setupMusicChooser();
        requestAudioFocus();
        // previewIndex is a field declared later but set to 0 before onCreate runs. readIntent
        // finishes early for an empty list, and onCreate then returns before initView runs.
        String videoPath = pathList.get(previewIndex);

        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            readVideoSize(videoPath);
            cameraView.adjustSurfaceSize(videoWidth, videoHeight);

            RenderItemInfo itemInfo = new RenderItemInfo();
            itemInfo.renderType = RenderItemInfo.RenderType.LocalPlayerSG;
            itemInfo.videoList = pathList;

            Rect viewportRect = new Rect(0, 0, cameraView.getMeasuredWidth(), cameraView.getMeasuredHeight());
            cameraView.setDisplayMode(BaseRender.DisplayMode.FIT);
            cameraView.startPreview(itemInfo, ToffeeFileUtils.getRenderCacheDir(), null, null, false, 0, viewportRect, true, liveListener);

            // Restores a draft's effects only when the screen was opened from draft_activity.
            if ("draft_activity".equals(intentInfo.mFromActivity)) {
                loadDraftEffects();
            }
        } else {
            showVideoError();
        }

        handler.sendEmptyMessageDelayed(9, 350);
        fingerEntryView = findViewById(R.id.finger_entry);
        if (hideGestureEffect) {
            fingerEntryView.setVisibility(View.INVISIBLE);
        }
        fingerEntryView.setOnClickListener(this);
        // fingerListener is set in its field declaration, which runs during construction, so it is
        // not null here.
        fingerWidget = (ToffeeFingerEffectWidget) findViewById(R.id.finger_effect_widget);
        fingerWidget.setActionListener(fingerListener);
    }

    /**
     * With an icon URI it shows the mask, loads the image, starts a linear rotation and marks the
     * button as selected. Without one it shows the default icon with no animation. The cover text
     * is shown in both cases.
     */
    private void updateMusicIcon() {
        if (!TextUtils.isEmpty(intentInfo.mMusicIconUri)) {
            musicIconMask.setVisibility(View.VISIBLE);
            int padding = DisplayUtils.dip2px(0);
            musicIconView.setPadding(padding, padding, padding, padding);
            FrescoImageLoader
                    .getInstance()
                    .loadImage(musicIconView, intentInfo.mMusicIconUri, "toffee");
            musicRotateAnim = AnimationUtils.loadAnimation(ToffeeLocalVideoPreviewActivity.this,
                    R.anim.music_icon_rotate);
            // 匀速转动
            musicRotateAnim.setInterpolator(new LinearInterpolator());
            musicIconView.setAnimation(musicRotateAnim);
            musicButton.setImageResource(R.drawable.ic_music_selected);
        } else {
            musicButton.setImageResource(R.drawable.ic_music_normal);
            musicIconMask.setVisibility(View.GONE);
            musicIconView.setPadding(0, 0, 0, 0);
            musicIconView.clearAnimation();
            musicIconView.setImageResource(R.drawable.ic_music_default_icon);
        }
        coverText.setVisibility(View.VISIBLE);
    }

    /**
     * Mutes the clip when a music file exists now or existed at launch; otherwise the mute state
     * is left as it is.
     */
    private void muteCameraIfMusic() {
        if (FileUtilsLite.fileExists(intentInfo.mMusicPath) || hasMusicFileAtStart) {
            setCameraMuted(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is ignored while a publish is being synthesized.
        if (synthesizing) {
            return;
        }
        if (view.getId() == R.id.finger_entry) {
            if (inputMethodManager != null) {
                (inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
            showFingerEffect();
        } else if (view.getId() == R.id.effect_entry) {
            if (inputMethodManager != null) {
                (inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
            if (effectWidget != null) {
                if (effectWidget.getVisibility()
                        == View.GONE) {
                    enterEffectMode();
                }
            }
        } else if (view.getId() == R.id.effect_button) {
            if (effectWidget != null) {
                // effect_button keeps the effects: it returns to base mode and then calls
                // onConfirm. confirm_button discards them through cancelEffectMode.
                switchToBaseMode();
                if (effectListener != null) {
                    effectListener.onConfirm();
                }
            }
        } else if (view.getId() == R.id.confirm_button) {
            cancelEffectMode();
        } else if (view.getId() == R.id.preview_toggle) {
            toggleEffectPrePlay();
        } else if (view.getId() == R.id.close_button) {
            exitOrDraft(true);
        } else if (view.getId() == R.id.add_music) {
            onAddMusicClick();
        } else if (view.getId() == R.id.cover_text) {
            startPublish();
        }
    }

    /**
     * Sets the clip's mute state and the music state from three inputs. The clip is muted only
     * when noMusicFile is false and either the file exists or there was no music at launch. Music
     * resumes whenever the file exists, except when there was music at launch, noMusicFile is set
     * and the path equals musicFilePath; then it pauses.
     */
    private void applyMusicState() {
        if (hasMusicFileAtStart) {
            if (noMusicFile) {
                if (FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
                    if (intentInfo.mMusicPath.equalsIgnoreCase(musicFilePath)) {
                        setCameraMuted(false);
                        pauseAudio();
                    } else {
                        setCameraMuted(false);
                        resumeAudio();
                    }
                } else {
                    setCameraMuted(false);
                    pauseAudio();
                }
            } else {
                if (FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
                    setCameraMuted(true);
                    resumeAudio();
                } else {
                    setCameraMuted(false);
                    pauseAudio();
                }
            }
        } else {
            if (noMusicFile) {
                if (FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
                    setCameraMuted(false);
                    resumeAudio();
                } else {
                    setCameraMuted(false);
                    pauseAudio();
                }
            } else {
                if (FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
                    setCameraMuted(true);
                    resumeAudio();
                } else {
                    setCameraMuted(true);
                    pauseAudio();
                }
            }
        }
    }

    /**
     * Deletes files whose names end in mux from the transform directory, and returns when that
     * path is not a directory.
     */
    private void deleteMuxFiles() {
        String transformDir = ToffeeFileUtils.getTransformDir();
        File dir = new File(transformDir);
        if (!dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            final String name = file.getName();
            if (name.endsWith("mux")) {
                file.delete();
            }
        }
    }

    /**
     * Returns to base mode, then onCancel clears every effect from the render view, and then the
     * seek bar is reset.
     */
    private void cancelEffectMode() {
        if (effectWidget != null) {
            switchToBaseMode();
            if (effectListener != null) {
                effectListener.onCancel();
            }
            effectWidget.resetSeekBar();
        }
    }

    /**
     * Mutes the clip, rewinds the video and starts fresh music from musicStartMs, but only when
     * the music file exists.
     */
    private void startMusicPlayback() {
        if (!FileUtilsLite.fileExists(intentInfo.mMusicPath)) {
            return;
        }
        setCameraMuted(true);
        seekCameraToStart();
        startAudio();
    }

    private void cleanMuxFilesAsync() {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                deleteMuxFiles();
            }
        });
    }

    protected String getFirstVideoPath() {
        return pathList.get(0);
    }

    /**
     * Reads the file only when there is no usable cached bitmap. getFrameAtTime takes
     * microseconds, so 5 means the very start. The duration is cut from ms to whole seconds by
     * integer division, so 15999 becomes 15.
     */
    protected Bitmap extractFrame(final String path) {
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            MediaMetadataRetriever retriever = null;
            try {
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    frameBitmap = retriever.getFrameAtTime(5);
                    durationSec = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (!TextUtils.isEmpty(durationSec)) {
                        durationSec = "" + Long.parseLong(durationSec) / 1000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return frameBitmap;
    }

    /**
     * Undoes showFingerEffect's margins and restores the base controls. If the video is not
     * playing, it rewinds, resumes playback and rebuilds the music from musicStartMs.
     */
    public void hideFingerEffect() {
        if (cameraView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cameraView
                    .getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            cameraView.setLayoutParams(lp);
        }
        bottomBar.setVisibility(View.VISIBLE);
        if (!hideSpecialEffect) {
            effectEntryView.setVisibility(View.VISIBLE);
        }
        coverText.setVisibility(View.VISIBLE);
        if (!hideGestureEffect) {
            fingerEntryView.setVisibility(View.VISIBLE);
        }
        fingerWidget.setVisibility(View.GONE);
        if (!cameraView.isPlaying()) {
            seekCameraToStart();
            cameraView.resumePlay(false);
            startAudio();
        }
    }

    /**
     * Index into pathList of the clip that initView sizes and previews.
     */
    private int previewIndex = 0;

    /**
     * Connects finger gestures to the render view and the music. Each touch start resumes the
     * video and syncs the audio, and each end or pause stops both. Audio positions add
     * musicStartMs to the video position.
     */
    private ToffeeFingerEffectWidget.FingerEffectActionListener fingerListener = new ToffeeFingerEffectWidget.FingerEffectActionListener() {
        @Override
        public void onPausePlayback() {
            cameraView.finishEffect(null);
            pauseAudio();
        }

        @Override
        public void onConfirm(int pos) {
            // A negative position means there is nothing to go back to, so it is ignored.
            if (pos < 0) {
                return;
            }
            cameraView.seekTo(pos);
            cameraView.cancelMagicProps();
            // Audio follows the new video position plus the music offset, and is then paused.
            seekAudio(cameraView.getCurrentPosition() + musicStartMs);
            pauseAudio();
        }

        @Override
        public void onExit() {
            hideFingerEffect();
        }

        @Override
        public void onRelease() {
            // Hides the finger layout if it is still visible and removes every magic prop from the
            // render view.
            if (fingerWidget.getVisibility() == View.VISIBLE) {
                hideFingerEffect();
            }
            if (cameraView != null) {
                cameraView.cancelAllMagicProps();
            }
        }

        @Override
        public boolean onEffectStart(ToffeeFingerEffectWidget.ToffeeEffect effect, MotionEvent event) {
            if (cameraView != null) {
                // Forwards the touch to the particle engine, resumes the video and starts the
                // music at the matching position.
                cameraView.dispatchCocosTouch(event);
                cameraView.resumePlay(true);

                seekAudio(cameraView.getCurrentPosition() + musicStartMs);
                if (audioPlayer != null) {
                    audioPlayer.start();
                }
            }
            return false;
        }

        @Override
        public void onStartPlayback() {

            // Playback that has stopped restarts from the start, or from the end when reversed,
            // with the audio at musicStartMs. Otherwise it continues from the current position.
            if (cameraView.isStopped()) {
                if (cameraView.isInverseCamera()) {
                    cameraView.seekTo(cameraView.getDuration());
                } else {
                    cameraView.seekTo(0);
                }
                cameraView.resumePlay(true);
                seekAudio(musicStartMs);
            } else {
                cameraView.resumePlay(true);
                seekAudio(cameraView.getCurrentPosition() + musicStartMs);
            }

            if (audioPlayer != null) {
                audioPlayer.start();
            }
        }

        @Override
        public void onEffectChanged(ToffeeFingerEffectWidget.ToffeeEffect effect) {
            if (cameraView != null && effect != null) {
                MTLayerResourceInfo resourceInfo = new MTLayerResourceInfo();
                // Adds one resource per particle path, named frameDuration plus the index and
                // using the path with png and plist appended. For example, frameDuration 100 with
                // two paths gives the names 100 and 101.
                int len = effect.particleBean.pathList.length;
                for (int i = 0; i < len; i++) {
                    resourceInfo.resinfos.add(new MTLayerResourceInfo.ResinfosBean(String.valueOf(effect.frameDuration + i), 3, effect.particleBean.pathList[i] + "png",
                            effect.particleBean.pathList[i] + "plist"));
                }
                cameraView.addLayerResource(resourceInfo);
            }
        }

        @Override
        public boolean onEffectMove(ToffeeFingerEffectWidget.ToffeeEffect effect, MotionEvent event) {
            cameraView.dispatchCocosTouch(event);
            return false;
        }

        @Override
        public boolean onEffectEnd(ToffeeFingerEffectWidget.ToffeeEffect effect, MotionEvent event) {
            cameraView.finishEffect(null);
            pauseAudio();
            if (event != null) {
                cameraView.dispatchCocosTouch(event);
            }
            return false;
        }
    };

    /**
     * Rewinds video and music, then fits the render view into a smaller box with margins and moves
     * the finger widget's hint to the box's vertical middle (radius). It hides the base controls
     * and binds the widget to the clips and duration.
     */
    public void showFingerEffect() {
        if (cameraView != null) {
            pauseAudio();
            if (cameraView.isInverseCamera()) {
                cameraView.seekTo(cameraView.getDuration());
            } else {
                cameraView.seekTo(0);
            }
            cameraView.finishEffect(null);
            seekAudio(musicStartMs);
        }

        viewWidth = cameraView.getWidth();
        viewHeight = cameraView.getHeight();
        int radius = 0;
        if (cameraView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cameraView
                    .getLayoutParams();
            // Landscape: the height follows the view width. A view 1080 wide with a 1920x1080 clip
            // gives height 607, top 236 plus 1080/16 (67) = 303, and radius 303 + 303 = 606.
            if (videoWidth > videoHeight) {
                int layoutHeight = videoHeight * viewWidth / (videoWidth);
                int top = (viewWidth - layoutHeight) / 2;
                top += viewWidth / 16;
                radius = top + layoutHeight / 2;
                lp.setMargins(0, top, 0, viewHeight - top - layoutHeight);
                cameraView.setLayoutParams(lp);
            } else {
                // For portrait or square video the height is scaled by the aspect ratio (0.56
                // here, since height >= width), and the width follows the video's proportions.
                // If readVideoSize left videoHeight at 0, the full view width is used.
                int layoutHeight = (int) (viewHeight * getAspectRatio());
                int layoutWidth = videoHeight > 0 ? videoWidth * layoutHeight / videoHeight : viewWidth;
                // For example, a 1080x1920 view with a 1080x1920 clip gives layoutHeight 1075,
                // width 604, left 238, top 211 and radius 748.
                int left = (viewWidth - layoutWidth) / 2;
                int top = (int) ((1.0f - getAspectRatio()) * viewHeight / 4);
                lp.setMargins(left == 0 ? 0 : left, top, left == 0 ? 0 : left, viewHeight
                        - top - layoutHeight);
                radius = top + layoutHeight / 2;
                cameraView.setLayoutParams(lp);
            }
        }
        if (fingerWidget != null) {
            fingerWidget.updateHintMargin(radius);
            fingerWidget.positionDragLayout(cameraView);
        }
        bottomBar.setVisibility(View.GONE);

        effectEntryView.setVisibility(View.GONE);
        coverText.setVisibility(View.GONE);

        musicTouchView.setVisibility(View.GONE);
        fingerEntryView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        fingerWidget.bindCamera(pathList, (int) cameraView.getDuration(), cameraView);
        fingerWidget.setVisibility(View.VISIBLE);
        fingerWidget.setSeekBarListener(seekListener);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns 0.56 for portrait, square or unknown sizes and 0.8 for landscape; only the portrait
     * branch of showFingerEffect uses it.
     */
    private float getAspectRatio() {
        if (videoHeight <= 0 || videoWidth <= 0) {
            return 0.56F;
        }
        return videoHeight >= videoWidth ? 0.56F : 0.8F;
    }

    /**
     * Connects the timed-effect widget to playback. An effect begins on touch down while the video
     * plays and ends on release, marking its range on the widget; confirm and cancel bring
     * playback back to a known point.
     */
    ToffeeEffectWidget.ToffeeEffectActionListener effectListener = new ToffeeEffectWidget.ToffeeEffectActionListener() {
        @Override
        public void onModeSwitch() {
            // Switching tabs pauses video and music and shows the overlay.
            previewOverlay.setVisibility(View.VISIBLE);
            if (cameraView != null) {
                cameraView.pausePlay();
            }
            pauseAudio();
            effectPrePlay = false;
        }

        // After the last effect is removed, a result of 0 or less with reversed playback seeks to
        // the end; every other case seeks to pos. The audio follows to pos plus the offset.
        @Override
        public void onConfirm(int pos) {
            if (pos < 0) {
                return;
            }
            if (effectPrePlay) {
                toggleEffectPrePlay();
            }
            if (cameraView.removeLastEffect() <= 0) {
                if (cameraView.isInverseCamera()) {
                    cameraView.seekTo(cameraView.getDuration());
                } else {
                    cameraView.seekTo(pos);
                }
            } else {
                cameraView.seekTo(pos);
            }
            seekAudio(pos + musicStartMs);
            effectInfoPending = null;
        }

        @Override
        public void onConfirm() {
            if (effectPrePlay) {
                toggleEffectPrePlay();
            }
        }

        @Override
        public void onCancel() {
            if (effectPrePlay) {
                toggleEffectPrePlay();
            }
            if (cameraView != null) {
                cameraView.clearEffects();
            }
        }

        @Override
        public boolean onEffectSelected(ToffeeEffectWidget.ToffeeEffect effect, boolean playing) {
            // Only the INVERSE effect acts here. It is refused with a toast when isTotalKeyInvalid
            // is false. Otherwise finger effects are released and reverse playback is switched,
            // and the playing flag decides whether the preview resumes or stays paused at 0.
            if (effect.effectType == VideoEffectBean.EFFECT_TYPE.INVERSE) {
                if (!cameraView.isTotalKeyInvalid() ) {
                    ToastUtils.showToastRes(ToffeeLocalVideoPreviewActivity.this, R.string.inverse_not_supported);
                    return false;
                }
                fingerWidget.release();
                cameraView.reversePlay(playing);
                if (playing) {
                    previewOverlay.setVisibility(View.GONE);
                    seekAudioToStart();
                    effectPrePlay = true;
                    resumeAudio();
                } else {
                    previewOverlay.setVisibility(View.VISIBLE);
                    cameraView.pausePlay();
                    cameraView.seekTo(0);
                    LogUtils.debug(TAG, "onTimeEffect: curPOsition=" + cameraView.getCurrentPosition());
                    seekAudioToStart();
                    effectPrePlay = false;
                    pauseAudio();
                }
            }
            return true;
        }

        @Override
        public boolean onEffectStart(ToffeeEffectWidget.ToffeeEffect effect) {
            // Returns true only when the video was playing and an effect really began; it then
            // remembers the effect and marks the start of its range. When playback has stopped,
            // only the pending effect is renamed.
            boolean toast = false;
            if (effectPrePlay) {
                toggleEffectPrePlay();
            }
            if (cameraView != null) {
                if (cameraView.isStopped()) {
                    toast = false;
                    if (effectInfoPending != null) {
                        effectInfoPending.mEffectName = effectTypeName(effect.effectType);
                    }
                } else {
                    toast = true;
                    previewOverlay.setVisibility(View.GONE);
                    int position = cameraView.getCurrentPosition();
                    effectInfoPending = cameraView.startEffect(effectTypeName(effect.effectType));
                    resumeAudio();
                    if (effectWidget != null) {
                        LogDebug.i(TAG, "20171101 onEffectStart, pos: " + position);
                        effectWidget.setSeekRange(position, effect.color, cameraView.isInverseCamera());
                    }
                }
            }
            return toast;
        }

        @Override
        public boolean onEffectStop(ToffeeEffectWidget.ToffeeEffect effect) {
            boolean toast = false;
            if (cameraView != null) {
                previewOverlay.setVisibility(View.VISIBLE);
                cameraView.finishEffect(effectInfoPending);
                pauseAudio();
                if (effectWidget != null) {
                    int position = cameraView.getCurrentPosition();
                    // Within 100 ms of the end, the position snaps to the full duration, so
                    // duration 10000 at position 9950 marks the range up to 10000.
                    if (cameraView.getDuration() - cameraView.getCurrentPosition() < 100) {
                        position = (int) cameraView.getDuration();
                    }
                    position = Math.max(0, position);
                    LogDebug.i(TAG, "20171101 onEffectEnd, pos: " + position);
                    effectWidget.setSeekProgress(position, effect.color, cameraView.isInverseCamera());
                }
                toast = true;
            }
            return toast;
        }
    };

    /**
     * Restores a draft. A UI task turns on reverse playback if the draft was reversed. The
     * serialized lists are read on an IO thread, and effect actions are read only when the effects
     * file exists. A UI task then adds each effect's time range to the render view and gives both
     * widgets their actions.
     */
    private void loadDraftEffects() {
        Object cache = ToffeeDrafInfoCache.getInstance().getCache();
        if (cache instanceof CameraInfo) {
            final CameraInfo info = (CameraInfo) cache;
            if (info.isInverse == 1) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        cameraView.reversePlay(true);
                        effectWidget.setTimeEffectEnabled(true);
                    }
                });
            }
            JobWorker.submit_IO(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(info.effects) && new File(info.effects).exists()) {
                            effectBeans = (List<VideoEffectBean>) ToffeeFileUtils.readObject(info.effects);
                            try {
                                effectActions = (List<ToffeeEffectSeekBgView.Action>) ToffeeFileUtils.readObject(info.actions);
                            } catch (Exception e) {
                            }
                        }

                        if (!TextUtils.isEmpty(info.particleActions) && new File(info.particleActions).exists()) {
                            try {
                                particleActions = (List<ToffeeEffectSeekBgView.Action>) ToffeeFileUtils.readObject(info.particleActions);
                            } catch (Exception e) {
                            }
                        }

                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object result) {
                                if (effectBeans != null) {
                                    for (VideoEffectBean bean : effectBeans) {
                                        if (bean != null) {
                                            CameraRenderGLSurfaceView.EffectInfo effectInfo = new CameraRenderGLSurfaceView.EffectInfo();
                                            effectInfo.mEffectName = effectTypeName(bean.effectType);
                                            effectInfo.mStartTime = bean.startTimeMs;
                                            effectInfo.mEndTime = bean.endTimeMs;
                                            cameraView.addEffectInfo(effectInfo);
                                        }
                                    }
                                }
                                if (effectActions != null) {
                                    effectWidget.setActions(effectActions, (int) cameraView.getDuration());
                                }
                                if (particleActions != null) {
                                    fingerWidget.setActions(particleActions, (int) cameraView.getDuration());
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Maps an effect type to the name passed to the render view's startEffect and addEffectInfo;
     * any unlisted type gives no_filter.
     */
    private String effectTypeName(VideoEffectBean.EFFECT_TYPE type) {
        String name = "";
        switch (type) {
            case ZOOM_BLUR: {
                name = "空间隧道";
                break;
            }
            case AFTER_IMAGE: {
                name = "凌波微步";
                break;
            }
            case TRIPLE_SCALE: {
                name = "灵魂摆动";
                break;
            }
            case COLOR_FLASH: {
                name = "燥起来";
                break;
            }
            case MOVE_PATTEN: {
                name = "炫酷转动";
                break;
            }
            case PATTEN: {
                name = "动感分屏";
                break;
            }
            case MIRROR_LR: {
                name = "虚拟镜像";
                break;
            }
            case RGB_SHIFT: {
                name = "终极变色";
                break;
            }
            case ROTZOOM: {
                name = "Stretch";
                break;
            }
            case EDGE_GLOW: {
                name = "Eglow";
                break;
            }
            default:
                name = "no_filter";
                break;
        }
        return name;
    }

    /**
     * Leaves directly only when confirmExit showed no dialog. When coming from draft_activity, it
     * reopens the camera first if isBackToDraft is set.
     */
    private void exitOrDraft(boolean isBackToDraft) {
        if (!confirmExit(isBackToDraft)) {
            if (!TextUtils.isEmpty(intentInfo.mFromActivity) &&
                    "draft_activity".equals(intentInfo.mFromActivity)) {
                if (isBackToDraft) {
                    openCameraActivity();
                }
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Stops the preview, restores the base controls, and rewinds and resumes video and music
     * together. Below API 18 the effect entry is made INVISIBLE.
     */
    private void switchToBaseMode() {
        if (effectPrePlay) {
            toggleEffectPrePlay();
        }
        baseMode = true;
        effectEntryView.setVisibility(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.INVISIBLE : View.VISIBLE);
        effectButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        effectWidget.setVisibility(View.GONE);
        coverText.setVisibility(View.VISIBLE);
        if (!hideGestureEffect) {
            fingerEntryView.setVisibility(View.VISIBLE);
        }

        seekAudio(musicStartMs);
        seekCameraToStart();
        cameraView.resumePlay(false);
        resumeAudio();

        bottomBar.setVisibility(View.VISIBLE);


    }

    private void initWidgets() {

    }

    private void onAddMusicClick() {

    }
}
