package com.bralefen.link;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.MasterLink;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.link.LinkPKListenerFactory;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushPKMatchBean;
import com.bralefen.push.bean.PushPkAgainFromTheOther;
import com.bralefen.push.bean.PushPkMatchingTimeOut;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.linkutils.LinkPkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's links together with linked PKs: the anchor side of the links (LinkAuchorManager)
 * for the live screen, which also holds the PK state. The PK views of a watcher hold none.
 *
 * PK status: 0 idle, 1 waiting (invited, matching or asked again), 2 ready (both sides agreed,
 * the streams are being joined), 3 running (the remote picture is up or the PK started).
 */
public class LinkPkAuchorManager extends LinkAuchorManager {
    private static final String TAG = "LinkPkAuchorManager";

    public static final int PK_IDLE = 0;
    public static final int PK_WAITING = 1;
    public static final int PK_READY = 2;
    public static final int PK_RUNNING = 3;

    private int pkStatus = PK_IDLE;
    /** The PK state the link chat reports (2: the link runs as a PK). */
    private int pkState;
    /** 0 a plain link, 2 an invited PK, 14 a random PK. */
    private int pkType;
    private int pkMethod = 1;
    private boolean pkMode;
    private boolean quickPk;
    private boolean quickPkReady;
    private QuickPkInfo quickPkInfo;
    private boolean quittingPk;
    private boolean gameMirror;
    private LinkPkGetPkInfoBean pkInfo;
    private LinkPkManager pkManager;
    private LianmaiPkVideoCoverView coverView;
    private LinkPKAuthorStateListener authorStateListener;
    private boolean authorStateStarted;

    public LinkPkAuchorManager(Context context, String liveId) {
        super(context, liveId);
    }

    // ---- set up by the live screen ----

    public void setAuthor(AuchorBean author) {
        setAuchorBean(author);
        if (coverView != null) {
            coverView.setAnchorBean(author);
        }
    }

    public void setCoverView(LianmaiPkVideoCoverView coverView) {
        this.coverView = coverView;
        if (coverView != null && author != null) {
            coverView.setAnchorBean(author);
        }
    }

    public void setGameMirror(boolean gameMirror) {
        this.gameMirror = gameMirror;
    }

    public void setAuthorStateListener(LinkPKAuthorStateListener listener) {
        this.authorStateListener = listener;
    }

    /** The PK listener of a PK method comes from this factory; the PK state holder is made here. */
    public void setPkListenerFactory(LinkPKListenerFactory factory) {
        if (pkManager != null) {
            pkManager.release();
        }
        pkManager = factory == null ? null : new LinkPkManager(context, factory);
        if (pkManager != null) {
            pkManager.setPkMethod(pkMethod);
        }
    }

    public void setPkController(LianmaiPkController controller) {
        if (controller != null) {
            this.pkController = controller;
        }
    }

    // ---- PK flags ----

    public void setPkStatus(int status) {
        this.pkStatus = status;
    }

    public void setPkState(int state) {
        this.pkState = state;
        if (state == 2 && pkStatus == PK_IDLE) {
            pkStatus = PK_READY;
        }
    }

    public void setPkType(int pkType) {
        this.pkType = pkType;
    }

    public void setPkMode(boolean pkMode) {
        this.pkMode = pkMode;
    }

    public void setPkMethod(int pkMethod) {
        this.pkMethod = pkMethod;
        if (pkManager != null) {
            pkManager.setPkMethod(pkMethod);
        }
    }

    public void setQuickPk(boolean quickPk) {
        this.quickPk = quickPk;
    }

    public void setQuickPkInfo(QuickPkInfo quickPkInfo) {
        this.quickPkInfo = quickPkInfo;
    }

    public void setQuickPkReady(boolean ready) {
        this.quickPkReady = ready;
    }

    public boolean isPkIdle() {
        return pkStatus == PK_IDLE;
    }

    public boolean isPkWaiting() {
        return pkStatus == PK_WAITING;
    }

    public boolean isPking() {
        return pkStatus == PK_RUNNING;
    }

    /** Any PK (asked, matching, ready or running) keeps a new one out. */
    public boolean isPkBusy() {
        return pkStatus != PK_IDLE || (pkManager != null && pkManager.isStarting());
    }

    public boolean isQuittingPk() {
        return quittingPk;
    }

    public LinkPkGetPkInfoBean getPkInfo() {
        return pkInfo;
    }

