package com.bralefen.link;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.link.MasterLink;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutManager;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of one live (other anchors or viewers shown in small videos next to the main one):
 * which links there are, which link video shows each, and placing those videos with the live's
 * layout. The anchor's side (LinkAuchorManager) and the viewer's side build on it; the listener
 * of each side hears when link videos start and stop.
 */
public abstract class LinkManager {

    /** What every side hears about its link videos; each method does nothing unless a side needs it. */
    public interface OnLinkListener {
        default boolean isGameMirror() {
            return false;
        }

        default void onStartPlay(SlaveLink link, int position, Rect videoRect) {
        }

        default void onStopPlay(SlaveLink link, int position) {
        }

        default void onLinkLayoutChanged() {
        }

        default void onLinkIdle() {
        }
    }

    protected Context context;
    protected String liveId;
    protected String roomId;
    /** The anchor of the live. */
    protected AuchorBean author;
    protected List<LinkVideoView> linkViews = new ArrayList<>();
    protected final List<SlaveLink> links = new ArrayList<>();
    protected boolean released;
    protected boolean landscape;
    protected LiveLayoutManager layoutManager;

    public LinkManager(Context context, String liveId) {
        this.context = context;
        this.liveId = liveId;
        this.roomId = liveId;
    }

    public abstract OnLinkListener getLinkListener();

    public String getLiveId() {
        return liveId;
    }

    public void setAuchorBean(AuchorBean author) {
        this.author = author;
    }

    public AuchorBean getCurrentAnchor() {
        return author;
    }

