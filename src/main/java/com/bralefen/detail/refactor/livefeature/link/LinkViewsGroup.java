/*
 * Coordinates a fixed set of link video views in a live room layout, along with the dialogs and
 * sidebars that tune them. setScrollController must run first: it finds each view by id under the
 * root view and wires it to one shared video control listener and one frame listener. After that,
 * beauty, filter, mode, camera and mute changes are pushed to every view's camera controller in
 * turn. Widget changes arrive as Messages on a WeakHandler whose handleMessage keeps the latest
 * beauty values in fields and reapplies the whole set. The listener, control listener and watch
 * manager are injected through setters and may be null; clearListeners and destroy drop them
 * again.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.detail.refactor.dialog.LinkModeControlDialog;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.bean.ItemData;
import com.bralefen.live.effect.ByteEffectViewManager;
import com.bralefen.live.effect.EffectConstant;
import com.bralefen.live.hd.BeautyConstant;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.hd.ChooseFaceLayout;
import com.bralefen.live.landsidebar.LiveChooseBeautySidebar;
import com.bralefen.live.landsidebar.LiveFaceuSidebar;
import com.bralefen.live.utils.FilterUtilsLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.ogre.VirtualLiveImageHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.virtuallive.view.VirtualLiveSelectView;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.LianmaiCtrlDialogManager;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理多个Link上下文
 */
public class LinkViewsGroup implements LianmaiCtrlCallback, WeakHandler.IHandler {
    /**
     * 连线View Id
     */
    private static final int[] linkViewIds = new int[]{
            R.id.dk8,
            R.id.dk9,
            R.id.dk_
    };
    /**
     * Portrait dialogs and landscape sidebars are built lazily on first show and then reused;
     * dismissDialogs nulls the beauty and faceu ones so the next show builds them again for the
     * current activity.
     */
    private Dialog faceuDialog;
    private Dialog beautyDialog;
    private ChooseFaceLayout faceuLayout;
    private ILiveFaceu faceu;
    private LiveFaceuSidebar faceuSidebar;
    private LiveChooseBeautySidebar beautySidebar;
    /**
     * Handed to the faceu layout and sidebar only when they are built, so setting it later does
     * not reach an already built one.
     */
    private PlayGameCallBack gameCallBack;
    // 后摄像头还是前摄像头

