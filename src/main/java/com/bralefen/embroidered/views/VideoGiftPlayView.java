/*
 * Plays a gift video from a path or url on a TextureView inside this frame, sized to keep the
 * video's aspect. play releases any earlier MediaPlayer, builds a new one and prepares it
 * asynchronously. The prepared callback starts it and reports onStart, the completion callback
 * replays until the run count is used up, and errors release the player and report onError. The
 * Surface comes from the TextureView's callbacks and may arrive before or after the player exists,
 * so both paths hand it over. stop, reset and detaching all release the player through stopPlayer;
 * only stop tells the listener.
 */
package com.bralefen.embroidered.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * Plays a gift's video effect (a local file or url) over the room, a given number of times (0:
 * until stopped, as with setLoop(true)), fitted into the view by the video's width and height.
 * The state listener hears the start, the first frame, the end of the last run, a stop and errors.
 */
public class VideoGiftPlayView extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * onStart, onStop and onInfo have empty defaults, so an implementer needs only the first
     * three.
     */
    public interface IVideoGiftStateListener {
        void onFirstFrame();

        void onComplete();

        void onError();

        default void onStart(String url) {
        }

        default void onStop(String url) {
        }

        default void onInfo(String info) {
        }
    }

    private TextureView textureView;
    /**
     * Wraps the TextureView's SurfaceTexture; null until the texture is available and again after
     * it is destroyed.
     */
    private Surface surface;
    private MediaPlayer player;
    private IVideoGiftStateListener listener;
    private String url;
    private boolean loop;
    /**
     * Runs still to play, counted down in the completion callback.
     */
    private int timesLeft;
    /**
     * Set when prepared playback starts and cleared by stopPlayer; isPlaying reports it.
     */
    private boolean playing;
    /**
     * Read only when the TextureView is first made, so a later initPlayer does not change an
     * existing view's opacity.
     */
    private boolean transparent = true;

    public VideoGiftPlayView(Context context) {
        this(context, null);
    }

    public VideoGiftPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGiftPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Makes the picture surface now; transparent keeps what is under the video visible. */
    public void initPlayer(boolean transparent) {
        this.transparent = transparent;
        ensureTexture();
    }

    public void setStateListener(IVideoGiftStateListener listener) {
        this.listener = listener;
    }

    public void setVideoGiftStateListener(IVideoGiftStateListener listener) {
        setStateListener(listener);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void playGift(String url, String md5, int times, int width, int height) {
        play(url, md5, times, width, height);
    }

    /** Plays url times times (0: until stopped); width and height are the video's own size. */
    public void play(String url, String md5, int times, int width, int height) {
        // Frees any earlier player first, so its video stops and its callbacks end before a new
        // player is built.
        stopPlayer();
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        this.url = url;
        this.timesLeft = times;
        // The TextureView must exist before fit, which reads its layout params.
        ensureTexture();
        fit(width, height);
        setVisibility(VISIBLE);
        player = new MediaPlayer();
        // With looping on, the player restarts itself and the completion callback is not reached,
        // so times 0 plays until stopped.
        player.setLooping(loop || times == 0);
        player.setOnPreparedListener(mp -> {
            mp.start();
            playing = true;
            if (listener != null) {
                listener.onStart(this.url);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (listener == null) {
                return false;
            }
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                listener.onFirstFrame();
            } else {
                listener.onInfo(what + ":" + extra);
            }
            return true;
        });
        player.setOnCompletionListener(mp -> {
            // Example: times 3 gives three runs; the first two completions leave 2 and 1 and
            // restart from the start, the third leaves 0 and ends. times 1 ends after one run.
            if (--timesLeft > 0) {
                mp.seekTo(0);
                mp.start();
                return;
            }
            stopPlayer();
            if (listener != null) {
                listener.onComplete();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            stopPlayer();
            if (listener != null) {
                listener.onError();
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            // If the texture is not available yet, onSurfaceTextureAvailable hands the surface
            // over later.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            stopPlayer();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /** Stops the video; the listener hears onStop with its url. */
    public void stop() {
        // Read before stopPlayer, which nulls player, so onStop is sent only when a player was
        // there.
        boolean wasPlaying = player != null;
        stopPlayer();
        if (wasPlaying && listener != null) {
            listener.onStop(url);
        }
    }

    /** Stops without telling the listener, ready for a new layout or video. */
    public void reset() {
        stopPlayer();
    }

    private void stopPlayer() {
        playing = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void ensureTexture() {
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setOpaque(!transparent);
            textureView.setSurfaceTextureListener(this);
            addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /** Keeps the video's aspect inside this view. */
    private void fit(int width, int height) {
        int w = getWidth();
        int h = getHeight();
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        // Before layout this view's size is 0, and an unknown video size is 0 or less; in both
        // cases the texture fills the view.
        if (width <= 0 || height <= 0 || w <= 0 || h <= 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else if ((float) width / height > (float) w / h) {
            lp.width = w;
            lp.height = w * height / width;
        } else {
            lp.height = h;
            lp.width = h * width / height;
        }
        textureView.setLayoutParams(lp);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // A player made before the texture was ready gets its surface here.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // The player is detached first; returning true lets the TextureView release the
        // SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player without telling the listener.
        stopPlayer();
    }
}
