package com.bralefen.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;

/**
 * Shares one ShareInfo to its chosen channel through the social share manager. With
 * requestContent the server's share text for the resource (other/shareContent) is fetched first
 * and filled into the description; without it, or when the request fails, the info goes out as it
 * is set.
 */
public class ShareOperation {

    /** The web page that opens a shared live room. */
    public static final String SHARE_URL_PRE = "https://" + HttpConstant.HOST + "/l/index";

    private ShareInfo shareInfo;
    private ShareListener shareListener;

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Asks the server for the share text of the current info and hands back the info with the text
     * filled in (serverContent, and desc built from it). On failure the info comes back unchanged.
     */
    public void getShareInfo(final ShareInfoCallBack callBack) {
        final ShareInfo info = shareInfo;
        if (info == null) {
            return;
        }
        ModelRequestListener<ShareContentBean> listener = new ModelRequestListener<ShareContentBean>() {
            @Override
            public void onResponse(ShareContentBean bean) {
                if (bean != null && !TextUtils.isEmpty(bean.content)) {
                    info.serverContent = bean.content;
                    info.desc = ShareContentBuilder.buildShareText(bean.content, info);
                }
                if (callBack != null) {
                    callBack.onShareInfo(info);
                }
            }

            @Override
            public void onAsyncResponse(ShareContentBean bean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ShareContentBean bean) {
                if (callBack != null) {
                    callBack.onShareInfo(info);
                }
            }
        };
        HttpRequest request = new ModelRequest<>(1, HttpConstant.Other.SHARE_CONTENT, listener);
        if (!TextUtils.isEmpty(info.author)) {
            request.addPostParameter("author", info.author);
        }
        request.addPostParameter("relateid", info.releateId);
        request.addPostParameter("type", info.from2Str());
        request.addPostParameter("towhere", info.channel2Towhere());
        request.addPostParameter("title", TextUtils.isEmpty(info.content) ? "" : info.content);
        HttpClient.send(request);
    }

    /**
     * Sends the current info to its channel. requestContent fetches the server's share text first;
     * preferLocal shares a downloaded copy of a network image instead of its link.
     */
    public void doSocialShare(final Context context, boolean requestContent, final boolean preferLocal) {
        if (shareInfo == null || shareInfo.channel == null || context == null) {
            return;
        }
        if (requestContent) {
            getShareInfo(info -> send(context, info, preferLocal));
        } else {
            send(context, shareInfo, preferLocal);
        }
    }

    private void send(Context context, ShareInfo info, boolean preferLocal) {
        String image = TextUtils.isEmpty(info.imageUrl) ? info.image : info.imageUrl;
        ShareManager.getInstance(context).share(info.onlyImage ? null : info.url, info.title, info.desc, image,
                info.wxUname, info.wxPath, info.wxType, info.channel, shareListener, preferLocal, info.image);
    }

    /** Puts the share link on the clipboard and says so; nothing happens without a link. */
    public void doCopy(Context context) {
        if (shareInfo == null || TextUtils.isEmpty(shareInfo.url) || context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("share", shareInfo.url));
            ToastUtils.showToast(context, context.getString(com.ixvavan.kuaiya.R.string.share_link_copied_me));
        }
    }
}