    private boolean frontCamera = true;
    /**
     * Filled by setScrollController in id order; a view's index here equals the render position it
     * was given.
     */
    private List<LinkVideoView> linkViews = new ArrayList<>();
    /**
     * Filled on the first getVideoCovers call, one cover per bound view, in the same order as
     * linkViews.
     */
    private List<LianmaiPkVideoCoverController> coverControllers = new ArrayList<>();
    private LinkViewControlListener controlListener;
    private LianmaiCtrlDialogManager ctrlDialogManager;
    /**
     * Widgets receive this handler and post their changes to it; each message comes back through
     * handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * exitLink stops this manager and sets it to null, so later resumeWatch calls do nothing.
     */
    private LinkWatchManager watchManager;
    private ScrollController scrollController;
    /**
     * Set only by setLinkState and reported by isBusy.
     */
    private boolean pending = false;
    /**
     * 美颜
     */
    private float smoothValue = 0;
    /**
     * With smoothValue, these hold the latest value of each slider; each beauty message replaces
     * one of them and resends all of them together.
     */
    private float ruddyValue = 0;
    private float whitenValue = 0;
    private float slimValue = 0;
    private float filterValue = 0;
    /**
     * Views are given linkFrameListener rather than this field, so setFrameListener can change the
     * target after binding; the forwarder does not check for null, so this must be set before
     * frames arrive.
     */
    private OnLinkUpdateFrameListener frameListener;
    private OnLinkUpdateFrameListener linkFrameListener = new OnLinkUpdateFrameListener() {
        @Override
        public void onUpdateFrame() {
            frameListener.onUpdateFrame();
        }
    };
    /**
     * Last mute state reported by a view or by the mode dialog; onSelfLinkChanged pushes it back
     * to the user's own view, and confirming the end-link dialog resets it to false.
     */
    private boolean muted;
    /**
     * Set by setScrollController; used to keep dragged views inside its bounds and as the context
     * for the end-link dialog, so both need binding first.
     */
    private View rootView;
    /**
     * Supplies the current activity and the linking state; while it is null, most actions here do
     * nothing.
     */
    private LinkViewsGroupListener listener;
    /**
     * One instance is shared by all link views; most callbacks forward to controlListener and
     * return null when none is set.
     */
    private LinkVideoView.SmallVideoControlListener videoControlListener = new LinkVideoView.SmallVideoControlListener() {
        @Override
        public void onRenderEvent(String ownerId, String slaveId, RenderItemInfo.RenderType type) {
            if (controlListener == null) return;
            controlListener.onRenderTypeChanged(ownerId, slaveId, type);
        }

        @Override
        public void onMuteChanged(boolean mute) {
            // The state is always recorded, but the control dialog opens and syncs only when the
            // activity is in landscape.
            muted = mute;
            if (listener == null) {
                return;
            }
            if (!Utils.isActivityLandscape(listener.getActivity())) {
                return;
            }
            showCtrlDialog();
            if (ctrlDialogManager != null) {
                ctrlDialogManager.setCtrlEnabled(mute);
            }
        }

        @Override
        public RenderItemInfo createRenderItem(String roomId, String ownerId, String slaveId, boolean video, boolean main) {
            if (controlListener == null) return null;
            return controlListener.createRenderItem(roomId, ownerId, slaveId, video, main);
        }

        @Override
        public TargetScreenSurface getTargetScreen() {
            if (controlListener == null) return null;
            return controlListener.getTargetSurface();
        }

        @Override
        public void onGuestClick(SlaveLink link) {
            showLinkUserCard(link);
        }


        @Override
        public void onMuteReset(boolean muted) {
            LinkViewsGroup.this.muted = muted;
            if (ctrlDialogManager != null) {
                ctrlDialogManager.setCtrlEnabled(muted);
            }
        }

        @Override
        public void onMuteToggled(boolean muted) {
            LinkViewsGroup.this.muted = muted;
            // The same flag goes to the engine and to the logged event: a true value logs type
            // "off".
            VideoRenderEngine.engine.setAudioEnabled(muted);
            HashMap<String, String> params = new HashMap<>();
            params.put("type", muted ? "off" : "on");
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "live_audio_link_voice_button", params);
        }

        @Override
        public void onCloseClicked(LinkVideoView view) {
            showEndLinkDialog();
        }

        // Showing the window reports not linking; ending a drag reports linking again.
        @Override
        public void onWindowShown() {
            if (listener != null) {
                listener.setLinking(false);
            }
        }

        @Override
        public void onDragEnd() {
            if (listener != null) {
                listener.setLinking(true);
            }
        }

        @Override
        public void onAttached(LinkVideoView view) {
            if (view.getX() < 0) {
                view.setX(0);
            } else if (view.getX() + view.getWidth() > rootView.getWidth()) {
                view.setX(rootView.getWidth() - view.getWidth());
            }
            if (view.getY() < 0) {
                view.setY(0);
            } else if (view.getY() + view.getHeight() > rootView.getHeight()) {
                view.setY(rootView.getHeight() - view.getHeight());
            }
        }

