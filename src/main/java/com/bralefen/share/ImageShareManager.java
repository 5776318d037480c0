package com.bralefen.share;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.statistics.EventAgentWrapper;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager.ShareChannel;

/**
 * Shares one picture (a poster, a screenshot, a live's finish card) with a line of text: straight
 * to a channel, or through the share panel (share()). Each share is counted with the statistics
 * set by setStatParams.
 */
public class ImageShareManager {

    private final Context context;
    private final ShareInfo shareInfo = new ShareInfo();
    private final ShareOperation shareOperation = new ShareOperation();
    private boolean showPanel = true;
    private String shareFrom;

    public ImageShareManager(Context context) {
        this.context = context;
        shareInfo.onlyImage = true;
        shareOperation.setShareInfo(shareInfo);
    }

    /** path: a local file or an image URL; from: the kind of content (ShareInfo.from). */
    public void setShareImage(String path, String text, int from) {
        shareInfo.image = path;
        shareInfo.imageUrl = path;
        shareInfo.title = text;
        shareInfo.desc = text;
        shareInfo.content = text;
        shareInfo.from = from;
    }

    public void setStatParams(String relateId, String page, String resourceType) {
        shareInfo.releateId = relateId;
        shareInfo.page = page;
        shareInfo.resourceType = resourceType;
    }

    /** The page the share comes from; when set, each share to a channel is counted for it. */
    public void setShareFrom(String shareFrom) {
        this.shareFrom = shareFrom;
    }

    /** Whether share() opens the panel (true) or does nothing, the caller having its own buttons. */
    public void setShowPanel(boolean showPanel) {
        this.showPanel = showPanel;
    }

    public void setShareListener(ShareListener listener) {
        shareOperation.setShareListener(listener);
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /** Opens the share panel for the picture. */
    public void share() {
        if (!showPanel) {
            return;
        }
        SharePopupMenu menu = new SharePopupMenu(context);
        menu.setShareInfo(shareInfo.releateId, null, shareInfo.title, shareInfo.desc, shareInfo.image, shareInfo.page);
        menu.setImagePath(shareInfo.image);
        menu.setShowMore(false);
        menu.show();
    }

    public void shareToWeixin() {
        shareTo(ShareChannel.WEIXIN);
    }

    public void shareToMoments() {
        shareTo(ShareChannel.WEIXIN_CIRCLE);
    }

    public void shareToQQ() {
        shareTo(ShareChannel.QQ);
    }

    public void shareToQzone() {
        shareTo(ShareChannel.QZONE);
    }

    public void shareToWeibo() {
        shareTo(ShareChannel.WEIBO);
    }

    /** Counts a share to app friends; the caller sends the picture to the chosen friends. */
    public void shareToFriends() {
        EventAgentWrapper.onContentShare(context, ShareChannel.HJIM.getValue(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
    }

    private void shareTo(ShareChannel channel) {
        if (!TextUtils.isEmpty(shareFrom)) {
            EventAgentWrapper.onShareButtonClick(context, shareFrom);
        }
        EventAgentWrapper.onContentShare(context, channel.getValue(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        shareInfo.channel = channel;
        shareOperation.doSocialShare(context, false, true);
    }
}
