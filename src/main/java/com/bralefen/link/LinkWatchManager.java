package com.bralefen.link;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.link.MasterLink;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's side of a live's links: the links shown beside the anchor (other anchors or
 * viewers), and this viewer's own link once the anchor takes them in. The own link is published by
 * the watch screen through the listener: onPreparePublish when the anchor's invitation or
 * acceptance arrives, onStartPublish once the own link video shows, onStopPublish when it ends.
 */
public class LinkWatchManager extends LinkManager {

    public interface OnWatchLinkListener extends LinkManager.OnLinkListener {
        boolean isLandStream();

        void onPreparePublish(PushLianmaiBean bean);

        void onStopPublish(SlaveLink slaveLink);

        void onLinkViewShown();

        void onLinkViewHidden();

        void onStartPublish(SlaveLink slaveLink, int type, Rect videoRect);

        void onStreamChanged(SlaveLink slaveLink);

        void onPublishUpdated(SlaveLink link, int type, Rect videoRect);

        void onSlaveLinkChanged(SlaveLink link, int type);
    }

    private OnWatchLinkListener watchListener;
    private LianmaiPkVideoCoverView pkCoverView;
    private boolean landStream;
    private boolean pkRunning;
    private boolean linkViewShown;

    public LinkWatchManager(Context context, String liveId) {
        super(context, liveId);
    }

    @Override
    public OnLinkListener getLinkListener() {
        return watchListener;
    }

    public void setOnWatchLinkListener(OnWatchLinkListener listener) {
        this.watchListener = listener;
    }

    public void setPkCoverView(LianmaiPkVideoCoverView pkCoverView) {
        this.pkCoverView = pkCoverView;
    }

    public void setLinkVideoViews(List<LinkVideoView> views) {
        setLinkViews(views);
    }

    public void setLandStream(boolean landStream) {
        this.landStream = landStream;
    }

    private boolean isLandStream() {
        return watchListener != null ? watchListener.isLandStream() : landStream;
    }

    private static boolean isMine(SlaveLink link) {
        return link != null && link.guest != null && TextUtils.equals(link.guest.uid, UserUtilsLite.getUid());
    }

    private SlaveLink getOwnLink() {
        return getSlaveLink(UserUtilsLite.getUid());
    }