    // ---- links ----

    public List<SlaveLink> getLinkList() {
        return new ArrayList<>(links);
    }

    public SlaveLink getLink(String uid) {
        return getSlaveLink(uid);
    }

    public boolean isCurrentLink(SlaveLink link) {
        return link != null && link.guest != null && getSlaveLink(link.guest.getUid()) != null;
    }

    public void addLink(SlaveLink link) {
        addLink(link, true);
    }

    public void setLinkMembers(List<MasterLink> masters, List<SlaveLink> slaves) {
        updateLinkMembers(masters, slaves);
    }

    public void refreshLinkView() {
        refreshLinks();
    }

    /** Lays the link views out again; a PK keeps its split layout. */
    public void updateLinkLayout(boolean animate) {
        refreshLinks();
        if (coverView != null) {
            if (isPking()) {
                coverView.show();
            } else if (links.isEmpty()) {
                coverView.hide();
            }
        }
    }

    /** The link stream was lost and came back (the live came back from the background). */
    public void restoreLink() {
        refreshLinks();
    }

    /** The guest asked to link and the anchor agreed. */
    public void agreeLink(SlaveLink link) {
        if (link == null) {
            return;
        }
        setRequesting(false);
        if (!TextUtils.isEmpty(link.applyid)) {
            startPrepareLink(link);
        } else {
            addLink(link, true);
        }
    }

    /** A guest accepted an invitation (type 1) or confirmed it (type 2): the link starts. */
    public void startLink(SlaveLink link, int type) {
        if (link == null) {
            return;
        }
        if (type == 2) {
            confirmInvite(link);
        }
        addLink(link, true);
        if (pkMode && pkStatus == PK_IDLE) {
            pkStatus = PK_WAITING;
        }
    }

    /** A link chat (accept or confirm) names this guest; the link is added if it is new. */
    public void checkMsgLink(SlaveLink link) {
        if (link == null || link.guest == null) {
            return;
        }
        if (getSlaveLink(link.guest.getUid()) == null) {
            addLink(link, true);
        }
    }

    public void onLinkComplete() {
        setRequesting(false);
        refreshLinks();
    }

    public void onLinkFailed(PushLianmaiBean lianmai) {
        setRequesting(false);
        if (pkStatus == PK_WAITING) {
            pkStatus = PK_IDLE;
        }
        if (lianmai != null && lianmai.author != null) {
            SlaveLink link = getSlaveLink(lianmai.author.getUid());
            if (link != null) {
                removeLink(link);
            }
        }
    }

    /** The other side (or the link engine) lost this guest. */
    public void onLinkUserOffline(String uid, boolean remote) {
        SlaveLink link = getSlaveLink(uid);
        if (link == null) {
            return;
        }
        if (pkInfo != null && pkManager != null) {
            pkManager.handleAnchorExit(link.guest);
        }
        removeLink(link);
        if (links.isEmpty()) {
            clearPkState();
        }
    }

    public void removeGuest(AuchorBean guest) {
        if (guest == null) {
            return;
        }
        SlaveLink link = getSlaveLink(guest.getUid());
        if (link != null) {
            removeLink(link);
        }
    }

    /** The anchor ends every link (and so any PK). */
    public void stopLink() {
        if (pkInfo != null) {
            stopPk(pkInfo, true, true);
        }
        endAllLinks();
    }

    /** The live of liveId stops: links end without asking, notify tells the guests. */
    public void stopLink(String liveId, boolean notify, boolean keepPk) {
        if (!keepPk) {
            clearPkState();
        }
        if (notify) {
            endAllLinks();
        } else {
            for (SlaveLink link : new ArrayList<>(links)) {
                removeLink(link);
            }
        }
    }

