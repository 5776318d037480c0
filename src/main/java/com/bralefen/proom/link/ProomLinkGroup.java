package com.bralefen.proom.link;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PartyRoomCameraPreviewDialog;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.ProomDataCenter;
import com.bralefen.proom.ProomLayoutManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.msgbean.ChatProomConfirmBean;
import com.bralefen.proom.msgbean.ChatProomFlagBean;
import com.bralefen.proom.msgbean.ChatProomMsgBean;
import com.bralefen.proom.msgbean.ProomAcceptBean;
import com.bralefen.proom.msgbean.ProomEndBean;
import com.bralefen.proom.msgbean.ProomLinkMsgBean;
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.MultiDownloadManager;
import com.bralefen.pk.LiveBackgroundManager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.video_render.engine.TargetBaseSurface;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The party-room (proom) seat link of the watch page: this viewer's link id and state in the
 * room, the worker that publishes their camera and mic while linked, the surface the room renders
 * on and the dialogs the link shows. The watch page reaches it through ProomLinkCompat; the party
 * room's screen (LivePRoomNew) hands it the room's taps and link messages: an empty seat asks for
 * a link (ProomLinkStateManager), the host's accept connects it, a quit or end leaves it.
 */
public class ProomLinkGroup {

    /** What the link reads from the watch page: its stream and the pager's scroll lock. */
    public interface ProomLinkRoomInfoListener {
        void setCanScroll(boolean set);

        String getSn();

        String getUsign();

        String getChannel();

        /** The room is a voice room: a link there starts with the mic only. */
        default boolean isAudioRoom() {
            return false;
        }
    }

    /** What the party room's screen does for the link: its layout, cards and link state. */
    public interface ProomLinkGroupListener {
        boolean checkRealName();

        void onLayoutHeightChanged();

        boolean onBackPressed();

        void onRealNameRequired();

        void onTipToggle();

        void onShowProfile(String uid, String displayUid, String logName, String relateId, AuchorBean hostAuthor);

        void onHostRectChanged(@NotNull Rect hostDstRect);

        void onLinkStateChanged();
    }

    /** The group attached to each watch activity, for ProomLinkCompat. */
    private static final Map<Activity, ProomLinkGroup> attached = new WeakHashMap<>();

    private WeakReference<Activity> activityRef;
    private ProomLinkRoomInfoListener roomInfoListener;
    private ProomLinkGroupListener listener;
    private TargetScreenSurface screenSurface;
    private PlayGameCallBack playGameCallback;
    private final List<Dialog> dialogs = new ArrayList<>();
    private WorkerThread workerThread;
    private String linkId;
    private boolean linked;
    private boolean audioMode;
    public boolean isDestroyed;
    /** The party room's screen left this room (LivePRoomNew sets and clears it). */
    public boolean released;
    /** The "preparing the link" dialog of a link asked with showPrepare; none is shown by this group's asks. */
    public Dialog prepareDialog;
    /** The camera preview before a link (LinkPrepareResponseCallback), one at a time; cleared when it goes. */
    public PartyRoomCameraPreviewDialog cameraPreviewDialog;
    private final PreviewManager previewManager = new PreviewManager();

    private final ProomLinkStateManager linkStateManager = new ProomLinkStateManager();
    private ProomLayoutManager layoutManager;
    private ProomDataCenter dataCenter;
    private PRoomPermission permission;
    private String proomId;
    private String liveId;
    private boolean partyRoom;
    private String targetUid;
    private String selectedUid;
    private String linkLine;
    private int audioProfile;
    private int audioScenario;
    private final Map<String, ProomDyStreamBean> streams = new HashMap<>();
    private final List<TargetBaseSurface> surfaces = new ArrayList<>();
    private final LiveBackgroundManager background = new LiveBackgroundManager();
    private String backgroundUrl;
    private String videoBackgroundUrl;

