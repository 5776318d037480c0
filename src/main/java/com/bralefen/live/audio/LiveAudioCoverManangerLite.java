package com.bralefen.live.audio;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.views.AudioLiveHeadView;

/**
 * The voice-only mode of a watched live: instead of the video, the room's wallpaper (a picture,
 * or a moving wallpaper drawn by the player's surface) and the anchor's seat, which pulses while
 * the anchor speaks. The listener hears when the mode or the wallpapers change.
 */
public class LiveAudioCoverManangerLite {

    public interface onBackgroupToSurfaceListener {
        void onSurfaceChanged(String dynamicWallpaperUrl, String wallpaperUrl);

        void onAudioModeChanged(boolean isAudioMode);
    }

    private final SimpleDraweeView backgroundImage;
    private final AudioLiveHeadView headView;
    private onBackgroupToSurfaceListener surfaceListener;
    private boolean audioMode;
    private String dynamicWallpaperUrl;
    private String wallpaperUrl;
    private ObjectAnimator speakAnimator;

    public LiveAudioCoverManangerLite(SimpleDraweeView backgroundImage, AudioLiveHeadView headView) {
        this.backgroundImage = backgroundImage;
        this.headView = headView;
    }

    public void setSurfaceListener(onBackgroupToSurfaceListener listener) {
        this.surfaceListener = listener;
    }

    /**
     * Switches the voice-only mode on or off. showCover: the wallpaper picture is shown over the
     * video area; videoUrl the moving wallpaper, coverUrl the picture, owner the anchor.
     */
    public void setAudioMode(boolean open, boolean showCover, String videoUrl, String coverUrl, AuchorBean owner) {
        boolean modeChanged = open != audioMode;
        audioMode = open;
        if (headView != null) {
            headView.setVisibility(open ? View.VISIBLE : View.GONE);
            if (owner != null) {
                headView.setContentDescription(owner.nickname);
            }
        }
        if (backgroundImage != null) {
            if (open && showCover && !TextUtils.isEmpty(coverUrl)) {
                backgroundImage.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(backgroundImage, coverUrl, "audio_cover");
            } else {
                backgroundImage.setVisibility(View.GONE);
            }
        }
        if (!open) {
            stopSpeakAnim();
        }
        boolean wallpaperChanged = !TextUtils.equals(videoUrl, dynamicWallpaperUrl) || !TextUtils.equals(coverUrl, wallpaperUrl);
        dynamicWallpaperUrl = videoUrl;
        wallpaperUrl = coverUrl;
        if (surfaceListener != null) {
            if (modeChanged) {
                surfaceListener.onAudioModeChanged(open);
            }
            if (open && (wallpaperChanged || modeChanged)) {
                surfaceListener.onSurfaceChanged(videoUrl, coverUrl);
            }
        }
    }

    /** The anchor is speaking: the seat pulses (only in voice-only mode). */
    public void startSpeakAnim() {
        if (!audioMode || headView == null) {
            return;
        }
        if (speakAnimator == null) {
            speakAnimator = ObjectAnimator.ofPropertyValuesHolder(headView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.06f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.06f, 1f));
            speakAnimator.setDuration(800);
            speakAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!speakAnimator.isStarted()) {
            speakAnimator.start();
        }
    }

    public void stopSpeakAnim() {
        if (speakAnimator != null && speakAnimator.isStarted()) {
            speakAnimator.cancel();
        }
        if (headView != null) {
            headView.setScaleX(1f);
            headView.setScaleY(1f);
        }
    }

    public void release() {
        stopSpeakAnim();
        speakAnimator = null;
        surfaceListener = null;
    }
}