    /** The stream channel of the link changed: the server moves the link streams to it. */
    public void switchStreamRequest(String channelId, boolean apply, boolean fec) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        setSn(channelId);
        LinkNetUtils.switchStream(channelId, liveId, apply ? "1" : "0", fec, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                refreshLinks();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                LivingLog.logInfo(TAG, "switchStream failed " + errno + " " + msg);
            }
        });
    }

    public void onInviteConnect(boolean connected) {
        if (connected && (pkMode || quickPk) && pkStatus == PK_IDLE) {
            pkStatus = PK_WAITING;
        }
        refreshLinks();
    }

    public void onRemoteVideoReady(String uid) {
        SlaveLink link = getSlaveLink(uid);
        if (link != null && coverView != null && isPking()) {
            coverView.setUid(uid);
            coverView.setGuest(link.guest);
            coverView.show();
        }
    }

    // ---- PK ----

    /** Asks the PK list for a start: the guests linked now take part. */
    public void requestPk(int mode) {
        if (isPkBusy()) {
            return;
        }
        List<String> uids = new ArrayList<>();
        uids.add(UserUtilsLite.getUid());
        for (SlaveLink link : links) {
            if (link.guest != null) {
                uids.add(link.guest.getUid());
            }
        }
        inviteCompetition(null, liveId, new ArrayList<String>(), uids, mode);
    }

    /** Another PK with the anchor uid after one ended. */
    public void requestPkAgain(String liveId, String uid) {
        if (isPkBusy() || TextUtils.isEmpty(uid)) {
            return;
        }
        List<String> uids = new ArrayList<>();
        uids.add(UserUtilsLite.getUid());
        uids.add(uid);
        inviteCompetition(null, liveId, new ArrayList<String>(), uids, 0);
    }

    /** Starts a competition PK of the anchors uids (audios: by voice only) of the rooms roomIds. */
    public void inviteCompetition(PKCompetitionInviteInfo inviteInfo, String liveId, List<String> audios, List<String> uids, int mode) {
        if (pkManager == null || uids == null || uids.size() < 2) {
            return;
        }
        pkStatus = PK_WAITING;
        pkManager.requestStartPk(inviteInfo, liveId, uids, audios, mode, 1, 0, uids.size());
    }

    /** The PK start answered (from the PK listener): the PK runs. */
    public void onLinkPkStarted() {
        pkStatus = PK_RUNNING;
        notifyAuthorState(true);
    }

    public void onPkStartFailed(List<String> uids) {
        pkStatus = PK_IDLE;
        notifyAuthorState(false);
    }

    public void onPkMatch(PushPKMatchBean match) {
        if (match == null) {
            return;
        }
        pkStatus = PK_READY;
        pkType = 14;
    }

    public void onPkMatchingTimeOut(PushPkMatchingTimeOut timeOut) {
        if (pkStatus == PK_WAITING) {
            pkStatus = PK_IDLE;
        }
        if (timeOut != null && !TextUtils.isEmpty(timeOut.getReason())) {
            ToastUtils.showToast(context, timeOut.getReason());
        }
    }

    public void onPkAgainFromOther(PushPkAgainFromTheOther push) {
        if (pkStatus == PK_IDLE) {
            pkStatus = PK_WAITING;
        }
    }

    public void onPkAgainCanceledByOther(PushPkAgainFromTheOther push) {
        if (pkStatus == PK_WAITING) {
            pkStatus = PK_IDLE;
        }
    }

    public void onPkInviteShown() {
        pkStatus = PK_WAITING;
    }

    public void onPkInviteAccepted() {
        if (pkStatus == PK_WAITING) {
            pkStatus = PK_READY;
        }
    }

    /** Accepts pkInfo as this anchor's ready PK when it names a PK and no PK runs yet. */
    public boolean checkPkReady(LinkPkGetPkInfoBean info, String tag) {
        return isPkInfoValid(info, tag) && !isPking();
    }

    /** Accepts pkInfo to start when it names a PK other than the running one. */
    public boolean checkPkInfo(LinkPkGetPkInfoBean info, String tag) {
        if (!isPkInfoValid(info, tag)) {
            return false;
        }
        return pkInfo == null || !TextUtils.equals(pkInfo.getPkid(), info.getPkid()) || !isPking();
    }

    public void onPkReady(LinkPkGetPkInfoBean info, boolean fromSync) {
        pkInfo = info;
        pkStatus = PK_READY;
        if (pkController != null) {
            pkController.setPkInfo(info);
        }
    }

    public void onPkStart(LinkPkGetPkInfoBean info, boolean exist) {
        startPk(info, exist);
    }

    public void startPk(LinkPkGetPkInfoBean info) {
        startPk(info, false);
    }

    public void startPk(LinkPkGetPkInfoBean info, boolean exist) {
        if (info == null) {
            return;
        }
        pkInfo = info;
        quittingPk = false;
        pkStatus = PK_RUNNING;
        if (pkManager != null) {
            pkManager.startPk(info, exist);
        }
        notifyAuthorState(true);
    }

    /** A PK state from the sync pull: ended stops it, otherwise the info is refreshed. */
    public void onPkStateChanged(LinkPkGetPkInfoBean info, boolean ended) {
        if (ended) {
            stopPk(info, false, true);
        } else {
            updatePkInfo(info, false);
        }
    }

    /** A PK chat: running refreshes the PK, otherwise it stopped. */
    public void updatePk(LinkPkGetPkInfoBean info, boolean running) {
        if (running) {
            updatePkInfo(info, true);
        } else {
            stopPk(info, false, true);
        }
    }

    public void updatePkInfo(LinkPkGetPkInfoBean info, boolean notify) {
        if (info == null) {
            return;
        }
        pkInfo = info;
        if (pkController != null) {
            pkController.setPkInfo(info);
        }
        if (notify && pkManager != null) {
            pkManager.handlePkInfoUpdate(info);
        }
    }

    /** Asks the server for the PK of liveId (after a punishment or coming back). */
    public void refreshPkInfo(String liveId, boolean showStartDialog) {
        if (pkManager != null) {
            pkManager.requestPkInfo(liveId, showStartDialog);
        }
    }

    /** The PK controller took over the PK view: the state follows what it shows. */
    public void refreshPkState() {
        if (pkController != null && pkController.isPking()) {
            pkStatus = PK_RUNNING;
            pkInfo = pkController.getPkInfo() != null ? pkController.getPkInfo() : pkInfo;
        }
    }

    public void rejectPk(LinkPkGetPkInfoBean info) {
        if (info == null || TextUtils.isEmpty(info.getPkid())) {
            return;
        }
        if (pkStatus == PK_WAITING) {
            pkStatus = PK_IDLE;
        }
        LinkNetUtils.requestPkEnd(info.getPkid(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                LivingLog.logInfo(TAG, "reject PK failed " + errno + " " + msg);
            }
        });
    }

    /** Ends the PK: byMe when this anchor quits it, notify tells the PK listener. */
    public void stopPk(LinkPkGetPkInfoBean info, boolean byMe, boolean notify) {
        quittingPk = byMe;
        if (byMe && info != null && !TextUtils.isEmpty(info.getPkid())) {
            LinkNetUtils.requestPkEnd(info.getPkid(), new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {
                }

                @Override
                public void onResponse(BaseBean baseBean) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                    LivingLog.logInfo(TAG, "end PK failed " + errno + " " + msg);
                }
            });
        }
        if (notify && pkManager != null) {
            pkManager.notifyPkDismissed();
        }
        clearPkState();
    }

    public void onPkEnd() {
        if (pkManager != null && pkInfo != null) {
            pkManager.reportPkEnd(pkInfo);
        }
    }

    public void onPkPunishFinished() {
        clearPkState();
    }

    public void onPkPunishFinishedWithInfo(LinkPkGetPkInfoBean info) {
        if (info != null && info.isPunishEnd()) {
            clearPkState();
        } else {
            updatePkInfo(info, true);
        }
    }

    public void clearPkState() {
        pkInfo = null;
        pkStatus = PK_IDLE;
        pkState = 0;
        quickPk = false;
        quickPkReady = false;
        quickPkInfo = null;
        if (pkManager != null) {
            pkManager.clearPkInfo();
        }
        if (coverView != null) {
            coverView.hide();
        }
        notifyAuthorState(false);
        quittingPk = false;
    }

    /** A note of the PK (its rules or result) for the anchor. */
    public void showPkDialog(String text) {
        if (!TextUtils.isEmpty(text) && pkController != null) {
            pkController.showConfirmDialog(text);
        }
    }

    private void notifyAuthorState(boolean started) {
        if (authorStateListener == null || authorStateStarted == started) {
            return;
        }
        authorStateStarted = started;
        if (started) {
            authorStateListener.onStart();
        } else {
            authorStateListener.onStop();
        }
    }

    // ---- hooks of LinkAuchorManager ----

    @Override
    protected void onPkAcceptResult(boolean accepted, SlaveLink link) {
        pkStatus = accepted ? PK_READY : PK_IDLE;
    }

    @Override
    protected void onPkStarted() {
        if (pkStatus == PK_IDLE || pkStatus == PK_WAITING) {
            pkStatus = PK_READY;
        }
    }

    @Override
    public void showPkView() {
        if (pkController != null) {
            pkController.showPkView(true);
        }
    }

    @Override
    public void release() {
        if (pkManager != null) {
            pkManager.release();
            pkManager = null;
        }
        super.release();
    }
}