    public ProomLinkGroup() {
        linkStateManager.setStateListener(new ProomLinkStateManager.LinkStateListener() {
            @Override
            public void onApplySuccess() {
                updateViews();
            }

            @Override
            public void onApplyFailed() {
                updateViews();
            }

            @Override
            public void onCheckFailed() {
            }

            @Override
            public void onUnlinked() {
                leaveLink();
            }

            @Override
            public void onConnectFailed() {
                updateViews();
            }

            @Override
            public void onConnected() {
                linkId = linkStateManager.getLinkId();
                linked = true;
                if (roomInfoListener != null) {
                    roomInfoListener.setCanScroll(false);
                }
                reconnect(false);
                updateViews();
            }

            @Override
            public void onPrepared(@NotNull LinkPrepareBean bean) {
            }

            @Override
            public void onPrepareFailed(int errno, @NotNull String msg) {
                Activity activity = getActivity();
                if (activity != null) {
                    ToastUtils.showToast(activity, msg);
                }
            }

            @Override
            public void onLinkLimitReached() {
            }
        });
    }

    static ProomLinkGroup of(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        synchronized (attached) {
            return attached.get(context);
        }
    }

    /** The room this link group serves: its party room id, live id, and whether it is a party room. */
    public void init(String proomId, String liveId, boolean partyRoom) {
        this.proomId = proomId;
        this.liveId = liveId;
        this.partyRoom = partyRoom;
        linkStateManager.setRoomId(proomId);
    }

    /** The room's host, whom a link is asked of. */
    public void setTargetUid(String uid) {
        targetUid = uid;
        linkStateManager.setTargetUid(uid);
    }