    public void setLayoutManager(LiveLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setLinkViews(List<LinkVideoView> views) {
        linkViews = views == null ? new ArrayList<LinkVideoView>() : views;
    }

    public int getLinkCount() {
        return links.size();
    }

    public boolean isLinking() {
        return !links.isEmpty();
    }

    /** Whether links are shown as bubbles instead of closable small videos. */
    public boolean isBubbleMode() {
        return false;
    }

    /** Whether the live's stream is in its linked (mixed) state. */
    public boolean isLinkStreamActive() {
        return isLinking();
    }

    private static String uidOf(SlaveLink link) {
        if (link == null) {
            return null;
        }
        if (link.guest != null && !TextUtils.isEmpty(link.guest.uid)) {
            return link.guest.uid;
        }
        return link.author == null ? null : link.author.uid;
    }

    /** The link of the user uid, or null. */
    public SlaveLink getSlaveLink(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (SlaveLink link : links) {
            if (TextUtils.equals(uid, uidOf(link))) {
                return link;
            }
        }
        return null;
    }

    /** The video showing the link (the same link or the same user), or null. */
    protected LinkVideoView findLinkView(SlaveLink link) {
        if (link == null || linkViews == null) {
            return null;
        }
        String uid = uidOf(link);
        for (LinkVideoView view : linkViews) {
            SlaveLink shown = view == null ? null : view.getSlaveLink();
            if (shown != null && (shown == link || (uid != null && TextUtils.equals(uid, uidOf(shown))))) {
                return view;
            }
        }
        return null;
    }

    private LinkVideoView findFreeView() {
        if (linkViews == null) {
            return null;
        }
        for (LinkVideoView view : linkViews) {
            if (view != null && view.getSlaveLink() == null) {
                return view;
            }
        }
        return null;
    }

    /** Adds the link (once per user) and shows it in a free link video; refresh places all of them again. */
    protected void addLink(SlaveLink link, boolean refresh) {
        if (link == null || released) {
            return;
        }
        SlaveLink old = getSlaveLink(uidOf(link));
        if (old != null) {
            links.remove(old);
        }
        links.add(link);
        LinkVideoView view = findLinkView(link);
        if (view == null) {
            view = findFreeView();
            if (view != null) {
                view.bindSlaveLink(link);
                view.setVisibility(View.VISIBLE);
                onViewAdded(view);
            }
        } else {
            view.bindSlaveLink(link);
        }
        if (view != null) {
            updateViewControls(view);
        }
        if (refresh) {
            refreshLinks();
        }
    }

    /** Removes the link and closes its video. */
    protected void removeLink(SlaveLink link) {
        if (link == null) {
            return;
        }
        LinkVideoView view = findLinkView(link);
        links.remove(link);
        SlaveLink same = getSlaveLink(uidOf(link));
        if (same != null) {
            links.remove(same);
        }
        if (view != null) {
            onLinkClosed(view);
        }
        if (links.isEmpty() && getLinkListener() != null) {
            getLinkListener().onLinkIdle();
        }
    }

    /** A link video closes: its link is dropped from it and it hides. */
    protected void onLinkClosed(LinkVideoView linkView) {
        onViewDetached(linkView);
        linkView.resetLink();
        linkView.setVisibility(View.GONE);
        refreshLinks();
    }

    /** A link video has just been given a link. */
    protected void onViewAdded(LinkVideoView linkView) {
        OnLinkListener listener = getLinkListener();
        if (listener != null) {
            Rect rect = new Rect(linkView.getLeft(), linkView.getTop(), linkView.getRight(), linkView.getBottom());
            listener.onStartPlay(linkView.getSlaveLink(), linkView.getRenderPos(), rect);
        }
    }

    /** A link video is about to lose its link. */
    protected void onViewDetached(LinkVideoView linkView) {
        OnLinkListener listener = getLinkListener();
        if (listener != null) {
            listener.onStopPlay(linkView.getSlaveLink(), linkView.getRenderPos());
        }
    }

    /** Sets the controls of a link video (its close button). */
    protected void updateViewControls(LinkVideoView linkView) {
        linkView.setCloseVisibility(View.VISIBLE);
    }

    /** Places the link videos again and tells the listener. */
    protected void refreshLinks() {
        if (released) {
            return;
        }
        LiveLayoutBase layout = layoutManager == null ? null : layoutManager.getCurrentLayout();
        if (layout != null) {
            layout.refreshLayout();
        }
        OnLinkListener listener = getLinkListener();
        if (listener != null) {
            listener.onLinkLayoutChanged();
        }
    }

    /** The user uid left the room: their link ends. */
    public void onUserLeft(String uid) {
        SlaveLink link = getSlaveLink(uid);
        if (link != null) {
            removeLink(link);
        }
    }

    /** Drops every link. */
    public void reset() {
        for (SlaveLink link : new ArrayList<>(links)) {
            removeLink(link);
        }
        links.clear();
    }

    /** Drops every link and stops for good. */
    public void release() {
        reset();
        released = true;
    }

    /** A link chat message (57, 58) lists the live's links now. */
    public void handleLinkChat(ChatLink chat) {
        if (chat != null) {
            updateLinkMembers(chat.masterList, chat.slaveList);
        }
    }

    /** Makes the links those of the list: links no longer listed end, new ones are added. */
    public void updateLinkMembers(List<MasterLink> masters, List<SlaveLink> slaves) {
        List<SlaveLink> now = slaves == null ? new ArrayList<SlaveLink>() : slaves;
        for (SlaveLink link : new ArrayList<>(links)) {
            boolean listed = false;
            for (SlaveLink s : now) {
                if (TextUtils.equals(uidOf(s), uidOf(link))) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                removeLink(link);
            }
        }
        for (SlaveLink s : now) {
            if (s != null && getSlaveLink(uidOf(s)) == null) {
                addLink(s, false);
            }
        }
        refreshLinks();
    }

    /** Whether the PK info can start a PK here (it names a PK, and this manager still runs); tag names the caller in logs. */
    public boolean isPkInfoValid(LinkPkGetPkInfoBean info, String tag) {
        return !released && info != null && !TextUtils.isEmpty(info.getPkid());
    }

    /** A video changed size: position -1 is the main video, others the link videos by index. */
    public void onItemSizeChanged(int pos, Rect layout) {
        LiveLayoutBase current = layoutManager == null ? null : layoutManager.getCurrentLayout();
        if (current == null) {
            return;
        }
        if (pos < 0) {
            current.resetMainVideoPos();
        } else if (linkViews != null && pos < linkViews.size() && linkViews.get(pos) != null) {
            current.resetLinkVideoPos(linkViews.get(pos));
        }
    }

    /** The link video of uid has shown its first frame: its cover goes. */
    public void onFirstFrame(String uid) {
        LinkVideoView view = findLinkView(getSlaveLink(uid));
        if (view != null) {
            view.hideCoverView();
        }
    }

    /** The watched video turned landscape or portrait: the link videos are placed again. */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        onOrientationChanged();
    }

    public void onOrientationChanged() {
        LiveLayoutBase current = layoutManager == null ? null : layoutManager.getCurrentLayout();
        if (current != null) {
            current.onConfigChanged();
            current.refreshLayout();
        }
    }
}
