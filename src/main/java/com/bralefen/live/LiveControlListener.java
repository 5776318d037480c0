package com.bralefen.live;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.push.PushLiveForbiddenBean;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

/**
 * What the anchor's live screen (the camera, stream and effects owner) does for the panels above
 * it: camera and zoom, stickers and gesture effects, buffs, links and PKs, ending the live, and
 * the stream's upload state.
 */
public interface LiveControlListener {

    /** The stream's upload state: speed (frames or bytes a second) and push status (0 good, 1 weak, 3 broken). */
    class UploadInfo {
        public long speed;
        public int pushStatus;
    }

    void showBuffEffect(boolean show, GiftEffectModel data, EffectAnimCallback callback, boolean showDefaultBuff);

    boolean isLianmaiLive();

    void showGestureEffect(boolean show);

    void addSticker(Sticker sticker);

    void switchCamera(IBaseCameraControl.ISwitchCamemaListener listener);

    void removeSticker(Sticker sticker);

    void togglePreview();

    QHLiveCloudHostInEngine getHostInEngine();

    boolean isCameraEffectEnabled();

    boolean isLinkEnabled();

    boolean isLiving();

    void replyMultiPk(int type, String id, boolean agree);

    void startPk();

    int getMaxZoom();

    int getZoom();

    String getChannel();

    void openMultiPk();

    boolean isSupportFlash();

    boolean isZoomSupported();

    int getAudioChannelCount();

    LiveCameraEffectWidget getCameraEffectWidget();

    void captureScreenshot();

    void endLiveWithReplay(String ending);

    boolean isLinkRoom();

    String getLiveId();

    void showLinkDialog();

    void updateSticker(Sticker sticker);

    void setEffectEnabled(boolean isEnable);

    boolean setZoom(int zoom);

    boolean isPreviewAvailable();

    void selectSticker(Sticker sticker);

    void pauseEffects();

    void selectGesture(int position, FenleiArr arr);

    UploadInfo getUploadInfo();

    void endLiveForbidden(int ending, PushLiveForbiddenBean bean);

    void showCloseDialog(int ending);

    void setSortType(int sortType);

    /** Whether the camera's touch controls (focus, zoom) are locked; not locked unless a screen says so. */
    default boolean isLocked() {
        return false;
    }
}