    public void setLayoutManager(ProomLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setDataCenter(ProomDataCenter dataCenter) {
        this.dataCenter = dataCenter;
    }

    public ProomDataCenter getDataCenter() {
        return dataCenter;
    }

    public void setPermission(PRoomPermission permission) {
        this.permission = permission;
    }

    public PRoomPermission getPermission() {
        return permission;
    }

    public ProomLinkStateManager getLinkStateManager() {
        return linkStateManager;
    }

    /** The user is the room's host. */
    public boolean isRoomOwner() {
        return !TextUtils.isEmpty(targetUid) && TextUtils.equals(targetUid, UserUtilsLite.getUid());
    }

    /** The user holds a seat link, connected or asked for. */
    public boolean isLinking() {
        return isLinked() || linkStateManager.isConnected();
    }

    public boolean isApplying() {
        return linkStateManager.isApplied();
    }

    /** A room screen's group has a link asked for that its host has not answered yet. */
    public static boolean isApplyingInAnyRoom() {
        synchronized (attached) {
            for (ProomLinkGroup group : attached.values()) {
                if (group != null && !group.isDestroyed && group.isApplying()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Linking needs a verified real name: when the screen says it is missing, it asks for it. */
    public boolean checkCanLink() {
        if (listener != null && !listener.checkRealName()) {
            listener.onRealNameRequired();
            return false;
        }
        return true;
    }

    /**
     * An empty seat was tapped: the user asks the host for a link on it (asGuest: guests may take
     * it; asHost: the host's own seat, which only those with the host right take), with the mic
     * (and the camera in a video room) granted first.
     */
    public void onLinkAction(int seat, boolean asHost, boolean asGuest) {
        final Activity activity = getActivity();
        if (activity == null || isLinking()) {
            return;
        }
        if (asHost ? !PRoomPermission.hasAsHost(permission) : !asGuest) {
            return;
        }
        if (!checkCanLink()) {
            return;
        }
        linkStateManager.setApplyPos(String.valueOf(seat));
        requestLinkOf(activity, targetUid);
    }

    /**
     * Mic (and camera) granted, a viewer asks for the link at once; the room's owner, or a user
     * already seated, first gets the server's prepare answer and the camera preview
     * (LinkPrepareDialogCallback).
     */
    private void requestLinkOf(Activity activity, final String target) {
        final boolean audio = roomInfoListener == null || roomInfoListener.isAudioRoom();
        new PermissionManager().requestLivePermissions(activity, new LinkPrepareDialogCallback(this, target, !audio, true,
                false, false, audio ? "audio" : "video", linkStateManager.getRoomId()));
    }

    /** The camera preview before a link; type 1 opens it on voice, 2 on video. */
    public PartyRoomCameraPreviewDialog createCameraPreviewDialog(Activity activity, int type) {
        cameraPreviewDialog = new PartyRoomCameraPreviewDialog(activity, type);
        dialogs.add(cameraPreviewDialog);
        return cameraPreviewDialog;
    }

    public PreviewManager getPreviewManager() {
        return previewManager;
    }

    /** The link's own camera preview, which goes with the preview dialog unless the user is linked. */
    public final class PreviewManager {
        public void stopPreview() {
            if (workerThread != null && !isLinked()) {
                workerThread.preview(false, null, UserUtilsLite.getUid());
            }
        }
    }

    /** Asks for the link on the chosen seat in linkMode. */
    public void prepareLink(boolean withCamera, boolean withMic, boolean showPrepare, boolean forceStart,
                            String targetUid, String linkMode) {
        if (TextUtils.isEmpty(targetUid)) {
            return;
        }
        linkStateManager.requestLink(targetUid, withCamera, showPrepare, linkMode, forceStart, "audio".equals(linkMode) ? 1 : 3);
    }

    /** The page's H5 asks for a link to the second uid's seat in the first uid's room. */
    public void onH5LinkRequest(String proomId, String uid) {
        Activity activity = getActivity();
        if (activity == null || isLinking() || !checkCanLink()) {
            return;
        }
        requestLinkOf(activity, TextUtils.isEmpty(uid) ? targetUid : uid);
    }

    /** The host accepted a link (push 239): the user's own accepted link is joined, mic granted first. */
    public void onLinkAccept(ProomAcceptBean bean) {
        Activity activity = getActivity();
        if (bean == null || activity == null || !TextUtils.equals(bean.uid, UserUtilsLite.getUid())) {
            return;
        }
        new PermissionManager().requestLivePermissions(activity, new LinkAcceptPermissionCallback(activity, this, bean));
    }

    /** The room's chat says a link was accepted (239). */
    public void handleAcceptMsg(ChatProomMsgBean msg) {
        if (msg == null) {
            return;
        }
        ProomAcceptBean bean = new ProomAcceptBean();
        bean.uid = msg.uid;
        bean.link_id = msg.link_id;
        bean.seat = msg.seat;
        bean.live_id = liveId;
        onLinkAccept(bean);
    }

    /** Joins the accepted link: the server connects it on the room's stream. */
    public void acceptLink(ProomAcceptBean bean, Activity activity) {
        if (isDestroyed || activity == null) {
            return;
        }
        linkStateManager.connectLink(roomInfoListener == null ? null : roomInfoListener.getSn());
    }

    /** The host asks the user to a seat (237): the user may ask for the link in return. */
    public void onLinkInvite(ProomLinkMsgBean bean) {
        final Activity activity = getActivity();
        if (bean == null || activity == null || isLinking() || !TextUtils.equals(bean.uid, UserUtilsLite.getUid())) {
            return;
        }
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setMessage(StringUtils.getString(R.string.link_invited));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (checkCanLink()) {
                    requestLinkOf(activity, targetUid);
                }
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        dialogs.add(dialog);
        dialog.show();
    }

    /** Someone asked for a link (236): the seats show the room's link state again. */
    public void onLinkApply() {
        updateViews();
    }

    /** A link of the room ended (243; a refused ask ends too): the user's own one is left. */
    public void onLinkEnd(ProomEndBean bean) {
        if (bean != null) {
            endLinkOf(bean.uid);
        }
    }

    public void handleEndMsg(ChatProomMsgBean msg) {
        if (msg != null) {
            endLinkOf(msg.uid);
        }
    }

    /** A linked user quit (238). */
    public void onLinkQuit(ProomLinkMsgBean bean) {
        if (bean != null) {
            endLinkOf(bean.uid);
        }
    }

    public void handleQuitMsg(ChatProomMsgBean msg) {
        if (msg != null) {
            endLinkOf(msg.uid);
        }
    }

    private void endLinkOf(String uid) {
        if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
            linkStateManager.resetAll();
            leaveLink();
        } else {
            updateViews();
        }
    }

    /** The room's links changed (240): the link state is read again from the server. */
    public void onLinkRefresh() {
        linkStateManager.refreshLinkPrepare();
        updateViews();
    }

    public void handleRefreshMsg(ChatProomMsgBean msg) {
        onLinkRefresh();
    }

    /** The server asks the linked user to confirm the link (241): its state is checked. */
    public void handleConfirmMsg(ChatProomConfirmBean msg) {
        if (msg != null && TextUtils.equals(msg.uid, UserUtilsLite.getUid())) {
            linkStateManager.checkLinkStatus();
        }
    }

    /** A seated user's mic/camera flags changed (245): the user's own link follows them. */
    public void handleFlagMsg(ChatProomFlagBean msg) {
        if (msg == null || !TextUtils.equals(msg.uid, UserUtilsLite.getUid())) {
            return;
        }
        audioMode = (msg.av_flags & 0x04) == 0;
        QHLiveCloudHostInEngine engine = getHostInEngine();
        if (engine != null) {
            engine.muteLocalAudioStream((msg.av_flags & 0x01) == 0);
            engine.muteLocalVideoStream(audioMode);
        }
    }

    /** A seat's mic control was tapped: the seat's mic is turned on or off on the server. */
    public void onLinkControl(final LinkControlBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getLinkid())) {
            return;
        }
        ProomNetUtils.changeLinkMedia(proomId, liveId, bean.getLinkid(), true, !(bean.isOpenAudio() && bean.isAllowAudio()),
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                        Activity activity = getActivity();
                        if (activity != null && !TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(activity, msg);
                        }
                    }

                    @Override
                    public void onAsyncResponse(BaseBean response) {
                    }
                });
    }

