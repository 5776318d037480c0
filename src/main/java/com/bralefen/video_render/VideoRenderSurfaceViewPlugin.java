// Stand-in for the app's native GL render view (the video render engine is not in this build): it shows nothing.
package com.bralefen.video_render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.env.WidgetZorder;
import com.bralefen.render.LiveWidgetFactory;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveWidget;
import com.bralefen.video_render.widget.LiveWidgetListener;

import java.util.Map;

/**
 * The room's render view. Each live added at a position plays through a live widget of the render
 * engine stand-in on its main screen, and the widget's player events (first frame, size,
 * buffering, errors) reach the render listener on the main thread, with the position as the
 * item's id. Drawing calls (backgrounds, face effects, mounts) keep no picture.
 */
public class VideoRenderSurfaceViewPlugin extends FrameLayout implements IVideoRenderViewInterface {

    /** Renders at a lower frame rate (set from the debug settings and the saved preference). */
    public static boolean IS_LOW_FRAME = false;
    /** Player schedule address handed down by the server config. */
    public static String scheduleUrl = "";
    /** Test schedule address, used instead of scheduleUrl when set. */
    public static String scheduleUrlTest = "";

    private TextureView topRenderView;
    /**
     * Lives are keyed by their position. addLive stops any widget already at a position, so each
     * position holds at most one widget; position 0 is the main video and is the one
     * getMediaInformation reads.
     */
    private final SparseArray<LiveWidget> lives = new SparseArray<>();
    /**
     * The posted runnables read this field when they run, not when the event arrives, so they use
     * whichever listener is set at that moment.
     */
    private IVideoRenderListener renderListener;
    private IGiftShowListener mountsListener;
    /**
     * Room-wide mute: new widgets start with it, and setLiveVisibleByPos combines it with
     * visibility.
     */
    private boolean muted;

    public VideoRenderSurfaceViewPlugin(Context context) {
        super(context);
    }

    public VideoRenderSurfaceViewPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Background colour of the render area, as alpha/red/green/blue parts in 0..1 (-1 for the view id slot). */
    public void setViewBackgroundColor(int viewId, float a, float r, float g, float b) {
        // The casts truncate, so (a, r, g, b) = (1, 0.5, 0, 0) gives argb(255, 127, 0, 0); viewId
        // is not used.
        setBackgroundColor(android.graphics.Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255)));
    }

    /** The given texture view is drawn over the render area. */
    public void enableTopRenderView(TextureView view) {
        topRenderView = view;
    }

    @Override
    public void addLive(final RenderItemInfo info, final int pos, Rect rect, boolean camera) {
        // The old widget at this position is released first; otherwise it would stay on the
        // engine's screen and keep reporting under the same position.
        stopLive(pos);
        // Position 0 gets the main video z order and every other position gets the normal one;
        // ordinal() passes the enum's index.
        int zOrder = (pos == 0 ? WidgetZorder.main_video : WidgetZorder.normal_video).ordinal();
        // A camera widget needs an Activity; with any other context a camera request falls back to
        // a plain live widget.
        LiveWidget widget = camera && getContext() instanceof Activity
                ? LiveWidgetFactory.INSTANCE.getCameraWidget(info.frontCamera, info, zOrder, (Activity) getContext())
                : LiveWidgetFactory.INSTANCE.getLiveWidget(info, zOrder);
        widget.setListener(new LiveWidgetListener() {
            @Override
            public void onInfo(final int what, final long extra) {
                // Each report is posted to run on the main thread, whatever thread the widget
                // reports from.
                post(() -> {
                    if (renderListener != null) {
                        renderListener.onInfo(what, extra);
                    }
                });
            }

            @Override
            public void onSizeChanged(final int width, final int height) {
                post(() -> {
                    if (renderListener != null) {
                        renderListener.onSizeChanged(width, height);
                    }
                });
            }

            @Override
            public void onFirstFrame(final String uid, final String sn, final RenderItemInfo.RenderType renderType) {
                post(() -> {
                    if (renderListener != null) {
                        renderListener.onFirstFrameAvailable(uid, pos, sn, renderType);
                    }
                });
            }

            @Override
            public void onBufferingStart(final String uid, final String sn) {
                post(() -> {
                    if (renderListener != null) {
                        // The buffering calls pass sn before pos and uid, unlike
                        // onFirstFrameAvailable, which takes uid first.
                        renderListener.onBufferingStart(sn, pos, uid);
                    }
                });
            }

            @Override
            public void onBufferingStop(final String uid, final String sn) {
                post(() -> {
                    if (renderListener != null) {
                        renderListener.onBufferingStop(sn, pos, uid);
                    }
                });
            }

            @Override
            public void onError(final int what, final long extra) {
                post(() -> {
                    if (renderListener != null) {
                        renderListener.onError(what, extra);
                    }
                });
            }

            @Override
            public void onCompletion() {
                post(() -> {
                    if (renderListener != null) {
                        renderListener.onCompletion();
                    }
                });
            }
        });
        // Mute is set before the widget is stored and shown, so it starts in the room's mute
        // state.
        widget.setMute(muted);
        lives.put(pos, widget);
        // The engine attaches the widget on its render thread, creating it first if needed; with a
        // null rect the screen's viewport is used.
        VideoRenderEngine.INSTANCE.addWidget(widget, VideoRenderEngine.INSTANCE.getMainScreen(), rect, DisplayMode.CLIP);
    }

    @Override
    public void stopLive(int pos) {
        LiveWidget widget = lives.get(pos);
        if (widget != null) {
            // The listener is cleared before removal, so reports the widget makes from now on no
            // longer reach the render listener; reports already posted still run.
            lives.remove(pos);
            widget.setListener(null);
            VideoRenderEngine.INSTANCE.removeWidget(widget, true, null);
        }
    }

    @Override
    public void setLiveVisibleByPos(int pos, boolean visible) {
        LiveWidget widget = lives.get(pos);
        if (widget != null) {
            // Hiding a live mutes it, and showing it again unmutes it only when the room is not
            // muted. For example, muted=false with visible=false gives setMute(true).
            widget.setMute(muted || !visible);
        }
    }

    @Override
    public void setViewLayout(int pos, Rect rect) {
        LiveWidget widget = lives.get(pos);
        if (widget != null) {
            // Only a widget already at this position is moved; an unknown position is ignored.
            VideoRenderEngine.INSTANCE.updateWidgetRect(widget, rect, VideoRenderEngine.INSTANCE.getMainScreen(), DisplayMode.CLIP);
        }
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
        // The loop walks the SparseArray by index so every position's widget is reached.
        for (int i = 0; i < lives.size(); i++) {
            lives.valueAt(i).setMute(mute);
        }
    }

    @Override
    public void setAudioMode(boolean audioMode) {
    }

    @Override
    public void setInBackground(boolean inBackground) {
        // This pauses the shared engine, not only this view's widgets.
        VideoRenderEngine.INSTANCE.setRenderPaused(inBackground);
    }

    @Override
    public void setLiveMirror(boolean mirror) {
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void setForceCameraFaceFindSwitch(boolean force) {
    }

    @Override
    public void onResume() {
        // Resume and pause act on the engine-wide state, which other users of the engine share.
        VideoRenderEngine.INSTANCE.resume();
    }

    @Override
    public void onPause() {
        VideoRenderEngine.INSTANCE.pause();
    }

    @Override
    public void setRenderListener(IVideoRenderListener listener) {
        renderListener = listener;
    }

    @Override
    public void setBackgroundImage(Bitmap bitmap) {
    }

    @Override
    public void removeBackgroundImage() {
    }

    @Override
    public void setVirtualLiveBgImage(String imageUrl) {
    }

    @Override
    public void updataVirtualLiveImage(boolean show, boolean animate) {
    }

    @Override
    public void showFaceU(String effectPath, RenderGiftInfo info, String liquifyData, boolean useFaceDetection, int useEffect3D) {
    }

    @Override
    public void dismissFaceU(boolean clearEffect) {
    }

    @Override
    public void setMountsListener(IGiftShowListener listener) {
        mountsListener = listener;
    }

    /** Nothing is drawn: the mount's show starts and ends at once, so the room's queue goes on. */
    @Override
    public void showMounts(String mountId, GiftRenderType type) {
        // The listener is copied before posting, so the one set now gets both calls even if it is
        // replaced before the runnable runs.
        final IGiftShowListener listener = mountsListener;
        if (listener != null) {
            post(() -> {
                listener.onShowStart();
                // Start and success are reported back to back, so the next mount in the room's
                // queue can begin.
                listener.onShowSuccessed();
            });
        }
    }

    @Override
    public void stopMounts() {
    }

    @Override
    public String getMediaInformation() {
        // Only the main position's widget is read; the result is "" when there is no widget at
        // position 0 or it returns no map.
        LiveWidget widget = lives.get(0);
        Map<String, Object> info = widget == null ? null : widget.getMediaInformation();
        return info == null ? "" : info.toString();
    }
}
