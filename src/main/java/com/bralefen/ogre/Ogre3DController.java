/*
 * Coordinates Ogre-based effects on one render surface by owning a gift player, a buff player, a
 * virtual image player and a virtual live player, and forwarding lifecycle calls to them. init
 * must run first: it hands the surface to all four and registers this object as the gift player's
 * widget listener, so the shared OgreWidget is created lazily and destroyed on request. For
 * virtual live it remembers the last drawn selection and the last background URL. Repeated
 * activation therefore redraws only when the selected id or the URL changes, and deactivation
 * clears both. It also owns the bitmap background widget attached under the camera widget.
 */
package com.bralefen.ogre;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.WidgetSubZorder;
import com.bralefen.env.WidgetZorder;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.anim.GuardEffectAnimCallback;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.BitmapWidget;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bralefen.video_render.widget.OgreWidget;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualHallDataManager;
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.manager.VirtualLiveBackgroundManager;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.ixvavan.kuaiya.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Ogre3DController implements OgreWidgetListener {

    /**
     * True when either side is null or the ids differ; a null remembered selection always counts
     * as changed, so the first activation draws the figure.
     */
    private boolean isSelectChanged(VirtualLiveSelectInfo newInfo, final VirtualLiveSelectInfo oldInfo) {
        if (newInfo == null || oldInfo == null || newInfo.id != oldInfo.id) {
            return true;
        }
        return false;
    }

    TargetScreenSurface surface;
    private Ogre3DGift gift = new Ogre3DGift();
    private Ogre3DBuff buff = new Ogre3DBuff();
    private Ogre3DVirtualImage virtualImage = new Ogre3DVirtualImage();
    private OgreVirtualLive virtualLive = new OgreVirtualLive();
    private OgreVirtualLive.OgreVirtualLiveUpdateFrameListener frameListener;
    /**
     * Selection last drawn; resetVirtualLive clears it so the next activation or show draws again.
     */
    private VirtualLiveSelectInfo selectInfo;
    /**
     * Background URL last applied; compared in setVirtualLiveState and cleared by closeVirtualBg,
     * including when no bitmap is available.
     */
    private String bgKey;
    private BitmapWidget bgWidget;
    /**
     * Widget handed out by createWidget and reused until a forced destroy drops it.
     */
    private OgreWidget widget;

    public void releaseBuffs() {
        if (buff != null) {
            buff.releaseBuff();
        }
    }

    /**
     * Differs from hideEffects only in the flag passed to the gift and virtual image players; both
     * release buffs.
     */
    public void pauseEffects() {
        releaseBuffs();
        if (gift != null) {
            gift.stopAndRelease(true);
        }
        if (virtualImage != null) {
            virtualImage.stopVirtual(true);
        }
    }

    public void stopGift() {
        if (gift != null) {
            gift.stop();
        }
    }

    public void resetVirtualLive() {
        selectInfo = null;
        if (virtualLive != null) {
            virtualLive.stop();
        }
    }

    @NotNull
    @Override
    public OgreWidget createWidget(boolean isFullScreen) {
        if (widget == null) {
            OgreWidget.Type type;
            // The type is chosen only when the widget is first built, and later calls return the
            // cached widget whatever isFullScreen says. In the other branch the surface aspect
            // decides, so 1280x720 gives LANDSCAPE; init must already have set surface.
            if (isFullScreen) {
                type = OgreWidget.Type.VIRTUAL_SQUARE;
            } else {
                boolean screenFull = surface.getWidth() > surface.getHeight();
                type = screenFull ? OgreWidget.Type.LANDSCAPE : OgreWidget.Type.PORTRAIT;
            }
            widget = new OgreWidget(WidgetZorder.Ogre3DGift.ordinal(), type);
            VideoRenderEngine engine = VideoRenderEngine.INSTANCE;
            engine.addWidget(widget, surface, surface.getViewport(),
                    DisplayMode.CLIP);
        }
        return widget;
    }

    private void tryDestroy(OgreWidget.DestroyListener listener, boolean isForce) {
        // The listener always gets the result, but the cached widget is dropped only on a forced
        // destroy; a non-forced result leaves it for the next createWidget.
        listener.onDestroyResult(isForce);
        LivingLog.logInfo("Ogre3DController", "destoryOgreWidget tryDestroy " + isForce);
        if (isForce) {
            widget = null;
        }
    }

    @Override
    public void destroyWidget(@NotNull OgreWidget.DestroyListener listener) {
        if (widget == null) {
            return;
        }
        widget.tryDestroy(isForce -> {
            tryDestroy(listener, isForce);
        });
    }

    public void setLiveIds(List<String> ids) {
        if (virtualLive != null) {
            virtualLive.setLiveIds(ids);
        }
    }

    public void updateVirtualBg(LiveCameraEffectWidget camera, TargetScreenSurface tar, boolean isAudioLive) {
        LivingLog.logInfo("Ogre3DController", "updataVirtualLiveImageBg  camera=" + camera + "  target=" + tar);
        if (camera == null) {
            return;
        }
        if (tar == null) {
            return;
        }
        // Without a background bitmap the background is taken down instead, which also clears
        // bgKey so a later activation retries.
        Bitmap bitmap = VirtualLiveManager.getBackgroundBitmap();
        if (bitmap == null) {
            closeVirtualBg();
            return;
        }
        if (bgWidget == null) {
            // Built once and attached under the camera widget; later calls only swap its bitmap,
            // so the value derived from isAudioLive at creation stays in force.
            bgWidget = new BitmapWidget(bitmap, true, true, !isAudioLive, true, WidgetZorder.main_video.ordinal());
            bgWidget.setSubZorder(WidgetSubZorder.VirturlLiveBgImage.ordinal());
            camera.addChildWidget(bgWidget, tar);
        } else {
            bgWidget.updateBitmap(bitmap, true);
        }
    }

    public void closeVirtualBg() {
        LivingLog.logInfo("Ogre3DController", "closeVirtualLiveImageBg");
        bgKey = null;
        if (bgWidget != null) {
            VideoRenderEngine.INSTANCE.removeWidget(bgWidget, true);
            bgWidget = null;
        }
    }

    public void hideEffects() {
        releaseBuffs();
        if (gift != null) {
            gift.stopAndRelease(false);
        }
        if (virtualImage != null) {
            virtualImage.stopVirtual(false);
        }
    }

    public void release() {
        // Virtual live is switched off first, which clears the selection and removes the
        // background widget. Each player is then released, and virtualLive is destroyed last.
        setVirtualLiveActive(false, null, null);
        if (gift != null) {
            gift.release();
        }
        if (buff != null) {
            buff.stopBuff();
        }
        if (virtualImage != null) {
            virtualImage.setCallBack(null);
            virtualImage.stopVirtual(true);
        }
        if (virtualLive != null) {
            virtualLive.destroy();
        }
    }

    /**
     * Buffs are not restarted here because pause released them.
     */
    public void resume() {
        if (gift != null) {
            gift.resume();
        }
        if (virtualImage != null) {
            virtualImage.onResume();
        }
        if (virtualLive != null) {
            virtualLive.onResume();
        }
    }

    public void pause() {
        // Gifts are only stopped, while buffs are released and their widget removed.
        stopGift();
        releaseBuffs();
        if (virtualImage != null) {
            virtualImage.stopVirtual(false);
        }
        if (virtualLive != null) {
            virtualLive.stop();
        }
    }

    public void setImageEnabled(boolean enabled) {
        if (virtualImage != null) {
            virtualImage.setEnabled(enabled);
        }
    }

    public void setFrameListener(OgreVirtualLive.OgreVirtualLiveUpdateFrameListener listener) {
        frameListener = listener;
    }

    public void init(TargetScreenSurface tar) {
        surface = tar;
        gift.setWidgetListener(this);
        buff.setSurface(tar);
        // The virtual image player also receives this controller as its widget listener.
        virtualImage.setRenderTarget(tar, this);
        virtualLive.setSurface(tar);
    }

    /**
     * The same flag sets the visibility of the shared widget, the buff widget and the virtual
     * image.
     */
    public void setVisible(boolean isAudioLive) {
        if (widget != null) {
            widget.setVisible(surface, isAudioLive, true);
        }
        if (buff != null) {
            buff.setVisibility(isAudioLive);
        }
        if (virtualImage != null) {
            virtualImage.setVisible(isAudioLive);
        }
    }

    public void showBuff(GiftEffectModel giftEffectModel, EffectAnimCallback callback, boolean isLandscape) {
        if (buff != null) {
            buff.playBuff(giftEffectModel, callback, isLandscape);
        }
    }

    public void showGift(RenderGiftInfo giftInfo, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback, boolean isLandscape) {
        if (gift != null) {
            gift.loadGift(giftInfo, animCallback, captureCallback, isLandscape);
        }
    }

    public void showVirtualLive(VirtualLiveSelectInfo info, LiveCameraEffectWidget effectWidget, TargetScreenSurface surface) {
        if (surface != null) {
            // Uses the surface passed in, not the field, at that surface's full size and with the
            // audio flag false.
            showVirtualLiveImage(info, effectWidget, surface, surface.getWidth(), surface.getHeight(), false);
        }

    }

    public void showVirtualLiveImage(VirtualLiveSelectInfo info, LiveCameraEffectWidget effectWidget, TargetScreenSurface surface, int width, int height, boolean isAudioLive) {
        if (virtualLive == null) {
            return;
        }
        VirtualPersonInfo personInfo = info.personInfo;
        if (personInfo == null) {
            return;
        }
        // Writes the action into the person info itself: a gender of exactly "F" picks the first
        // action name, and any other value, null included, picks the second.
        if (TextUtils.equals(personInfo.getGender(), "F")) {
            personInfo.imageAction = "anm_nv_lm_daiji";
        } else {
            personInfo.imageAction = "anm_nan_lm_daiji";
        }
        virtualLive.show(personInfo, "gift_halfbody", 0L, effectWidget, surface, width, height, isAudioLive);
        // The frame listener is applied after each show, so setFrameListener reaches virtualLive
        // only at the next show.
        virtualLive.setUpdateFrameListener(frameListener);
    }

    public void showVirtualImageGift(final RenderGiftInfo giftInfo, final EffectAnimCallback animCallback, final AnimCaptureCallback captureCallback, boolean isLandscape, boolean isAudioLive) {
        if (virtualImage == null) {
            return;
        }
        // Each virtual-image entry point reports the same upload state before handing over to
        // virtualImage.
        VirtualConfig.onUploadStateChanged(true, true, 0);
        virtualImage.showVirtualGift(giftInfo, animCallback, captureCallback, isLandscape, isAudioLive);
    }

    public void setVirtualLiveActive(boolean open, LiveCameraEffectWidget widget, TargetScreenSurface surface) {
        // Passes zero background sizes and a false audio flag. With open false, as in release,
        // only the reset and the background close run.
        setVirtualLiveState(open, widget, surface, 0, 0, false);
    }

    public void setVirtualLiveState(boolean open, LiveCameraEffectWidget widget, TargetScreenSurface surface, int bgImgWidth, int bgImgHeight, boolean isAudioLive) {
        if (open) {
            final VirtualLiveSelectInfo info = VirtualLiveManager.getSelectInfo();
            // Without a cached selection that has a person, hall data is requested and the same
            // check repeats in its callback. A toast appears if there is still no selection or the
            // request fails.
            if (info != null && info.personInfo != null) {
                if (isSelectChanged(selectInfo, info)) {
                    showVirtualLiveImage(info, widget, surface, bgImgWidth, bgImgHeight, isAudioLive);
                    // Recorded after drawing, so the same id is not drawn again on the next
                    // activation.
                    selectInfo = info;
                }
            } else {
                VirtualHallDataManager.getInstance().requestHallData(new VirtualHallDataManager.IVirtualHallDataListener() {

                    @Override
                    public void onSuccess(VirtualHallImageInfo virtualHallImageInfo) {
                        final VirtualLiveSelectInfo info = VirtualLiveManager.getSelectInfo();
                        if (info != null && info.personInfo != null) {
                            if (isSelectChanged(selectInfo, info)) {
                                showVirtualLiveImage(info, widget, surface, bgImgWidth, bgImgHeight, isAudioLive);
                                selectInfo = info;
                            }
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.cw4), true);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.cw4), true);
                    }
                });
            }

            String url = VirtualLiveBackgroundManager.getBackgroundUrl();
            // An empty remembered key always triggers an update, so while the URL stays empty
            // every activation reruns updateVirtualBg; otherwise only a changed URL does. This
            // runs at once, even while hall data is still being fetched.
            if (TextUtils.isEmpty(bgKey) || !TextUtils.equals(url, bgKey)) {
                bgKey = url;
                updateVirtualBg(widget, surface, isAudioLive);
            }
        } else {
            resetVirtualLive();
            closeVirtualBg();
        }
    }

    /**
     * Watch side: shows the anchor's selected virtual figure on this controller's surface (there is
     * no camera widget to attach it to).
     */
    public void show(VirtualLiveSelectInfo info) {
        // Returns before init has set the surface, and when info has the same id as the figure
        // already drawn.
        if (surface == null || !isSelectChanged(info, selectInfo)) {
            return;
        }
        showVirtualLiveImage(info, null, surface, surface.getWidth(), surface.getHeight(), false);
        selectInfo = info;
    }

    /** Watch side: takes the virtual figure off; the next show draws it again. */
    public void hide() {
        resetVirtualLive();
    }

    /** Leaving a room: every gift, buff and virtual scene of that room stops and the figure goes. */
    public void reset() {
        pauseEffects();
        resetVirtualLive();
        closeVirtualBg();
    }

    /** The camera mirror also mirrors the virtual image scenes. */
    public void setMirror(boolean mirror) {
        setImageEnabled(mirror);
    }

    public void playGuardVirtualGift(final RenderGiftInfo giftInfo, final GuardEffectAnimCallback animCallback, final AnimCaptureCallback captureCallback, boolean isLandscape, boolean isLocalInvade) {
        if (virtualImage == null) {
            return;
        }
        VirtualConfig.onUploadStateChanged(true, true, 0);
        virtualImage.showGuardPk(giftInfo, animCallback, captureCallback, isLandscape, isLocalInvade);
    }

    public void showVirtualGift(final RenderGiftInfo giftInfo, final EffectAnimCallback animCallback, final AnimCaptureCallback captureCallback, boolean isFromAudienceEnd, boolean fromAudienceTip) {
        if (virtualImage == null) {
            return;
        }
        VirtualConfig.onUploadStateChanged(true, true, 0);
        // The two flags land in the same argument positions that showVirtualImageGift fills with
        // its orientation and audio flags.
        virtualImage.showVirtualGift(giftInfo, animCallback, captureCallback, isFromAudienceEnd, fromAudienceTip);
    }
}