    /** The user tapped their own seat: they may leave it. */
    public void showSelfMenu() {
        Activity activity = getActivity();
        if (activity == null || !isLinking()) {
            return;
        }
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setMessage(StringUtils.getString(R.string.link_leave_seat));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                closeLink();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        dialogs.add(dialog);
        dialog.show();
    }

    /** A seated user's place on screen: the host's seat places the room's main video. */
    public void onSeatClicked(ProomUser user, Rect rect) {
        if (user != null && rect != null && user.isHostRole() && listener != null) {
            listener.onHostRectChanged(rect);
        }
    }

    /** The stream (size, fps, rate) a seated user sends in; the user's own applies to the link. */
    public void updateDyStream(String uid, ProomDyStreamBean stream) {
        if (uid != null && stream != null) {
            streams.put(uid, stream);
        }
    }

    public ProomDyStreamBean getStream(String uid) {
        return streams.get(uid);
    }

    /** A user left the seats (the room's sync): the user's own link is left. */
    public void onUserRemoved(String uid) {
        streams.remove(uid);
        if (TextUtils.equals(uid, selectedUid)) {
            selectedUid = null;
        }
        if (TextUtils.equals(uid, UserUtilsLite.getUid()) && isLinked()) {
            linkStateManager.resetAll();
            leaveLink();
        }
    }

    /** The seated users as the room's data centre holds them. */
    public List<ProomUser> getProomUsers() {
        return dataCenter == null ? new ArrayList<>() : dataCenter.getUsersCopy();
    }

    /** The seated users but the user, as authors (for gifts and mentions). */
    public List<AuchorBean> getLinkAuthors() {
        List<AuchorBean> authors = new ArrayList<>();
        if (dataCenter != null) {
            for (AuchorBean author : dataCenter.getAnchorList()) {
                if (author != null && !TextUtils.equals(author.uid, UserUtilsLite.getUid())) {
                    authors.add(author);
                }
            }
        }
        return authors;
    }

    /** The user's own link state is read again from the server (after the live started). */
    public void refreshLinkUsers() {
        linkStateManager.refreshLinkPrepare();
    }

