/*
 * Runs a draggable karaoke panel: it finds or downloads a song's accompaniment and lyrics, plays
 * them through a KMusicPlayer taken from the hosting context, scrolls two lyric lines in step with
 * playback, and can record the performance and store it as an MV entry. loadAndPlay decides
 * between a local file, a download and an immediate start. Once the files exist, loadKaraoke
 * parses the lyrics on a worker thread and posts message 300 to the WeakHandler, which starts the
 * player, the recording and the lyric clock. Player and download callbacks are posted back to the
 * view thread, and menuState gates what each of them may do. bindPlayer must run before a song
 * starts; otherwise message 300 finds no player and only the lyrics run.
 */
package com.bralefen.music.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.dialog.ktv.AutoSaveKTVDialog;
import com.bralefen.dialog.ktv.SaveKTVDialog;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.kmusic.bean.play.KMusicBean;
import com.bralefen.kmusic.helper.KMusicDownloadManager;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.bean.CloseMusicFragmentBean;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.music.helper.MusicFileController;
import com.bralefen.music.lyrics.LyricsDecryAES;
import com.bralefen.music.lyrics.TwoColorCharacter;
import com.bralefen.music.lyrics.karaoke.Karaoke;
import com.bralefen.music.lyrics.karaoke.KaraokeLine;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HorizonalProgressView;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.widgets.MyDragListener2;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * K歌菜单组件
 */
