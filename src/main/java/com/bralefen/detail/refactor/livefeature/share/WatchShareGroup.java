package com.bralefen.detail.refactor.livefeature.share;

import android.app.Activity;
import android.text.TextUtils;

import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.network.HttpConstant;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.user.UserUtilsLite;
import com.prinono.zego.NobleInvisibleHelper;

/**
 * Sharing a live room: the share panel with the live's link and text (or, with a red packet going on, the
 * packet's words), or the menu that also offers a screenshot. One panel shows at a time.
 */
public class WatchShareGroup {

    private Activity activity;
    private WatchShareGroupListener listener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;
    private SharePopupMenu menu;
    private boolean hidden;
    private boolean liveShare = true;
    private boolean landscape;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setWatchShareGroupListener(WatchShareGroupListener listener) {
        this.listener = listener;
    }

    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        this.invisibleCallback = callback;
    }

    /** A hidden (invisible noble) viewer shares without the copy-link entry that names them. */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** true: share the live's link; false: the screen (a screenshot). */
    public void setLiveShare(boolean liveShare) {
        this.liveShare = liveShare;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        if (landscape) {
            dismiss();
        }
    }

    private LiveFeed liveFeed() {
        return listener == null ? null : listener.getLiveFeed();
    }

    private SharePopupMenu newMenu(SharePopupMenu.ShareDismissListener dismissListener) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        menu = new SharePopupMenu(activity);
        menu.setShareDismissListener(dismissListener);
        return menu;
    }

    private static String liveLink(LiveFeed feed) {
        return feed == null || TextUtils.isEmpty(feed.relateid) ? HttpConstant.SHARE.LIVE_URL
                : HttpConstant.SHARE.LIVE_URL + "?liveid=" + feed.relateid;
    }

    /**
     * The share panel of the live. link replaces the live's own link when given; a world or
     * popularity red packet puts its words in the text. Without publicEnabled only the direct
     * channels show.
     */
    public void showShare(boolean publicEnabled, String link, WorldRedPacketItemBean worldPacket,
                          RenqiRedPacketInfo renqiPacket, boolean paused, SharePopupMenu.ShareDismissListener dismissListener) {
        SharePopupMenu share = newMenu(dismissListener);
        if (share == null) {
            return;
        }
        LiveFeed feed = liveFeed();
        String content = null;
        if (worldPacket != null && !TextUtils.isEmpty(worldPacket.comment)) {
            content = worldPacket.comment;
        } else if (renqiPacket != null && !TextUtils.isEmpty(renqiPacket.rule)) {
            content = renqiPacket.rule;
        }
        share.setShareInfo(feed == null ? null : feed.relateid, TextUtils.isEmpty(link) ? liveLink(feed) : link,
                feed == null ? null : feed.title, content, feed == null ? null : feed.image, "live");
        if (content == null && feed != null) {
            share.setLive(feed.title, feed.author == null ? null : feed.author.nickname, feed.isHis(UserUtilsLite.getUid()));
        }
        share.showMenu(publicEnabled && !hidden);
    }

    /** The room's share menu; for a screen share the screenshot goes to the room. */
    public void showMenu(SharePopupMenu.ShareDismissListener dismissListener) {
        if (!liveShare) {
            if (listener != null) {
                listener.onScreenShot();
            }
            return;
        }
        showShare(true, null, null, null, false, dismissListener);
    }

    public boolean isShowing() {
        return menu != null && menu.isShowing();
    }

    public void dismiss() {
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
    }

    public void destroy() {
        dismiss();
        activity = null;
        listener = null;
        invisibleCallback = null;
    }
}