    private static Rect rectOf(LinkVideoView view) {
        return view == null ? new Rect() : new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private int typeOf(LinkVideoView view) {
        return view == null ? 0 : view.getLinkType();
    }

    /** Tells the listener when link videos start or stop being shown. */
    private void notifyShown() {
        boolean shown = isLinking();
        if (shown == linkViewShown || watchListener == null) {
            linkViewShown = shown;
            return;
        }
        linkViewShown = shown;
        if (shown) {
            watchListener.onLinkViewShown();
        } else {
            watchListener.onLinkViewHidden();
        }
    }

    /** Adds a link; this viewer's own link starts publishing in its link video. */
    public void addSlaveLink(SlaveLink link, boolean refresh) {
        addLink(link, refresh);
        if (isMine(link) && watchListener != null) {
            LinkVideoView view = findLinkView(link);
            watchListener.onStartPublish(link, typeOf(view), rectOf(view));
        }
        notifyShown();
    }

    public void removeSlaveLink(SlaveLink link) {
        removeLink(link);
    }

    /** An ending link closes its video; when it is this viewer's own, publishing stops. */
    @Override
    protected void removeLink(SlaveLink link) {
        SlaveLink own = getOwnLink();
        boolean mine = own != null && (own == link || isMine(link));
        super.removeLink(link);
        if (mine && watchListener != null) {
            watchListener.onStopPublish(own);
        }
        notifyShown();
    }

    /** A viewer closes only their own link video; in a landscape stream the videos keep their places. */
    @Override
    protected void updateViewControls(LinkVideoView linkView) {
        linkView.setCloseVisibility(isMine(linkView.getSlaveLink()) ? View.VISIBLE : View.GONE);
        linkView.setDragEnabled(!isLandStream());
    }

    /** The links of the live are those listed: the ones no longer listed end, new ones show. */
    public void updateLinks(List<MasterLink> masters, List<SlaveLink> slaves) {
        updateLinkMembers(masters, slaves);
        if (slaves != null && watchListener != null) {
            for (SlaveLink link : slaves) {
                if (isMine(link)) {
                    watchListener.onSlaveLinkChanged(link, typeOf(findLinkView(link)));
                }
            }
        }
        notifyShown();
    }

    /** Some links ended: the links no longer listed end; no new link is added. */
    public void removeLinks(List<MasterLink> masters, List<SlaveLink> slaves) {
        List<SlaveLink> listed = slaves == null ? new ArrayList<SlaveLink>() : slaves;
        for (SlaveLink link : new ArrayList<>(links)) {
            boolean kept = false;
            for (SlaveLink s : listed) {
                if (s != null && s.guest != null && link.guest != null && TextUtils.equals(s.guest.uid, link.guest.uid)) {
                    kept = true;
                    break;
                }
            }
            if (!kept) {
                removeLink(link);
            }
        }
        refreshLinks();
    }

    /** The link ended: every link video closes. */
    public void removeAllLinkViews() {
        reset();
        notifyShown();
    }

    /** The anchor invited this viewer, or took in their application: the publish is prepared. */
    public void onLianmaiInvite(PushLianmaiBean bean) {
        if (bean != null && watchListener != null) {
            watchListener.onPreparePublish(bean);
        }
    }

    /** The publish stream id is known: the own link takes it. */
    public void onPublishSnReady(String sn) {
        SlaveLink own = getOwnLink();
        if (own == null) {
            return;
        }
        own.sn = sn;
        if (watchListener != null) {
            LinkVideoView view = findLinkView(own);
            watchListener.onPublishUpdated(own, typeOf(view), rectOf(view));
        }
    }

    /** Back in the foreground: the own link publishes again in its video. */
    public void resumePublish() {
        SlaveLink own = getOwnLink();
        if (own != null && watchListener != null) {
            LinkVideoView view = findLinkView(own);
            watchListener.onPublishUpdated(own, typeOf(view), rectOf(view));
        }
    }

    /** No publish stream could be made: the own link ends. */
    public void onCreateSnFailed() {
        quitLink();
    }

    /** Ends this viewer's own link; false when they have none. */
    public boolean quitLink() {
        SlaveLink own = getOwnLink();
        if (own == null) {
            return false;
        }
        removeLink(own);
        return true;
    }

    /** Stops this viewer's own link, if any. */
    public void stop() {
        quitLink();
    }

    /** The anchor's stream changed (mixed or single): the listener plays the new one. */
    public void switchStream(ChatLink chat) {
        if (chat == null || watchListener == null) {
            return;
        }
        SlaveLink link = new SlaveLink(chat.guest);
        link.author = chat.author;
        link.liveid = chat.liveid;
        link.linkid = chat.linkid;
        link.sn = chat.sn;
        link.position = chat.position;
        watchListener.onStreamChanged(link);
    }

    public void onFirstRemoteVideoFrame(String uid) {
        onFirstFrame(uid);
    }

    /** Places the link videos again and tells whether any is shown. */
    public void refreshLinkState() {
        refreshLinks();
        notifyShown();
    }

    /** The watch screen changed full screen or orientation: the link videos follow. */
    public void updateLayout(boolean fullScreen, boolean landscape) {
        setLandStream(landscape);
        onOrientationChanged();
    }

    /** After a rotation the link videos are placed for the new orientation. */
    public void refreshView() {
        onOrientationChanged();
    }

    /** Back on the live: the link videos are placed and shown again. */
    public void resume() {
        refreshLinkState();
    }

    /** Called when the screen recorder is switched on: the link videos are placed again. */
    public void onRecorderEnabled() {
        refreshLinks();
    }

    /** A PK can start while this live has links. */
    public boolean canStartPk() {
        return !released && isLinking();
    }

    /** A PK is about to begin: the link videos take their places for it. */
    public void prepareForPk() {
        refreshLinks();
    }

    public void onPkStarted() {
        pkRunning = true;
        if (pkCoverView != null) {
            pkCoverView.show();
        }
    }

    public void onPkEnded() {
        pkRunning = false;
        if (pkCoverView != null) {
            pkCoverView.hide();
        }
    }

    /** A PK guest left its link: the PK ends with it. */
    public void stopPk() {
        if (pkRunning) {
            onPkEnded();
            refreshLinks();
        }
    }

    /** The PK result has been shown: the PK state ends and the links are placed again. */
    public void resetLinkState() {
        onPkEnded();
        refreshLinks();
    }

    /** The cover of uid's link video (mute and PK marks), or null when uid has no link video. */
    public LianmaiPkVideoCoverView getLinkUser(String uid) {
        LinkVideoView view = findLinkView(getSlaveLink(uid));
        return view == null ? null : view.getCoverView();
    }
}
