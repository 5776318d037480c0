package com.bralefen.video.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.immersion.ISlideDirection;
import com.bralefen.video.callback.VideoPlayCallback;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

/**
 * The player of one video on the video detail page: the video over its cover picture. A tap is
 * passed to the page (play or pause), a double tap likes the video; the page hears start, stop,
 * progress and the first frame through PlayCallback.
 */
public class VideoDetailPlayView extends FrameLayout implements VideoPlayCallback {

    /** A double tap on the video. */
    public interface DoubleClickListener {
        void onDoubleClick();
    }

    /** What the page hears from its player. */
    public interface PlayCallback {
        void onVideoStart();

        void onVideoSingleTap();

        void onVideoStop();

        void onProgress(int duration, int position);

        void onFirstFrame();
    }

    private static final int PROGRESS_INTERVAL_MS = 500;

    /** The player that started last, held weakly so a closed page can go (read by VideoUtil). */
    private static WeakReference<VideoDetailPlayView> lastStarted;

    public static VideoPlayCallback getLastStarted() {
        return lastStarted == null ? null : lastStarted.get();
    }

    private final VideoView videoView;
    private final SimpleDraweeView coverView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private PlayCallback callback;
    private DoubleClickListener doubleClickListener;
    private ISlideDirection slideDirection;
    private BaseFocusFeed feed;
    private String videoUrl;
    private boolean prepared;
    private boolean released;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null && prepared && videoView.isPlaying()) {
                callback.onProgress(videoView.getDuration(), videoView.getCurrentPosition());
            }
            if (!released) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VideoDetailPlayView(Context context) {
        this(context, null);
    }

    public VideoDetailPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new SimpleDraweeView(context);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer player, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            coverView.setVisibility(INVISIBLE);
                            if (callback != null) {
                                callback.onFirstFrame();
                            }
                        }
                        return false;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onVideoStop();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                coverView.setVisibility(VISIBLE);
                if (callback != null) {
                    callback.onVideoStop();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (callback != null) {
                    callback.onVideoSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** The page hears the player; a page that also likes on double tap gets the double taps. */
    public void setCallback(PlayCallback callback) {
        this.callback = callback;
        this.doubleClickListener = callback instanceof DoubleClickListener ? (DoubleClickListener) callback : null;
    }

    public void setSlideDirection(ISlideDirection slideDirection) {
        this.slideDirection = slideDirection;
    }

    public ImageView getCover() {
        return coverView;
    }

    /** The feed to play: its cover shows until the first frame; only video feeds carry a file. */
    public void bindFeed(BaseFocusFeed feed) {
        this.feed = feed;
        coverView.setVisibility(VISIBLE);
        if (feed != null && !TextUtils.isEmpty(feed.image)) {
            FrescoImageLoader.getInstance().loadImage(coverView, feed.image, "video_detail");
        }
        String url = feed instanceof VideoFeed ? ((VideoFeed) feed).mp4 : null;
        if (!TextUtils.equals(url, videoUrl)) {
            videoUrl = url;
            prepared = false;
            if (!TextUtils.isEmpty(url)) {
                videoView.setVideoURI(Uri.parse(url));
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && videoView.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start(int position) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        lastStarted = new WeakReference<>(this);
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (callback != null) {
            callback.onVideoStart();
        }
    }

    @Override
    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            videoView.seekTo(position);
        }
    }

    @Override
    public void replay(boolean ended) {
        playFromStart();
    }

    public void playFromStart() {
        start(0);
        if (prepared) {
            videoView.seekTo(0);
        }
    }

    /** The page shows again: a video that was paused by leaving goes on. */
    public void resume() {
        if (prepared && !videoView.isPlaying()) {
            start(videoView.getCurrentPosition());
        }
    }

    /** The page is covered for a while: the video holds. */
    public void suspend() {
        pause();
    }

    /** The video stopped (ended or left): the cover comes back. */
    public void stopPlay() {
        pause();
        coverView.setVisibility(VISIBLE);
    }

    public void stop() {
        videoView.stopPlayback();
        prepared = false;
        String url = videoUrl;
        videoUrl = null;
        coverView.setVisibility(VISIBLE);
        // The same feed can be played again: it is bound anew on the next start.
        if (feed != null && url != null) {
            bindFeed(feed);
        }
    }

    /** Playback started (the page took note): the progress updates run. */
    public void onStart() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** A new page starts: nothing plays until it is started. */
    public void reset() {
        pause();
        coverView.setVisibility(VISIBLE);
    }

    public void updateVideoLayout() {
        videoView.requestLayout();
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        prepared = false;
        callback = null;
        doubleClickListener = null;
    }
}