    /** Marks a seated user chosen (for a gift or a mention): their seat shows its selection. */
    public void setUserSelected(String uid, boolean selected) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (layoutManager != null && dataCenter != null) {
            layoutManager.setSeatActive(dataCenter.getSeatOf(uid), selected);
        }
        if (selected) {
            selectedUid = uid;
        } else if (TextUtils.equals(uid, selectedUid)) {
            selectedUid = null;
        }
    }

    public String getSelectedUid() {
        return selectedUid;
    }

    public void resetSelectedUser() {
        selectedUid = null;
        if (layoutManager != null) {
            layoutManager.clearSeatStates();
        }
    }

    /** The room's audio profile and scenario, for the link's engine. */
    public void setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    /** The order line (party-room order) the user's link belongs to. */
    public void reportLinkLine(String lineId) {
        linkLine = lineId;
    }

    public String getLinkLine() {
        return linkLine;
    }

    public void onLayoutUpdated() {
        updateLayout();
    }

    public void refreshLayout() {
        refresh();
    }

    /** Party rooms are shown upright. */
    public boolean isLandscape() {
        return false;
    }

    public void onAvatarFrameClicked() {
        updateViews();
    }

    /** The room's video plays: a link lost with it is joined again. */
    public void onPlayStarted() {
        reconnect(false);
    }

    public void onGiftPanelOpened() {
        resetSelectedUser();
    }

    /** Leaving the room: an asked link is taken back, a connected one ended. */
    public void onLeaveRoom() {
        if (isApplying()) {
            linkStateManager.cancelLink();
        }
        stopLinking(false, null);
        dismissDialogs();
    }

    /** Ends the user's link (the party-room order asks it, or leaving the room). */
    public void stopLinking(boolean showToast, String reason) {
        Activity activity = getActivity();
        if (showToast && activity != null && !TextUtils.isEmpty(reason)) {
            ToastUtils.showToast(activity, reason);
        }
        closeLink();
    }

    /** The surfaces the room's link and background draw on (the play view's screen, the engine's main one). */
    public void addSurfaces(TargetBaseSurface[] add) {
        if (add == null) {
            return;
        }
        for (TargetBaseSurface surface : add) {
            if (surface != null && !surfaces.contains(surface)) {
                surfaces.add(surface);
            }
        }
    }

    public void removeSurfaces(TargetBaseSurface[] remove) {
        if (remove != null) {
            for (TargetBaseSurface surface : remove) {
                surfaces.remove(surface);
            }
        }
    }

    public boolean hasSurfaces() {
        return !surfaces.isEmpty();
    }

    /**
     * The room's picture behind the seats (url, or file:// for a downloaded one), drawn on the
     * screen; custom is a background the room chose (the settings), not the room's default.
     */
    public void setImageBackground(TargetBaseSurface[] targets, final TargetScreenSurface screen, final String url, boolean custom) {
        addSurfaces(targets);
        videoBackgroundUrl = null;
        if (screen == null || TextUtils.isEmpty(url) || TextUtils.equals(url, backgroundUrl)) {
            return;
        }
        backgroundUrl = url;
        if (url.startsWith("file://")) {
            background.setBackground(screen, url.substring("file://".length()));
            return;
        }
        String path = FileUtilsLite.getPublicRoomDir() + File.separator + "background" + File.separator + MD5Util.md5String(url);
        MultiDownloadManager.getInstance().download(new CommonDownloadInfo(url, path), new MultiDownloadManager.MultiDownloadListener() {
            @Override
            public void onAsyncLoadSuccess(String s, File file) {
                if (file != null && TextUtils.equals(url, backgroundUrl) && !isDestroyed) {
                    background.setBackground(screen, file.getAbsolutePath());
                }
            }

            @Override
            public void onLoadFailed(String s) {
                if (TextUtils.equals(url, backgroundUrl)) {
                    backgroundUrl = null;
                }
            }
        });
    }

    /**
     * A moving background (video at url): the stand-in render engine plays no video, so the
     * picture goes and the url is kept.
     */
    public void setVideoBackground(TargetBaseSurface[] targets, TargetScreenSurface screen, String url, boolean custom) {
        addSurfaces(targets);
        background.clearBackground();
        backgroundUrl = null;
        videoBackgroundUrl = url;
    }

    public String getBackgroundUrl() {
        return videoBackgroundUrl != null ? videoBackgroundUrl : backgroundUrl;
    }

    /** Takes the room's background away; release also forgets the surfaces (leaving the room). */
    public void clearBackground(TargetBaseSurface[] targets, boolean release) {
        background.clearBackground();
        backgroundUrl = null;
        videoBackgroundUrl = null;
        if (release) {
            removeSurfaces(targets);
        }
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        isDestroyed = false;
        synchronized (attached) {
            attached.put(activity, this);
        }
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void setRoomInfoListener(ProomLinkRoomInfoListener listener) {
        roomInfoListener = listener;
    }

    public ProomLinkRoomInfoListener getRoomInfoListener() {
        return roomInfoListener;
    }

    public void setListener(ProomLinkGroupListener listener) {
        this.listener = listener;
    }

    /** The room's layout changed: the screen fits its panels to the new height. */
    public void updateLayout() {
        if (listener != null) {
            listener.onLayoutHeightChanged();
        }
    }

    /** The seat views show the current link state again. */
    public void updateViews() {
        if (listener != null) {
            listener.onLinkStateChanged();
        }
    }

    public void refresh() {
        updateLayout();
        updateViews();
    }

    public void setScreenSurface(TargetScreenSurface surface) {
        screenSurface = surface;
    }

    public void setPlayGameCallback(PlayGameCallBack callback) {
        playGameCallback = callback;
    }

    /** This viewer holds a seat link in the room. */
    public boolean isLinked() {
        return linked && !TextUtils.isEmpty(linkId);
    }

    public boolean isAudioMode() {
        return audioMode;
    }

    /** Ends this viewer's seat link on the server; the local link is left once it answers. */
    public void closeLink() {
        if (!isLinked()) {
            return;
        }
        ProomNetUtils.linkEnd(TextUtils.isEmpty(proomId) ? ProomStateGetter.getInstance().getProomId() : proomId, linkId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                leaveLink();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                Activity activity = getActivity();
                if (activity != null && !TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(activity, msg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean bean) {
            }
        });
    }

    /** Leaves the link channel and forgets the link; the pager scrolls again. */
    public void leaveLink() {
        if (workerThread != null) {
            if (roomInfoListener != null) {
                workerThread.leaveChannel(roomInfoListener.getSn());
            }
            workerThread.exit(true);
            workerThread = null;
        }
        linked = false;
        linkId = null;
        audioMode = false;
        linkStateManager.reset();
        if (roomInfoListener != null) {
            roomInfoListener.setCanScroll(true);
        }
        updateViews();
    }

    /** Camera frames of the linked viewer go to the link's publisher (none in audio mode). */
    public void onFrameAvailable(byte[] data, int width, int height) {
        if (workerThread != null && isLinked() && !audioMode) {
            workerThread.onFrameAvailable(data, width, height, 0, System.currentTimeMillis(), 1);
        }
    }

    /** In the background the link keeps its mic but stops sending video. */
    public void pauseLink() {
        QHLiveCloudHostInEngine engine = getHostInEngine();
        if (engine != null && isLinked()) {
            engine.muteLocalVideoStream(true);
        }
    }

    /** Back in front (or kept in background mode): video is sent again unless audio-only. */
    public void resumeLink(boolean background) {
        QHLiveCloudHostInEngine engine = getHostInEngine();
        if (engine != null && isLinked()) {
            engine.muteLocalVideoStream(background || audioMode);
        }
    }

    /** Joins the link channel again after the stream was lost; force rejoins a live worker too. */
    public void reconnect(boolean force) {
        if (!isLinked() || roomInfoListener == null) {
            return;
        }
        // The link engine is made from the live cloud's schedule (isp and app id); before one is
        // known there is no channel to join, and the seat stays linked without media.
        QHLiveCloudConfig config = QHLiveCloudConfig.getInstance();
        if (TextUtils.isEmpty(config.getIsp()) || TextUtils.isEmpty(config.getAppid())) {
            return;
        }
        if (workerThread != null && !force) {
            return;
        }
        if (workerThread != null) {
            workerThread.leaveChannel(roomInfoListener.getSn());
        } else {
            workerThread = new WorkerThread(HostInConstant.VideoCapture.RECORD_ONPREVIEWFRAME, false);
            workerThread.start();
            workerThread.waitForReady();
        }
        workerThread.joinChannel(roomInfoListener.getSn(), UserUtilsLite.getUserId(), 1);
    }

    public QHLiveCloudHostInEngine getHostInEngine() {
        return workerThread == null ? null : workerThread.getHostInEngine();
    }

    /**
     * Leaving the room while linked asks first; true means the dialog took over (the link ends
     * and the page leaves, to playTid's room when given, once the user agrees).
     */
    public boolean exitLink(final boolean activityExit, final String playTid) {
        final Activity activity = getActivity();
        if (activity == null || !isLinked()) {
            return false;
        }
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setMessage(StringUtils.getString(R.string.as7, StringUtils.getString(R.string.avp)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                closeLink();
                if (!TextUtils.isEmpty(playTid)) {
                    Intent intent = new Intent(activity, ActivityJumpCenter.class);
                    intent.putExtra("playtid", playTid);
                    activity.startActivity(intent);
                }
                if (activityExit || !TextUtils.isEmpty(playTid)) {
                    activity.finish();
                }
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        dialogs.add(dialog);
        dialog.show();
        return true;
    }

    public boolean isShowing() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public void dismissDialogs() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    public void destroy() {
        dismissDialogs();
        leaveLink();
        background.release();
        surfaces.clear();
        Activity activity = getActivity();
        if (activity != null) {
            synchronized (attached) {
                attached.remove(activity);
            }
        }
        isDestroyed = true;
        activityRef = null;
        roomInfoListener = null;
        listener = null;
        screenSurface = null;
        playGameCallback = null;
    }
}