        @Override
        public void onSeiMeta(String tag, int seq, long nTime, byte[] data) {
            if (controlListener == null) return;
            controlListener.onSeiMeta(tag, seq, nTime, data);
        }
    };
    //虚拟形象选择框
    private Dialog virtualDialog = null;
    //虚拟形象选择控件
    private VirtualLiveSelectView virtualSelectView = null;
    //视频/语音切换控件
    private LinkModeControlDialog linkModeDialog = null;
    /**
     * Keyed by deform name from message 700; initBeautyValues does not clear it, so a reset (800)
     * reapplies the deforms already collected.
     */
    Map<String, Float> deformValues = new HashMap<>();

    /**
     * Loads the stored beauty values, so the first apply starts from the saved settings rather
     * than zeros.
     */
    public LinkViewsGroup() {
        initBeautyValues();
    }

    /**
     * Returns null until a listener is set or after clearListeners; most callers check for that.
     */
    private Activity currentActivity() {
        if (listener != null) {
            return listener.getActivity();
        }
        return null;
    }

    private String getLinkTitle() {
        return StringUtils.getString(R.string.avp);
    }

    /**
     * Reads the stored values under the same keys that handleMessage uses as message codes. Only
     * the filter value is passed through convertFilterValue here, while message 560 stores its
     * value as received.
     */
    private void initBeautyValues() {
        smoothValue = ChooseBeautyView.getBeautyValue(555);
        ruddyValue = ChooseBeautyView.getBeautyValue(556);
        whitenValue = ChooseBeautyView.getBeautyValue(559);
        slimValue = ChooseBeautyView.getBeautyValue(557);
        filterValue = ByteEffectViewManager.manager.convertFilterValue(ChooseBeautyView.getBeautyValue(560));
    }

    /**
     * Called from exitLink through the handler; it uses the listener's activity at the time it
     * runs.
     */
    private void finishActivity() {
        currentActivity().onBackPressed();
    }

    /**
     * The dialog and its listener are created once; each later call only refreshes its modes,
     * toggle and switch state before showing it.
     */
    private void showLinkModeDialog(boolean video) {
        if (currentActivity() == null) {
            return;
        }
        if (linkModeDialog == null) {

            linkModeDialog = new LinkModeControlDialog(currentActivity());
            linkModeDialog.setChangeModeListener(new LinkModeControlDialog.ChangeModeListener() {
                @Override
                public void onModeChanged(String mode) {
                    // Each mode maps to an effect mode and a preview-image flag: "video" gives 2
                    // and false, "audio" gives true and 1, and "ar" gives 3 and false. Any other
                    // string leaves the views unchanged.
                    for (LinkVideoView view : linkViews) {
                        if (TextUtils.equals(mode, "video")) {
                            view.getCameraController().applyEffectMode(2);
                            view.getCameraController().setPreviewImageEnabled(false);
                        } else if (TextUtils.equals(mode, "audio")) {
                            view.getCameraController().setPreviewImageEnabled(true);
                            view.getCameraController().applyEffectMode(1);
                        } else if (TextUtils.equals(mode, "ar")) {
                            view.getCameraController().applyEffectMode(3);
                            view.getCameraController().setPreviewImageEnabled(false);
                        }

                    }

                }

                @Override
                public void onVoiceToggled(boolean mute) {
                    // Records the state, passes it to the engine and marks the user's own link
                    // entry; this needs watchManager and that entry to be present.
                    muted = mute;
                    VideoRenderEngine.engine.setAudioEnabled(mute);
                    watchManager.getLinkUser(UserUtilsLite.getUid()).setMuted(mute);
                }
            });
        }

        String roomId = watchManager.getLiveId();
        SlaveLink link = watchManager.getSlaveLink(UserUtilsLite.getUid());
        // Falls back to "0" when the user has no slave link or its link id is empty.
        String slaveId = "0";
        if (link != null && !TextUtils.isEmpty(link.getLinkid())) {
            slaveId = link.getLinkid();
        }
        linkModeDialog.setModes(roomId, slaveId, VirtualLiveManager.getCurrentMode());
        linkModeDialog.setVideoToggled(video);
        // The switch is enabled only when not linking; in audio mode, or with no listener, the
        // dialog keeps its previous setting.
        if (!TextUtils.equals(VirtualLiveManager.getCurrentMode(), "audio") && listener != null) {
            linkModeDialog.setModeSwitchEnabled(!listener.isLinking());
        }
        linkModeDialog.show();

    }

    /**
     * The manager is created even when there is no listener, so callers after this point find it
     * non-null. Portrait passes video true. controlListener is used without a check here.
     */
    private void showCtrlDialog() {
        if (ctrlDialogManager == null) {
            ctrlDialogManager = new LianmaiCtrlDialogManager();
        }
        if (listener == null) return;
        Activity activity = listener.getActivity();
        boolean video = !Utils.isActivityLandscape(activity);
        ctrlDialogManager.showDialog(activity, this, video, controlListener.isSurfaceAttached(), listener.isLinking(), VirtualLiveManager.getCurrentMode());
    }

    /**
     * Portrait uses a bottom dialog and landscape a sidebar; both are given the handler, so slider
     * changes come back through handleMessage.
     */
    private void showBeautyDialog(boolean isLandscape) {
        LivingLog.logInfo("LinkViewsGroup", "PopBeautyDlg:isLandscape:" + isLandscape);
        if (!isLandscape) {
            if (beautyDialog == null) {
                beautyDialog = new Dialog(currentActivity(), com.qihoo.qchatkit.R.style.UserMiniDialog);
                beautyDialog.setCanceledOnTouchOutside(true);
                ChooseBeautyView beautyView = new ChooseBeautyView(currentActivity());
                beautyView.setMessageHandler(handler);
                beautyDialog.setContentView(beautyView);
                beautyView.setBeautyListener(new ChooseBeautyView.OnBeautyListener() {
                    @Override
                    public void onSettingsClick() {
                        if (beautyDialog != null && beautyDialog.isShowing()) {
                            beautyDialog.dismiss();
                        }
                    }
                });
                // Window setup: no decor padding, anchored at the bottom centre, full width,
                // content height and no background dim.
                Window win = beautyDialog.getWindow();
                WindowManager.LayoutParams lp;
                View view = win.getDecorView();
                view.setPadding(0, 0, 0, 0);
                win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                win.setDimAmount(0f);
                lp = win.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                win.setAttributes(lp);
            }
            beautyDialog.show();
        } else {
            if (beautySidebar == null) {
                beautySidebar = new LiveChooseBeautySidebar(currentActivity());
                beautySidebar.setMessageHandler(handler);
            }
            beautySidebar.showSidebar();
        }
    }

    /**
     * Same dialog-or-sidebar choice as the beauty panel; the sidebar's screen width is refreshed
     * on every show, not only on creation.
     */
    private void showFaceuDialog(boolean isLandscape) {
        LivingLog.logInfo("LinkViewsGroup", "PopFaceUDlg:isLandscape:" + isLandscape);
        if (!isLandscape) {
            if (faceuDialog == null) {
                faceuDialog = new Dialog(currentActivity(), com.qihoo.qchatkit.R.style.UserMiniDialog);
                faceuDialog.setCanceledOnTouchOutside(true);
                faceuLayout = new ChooseFaceLayout(currentActivity());
                faceuLayout.setGameCallBack(gameCallBack);
                faceuLayout.setGameHandler(handler);
                faceuDialog.setContentView(faceuLayout);
                Window win = faceuDialog.getWindow();
                WindowManager.LayoutParams lp;
                View view = win.getDecorView();
                view.setPadding(0, 0, 0, 0);
                win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                win.setDimAmount(0f);
                lp = win.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                win.setAttributes(lp);
            }
            faceuDialog.show();
        } else {
            if (faceuSidebar == null) {
                faceuSidebar = new LiveFaceuSidebar(currentActivity());
                faceuSidebar.setGameCallBack(gameCallBack);
                faceuSidebar.setMessageHandler(handler);
            }
            faceuSidebar.setScreenWidth(DisplayUtils.getScreenWidth(currentActivity()));
            faceuSidebar.showSidebar();
        }
    }

    /**
     * isclick true shows every section, while false shows only the custom view; onVirtualBgSelect
     * passes true and onVirtualSelect passes false.
     */
    private void showVirtualDialog(boolean isclick) {
        if (currentActivity() == null) {
            return;
        }
        if (virtualDialog == null) {
            virtualDialog = new Dialog(currentActivity(), com.qihoo.qchatkit.R.style.UserMiniDialog);
            virtualDialog.setCanceledOnTouchOutside(true);
            virtualSelectView = new VirtualLiveSelectView(currentActivity());
            virtualSelectView.setVirtualSelectListener(new VirtualLiveSelectView.VirtualSelectListener() {
                @Override
                public void onItemSelected(VirtualLiveSelectInfo info, int pos) {
                    // Selecting an item resets effects on all views; only confirming one turns the
                    // virtual image on.
                    for (LinkVideoView view : linkViews) {
                        view.getCameraController().resetEffect();
                    }
                }

                @Override
                public void onItemConfirmed(VirtualLiveSelectInfo info, int pos) {
                    VirtualLiveImageHelper.instance.setVirtualEnabled(true, true, null);
                }

                @Override
                public void onClose() {
                    if (virtualDialog != null) {
                        virtualDialog.dismiss();
                    }
                }
            });
            virtualDialog.setContentView(virtualSelectView);
            Window win = virtualDialog.getWindow();
            WindowManager.LayoutParams lp;
            View view = win.getDecorView();
            view.setPadding(0, 0, 0, 0);
            win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            win.setDimAmount(0f);
            lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        if (isclick) {
            virtualSelectView.showAllViews();
        } else {
            virtualSelectView.showCustomViewOnly();
        }
        virtualDialog.show();

    }

    /**
     * After this call, listener-dependent actions return early, and each view's pk manager is
     * cleared.
     */
    public void clearListeners() {
        this.listener = null;
        this.controlListener = null;
        this.watchManager = null;
        this.scrollController = null;
        if (linkViews != null) {
            for (LinkVideoView linkView : linkViews) {
                if (linkView != null) {
                    linkView.setPkManager(null);
                }
            }
        }
    }

    public void dismissCtrlDialog() {
        if (ctrlDialogManager != null) {
            ctrlDialogManager.dismissAll();
        }
    }

    /**
     * Dismisses the control, mode and virtual dialogs but keeps them for reuse; the beauty and
     * faceu panels are handled by dismissDialogs.
     */
    public void dismissAllDialogs() {
        if (ctrlDialogManager != null) {
            ctrlDialogManager.dismissAll();
        }
        if (linkModeDialog != null) {
            linkModeDialog.dismiss();
        }
        if (virtualDialog != null) {
            virtualDialog.dismiss();
        }
    }

    public void resumeWatch() {
        if (watchManager != null) {
            watchManager.resume();
        }
    }

    /**
     * If this is called before the views are bound, it returns an empty list and fills it on a
     * later call.
     */
    public List<LianmaiPkVideoCoverController> getVideoCovers() {
        if (coverControllers.isEmpty()) {
            // 懒加载
            for (LinkVideoView linkVideoView : linkViews) {
                coverControllers.add(linkVideoView.getCoverView());
            }
        }
        return coverControllers;
    }

    public List<LinkVideoView> getLinkVideoViews() {
        return linkViews;
    }

    /**
     * Uses initDefaultEffect without an effect type, unlike applyBeauty; called only for the reset
     * message 800 here.
     */
    void applyDeform(float smooth, float ruddy, float whiten, float slim, float filter, Map<String, Float> deformValues) {
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().initDefaultEffect(smooth, ruddy, whiten, slim, filter, deformValues);
        }
    }

    public boolean isBusy() {
        return pending;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void onStartPublish() {
        if (listener != null) {
            listener.onLinkStart();
        }
    }

    void disableScroll() {
        if (scrollController != null) {
            scrollController.setScrollEnabled(false);
        }
    }

    /**
     * Besides notifying, it disables scrolling, turns the virtual image off and turns off camera
     * preview on all views.
     */
    public void onStopPublish() {
        if (listener != null) {
            listener.onLinkStop();
        }
        if (scrollController != null) {
            scrollController.setScrollEnabled(false);
        }
        VirtualLiveImageHelper.instance.setVirtualEnabled(false, false, null);
        applyCameraEnabled(false);
    }

    public void reset() {
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().resetEffect();
        }
    }

    /**
     * Sets the filter overlay on every view; messages 666 and 668 both come through here.
     */
    public void applyFilter(String filterName, int type) {
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().setOverlayPng(filterName, type);
        }
    }

    void applyBeauty(float smooth, float ruddy, float whiten, float slim, float filter, Map<String, Float> deforms, int effectType) {
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().applyBeautyParams(smooth, ruddy, whiten, slim, filter, deforms, effectType);
        }
    }

    /**
     * Message 701 passes true when its arg1 is 1.
     */
    void applyVoice(boolean isOpen) {
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().setEffectEnabled(isOpen);
        }
    }

    void applyFilterValue(int resId, String keyString, float filterValue) {
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().applyEffectFile(resId, keyString, filterValue);
        }
    }

    public void setViewControlListener(LinkViewControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setLinkManager(LinkWatchManager watchManager) {
        this.watchManager = watchManager;
    }

    public void setFaceu(ILiveFaceu faceu) {
        this.faceu = faceu;
    }

    public void setFrameListener(OnLinkUpdateFrameListener listener) {
        frameListener = listener;
    }

    /**
     * Relies on showCtrlDialog having created the manager, because the control dialog is shown
     * with this object as its callback.
     */
    @Override
    public void onVirtualSelect() {
        ctrlDialogManager.dismissAll();
        showVirtualDialog(false);
    }

    public void setLinkViewsGroupListener(LinkViewsGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onQuit() {
        showEndLinkDialog();
    }

    public void setPlayGameCallback(PlayGameCallBack gameCallBack) {
        this.gameCallBack = gameCallBack;
    }

    /**
     * The flag tracks only toggles made here; every view is switched, so all of them flip
     * together.
     */
    @Override
    public void onSwitchCamera() {
        dismissCtrlDialog();
        frontCamera = !frontCamera;
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().switchCamera(null);
        }
    }


    public void closeCamera() {
        applyCameraEnabled(false);
    }

    /** In audio mode the link views show no camera preview. */
    public void setAudioMode(boolean audio) {
        applyCameraEnabled(!audio);
    }

    /** The own link changed: its view shows the current mute state again. */
    public void onSelfLinkChanged() {
        for (LinkVideoView linkView : linkViews) {
            SlaveLink link = linkView.getSlaveLink();
            // Matches the view whose guest uid equals the logged-in user's uid.
            if (link != null && link.guest != null && TextUtils.equals(UserUtilsLite.getUid(), link.guest.getUid())) {
                linkView.updateMuteButton(muted);
            }
        }
    }

    /**
     * A click on a user while linking opens the card of the link view showing that uid; notify
     * sends it as a notice instead of opening it.
     */
    public void onUserClick(boolean notify, String uid) {
        for (LinkVideoView linkView : linkViews) {
            SlaveLink link = linkView.getSlaveLink();
            // Only the first matching view is used.
            if (link != null && link.guest != null && TextUtils.equals(uid, link.guest.getUid())) {
                if (notify) {
                    notifyLinkUserCard(link);
                } else {
                    showLinkUserCard(link);
                }
                return;
            }
        }
    }

    /** pending marks the link views busy; leaving that state resumes watching the link. */
    public void setLinkState(boolean pending, SlaveLink link) {
        this.pending = pending;
        if (!pending) {
            resumeWatch();
        }
        // Opening the card does not depend on the pending flag.
        if (link != null) {
            showLinkUserCard(link);
        }
    }

    /** Shows or hides the link video views together. */
    public void setVisibility(int visibility) {
        for (LinkVideoView linkView : linkViews) {
            linkView.setVisibility(visibility);
        }
    }

    public void hide() {
        dismissAllDialogs();
    }

    public void destroy() {
        dismissAllDialogs();
        dismissDialogs();
        clearListeners();
    }

    /**
     * The flag is inverted: isOpen true turns the preview image off and shows the camera, while
     * false turns the image on in its place.
     */
    public void applyCameraEnabled(boolean isOpen) {
        for (LinkVideoView linkView : linkViews) {
            linkView.getCameraController().setPreviewImageEnabled(!isOpen);
        }
    }

    public void requestDismissLink() {
        if (listener != null) {
            listener.dismissLink();
        }
    }

    /**
     * Like the other control callbacks, this relies on the manager created by showCtrlDialog.
     */
    @Override
    public void onAudioVideoToggled(boolean isVideo) {
        ctrlDialogManager.dismissAll();
        showLinkModeDialog(isVideo);
    }

    /**
     * Built on rootView's context, so setScrollController must have run first. Cancel does
     * nothing.
     */
    void showEndLinkDialog() {
        CustomDialogNew cdn = new CustomDialogNew(rootView.getContext());
        String str = StringUtils.getString(R.string.av8, getLinkTitle());
        cdn.setMessage(str);
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                // The link end itself goes out as a sticky LinkPkEvent(1) on the event bus, which
                // also reaches a subscriber that registers later; the isScreenReady result is
                // ignored.
                muted = false;
                if (controlListener != null) {
                    controlListener.isScreenReady();
                }
                if (ctrlDialogManager != null) {
                    ctrlDialogManager.dismissAll();
                }
                EventBusManager.getInstance().getEventBus().postSticky(new LinkPkEvent(1));
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object obj) {

            }
        });
        cdn.show();
    }

    @Override
    public void onBeautyClick() {
        ctrlDialogManager.dismissAll();
        if (listener != null) {
            // The value from isLinkFinishing is what selects the sidebar over the bottom dialog.
            showBeautyDialog(listener.isLinkFinishing());
        }
    }

    /**
     * Built on the current activity; confirming runs exitLink with the same arguments.
     */
    public void showExitDialog(boolean isActivityExit, String playTid) {
        CustomDialogNew cdn = new CustomDialogNew(currentActivity());
        String str = StringUtils.getString(R.string.as7, getLinkTitle());
        cdn.setMessage(str);
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                exitLink(isActivityExit, playTid);
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        cdn.show();
    }

    @Override
    public void onLargeSubtitle() {

    }

    @Override
    public void onVirtualBgSelect() {
        ctrlDialogManager.dismissAll();
        showVirtualDialog(true);
    }

    @Override
    public void onFaceUClick() {
        ctrlDialogManager.dismissAll();
        if (listener != null) {
            showFaceuDialog(listener.isLinkFinishing());
        }
    }

    /**
     * Value messages (555, 556, 559, 557, 560) replace one field and resend all five with the
     * current effect type. For example, 556 with obj 0.4f sets ruddyValue to 0.4 and keeps the
     * rest. obj must be a Float, otherwise the cast throws.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 555:
                smoothValue = (float) msg.obj;
                applyBeauty(smoothValue, ruddyValue, whitenValue, slimValue, filterValue, deformValues, EffectConstant.getEffectType());
                break;
            case 556:
                ruddyValue = (float) msg.obj;
                applyBeauty(smoothValue, ruddyValue, whitenValue, slimValue, filterValue, deformValues, EffectConstant.getEffectType());
                break;
            case 559:
                whitenValue = (float) msg.obj;
                applyBeauty(smoothValue, ruddyValue, whitenValue, slimValue, filterValue, deformValues, EffectConstant.getEffectType());
                break;
            case 557:
                slimValue = (float) msg.obj;
                applyBeauty(smoothValue, ruddyValue, whitenValue, slimValue, filterValue, deformValues, EffectConstant.getEffectType());
                break;
            case 800:
                //重置状态
                initBeautyValues();
                // Reloads the stored values, and so discards unsaved slider changes, then
                // reapplies them with the kept deforms.
                applyDeform(smoothValue, ruddyValue, whitenValue, slimValue, filterValue, deformValues);
                break;
            case 560:
                filterValue = (float) msg.obj;
                applyBeauty(smoothValue, ruddyValue, whitenValue, slimValue, filterValue, deformValues, EffectConstant.getEffectType());
                break;
            case 700:
                // Deform changes always apply with effect type 1, whatever the current effect type
                // is.
                deformValues.put(BeautyConstant.getDeformName(msg.arg1), (float) msg.obj);
                applyBeauty(smoothValue, ruddyValue, whitenValue, slimValue, filterValue, deformValues, 1);
                break;

            case 666:
                applyFilter(FilterUtilsLite.toFilterKey((String) msg.obj), msg.arg1);
                break;
            case 668:
                applyFilter(FilterUtilsLite.toFilterKey((String) msg.obj), msg.arg1);
                break;
            case 667: {
                Bundle data = msg.getData();
                // The filter strength comes from the Bundle and the key from obj; nothing is
                // applied without a Bundle.
                if (data != null) {
                    float value = data.getFloat("byte_effect_filter_value");
                    applyFilterValue(1, (String) msg.obj, value);
                }
                break;
            }
            case 9812:
                // Faceu items are passed to the injected faceu only when both it and the item are
                // non-null.
                ItemData data = (ItemData) msg.obj;
                if (data != null && faceu != null) {
                    faceu.handleItem(data);
                }
                break;
            case 9813:
                if (faceu != null) {
                    faceu.cancelFaceu();
                }
                break;
            case 701:
                boolean empty = msg.arg1 == 1;
                applyVoice(empty);
                break;
            default:
                break;
        }
    }

    /**
     * While linking, the user's own link is skipped; when not linking, any guest is notified,
     * including the user. A liveid of "0" is rewritten to "" on the passed object itself.
     */
    public void notifyLinkUserCard(SlaveLink mIcon) {
        if (listener == null) {
            return;
        }
        if (listener.isLinking()) {
            // 连线中
            if (mIcon != null && mIcon.guest != null && listener != null) {
                // 不能显示自己
                if (!TextUtils.equals(UserUtilsLite.getUid(), mIcon.getGuest().getUid())) {
                    if (TextUtils.equals(mIcon.liveid, "0")) {
                        mIcon.liveid = "";
                    }
                    listener.notifyLinkUser(mIcon.guest.uid, mIcon.guest.display_uid, mIcon.guest.getVerifiedName(), mIcon.liveid, mIcon.guest);
                }
            }
        } else if (mIcon != null && mIcon.guest != null && listener != null) {
            if (TextUtils.equals(mIcon.liveid, "0")) {
                mIcon.liveid = "";
            }
            listener.notifyLinkUser(mIcon.guest.uid, mIcon.guest.display_uid, mIcon.guest.getVerifiedName(), mIcon.liveid, mIcon.guest);
        }
    }

    /**
     * Each id must resolve under rootView, and view i gets render position i. The views are
     * appended to linkViews and the same list is returned.
     */
    public List<LinkVideoView> setScrollController(View rootView, ScrollController scrollController) {
        this.rootView = rootView;
        this.scrollController = scrollController;
        for (int i = 0; i < linkViewIds.length; i++) {
            LinkVideoView view = rootView.findViewById(linkViewIds[i]);
            view.setRenderPos(i);
            view.setScrollController(scrollController);
            view.setControlListener(videoControlListener);
            view.setFrameListener(linkFrameListener);
            linkViews.add(view);
        }
        return linkViews;
    }

    /**
     * Dismisses the beauty and faceu panels and drops them, so the next show builds them again.
     */
    public void dismissDialogs() {
        if (faceuDialog != null) {
            if (faceuDialog.isShowing()) {
                faceuDialog.dismiss();
            }
            faceuDialog = null;
        }
        if (faceuSidebar != null) {
            if (faceuSidebar.isShowing()) {
                faceuSidebar.dismiss();
            }
            faceuSidebar = null;
        }
        if (beautyDialog != null) {
            if (beautyDialog.isShowing()) {
                beautyDialog.dismiss();
            }
            beautyDialog = null;
        }
        if (beautySidebar != null) {
            if (beautySidebar.isShowing()) {
                beautySidebar.dismiss();
            }
            beautySidebar = null;
        }
    }

    /**
     * Resets only the panels that already exist; the sidebar is hidden rather than dropped.
     */
    public void resetFaceu() {
        if (faceuLayout != null) {
            faceuLayout.resetIfSelected();
        }
        if (faceuSidebar != null) {
            faceuSidebar.hide();
        }
    }

    /**
     * Same rules as notifyLinkUserCard, but the card is shown instead of sent as a notice.
     */
    public void showLinkUserCard(SlaveLink mIcon) {
        if (listener == null) {
            return;
        }
        if (listener.isLinking()) {
            // 连线中
            if (mIcon != null && mIcon.guest != null && listener != null) {
                // 不能显示自己
                if (!TextUtils.equals(UserUtilsLite.getUid(), mIcon.getGuest().getUid())) {
                    if (TextUtils.equals(mIcon.liveid, "0")) {
                        mIcon.liveid = "";
                    }
                    listener.showLinkUser(mIcon.guest.uid, mIcon.guest.display_uid, mIcon.guest.getVerifiedName(), mIcon.liveid, mIcon.guest);
                }
            }
        } else if (mIcon != null && mIcon.guest != null && listener != null) {
            if (TextUtils.equals(mIcon.liveid, "0")) {
                mIcon.liveid = "";
            }
            listener.showLinkUser(mIcon.guest.uid, mIcon.guest.display_uid, mIcon.guest.getVerifiedName(), mIcon.liveid, mIcon.guest);
        }
    }

    /**
     * Order: optional back press, then stopping the watch manager, then the optional jump intent;
     * the final back press is posted to the handler so it runs on a later turn of its loop, after
     * the intent has been started.
     */
    public void exitLink(final boolean isActivityExit, final String playTid) {
        if (currentActivity() == null) {
            return;
        }
        if (isActivityExit) {
            if (listener != null) {
                listener.onBackPressed();
            }
        }
        if (watchManager != null) {
            watchManager.stop();
            watchManager = null;
        }

        if (!TextUtils.isEmpty(playTid)) {
            Intent intent = new Intent(currentActivity(), ActivityJumpCenter.class);
            intent.putExtra("playtid", playTid);
            currentActivity().startActivity(intent);
        }
        handler.post(() -> finishActivity());

    }
}
