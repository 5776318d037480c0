/*
 * Defines a view that lays out several live streams in slots addressed by a position index. Each
 * stream is added with a RenderItemInfo, a Rect and a camera flag, and is later moved, hidden or
 * stopped through the same index. The view also carries view-wide settings (mute, audio mode,
 * background state, mirror, camera switching), the onResume and onPause lifecycle calls,
 * background and virtual-live images, face effects, and mount effects with their listener.
 */
package com.bralefen.video_render;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.bralefen.detail.gift.RenderGiftInfo;

public interface IVideoRenderViewInterface {
    int OGRE_CANCEL = -66666;

    /** How a mount (entrance effect) is drawn: as a video or as a list of PNG frames. */
    enum GiftRenderType {
        Render_Video,
        Render_PngList
    }

    /**
     * pos is the slot index that stopLive, setLiveVisibleByPos and setViewLayout later use to
     * refer back to this stream.
     */
    void addLive(RenderItemInfo info, int pos, Rect rect, boolean camera);

    void stopLive(int pos);

    void setLiveVisibleByPos(int pos, boolean visible);

    void setViewLayout(int pos, Rect rect);

    int getViewWidth();

    int getViewHeight();

    void setMute(boolean mute);

    void setAudioMode(boolean audioMode);

    void setInBackground(boolean inBackground);

    void setLiveMirror(boolean mirror);

    void switchCamera();

    void setForceCameraFaceFindSwitch(boolean force);

    void onResume();

    void onPause();

    void setRenderListener(IVideoRenderListener listener);

    void setBackgroundImage(Bitmap bitmap);

    void removeBackgroundImage();

    void setVirtualLiveBgImage(String imageUrl);

    void updataVirtualLiveImage(boolean show, boolean animate);

    void showFaceU(String effectPath, RenderGiftInfo info, String liquifyData, boolean useFaceDetection, int useEffect3D);

    void dismissFaceU(boolean clearEffect);

    void setMountsListener(IGiftShowListener listener);

    void showMounts(String mountId, GiftRenderType type);

    void stopMounts();

    /** Decoder and stream details of the playing video, for the debug overlay. */
    String getMediaInformation();
}
