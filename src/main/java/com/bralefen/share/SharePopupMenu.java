package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.share.bean.ShareViewType;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.share.ShareManager.ShareChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * A share panel for a link or an image from a web page or a screen: the social channels (and, with
 * "more", the copy-link entry). A tap shares the info set with setShareInfo, or the image set with
 * setImagePath, straight to that channel. shareDirectly skips the panel when the page names the
 * platform itself.
 */
public class SharePopupMenu {

    public static final String DEFAULT_TITLE = StringUtils.getString(R.string.share_default_title_me);
    public static final String DEFAULT_DESC = StringUtils.getString(R.string.share_default_desc_me);
    public static final String SHARE_TITLE = StringUtils.getString(R.string.share_video_title_me);
    public static final String SHARE_DESC = StringUtils.getString(R.string.share_video_desc_me);

    /** Told when the panel opens and closes (e.g. a live room mutes meanwhile). */
    public interface ShareDismissListener {
        void onShareDismiss();

        void onShareShow();
    }

    private final Context context;
    protected final ShareInfo shareInfo = new ShareInfo();
    private final ShareOperation shareOperation = new ShareOperation();
    private boolean showMore = true;
    /** Fetch the server's share text before sharing (see ShareOperation.doSocialShare). */
    protected boolean requestContent;
    /** A live's share: each channel is handed ShareContentBuilder's text for a live (see setLive). */
    private boolean liveText;
    private PopupWindow popupWindow;
    private ShareDismissListener dismissListener;
    /** The share's end; the panel needs no outcome, but ShareManager drops a share with a picture when it has no listener. */
    private final ShareListener shareListener = new ShareListener() {
        @Override
        public void onSuccess(Object result, ShareManager.ShareChannel channel) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(String code, String message) {
        }
    };

    public SharePopupMenu(Context context) {
        this.context = context;
        shareOperation.setShareListener(shareListener);
        shareOperation.setShareInfo(shareInfo);
    }

    /** Shares to the named platform (a channel value such as "weixin", or its name) without a panel. */
    public static void shareDirectly(Context context, String relateId, String url, String title, String content, String image,
                                     String platform, String page, String wxUname, String wxPath, int wxType) {
        ShareChannel channel = channelOf(platform);
        if (channel == null) {
            return;
        }
        SharePopupMenu menu = new SharePopupMenu(context);
        menu.setShareInfo(relateId, url, title, content, image, page);
        menu.setWxMiniProgram(wxUname, wxPath, wxType);
        menu.shareTo(channel);
    }

    static ShareChannel channelOf(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return null;
        }
        for (ShareChannel channel : ShareChannel.values()) {
            if (channel.getValue().equalsIgnoreCase(platform)) {
                return channel;
            }
        }
        return ShareChannel.fromName(platform.toUpperCase());
    }

    public void setShareInfo(String relateId, String url, String title, String content, String image, String page) {
        shareInfo.releateId = relateId;
        shareInfo.url = url;
        shareInfo.title = TextUtils.isEmpty(title) ? DEFAULT_TITLE : title;
        shareInfo.desc = TextUtils.isEmpty(content) ? DEFAULT_DESC : content;
        shareInfo.content = content;
        shareInfo.imageUrl = image;
        shareInfo.page = page;
        shareInfo.onlyImage = false;
    }

    /** The live of the host named, shared by its text for a live with its title (isMe: the host shares). */
    public void setLive(String title, String nickName, boolean isMe) {
        shareInfo.from = 0;
        shareInfo.content = title;
        shareInfo.nickName = nickName;
        shareInfo.isMe = isMe;
        liveText = true;
    }

    /** A WeChat mini program to open instead of the link (user name, path, program type). */
    public void setWxMiniProgram(String wxUname, String wxPath, int wxType) {
        shareInfo.wxUname = wxUname;
        shareInfo.wxPath = wxPath;
        shareInfo.wxType = wxType;
    }

    /** Shares a local image alone, without a link. */
    public void setImagePath(String path) {
        shareInfo.image = path;
        shareInfo.imageUrl = path;
        shareInfo.onlyImage = true;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShareDismissListener(ShareDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        showMenu(showMore);
    }

    /** Opens the panel at the bottom of the screen; more adds the copy-link entry for a link. */
    public void showMenu(boolean more) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText(StringUtils.getString(R.string.share_panel_title_me));
        title.setGravity(Gravity.CENTER);
        int pad = DisplayUtils.dpToPx(12);
        title.setPadding(pad, pad, pad, pad);
        content.addView(title);
        ShareView shareView = new ShareView(context, null);
        content.addView(shareView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shareView.setShareTypes(buildTypes(more && !shareInfo.onlyImage && !TextUtils.isEmpty(shareInfo.url)));
        shareView.setListener(new SimpleShareViewListener() {
            @Override
            public void onWeixinShare() {
                pick(ShareChannel.WEIXIN);
            }

            @Override
            public void onWeixinCircleShare() {
                pick(ShareChannel.WEIXIN_CIRCLE);
            }

            @Override
            public void onWeiboShare() {
                pick(ShareChannel.WEIBO);
            }

            @Override
            public void onQqShare() {
                pick(ShareChannel.QQ);
            }

            @Override
            public void onQzoneShare() {
                pick(ShareChannel.QZONE);
            }

            @Override
            public void onCopyLink() {
                shareOperation.doCopy(context);
                dismiss();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setOnClickListener(v -> dismiss());
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOnDismissListener(() -> {
            if (dismissListener != null) {
                dismissListener.onShareDismiss();
            }
        });
        View anchor = ((Activity) context).getWindow().getDecorView();
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        if (dismissListener != null) {
            dismissListener.onShareShow();
        }
    }

    List<ShareViewType> buildTypes(boolean more) {
        List<ShareViewType> list = new ArrayList<>();
        list.add(new ShareViewType(StringUtils.getString(R.string.share_channel_moments_me), 1, ShareViewType.ICON_WEIXIN_CIRCLE));
        list.add(new ShareViewType(StringUtils.getString(R.string.share_channel_weixin_me), 0, ShareViewType.ICON_WEIXIN));
        list.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        list.add(new ShareViewType(StringUtils.getString(R.string.share_channel_qzone_me), 4, ShareViewType.ICON_QZONE));
        list.add(new ShareViewType(StringUtils.getString(R.string.share_channel_weibo_me), 2, ShareViewType.ICON_WEIBO));
        if (more) {
            list.add(new ShareViewType(StringUtils.getString(R.string.share_channel_copy_me), 7, ShareViewType.ICON_COPY_LINK));
        }
        return list;
    }

    private void pick(ShareChannel channel) {
        shareTo(channel);
        dismiss();
    }

    void shareTo(ShareChannel channel) {
        shareInfo.channel = channel;
        if (liveText) {
            shareInfo.desc = ShareContentBuilder.buildShareText(null, shareInfo);
        }
        shareOperation.doSocialShare(context, requestContent, shareInfo.onlyImage);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
