/*
 * Shows the host's avatar in place of the camera by driving the avatar player and supplying its
 * widget callbacks, as setSurface registers this object with the player. The widget is made lazily
 * in createWidget, once, on the current surface, and stays until destroyWidget succeeds. show
 * records the person, suffix and timeout so onResume can replay the scene, and destroy forgets
 * them. A frame listener may be set before or after the widget exists: it is applied at once or
 * when the widget is made.
 */
package com.bralefen.ogre;

import com.bralefen.env.WidgetZorder;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.video_render.widget.OgreWidget;
import com.bralefen.virtualimage.info.VirtualPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Virtual live: the host's avatar is shown in place of the camera, in a square Ogre widget on the
 * live screen, through the avatar player.
 */
public class OgreVirtualLive implements OgreWidgetListener {
    /** Told on each new frame of the avatar picture. */
    public interface OgreVirtualLiveUpdateFrameListener {
        void onFrameUpdate();
    }

    private final Ogre3DVirtualImage virtualImage = new Ogre3DVirtualImage();
    private TargetScreenSurface surface;
    private OgreWidget widget;
    private OgreVirtualLiveUpdateFrameListener frameListener;
    /**
     * Holds its own copy of the ids, so later changes to the caller's list do not reach it.
     */
    private final List<String> liveIds = new ArrayList<>();
    private VirtualPersonInfo personInfo;
    private String suffix;
    private long timeout;

    public void setSurface(TargetScreenSurface surface) {
        this.surface = surface;
        virtualImage.setRenderTarget(surface, this);
    }

    public void setLiveIds(List<String> ids) {
        liveIds.clear();
        if (ids != null) {
            liveIds.addAll(ids);
        }
    }

    public List<String> getLiveIds() {
        // Returns a copy, so callers cannot change the kept ids.
        return new ArrayList<>(liveIds);
    }

    /** Shows the person's avatar scene (suffix) on the screen, the picture width by height. */
    public void show(VirtualPersonInfo personInfo, String suffix, long timeout,
                     LiveCameraEffectWidget effectWidget, TargetScreenSurface surface,
                     int width, int height, boolean isAudioLive) {
        this.personInfo = personInfo;
        this.suffix = suffix;
        this.timeout = timeout;
        // A null surface or the current one keeps the existing target; only a different surface
        // re-registers the player.
        if (surface != null && surface != this.surface) {
            setSurface(surface);
        }
        virtualImage.setGiftWidgetRect(0, 0, width, height);
        virtualImage.showUserScene(personInfo, suffix, timeout);
        if (widget != null) {
            // In an audio live the widget is hidden (the second argument is false).
            widget.setVisible(this.surface, !isAudioLive, true);
        }
    }

    public void setUpdateFrameListener(OgreVirtualLiveUpdateFrameListener listener) {
        frameListener = listener;
        if (widget != null) {
            // A null listener clears the widget's callback rather than passing a reference to a
            // null listener.
            widget.setUpdateFrameListener(listener == null ? null : listener::onFrameUpdate);
        }
    }

    /** Shows the last scene again after the screen came back. */
    public void onResume() {
        // Nothing replays before the first show or after destroy, which clears the person.
        if (personInfo != null) {
            virtualImage.showUserScene(personInfo, suffix, timeout);
        }
    }

    public void stop() {
        virtualImage.stopVirtual(false);
    }

    /**
     * Unlike stop, this passes true and forgets the person, so a later onResume shows nothing.
     */
    public void destroy() {
        virtualImage.stopVirtual(true);
        personInfo = null;
    }

    @Override
    public OgreWidget createWidget(boolean isFullScreen) {
        // Made only once and only with a surface; without one this returns null. The type is
        // VIRTUAL_SQUARE whatever isFullScreen is.
        if (widget == null && surface != null) {
            widget = new OgreWidget(WidgetZorder.main_video.ordinal(), OgreWidget.Type.VIRTUAL_SQUARE);
            // Applies a listener set before the widget existed, which setUpdateFrameListener could
            // not reach then.
            OgreVirtualLiveUpdateFrameListener l = frameListener;
            if (l != null) {
                widget.setUpdateFrameListener(l::onFrameUpdate);
            }
            VideoRenderEngine.INSTANCE.addWidget(widget, surface, surface.getViewport(), DisplayMode.CLIP);
        }
        return widget;
    }

    @Override
    public void destroyWidget(OgreWidget.DestroyListener listener) {
        if (widget == null) {
            // No widget counts as already destroyed.
            listener.onDestroyResult(true);
            return;
        }
        widget.tryDestroy(canDestroy -> {
            if (canDestroy) {
                // A refused destroy keeps the widget, so a later call can try again.
                widget = null;
            }
            listener.onDestroyResult(canDestroy);
        });
    }
}