public class MusicLiveMenu extends RelativeLayout
        implements View.OnClickListener, WeakHandler.IHandler,
        MyDragListener2.OnDragTouchCallback,
        KMusicDownloadManager.MusicDownloadListener,
        KMusicPlayer.MusicPlayStateListener {

    /** K歌菜单状态枚举 */
    enum MenuState {
        IDLE,               // 空闲状态
        DOWNLOADING,        // 歌曲下载中
        DOWNLOAD_FAILED,    // 下载失败
        PLAYING,            // 演唱中
        END,                // 演唱结束
        /**
         * PAUSE freezes the lyric clock and the animations but leaves the layout as it is. GOON is
         * only a request: setMenuState resumes everything and stores PLAYING, so menuState never
         * stays at GOON.
         */
        PAUSE,
        GOON,
    }

    // 普通字段
    private View rootView = null, singButton = null, stopButton = null, closeButton = null,
            lyricsContainer, downloadIcon, retryButton, statusView, endView, leftControl, submitButton = null, localView;
    /**
     * Attached as the root view's touch listener. Dragging is switched off in initViews and
     * nothing in this class switches it back on.
     */
    private MyDragListener2 dragListener;
    private Context context = null;
    private ImageView pulseImage;
    private TwoColorCharacter twcLeft = null;
    private TwoColorCharacter twcRight = null;
    private MusicLyricsDotView lyricsDotView;

    // 变量字段
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Current phase of the menu. Clicks, download and player callbacks, and handler messages all
     * check it before acting. Only setMenuState and hideMenu assign it.
     */
    private MenuState menuState = MenuState.IDLE;
    private MusicLiveMenuListener menuListener = null;
    private View panelView, pulseView;
    private AnimationDrawable waveAnimation, pulseAnimation;
    /**
     * currentMusic survives END so the restart dialog can replay the same song. It is cleared only
     * by cancelPlay. currentMusicId is emptied on IDLE, END and hideMenu, which blocks the submit
     * button.
     */
    private KMusicBean currentMusic;
    private String currentMusicId = "";
    private String fullTimeStr, liveId, singSource = "singbtn";
    /**
     * currentTimeMs is the player's latest position in ms, written by updateProgress.
     * songDurationMs stays 0 unless the first lyric starts after 18 s. It is the only target
     * seekToSongEnd uses. The parity of currentLineIndex decides which of the two lyric views
     * holds the current line.
     */
    private int currentTimeMs, fullTimeMs, currentLineIndex = 0, songDurationMs;
    private Karaoke karaoke;
    /**
     * paused blocks the automatic replay after an interruption (message 400). musicEnabled means
     * recording is on; the preference and the free-space check set it, and message 500 clears it.
     * seeking hides the countdown dots after a seek.
     */
    private boolean paused = false, musicEnabled = true, seeking = false;
    private HorizonalProgressView progressBar;
    private TextView timeText;
    private CircleProgress circleProgress;
    private KMusicPlayer musicPlayer;
    /**
     * A ValueAnimator used only as a clock. Its current play time is read as the lyric timestamp
     * in ms and is pulled back toward the player's position in onPlayProgress.
     */
    private ValueAnimator lyricAnimator;
    /**
     * Maps each recording's output path to its song, so onRecordFinished can name the saved MV.
     * The handler thread writes it and an IO worker reads it, so both accesses lock the map.
     */
    private HashMap<String, KMusicBean> pathToMusicMap = new HashMap<>();

    // 歌词
    List<KaraokeLine> karaokeLines = null;
    /**
     * Allows one submission per song. It is reset in loadAndPlay.
     */
    private boolean submitted = false;
    /**
     * Animator time saved when entering PAUSE and restored on GOON, so the lyrics resume where
     * they stopped.
     */
    private long pausedPlayTime;

    /**
     * Inflates the layout into this view, looks up every child by id and registers the click
     * targets that onClick switches on. Both constructors call it before anything else touches a
     * field.
     */
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.a_7, this, true);
        rootView.setClickable(true);
        dragListener = new MyDragListener2(this);
        dragListener.setDragTouchCallback(this);
        // The drag bounds are the full screen width and the screen height minus the status bar.
        dragListener.setBoundary(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(context));
        dragListener.setDragEnabled(false);
        rootView.setOnTouchListener(dragListener);
        panelView = rootView.findViewById(R.id.cbx);
        pulseImage = (ImageView) rootView.findViewById(R.id.cd2);
        pulseView = (View) rootView.findViewById(R.id.cd3);
        // The pulse image's drawable must be an AnimationDrawable, or this cast throws. The same
        // applies to the wave image below.
        pulseAnimation = (AnimationDrawable) pulseImage.getDrawable();
        timeText = (TextView) rootView.findViewById(R.id.ccn);
        progressBar = (HorizonalProgressView) rootView.findViewById(R.id.ccl);
        lyricsDotView = (MusicLyricsDotView) (rootView.findViewById(R.id.cc_));
        progressBar.setRounded(true);
        progressBar.setBackgroundColorValue(0x4CFFFFFF);
        progressBar.setProgressColor(0xFFFA3A70);
        // Same placeholder text that resetProgress writes back between songs.
        timeText.setText("0:00/0:00");
        lyricsDotView.setDotCount(4);
        localView = rootView.findViewById(R.id.c31);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.cci);
        waveAnimation = (AnimationDrawable) imageView.getDrawable();
        singButton = rootView.findViewById(R.id.cce);
        stopButton = rootView.findViewById(R.id.ccb);
        closeButton = rootView.findViewById(R.id.ccf);
        submitButton = rootView.findViewById(R.id.cch);
        twcLeft = (TwoColorCharacter) rootView.findViewById(R.id.atd);
        twcRight = (TwoColorCharacter) rootView.findViewById(R.id.ate);
        leftControl = rootView.findViewById(R.id.cco);
        lyricsContainer = rootView.findViewById(R.id.cca);
        statusView = rootView.findViewById(R.id.ccc);
        downloadIcon = rootView.findViewById(R.id.cbs);
        retryButton = rootView.findViewById(R.id.cbr);
        circleProgress = (CircleProgress) rootView.findViewById(R.id.ccd);
        endView = rootView.findViewById(R.id.ccj);

        // This view starts the quick song choice. It is the only click target here without a
        // field.
        rootView.findViewById(R.id.cck).setOnClickListener(this);
        singButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * Stores the state and shows the matching set of children. IDLE hides the whole menu but
     * leaves the children as they were, so every visible state sets each child itself. PAUSE and
     * GOON touch only the animations and the lyric clock.
     */
    public void setMenuState(MenuState state) {
        menuState = state;
        switch (state) {
            case IDLE:
                setVisibility(INVISIBLE);

                retryButton.setVisibility(INVISIBLE);
                if (waveAnimation != null) {
                    waveAnimation.stop();
                }
                if (lyricAnimator != null && lyricAnimator.isRunning()) {
                    lyricAnimator.cancel();
                    lyricAnimator = null;
                }
                // An empty id makes getCurrentMusicId report no song and stops submissions for the
                // abandoned song.
                currentMusicId = "";
                break;
            case PLAYING:
                setVisibility(VISIBLE);
                leftControl.setVisibility(VISIBLE);
                lyricsContainer.setVisibility(VISIBLE);
                statusView.setVisibility(VISIBLE);
                singButton.setVisibility(VISIBLE);
                stopButton.setVisibility(VISIBLE);
                // A song from local accompaniment hides the submit button and shows the local
                // marker instead.
                submitButton.setVisibility(currentMusic != null && currentMusic.isLocal ? INVISIBLE : VISIBLE);
                localView.setVisibility(currentMusic != null && currentMusic.isLocal ? VISIBLE : GONE);
                downloadIcon.setVisibility(INVISIBLE);
                retryButton.setVisibility(INVISIBLE);
                endView.setVisibility(INVISIBLE);

                if (waveAnimation != null) {
                    waveAnimation.start();
                }
                // The pulse runs only while recording is enabled. When it is off,
                // updatePulseVisibility has already hidden the pulse views.
                if (musicEnabled && pulseAnimation != null) {
                    pulseAnimation.start();
                }
                break;
            case DOWNLOADING:
                setVisibility(VISIBLE);
                leftControl.setVisibility(INVISIBLE);
                lyricsContainer.setVisibility(INVISIBLE);
                statusView.setVisibility(VISIBLE);
                singButton.setVisibility(INVISIBLE);
                stopButton.setVisibility(INVISIBLE);
                localView.setVisibility(GONE);
                submitButton.setVisibility(INVISIBLE);
                endView.setVisibility(INVISIBLE);

                retryButton.setVisibility(INVISIBLE);
                downloadIcon.setVisibility(VISIBLE);
                // Resets the ring, so a previous download's progress is not shown for the new one.
                circleProgress.setProgress(0.0f);
                break;
            case DOWNLOAD_FAILED:
                setVisibility(VISIBLE);
                leftControl.setVisibility(INVISIBLE);
                lyricsContainer.setVisibility(INVISIBLE);
                statusView.setVisibility(VISIBLE);
                singButton.setVisibility(INVISIBLE);
                stopButton.setVisibility(INVISIBLE);
                submitButton.setVisibility(INVISIBLE);
                downloadIcon.setVisibility(INVISIBLE);
                endView.setVisibility(INVISIBLE);

                // Only retry stays usable. Tapping it calls playMusic with currentMusic again.
                retryButton.setVisibility(VISIBLE);
                break;
            case END:
                setVisibility(VISIBLE);
                panelView.setVisibility(VISIBLE);
                if (waveAnimation != null) {
                    waveAnimation.stop();
                }
                if (musicEnabled && pulseAnimation != null) {
                    pulseAnimation.stop();
                }
                leftControl.setVisibility(INVISIBLE);
                lyricsContainer.setVisibility(INVISIBLE);
                statusView.setVisibility(VISIBLE);
                singButton.setVisibility(INVISIBLE);
                stopButton.setVisibility(INVISIBLE);
                submitButton.setVisibility(INVISIBLE);
                localView.setVisibility(GONE);
                downloadIcon.setVisibility(INVISIBLE);
                retryButton.setVisibility(INVISIBLE);
                endView.setVisibility(VISIBLE);
                // The id is cleared, but currentMusic is kept, so the restart dialog can still
                // replay it after the song ends.
                currentMusicId = "";
                break;
            case PAUSE:
                if (lyricAnimator != null && lyricAnimator.isRunning()) {
                    // The time must be read before cancel, because cancel ends the animator and
                    // the position would be lost.
                    pausedPlayTime = lyricAnimator.getCurrentPlayTime();
                    lyricAnimator.cancel();
                }
                if (waveAnimation != null) {
                    waveAnimation.stop();
                }
                if (musicEnabled && pulseAnimation != null) {
                    pulseAnimation.stop();
                }
                break;
            case GOON:
                // GOON is never kept: the menu counts as PLAYING again from here on.
                menuState = MenuState.PLAYING;
                // Only an animator stopped by PAUSE is restarted. It resumes at the saved
                // pausedPlayTime.
                if (lyricAnimator != null && !lyricAnimator.isRunning()) {
                    lyricAnimator.setCurrentPlayTime(pausedPlayTime);
                    lyricAnimator.start();
                }
                if (waveAnimation != null) {
                    waveAnimation.start();
                }
                // Message 500 may have switched recording off during the pause, so the pulse views
                // are shown or hidden again here.
                if (musicEnabled) {
                    pulseImage.setVisibility(VISIBLE);
                    pulseView.setVisibility(VISIBLE);
                    if (pulseAnimation != null) {
                        pulseAnimation.start();
                    }
                } else {
                    pulseImage.setVisibility(GONE);
                    pulseView.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every button does nothing, including stop and close.
        if (menuListener == null) {
            return;
        }
        boolean isLocal;
        switch (v.getId()) {
            case R.id.ccb:
                // 点击重唱，确认后从头演唱当前歌曲
                this.showStopConfirmDialog();
                break;
            case R.id.ccf:
                // 点击关闭演唱菜单
                if (menuState == MenuState.PLAYING) {
                    // 正在演唱，可以弹出"是否保存"提示
                    if (musicEnabled && currentTimeMs >= 30000) {
                        showSaveKtvDialog(v);
                    } else {
                        showQuitDialog();
                    }
                } else if (menuState == MenuState.END) {
                    // After the song has ended, closing hides the menu first. If recording is on,
                    // the auto-save dialog follows.
                    setMenuState(MenuState.IDLE);
                    if (musicEnabled) {
                        showAutoSaveDialog(v);
                    }
                } else if (menuState == MenuState.DOWNLOADING) {
                    // 下载时点击关闭按钮，不弹提示，直接按照停止演唱处理
                    setMenuState(MenuState.IDLE);
                } else {
                    // 下载失败等状态，弹出退出确认
                    showQuitDialog();
                }
                break;
            case R.id.cbr:
                // Retry goes through playMusic, which checks the files again and restarts the
                // download if they are missing.
                if (currentMusic != null) {
                    playMusic(currentMusic);
                }
                break;
            case R.id.cch:
                // The toast shows on every tap, even when nothing is submitted.
                String prompt = StringUtils.getString(R.string.bik);
                ToastUtils.showToast(context, prompt);
                // Submits once per song, and only after lyrics loaded and while an id is set. It
                // sends the elapsed ms and the lyric line count as strings.
                if (karaokeLines != null && !submitted && !TextUtils.isEmpty(this.currentMusicId)) {
                    submitted = true;
                    KMusicManager.getInstance().submitSing(this.currentMusicId, this.liveId, "" + this.currentTimeMs, "" + this.karaokeLines.size());
                }
                break;
            case R.id.cck:
                // Reports whether the current song came from local accompaniment. It then tags the
                // sing source so the next reportSing carries it.
                isLocal = currentMusic == null ? false : currentMusic.isLocal;
                if (menuListener != null) {
                    menuListener.onQuickChoose(isLocal);
                    setSingSource("quicklychoose");
                }
                break;
            case R.id.cce:
                menuListener.onFloatClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the recording preference; when it is on, the free-space check may still switch it off.
     * The result decides whether the pulse views are shown.
     */
    private void updatePulseVisibility() {
        musicEnabled = PreferenceManager.isKtvRecordEnabled();
        if (musicEnabled) {
            checkFreeSpace();
        }

        if (musicEnabled) {
            pulseImage.setVisibility(VISIBLE);
            pulseView.setVisibility(VISIBLE);
        } else {
            pulseImage.setVisibility(GONE);
            pulseView.setVisibility(GONE);
        }
    }

    /**
     * Stores the position and redraws the time text and the bar. The full time is formatted again
     * only when a new positive total arrives. For example, full 215000 and current 65432 give
     * formatTime(65) + "/" + formatTime(215), and a bar at (int)(6543200f / 215000) = 30.
     */
    private void updateProgress(int current, int full) {
        currentTimeMs = current;
        if (fullTimeMs != full && full > 0) {
            fullTimeMs = full;
            fullTimeStr = TimeUtils.formatTime(full / 1000);
        }
        // The time text stays unchanged until a positive total has been seen once.
        if (timeText != null && !TextUtils.isEmpty(fullTimeStr)) {
            LivingLog.debug("dev_kmusic", "mFullTimeStr = " + fullTimeStr);
            timeText.setText(TimeUtils.formatTime(current / 1000) + "/" + fullTimeStr);
        }
        if (full > 0 && progressBar != null) {
            progressBar.setProgress((int) (current * 100f / full));
        }
    }

    /**
     * Returns the bar and the time text to their starting values. Each stop or replay calls it.
     */
    private void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (timeText != null) {
            timeText.setText("0:00/0:00");
        }
    }

    /**
     * Sends the sing source and the position reached. Every stop path and the finish path call it.
     */
    private void reportSing() {
        EventAgentWrapper.onSingerSing(getContext(), singSource, currentTimeMs);
    }

    /**
     * Sent from onPlayFinished as a GET with musicid and liveid. The result is only logged.
     */
    private void requestKtvRecord(String musicId, String liveId) {
        ModelRequestListener<BaseBean> modelRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                LivingLog.debug("ktv-music", "ktv failed, response:" + response + ", msg:" + errmsg + ", errno:" + errno);
            }

            @Override
            public void onResponse(BaseBean response) {
                LivingLog.debug("ktv-music", "ktv success, response:" + response);
            }
        };
        HttpRequest request = new ModelRequest<>(HttpConstant.MUSIC.KTV_RECORD, modelRequestListener);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("musicid", musicId);
        map.put("liveid", liveId);
        request.setGetParameter(map);
        HttpClient.send(request);
    }

    /**
     * 记录一次点歌
     */
    private void reportStartPlay(String musicId, String liveId) {
        // Built and sent the same way as the record request. loadKaraoke calls it once lyric
        // loading completes, whether or not parsing produced lyrics.
        ModelRequestListener<BaseBean> modelRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                LivingLog.debug("ktv-music", "start play falied, response:" + response + ", errno:" + errno + ", msg:" + errmsg);
            }

            @Override
            public void onResponse(BaseBean response) {
                LivingLog.debug("ktv-music", "start play success, response:" + response);
            }
        };
        HttpRequest request = new ModelRequest<>(HttpConstant.MUSIC.START_PLAY, modelRequestListener);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("musicid", musicId);
        map.put("liveid", liveId);
        request.setGetParameter(map);
        HttpClient.send(request);
    }

    /**
     * The restart prompt. Confirming in PLAYING or END stops the player, resets progress, replays
     * currentMusic and reports the attempt. In other states, confirming does nothing.
     */
    private void showStopConfirmDialog() {
        CustomBottomDialog dialog = new CustomBottomDialog(context);
        dialog.setTitleText(StringUtils.getString(R.string.bia));
        dialog.setContentText(StringUtils.getString(R.string.bh6));
        dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
            @Override
            public void onConfirm() {
                if (menuState == MenuState.PLAYING) {
                    if (musicPlayer != null) {
                        if (musicEnabled) {
                            // The recording is flagged not to be saved before stop, so the restart
                            // does not keep the partial take.
                            musicPlayer.setSaveRecord(false);
                        }
                        musicPlayer.stop();
                        resetProgress();
                        playMusic(currentMusic);
                        reportSing();
                    }
                } else if (menuState == MenuState.END) {
                    if (musicPlayer != null) {
                        if (musicEnabled) {
                            musicPlayer.setSaveRecord(false);
                        }
                        musicPlayer.stop();
                        resetProgress();
                        playMusic(currentMusic);
                        reportSing();
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss(Object obj) {

            }
        });
        dialog.show();
    }

    /**
     * 自动保存KTV
     */
    private void showAutoSaveDialog(View v) {
        // Opened after closing an ended song while recording is on.
        AutoSaveKTVDialog dialog = new AutoSaveKTVDialog(context);
        dialog.setAutoSaveListener(new AutoSaveKTVDialog.AutoSaveListener() {
            @Override
            public void onSave() {
            }
        });
        dialog.show();
    }

    private void showQuitDialog() {
        // The quit prompt. Confirming runs cancelPlay, which stops a playing song without saving
        // and returns to IDLE.
        CustomBottomDialog dialog = new CustomBottomDialog(context);
        dialog.setTitleText(StringUtils.getString(R.string.bhf));
        dialog.setContentText(StringUtils.getString(R.string.bh5));
        dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
            @Override
            public void onConfirm() {
                cancelPlay();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss(Object obj) {

            }
        });
        dialog.show();
    }

    private void checkFreeSpace() {
        //检查剩余空间
        long freeSpace = GlobalFunctionsLite.getFreeSpace(context);
        musicEnabled = freeSpace > 200;
        if (!musicEnabled) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.bi4));
        }
    }

    /**
     * 保存KTV
     */
    private void showSaveKtvDialog(View v) {
        // The save prompt shown when closing mid-song. Its two choices differ only in the flag
        // given to setSaveRecord; both stop the player, reset progress, hide the menu and report.
        SaveKTVDialog dialog = new SaveKTVDialog(context);
        dialog.setSaveKTVListener(new SaveKTVDialog.SaveKTVListener() {
            @Override
            public void onDiscard() {
                if (musicPlayer != null) {
                    musicPlayer.setSaveRecord(false);
                    musicPlayer.stop();
                    resetProgress();
                    setMenuState(MenuState.IDLE);
                    reportSing();
                }
            }

            @Override
            public void onSave() {
                if (musicPlayer != null) {
                    musicPlayer.setSaveRecord(true);
                    musicPlayer.stop();
                    resetProgress();
                    setMenuState(MenuState.IDLE);
                    reportSing();
                }
            }
        });
        dialog.show();
    }

    // 本地伴奏已就绪，直接开始演唱
    private void onSingSuccess() {
        // The local accompaniment path: no lyrics are parsed, so karaoke is null and no dots are
        // shown. Message 300 starts the player at once, and startKaraokeLyrics returns early.
        EventAgentWrapper.onEvent(getContext(), "music_sing_success");
        karaoke = null;
        lyricsDotView.setDotCount(0);
        setMenuState(MenuState.PLAYING);
        handler.sendEmptyMessage(300);
    }

    private void loadKaraoke(final String songPath, final String lyricsPath) {
        // The width is read on the view thread before the worker starts. It is the container width
        // minus two yb margins, and it is 0 if the container is not laid out yet.
        final float width = lyricsContainer.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.yb) * 2;

        // 清空演唱状态数据，防止上次的数据残留
        songDurationMs = 0;
        // Clears the previous song's values, so seekToSongEnd and message 300 cannot act on stale
        // data while parsing runs.
        karaoke = null;

        JobWorker.submit(new JobWorker.Task<Karaoke>() {
            @Override
            public Karaoke doInBackground() {
                Karaoke karaoke = null;

                // 处理歌词文件
                String lyricsStr = LyricsDecryAES.decryptFile(lyricsPath);
                if (!TextUtils.isEmpty(lyricsStr)) {
                    String[] lines = lyricsStr.split("\\n");
                    karaoke = Karaoke.parse(Arrays.asList(lines), width);
                }
                return karaoke;
            }

            @Override
            public void onComplete(Karaoke karaoke) {
                MusicLiveMenu.this.karaoke = karaoke;
                if (karaoke != null) {
                    // The first lyric time decides the countdown. Below 4000 ms, playback is
                    // delayed so the dots get a full 4 s. For example, a first line at 1500 ms
                    // delays message 300 by 2500 ms, and the line arrives 4000 ms after the
                    // countdown starts.
                    int duration = karaoke.getFirstLineTime();
                    if (duration < 4 * 1000) {
                        handler.sendEmptyMessageDelayed(300, 4 * 1000 - duration);
                        lyricsDotView.setDotCount(4);
                        lyricsDotView.startCountdown();
                    } else {
                        // Later first lines start at once, and the animator listener shows the
                        // dots 4 s ahead. Beyond 18000 ms, that time becomes songDurationMs and
                        // the listener is told; without a listener, songDurationMs stays 0.
                        if (duration > 18 * 1000) {
                            if (menuListener != null) {
                                songDurationMs = duration;
                                menuListener.onLongSongDetected();
                            }
                        }
                        lyricsDotView.setDotCount(4);
                        handler.sendEmptyMessage(300);
                    }
                } else {
                    lyricsDotView.setDotCount(4);
                    handler.sendEmptyMessage(300);
                }
                // Runs on every completion and uses currentMusicId as it stands now.
                reportStartPlay(currentMusicId, liveId);
            }
        });
    }

    /**
     * Cancels and drops a running lyric clock. A stopped one, such as one cancelled by PAUSE, is
     * kept.
     */
    public void stopLyricsAnimation() {
        if (lyricAnimator != null && lyricAnimator.isRunning()) {
            lyricAnimator.cancel();
            lyricAnimator = null;
        }
    }

    /**
     * Behaves exactly like stopLyricsAnimation.
     */
    public void clearLyricsAnimation() {
        if (lyricAnimator != null && lyricAnimator.isRunning()) {
            lyricAnimator.cancel();
            lyricAnimator = null;
        }
    }

    // interface
    public interface MusicLiveMenuListener {
        /**
         * 快选歌曲
         *
         * @param isLocalAccompaniment 当前演唱是否从本地选歌
         */
        public void onQuickChoose(boolean isLocalAccompaniment);

        /**
         * 点击悬浮
         */
        public void onFloatClick(View view);

        /**
         * 第一句歌词开始较晚（超过18秒）
         */
        public void onLongSongDetected();
    }

    /**
     * Without a listener, onClick ignores every button.
     */
    public void setMenuListener(MusicLiveMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public String getCurrentMusicId() {
        return currentMusicId;
    }

    /**
     * Tag sent by reportSing. It starts as "singbtn" and becomes "quicklychoose" after a quick
     * choose.
     */
    public void setSingSource(String singSource) {
        this.singSource = singSource;
    }

    /**
     * Sent with the record and start-play requests and stored on saved MVs.
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Hides the menu like IDLE, but also stops the pulse and leaves the retry button alone. It
     * does not stop the player.
     */
    public void hideMenu() {
        menuState = MenuState.IDLE;
        setVisibility(INVISIBLE);
        if (waveAnimation != null) {
            waveAnimation.stop();
        }
        if (musicEnabled && pulseAnimation != null) {
            pulseAnimation.stop();
        }
        if (lyricAnimator != null && lyricAnimator.isRunning()) {
            lyricAnimator.cancel();
            lyricAnimator = null;
        }
        currentMusicId = "";
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes used here: 200 and 201 show and hide the panel; 300 starts playback, recording and
        // lyrics; 400 replays after an interruption; 500 and 600 are the delayed pause and resume.
        switch (msg.what) {
            case 200:
                panelView.setVisibility(VISIBLE);
                statusView.setVisibility(VISIBLE);
                break;
            case 201:
                panelView.setVisibility(INVISIBLE);
                statusView.setVisibility(INVISIBLE);
                break;
            case 300:
                // Re-reads the recording preference and free space for each start.
                updatePulseVisibility();

                if (musicPlayer != null && currentMusic != null) {
                    // The recording goes to a file named from the music id plus "current_mv.mp4".
                    // The same song therefore reuses one path.
                    String savePath = DiskUtils.getFilePath(currentMusic.musicid + "current_mv.mp4");

                    // Recording starts only when play returns true and recording is enabled. The
                    // path is then mapped to the song for onRecordFinished.
                    boolean cache = musicPlayer.play(currentMusic);
                    if (cache && musicEnabled) {
                        musicPlayer.startRecord(savePath);
                        synchronized (pathToMusicMap) {
                            pathToMusicMap.put(savePath, currentMusic);
                        }
                    }
                }

                // Lyrics start even without a bound player. They return early when there is no
                // karaoke.
                startKaraokeLyrics();
                break;
            case 400:
                if (!paused) {
                    // Skipped while the host is paused, so an interruption in the background does
                    // not restart the song.
                    playMusic(currentMusic);
                }
                break;
            case 500:
                // Only PLAYING moves to PAUSE. In DOWNLOADING, recording is simply switched off.
                // Either way, recording stays off until message 300 re-reads the preference.
                if (menuState == MenuState.PLAYING || menuState == MenuState.DOWNLOADING) {
                    if (menuState == MenuState.PLAYING) {
                        setMenuState(MenuState.PAUSE);
                    }
                    musicEnabled = false;
                }
                break;
            case 600:
                // Resumes only from PAUSE. A resume that arrives in any other state is dropped.
                if (menuState == MenuState.PAUSE) {
                    setMenuState(MenuState.GOON);
                }
                break;
        }
    }

    private void startKaraokeLyrics() {
        if (karaoke == null) {
            if (lyricAnimator != null && lyricAnimator.isRunning()) {
                lyricAnimator.cancel();
            }
            return;
        }

        karaokeLines = karaoke.lines;
        if (karaokeLines != null && karaokeLines.size() > 0) {
            twcLeft.setCharIndex(0);
            twcLeft.setCharPercent(0.0f);
            twcLeft.setLineText(karaokeLines.get(0).text);
            twcLeft.setCharacters(karaokeLines.get(0).characters);
            twcLeft.requestLayout();

            // 左侧为第一句歌词，右侧为第二句歌词
            if (karaokeLines.size() > 1) {
                twcRight.setCharIndex(0);
                twcRight.setCharPercent(0.0f);
                twcRight.setLineText(karaokeLines.get(1).text);
                twcRight.setCharacters(karaokeLines.get(1).characters);
                twcRight.requestLayout();

                // While recording, both visible lines are passed to the player.
                if (musicEnabled && musicPlayer != null) {
                    LivingLog.debug("ktv-music", "first geci, left:" + twcLeft.getLineText() + ", right:" + twcRight.getLineText());
                    // 主播端第一句歌词设置
                    musicPlayer.setLyrics(twcLeft.getLineText(), twcRight.getLineText());
                }
            }

            // Any earlier clock is cancelled, so only one listener drives the views.
            if (lyricAnimator != null && lyricAnimator.isRunning()) {
                lyricAnimator.cancel();
            }

            // 开启歌词变换状态定时器
            lyricAnimator = ValueAnimator.ofInt(0, 1);
            int duration = karaoke.getDuration();
            lyricAnimator.setDuration(duration);
            final int karaokeDuration = karaoke.getFirstLineTime();
            lyricAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                boolean dotsShown = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // 时间戳，单位毫秒
                        long time = animation.getCurrentPlayTime();

                        // Shown once, when the clock comes within 4 s of a first line that starts
                        // at 4000 ms or later; earlier lines are counted down by loadKaraoke. For
                        // example, a first line at 10000 shows the dots once time passes 6000.
                        // After a seek, they are skipped.
                        if (!seeking && !dotsShown && karaokeDuration >= 4 * 1000 && time + 4 * 1000 > karaokeDuration) {
                            if (lyricsDotView != null) {
                                lyricsDotView.setDotCount(4);
                                lyricsDotView.startCountdown();
                            }
                            dotsShown = true;
                        }

                        // 歌词切换条件
                        int lineIndex = karaoke.getLineIndex(time);
                        // -1 from getLineIndex means the time matches no line, and the frame is
                        // skipped.
                        if (lineIndex == -1) {
                            return;
                        }

                        if (currentLineIndex != lineIndex) {
                            currentLineIndex = lineIndex;
                            // On the last line, nothing is left to preload.
                            if (lineIndex < karaokeLines.size() - 1) {
                                KaraokeLine currentLine = karaokeLines.get(lineIndex + 1);
                                TwoColorCharacter twc;
                                if (currentLineIndex % 2 == 0) {
                                    twc = twcRight;
                                } else {
                                    twc = twcLeft;
                                }

                                // 重置
                                twc.setCharIndex(0);
                                twc.setCharPercent(0.0f);
                                twc.setLineText(currentLine.text);
                                twc.setCharacters(currentLine.characters);
                                twc.requestLayout();

                                // Each swap sends the new pair to the player while recording.
                                if (musicEnabled && musicPlayer != null) {
                                    musicPlayer.setLyrics(twcLeft.getLineText(), twcRight.getLineText());
                                }
                            }
                        } else {
                            // 当前歌词进度
                            KaraokeLine currentLine = karaokeLines.get(lineIndex);
                            TwoColorCharacter twc;
                            if (currentLineIndex % 2 == 0) {
                                twc = twcLeft;
                            } else {
                                twc = twcRight;
                            }

                            int charIndex = currentLine.getCharIndex(time);
                            float charPercent = currentLine.getCharProgress(time, charIndex);
                            twc.setCharIndex(charIndex);
                            twc.setCharPercent(charPercent);
                            twc.setLineText(currentLine.text);
                            twc.setCharacters(currentLine.characters);
                            twc.invalidate();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            lyricAnimator.start();
        } else {
            if (lyricAnimator != null && lyricAnimator.isRunning()) {
                lyricAnimator.cancel();
            }
        }
    }

    @Override
    public void onPanelTouched() {
        // Acts only while playing with the panel visible. Each touch pushes the auto-hide (message
        // 201) 5000 ms further and drops a pending show.
        if (menuState != MenuState.PLAYING || panelView.getVisibility() != VISIBLE) {
            return;
        }
        handler.removeMessages(201);
        handler.removeMessages(200);
        handler.sendEmptyMessageDelayed(201, 5000);
    }

    /**
     * Stops and discards a take only in PLAYING. Other states just clear the song and go IDLE, so
     * retry and restart have nothing to replay.
     */
    public void cancelPlay() {
        if (menuState == MenuState.PLAYING && musicPlayer != null) {
            musicPlayer.setSaveRecord(false);
            musicPlayer.stop();
            resetProgress();
            reportSing();
        }
        currentMusic = null;
        setMenuState(MenuState.IDLE);
    }

    /**
     * Both constructors keep the context, which must implement MusicPlayerDelegate for bindPlayer
     * to find a player.
     */
    public MusicLiveMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    public MusicLiveMenu(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        initViews();
    }

    /**
     * Runs once: a bound player makes later calls return at once. While the context supplies no
     * player, musicPlayer stays null and a later call tries again.
     */
    public void bindPlayer() {
        if (musicPlayer != null) {
            return;
        }

        resetProgress();
        if (lyricsContainer != null && twcLeft != null && twcRight != null) {
            // The lyric line width is the container width minus two yb margins. It is 0 if this
            // runs before layout.
            float width = lyricsContainer.getWidth() - context.getResources().getDimensionPixelOffset(R.dimen.yb) * 2;
            twcLeft.setLineWidth(width);
            twcRight.setLineWidth(width);
            twcLeft.reset();
            twcRight.reset();
        }

        updatePulseVisibility();
        // 绑定播放器
        if (context instanceof MusicPlayerDelegate) {
            musicPlayer = ((MusicPlayerDelegate) context).getMusicPlayer();
            if (musicPlayer != null) {
                // This menu becomes the player's state listener and receives progress, finish,
                // interruption, failure and record callbacks.
                musicPlayer.setPlayStateListener(this);
            }
        }
    }

    public boolean isIdle() {
        return menuState == MenuState.IDLE;
    }

    public boolean isPlaying() {
        return menuState == MenuState.PLAYING;
    }

    public void seekToSongEnd() {
        // Seeks only when more than 2000 ms remain before songDurationMs. For example, with 20000
        // it seeks from 5000 but not from 18500. While songDurationMs is 0, it never seeks.
        if (currentTimeMs < songDurationMs - 2000 && musicPlayer != null) {
            seeking = true;
            musicPlayer.seekTo(songDurationMs);
            if (lyricsDotView != null) {
                lyricsDotView.stopCountdown();
            }
        }
    }

    public void pauseMenu() {
        // paused is set at once so an interruption replay is blocked. The state change itself
        // follows 500 ms later through message 500.
        paused = true;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(500, 500);
        }
    }

    public void resumeMenu() {
        // Clears the flag at once; the resume follows 500 ms later through message 600.
        paused = false;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(600, 500);
        }
    }

    // Download Listeners
    @Override
    public void onDownloadProgress(KMusicBean music, final long total, final long current) {
        // Ignored once the menu is IDLE, for example after closing during a download.
        if (menuState == MenuState.IDLE || circleProgress == null) {
            return;
        }

        // Progress for another song or with an unknown total is dropped. The rest is posted to the
        // view thread. For example, 3 of 12 units shows 0.25.
        if (total > 0 && music != null && music.isSameSong(this.currentMusic)) {
            post(new Runnable() {
                @Override
                public void run() {
                    circleProgress.setProgress(current * 1f / total);
                }
            });
        }
    }

    @Override
    public void onDownloadFailed(KMusicBean music) {
        // Failures arriving after the menu closed, or for another song, change nothing.
        if (menuState == MenuState.IDLE) {
            return;
        }
        if (music != null && music.isSameSong(this.currentMusic)) {
            post(new Runnable() {
                @Override
                public void run() {
                    setMenuState(MenuState.DOWNLOAD_FAILED);
                }
            });
        }
    }

    public void playMusic(KMusicBean music) {
        // A normal start: a song already playing is stopped with setSaveRecord(false).
        loadAndPlay(music, false);
    }

    /**
     * Stops a playing song, passing forceBackground to setSaveRecord first. It then clears
     * progress, lyrics and the clock, makes music current and chooses between local playback, a
     * download or starting now.
     */
    public void loadAndPlay(KMusicBean music, boolean forceBackground) {
        if (music == null) {
            return;
        }

        if (menuState == MenuState.PLAYING && musicPlayer != null) {
            musicPlayer.setSaveRecord(forceBackground);
            musicPlayer.stop();
        }

        resetProgress();
        if (twcLeft != null && twcRight != null) {
            twcLeft.reset();
            twcRight.reset();
        }
        seeking = false;
        this.currentMusic = music;
        if (lyricAnimator != null && lyricAnimator.isRunning()) {
            lyricAnimator.cancel();
            lyricAnimator = null;
        }

        // A new song may be submitted again.
        currentMusicId = this.currentMusic.musicid;
        submitted = false;
        String folderName = "";
        if (currentMusicId.contains("_")) {
            folderName = currentMusicId.split("_")[0];
        }

        // Local accompaniment starts only when its file exists. Otherwise nothing starts.
        if (music.isLocal) {
            // 本地演唱
            String localLyrics = this.currentMusic.musicLocalPath;
            if (new File(localLyrics).exists()) {
                onSingSuccess();
            }
        } else {
            // 获取伴奏和歌词的本地路径
            String songPath = MusicFileController.getLocalPath(this.currentMusic.accompaniment);
            String lyricsPath = MusicFileController.getLocalPath(this.currentMusic.lyrics);
            this.currentMusic.musicLocalPath = songPath;
            this.currentMusic.lyricsLocalPath = lyricsPath;
            File songFile = new File(songPath);
            File lyricsFile = new File(lyricsPath);
            if (!songFile.exists() || !lyricsFile.exists()) {
                setMenuState(MenuState.DOWNLOADING);
                KMusicDownloadManager.getInstance().download(music, this);
            } else {
                setMenuState(MenuState.PLAYING);
                loadKaraoke(songPath, lyricsPath);
            }
        }
    }

    @Override
    public void onPlayProgress(KMusicBean music, final int total, final int current) {
        LivingLog.debug("ktv-music", "1progress, total:" + total + ", current:" + current);
        // Progress for any song other than the current one is ignored.
        if (music == null || !music.isSameSong(this.currentMusic)) {
            return;
        }
        LivingLog.debug("ktv-music", "2progress, total:" + total + ", current:" + current);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The clock is snapped to the player only when they differ by more than 300
                    // ms. For example, 12400 against 12000 jumps to 12000, while a 200 ms drift is
                    // left alone.
                    if (lyricAnimator != null && lyricAnimator.isRunning() && Math.abs(lyricAnimator.getCurrentPlayTime() - current) > 300) {
                        lyricAnimator.setCurrentPlayTime(current);
                    }
                    LivingLog.debug("ktv-music", "3progress, total:" + total + ", current:" + current);
                    updateProgress(current, total);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onPlayFinished(KMusicBean music) {
        this.post(new Runnable() {
            @Override
            public void run() {
                Log.e("menu_dev", "stop----------------------");
                stopLyricsAnimation();
                // The id must be read before END clears it, since the record request needs it.
                final String finishedMusicId = currentMusicId;
                setMenuState(MenuState.END);
                if (musicPlayer != null) {
                    if (musicEnabled) {
                        // At a natural end, the take is flagged to be kept when recording is on.
                        musicPlayer.setSaveRecord(true);
                    }
                    musicPlayer.stop();
                }
                requestKtvRecord(finishedMusicId, liveId);
                reportSing();
            }
        });
    }

    @Override
    public void onPlayInterrupted(final KMusicBean music) {
        if (menuState == MenuState.IDLE || handler == null) {
            return;
        }
        if (music == null || !music.isSameSong(this.currentMusic)) {
            return;
        }
        // A pending replay is removed first, so several interruptions in a row cause one restart.
        handler.removeMessages(400);
        handler.sendEmptyMessage(400);
    }

    @Override
    public void onPlayFailed(KMusicBean music) {
        ToastUtils.showToast(BaseApplication.getContext(), "播放失败，或因文件格式不支持");
        // Failure drops the song entirely through cancelPlay.
        cancelPlay();
    }

    @Override
    public void onShowPanel() {
        // Shows the panel only when it is hidden.
        if (panelView.getVisibility() != VISIBLE) {
            handler.sendEmptyMessage(200);
        }
    }

    @Override
    public void onRecordFinished(final String path, final String srcPath, final long mvDuration) {
        // An empty path means there is nothing to store.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        JobWorker.submit_IO(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() throws IOException, JSONException {
                // Runs on an IO worker. The song is looked up by the path that message 300
                // registered. Unknown paths store nothing.
                KMusicBean kMusicBean;
                synchronized (pathToMusicMap) {
                    kMusicBean = pathToMusicMap.get(path);
                }
                if (!TextUtils.isEmpty(path) && kMusicBean != null) {

                    // The video and its thumbnail share one base name built from the current time
                    // in ms.
                    String nameMd5 = DiskUtils.getFilePath("" + System.currentTimeMillis());
                    String saveName = nameMd5 + ".mp4";
                    String picName = nameMd5 + ".jpg";
                    File srcFile = new File(path);
                    try {
                        File f = new File(saveName);
                        if (srcFile.exists()) {
                            // The rename result is not read; the exists check on the new file
                            // decides whether an entry is written.
                            srcFile.renameTo(f);
                        }

                        if (f.exists()) {
                            MVDBBean bean = new MVDBBean();
                            bean.userName = UserUtilsLite.getRealnameOrNickname();
                            bean.userID = UserUtilsLite.getUid();
                            bean.sdCardPath = saveName;
                            // The thumbnail path is stored only when frame extraction succeeds.
                            if (BralefenPlayView.extractFrame(saveName, picName, 0, 0, 0)) {
                                bean.mvIconPath = picName;
                            }
                            if (kMusicBean != null) {
                                bean.musicName = kMusicBean.songname;
                                bean.musicId = kMusicBean.musicid;
                            }
                            bean.liveid = liveId;
                            bean.createTime = System.currentTimeMillis();
                            long len = BralefenPlayView.getVideoDuration(saveName);
                            // A reported length under 10 is replaced with 30000. For example, 5
                            // becomes 30000, and 184000 is kept.
                            bean.mvLength = len < 10 ? 30000 : len;
                            MusicDBHandler.getInstance().saveMV(bean);
                            //通知更新
                            EventBusManager.getInstance().getEventBus().post(new CloseMusicFragmentBean(2));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After a stored match, the base task result is returned; with no match, null
                    // is returned.
                    return super.doInBackground();
                }
                return null;
            }
        });
    }
}
