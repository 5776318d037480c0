/*
 * Builds and sends share requests to WeChat chats and timeline, Weibo, QQ and Qzone through their
 * SDKs, and reports outcomes to a ShareListener. share() is the entry point: QQ and Qzone go
 * straight to their Tencent bundle builders, while other channels first resolve the image (none,
 * loaded from HTTP, or decoded from a local file) and then pass through dispatchShare to the
 * per-channel builders. The single instance keeps the caller's context in a static field, which
 * the Weibo and QQ paths cast to Activity. So getInstance must be called with the current Activity
 * before sharing, and clearContext drops it. Weibo sharing caches its arguments in fields and
 * retries through a main-looper handler until the SDK is ready, and SDK results come back through
 * handleWeiboResponse, onActivityResult and the notifyWeibo methods.
 */
package com.rallavel.lib.asocial.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.os.BuildCompat;

import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.utils.BitmapUtil;
import com.rallavel.lib.asocial.utils.FileUtil;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.StringUtilsLite;
import com.sina.weibo.sdk.a;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * @description 分享管理类
 */
public class ShareManager implements WeakHandler.IHandler {
    /**
     * Lazily created in getInstance, which also refreshes both context fields on every call.
     */
    private static ShareManager instance = null;
    /**
     * The context handed to the latest getInstance call, kept as given rather than unwrapped; the
     * Weibo and QQ paths cast it to Activity and show toasts through it, and clearContext sets it
     * to null.
     */
    private static Context appContext;
    /**
     * Application context from the latest getInstance call, used for resources, SDK factories and
     * the external files directory.
     */
    private Context context;
    /**
     * Bound to the main looper, so handleMessage and therefore the delayed Weibo retry run on the
     * main thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    //微博
    private IWBAPI weiboApi = null;
    /**
     * This field and the next four hold the arguments cached by prepareWeiboShare, so that the
     * delayed retry in shareWeiboWhenReady can replay the same Weibo share.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDescription;
    private Bitmap shareBitmap;
    private ShareListener shareListener;
    //腾讯相关
    private Tencent tencent = null;
    /**
     * The Tencent instance and this listener are replaced on each QQ or Qzone share;
     * onActivityResult forwards results to whichever pair was set last.
     */
    private QQShareListener qqListener = null;

    private ShareManager() {

    }

    /**
     * Message 101 is the Weibo readiness retry posted by shareWeiboWhenReady; other message codes
     * are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                shareWeiboWhenReady();
                break;
        }
    }

    /**
     * 获取单例并更新上下文
     *
     * @param context
     * @return
     */
    public static ShareManager getInstance(Context context) {
        // Double-checked creation under the class lock. The context fields below are overwritten
        // on every call, so the most recent caller's context wins for all later shares.
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        // Stored unwrapped because shareToWeibo and the QQ runnables need an Activity here.
        // Passing an application context makes dispatchShare reject Weibo with 601, so callers
        // must pass an Activity before sharing to Weibo, QQ or Qzone.
        appContext = context;
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 是否安装微信
     *
     * @param context
     * @return
     */
    public static boolean isWeixinInstalled(Context context) {
        // Creates and registers a throwaway WeChat API on the application context; any exception
        // from the SDK results in false instead of propagating.
        boolean hasWeixin = false;
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Config.wechatAppId, false);
            api.registerApp(Config.wechatAppId);
            if (api.isWXAppInstalled()) {
                hasWeixin = true;
            }
        } catch (Exception ignore) {
        }
        return hasWeixin;
    }

    /**
     * 微信分享
     *
     * @param shareUrl
     * @param shareTitle
     * @param shareDesc
     * @param bitmap
     * @param localImagePath
     * @param preferLocal
     */
    private void shareToWeixin(String shareUrl, String shareTitle, String shareDesc, String mprogram,
                               String miniProgramPath, int miniProgramType, Bitmap bitmap, String localImagePath, boolean preferLocal) {
        // A fresh API object is created and registered for each share. If WeChat is missing, the
        // agent's listener, set by dispatchShare just before, receives error 401 and nothing is
        // sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Config.wechatAppId, false);
        api.registerApp(Config.wechatAppId);
        ShareListener listener = ShareListenerAgent.getListener();
        if (!api.isWXAppInstalled()) {
            if (null != listener) {
                listener.onError("401", context.getString(R.string.share_weixin_not_installed));
            }
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        boolean hasLink = !TextUtils.isEmpty(shareUrl);
        boolean hasImage = (bitmap != null);
        // The content depends on which of link and bitmap exist. Neither gives a text message. A
        // bitmap with no link, or with preferLocal, gives an image with a size-32 thumbnail. A
        // link plus a bitmap gives a mini-program or webpage card thumbed by the bitmap. A link
        // alone uses the bundled default thumbnail. For example, url set, bitmap set and
        // preferLocal false take the card branch.
        if ((!hasLink) && (!hasImage)) {
            //文本
            WXTextObject textObject = new WXTextObject();
            textObject.text = shareTitle;
            msg.mediaObject = textObject;
            // shareDesc is not used in the text case; the title fills both the text and the
            // description.
            msg.description = shareTitle;
        } else if (hasImage) {
            //强制使用图片
            if ((!hasLink) || preferLocal) {
                msg.mediaObject = buildImageObject(bitmap, localImagePath, api);
                msg.thumbData = ShareUtil.compressThumbnail(bitmap, 32);
            } else if (hasLink) {
                //web优先（小程序或网页）
                setMiniProgramMessage(msg, shareUrl, shareTitle, shareDesc, mprogram, miniProgramPath, miniProgramType,
                        bitmap, false);
            }
        } else if (hasLink) {
            //纯链接
            setMiniProgramMessage(msg, shareUrl, shareTitle, shareDesc, mprogram, miniProgramPath, miniProgramType,
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_thumb), true);
        }
        // The transaction id is the current time in milliseconds; WXSceneSession sends to a chat,
        // unlike the timeline scene used by shareWeixinCircle.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信emoji分享
     *
     * @param shareUrl
     * @param shareTitle
     * @param shareDesc
     * @param gifByte
     */
    public void shareEmoji(String shareUrl, String shareTitle, String shareDesc, byte[] gifByte) {
        // Has the same install check and 401 error as shareToWeixin, but the listener read here is
        // whatever the agent last held, because this public method does not set one itself.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Config.wechatAppId, false);
        api.registerApp(Config.wechatAppId);
        ShareListener listener = ShareListenerAgent.getListener();
        if (!api.isWXAppInstalled()) {
            if (null != listener) {
                listener.onError("401", context.getString(R.string.share_weixin_not_installed));
            }
            return;
        }
        WXEmojiObject wxEmojiObject = new WXEmojiObject();
        // gifByte becomes the emoji payload, while the thumbnail is always the bundled default
        // image, not one derived from the gif.
        wxEmojiObject.setEmojiData(gifByte);

        WXMediaMessage msg = new WXMediaMessage(wxEmojiObject);
        msg.title = shareTitle;
        msg.description = shareDesc;
        msg.thumbData = ShareUtil.compressPngToSize(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_thumb),
                32);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微网页
     *
     * @param msg
     * @param shareUrl
     * @param shareTitle
     * @param shareDesc
     */
    private void setWebpageMessage(WXMediaMessage msg, String shareUrl, String shareTitle, String shareDesc) {

        // Used only by the timeline path. The title falls back to the description when empty, then
        // the title and description are cut to 512 and 1024 characters. For example, a
        // 600-character title keeps its first 512 characters, and an empty title with description
        // "abc" becomes "abc". The thumbnail is left to the caller.
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrl;
        msg.mediaObject = webpageObject;
        String tempTitle = shareTitle;
        if (TextUtils.isEmpty(tempTitle)) {
            tempTitle = shareDesc;
        }
        if (!TextUtils.isEmpty(tempTitle) && tempTitle.length() > 512) {
            tempTitle = tempTitle.substring(0, 512);
        }
        msg.title = tempTitle;
        String tempDes = shareDesc;
        if (!TextUtils.isEmpty(tempDes) && tempDes.length() > 1024) {
            tempDes = tempDes.substring(0, 1024);
        }
        msg.description = tempDes;
    }

    /**
     * 微信小程序分享
     *
     * @param msg
     * @param shareUrl     当小程序版本较低时，用来访问的webUrl
     * @param shareTitle
     * @param shareDesc
     * @param id           小程序原始id
     * @param path         小程序的路径及参数
     * @param minitype     0：release版本 1：测试版本 2：预览版本
     * @param bmp          缩略图
     * @param defaultImage 是否为默认缩略图
     */
    private void setMiniProgramMessage(WXMediaMessage msg, String shareUrl, String shareTitle, String shareDesc,
                                       String id, String path, int minitype, Bitmap bmp, boolean defaultImage) {
        // Without both a mini-program id and a path, the card degrades to a plain webpage with a
        // size-32 thumbnail. The bundled default image goes through compressPngToSize, and a
        // caller bitmap goes through compressThumbnail.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(path)) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareUrl;
            msg.mediaObject = webpageObject;
            // 网页 固定尺寸32
            if (defaultImage) {
                msg.thumbData = ShareUtil.compressPngToSize(bmp, 32);
            } else {
                msg.thumbData = ShareUtil.compressThumbnail(bmp, 32);
            }
        } else {
            WXMiniProgramObject mpObj = new WXMiniProgramObject();
            mpObj.webpageUrl = shareUrl;
            mpObj.userName = id;
            mpObj.path = path;
            // Only the three SDK type constants pass through; any other minitype, for example 7 or
            // -1, falls back to the release type.
            if (minitype == WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE || minitype == WXMiniProgramObject.MINIPROGRAM_TYPE_TEST || minitype == WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW) {
                mpObj.miniprogramType = minitype;
            } else {
                //默认正式版
                mpObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            }
            msg.mediaObject = mpObj;
            // 小程序 高版本系统尺寸128，否则32
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                msg.thumbData = ShareUtil.compressJpegToSize(bmp, 128);
            } else {
                msg.thumbData = ShareUtil.compressJpegToSize(bmp, 32);
            }
        }
        // The same title fallback and 512/1024 truncation as in setWebpageMessage, applied to both
        // the mini-program card and its webpage fallback.
        String tempTitle = shareTitle;
        if (TextUtils.isEmpty(tempTitle)) {
            tempTitle = shareDesc;
        }
        if (!TextUtils.isEmpty(tempTitle) && tempTitle.length() > 512) {
            tempTitle = tempTitle.substring(0, 512);
        }
        msg.title = tempTitle;
        String tempDes = shareDesc;
        if (!TextUtils.isEmpty(tempDes) && tempDes.length() > 1024) {
            tempDes = tempDes.substring(0, 1024);
        }
        msg.description = tempDes;
    }

    @NotNull
    private WXImageObject buildImageObject(Bitmap bitmap, String localImagePath, IWXAPI api) {
        WXImageObject imageObject;
        // The file-URI form is used only when the installed WeChat reports a high enough API level
        // and SDK_INT is above Q; otherwise the bitmap is embedded directly in the image object.
        if (supportsFileUri(api) && isAndroidQOrLater()) {
            // Without a caller path, the bitmap is written to shareData/share.png under the app's
            // external files directory, so each such share overwrites the previous file.
            if (TextUtils.isEmpty(localImagePath)) {
                //写出到本地 再用本地文件分享
                String savePath = context.getExternalFilesDir(null) + "/shareData";
                FileUtilsLite.ensureDir(savePath);
                localImagePath = savePath + "/share.png";
                BitmapUtilsLite.saveBitmapQuick(localImagePath, bitmap, false);
            }
            File localImageFile = new File(localImagePath);
            // A caller-given path that does not exist yet is filled with the bitmap, so the
            // provider URI points to real content.
            if (!localImageFile.exists()) {
                BitmapUtilsLite.saveBitmapQuick(localImagePath, bitmap, false);
            }
            //高版本用uri机制分享
            final String photoUri = getFileUri(context, localImageFile);
            imageObject = new WXImageObject();
            imageObject.setImagePath(photoUri);
        } else {
            //低版本用bitmap分享
            imageObject = new WXImageObject(bitmap);
        }
        return imageObject;
    }

    /**
     * 分享到微博
     *
     * @param shareUrl
     * @param shareTitle
     * @param shareDesc
     * @param bitmap
     */
    private void shareToWeibo(String shareUrl, String shareTitle, String shareDesc, Bitmap bitmap, ShareListener listener) {
        //缓存分享回调
        ShareListenerAgent.setWeiboListener(listener);
        // The listener cached just above is the one the notifyWeibo methods call later.
        // ensureWeiboApi must run before the install check because weiboApi may still be null;
        // without Weibo installed, the listener receives 501 and nothing is sent.
        ensureWeiboApi();
        if (!weiboApi.isWBAppInstalled()) {
            if (null != listener) {
                listener.onError("501", context.getString(R.string.share_weibo_not_supported));
            }
            return;
        }
        WeiboMultiMessage msg = new WeiboMultiMessage();
        // 本文
        TextObject textObject = new TextObject();
        // The text is the title, or the description when the title is empty.
        if (!TextUtils.isEmpty(shareTitle)) {
            textObject.text = shareTitle;
        } else {
            textObject.text = shareDesc;
        }
        msg.textObject = textObject;
        // 链接
        if (!TextUtils.isEmpty(shareUrl)) {
            // The link card carries an empty title and description plus the default thumbnail;
            // identify is "wb_" followed by the current time in milliseconds.
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = "wb_" + System.currentTimeMillis();
            mediaObject.title = "";
            mediaObject.description = "";
            mediaObject.thumbData = ShareUtil.compressPngToSize(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_thumb), 32);
            mediaObject.actionUrl = shareUrl;
            msg.mediaObject = mediaObject;
        }
        // An image can travel together with the text and the link in the same multi-message.
        if (bitmap != null) {
            // 分享图片
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(bitmap);
            msg.imageObject = imageObject;
        }
        try {
            // appContext is cast to Activity here; dispatchShare checked that before calling
            // prepareWeiboShare. Any exception from the SDK call becomes error 503 on the
            // listener.
            weiboApi.shareMessage((Activity) appContext, msg, false);
        } catch (Exception e) {
            if (null != listener) {
                listener.onError("503", StringUtilsLite.getString(R.string.share_weibo_failed));
            }
        }
    }

    /**
     * 缓存微博参数，等待微博sdk完成设置，在进行分享。
     *
     * @param shareUrl
     * @param shareTitle
     * @param shareDesc
     * @param bitmap
     * @param listener
     */
    private void prepareWeiboShare(String shareUrl, String shareTitle, String shareDesc, Bitmap bitmap, ShareListener listener) {
        // The arguments go into fields before the attempt so a deferred retry can replay them. A
        // later call overwrites them, so only the most recent Weibo share is retried.
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDesc;
        this.shareBitmap = bitmap;
        this.shareListener = listener;
        shareWeiboWhenReady();
    }

    /**
     * 缓存微博参数并配置完成以后，执行微博分享
     */
    private void shareWeiboWhenReady() {
        // When the call on a throws an Exception, the Weibo API is created if needed and message
        // 101 is posted again 50 ms later, so handleMessage calls this method again. Removing
        // pending 101 messages first keeps at most one retry queued.
        try {
            a.b();
        } catch (Exception es) {
            // sdk 未就绪，稍后重试
            ensureWeiboApi();
            handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, 50);
            return;
        } catch (Throwable t) {
            // Any other Throwable still cancels the queued retry and shares once with the cached
            // values before rethrowing.
            handler.removeMessages(101);
            shareToWeibo(shareUrl, shareTitle, shareDescription, shareBitmap, shareListener);
            throw t;
        }
        // On the normal path, pending retries are dropped first so a queued message does not
        // trigger a second share.
        handler.removeMessages(101);
        shareToWeibo(shareUrl, shareTitle, shareDescription, shareBitmap, shareListener);
    }

    public void shareWeiboStory(String imgLocalPath, ShareListener listener) {
    }

    /**
     * Timeline counterpart of shareToWeixin, with the same install check and 401 error, but a link
     * always becomes a plain webpage card and never a mini program.
     */
    private void shareWeixinCircle(String shareUrl, String shareTitle, String des, Bitmap bitmap, String localImagePath, boolean preferLocal) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Config.wechatAppId, false);
        api.registerApp(Config.wechatAppId);
        ShareListener listener = ShareListenerAgent.getListener();
        if (!api.isWXAppInstalled()) {
            if (null != listener) {
                listener.onError("401", context.getString(R.string.share_weixin_not_installed));
            }
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        boolean hasLink = !TextUtils.isEmpty(shareUrl);
        boolean hasImage = (bitmap != null);
        if ((!hasLink) && (!hasImage)) {
            // 文本
            WXTextObject textObject = new WXTextObject();
            textObject.text = shareTitle;
            msg.mediaObject = textObject;
            msg.description = shareTitle;
        } else if (hasImage) {
            // 网页图片
            if ((!hasLink) || preferLocal) {
                msg.mediaObject = buildImageObject(bitmap, localImagePath, api);
            } else if (hasLink) {
                //web优先
                setWebpageMessage(msg, shareUrl, shareTitle, des);
            }
            // 压缩分享图片
            msg.thumbData = ShareUtil.compressThumbnail(bitmap, 32);
        } else if (hasLink) {
            // 纯链接
            setWebpageMessage(msg, shareUrl, shareTitle, des);
            msg.thumbData = ShareUtil.compressPngToSize(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_thumb),
                    32);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Builds the Tencent share parameters, where ls is an image URL or a local path. It returns
     * null after showing a toast when the image is unusable, and callers treat null as an abort.
     * An empty title is replaced by the app name.
     */
    private Bundle buildShareBundle(String shareUrl, String shareTitle, String shareDesc, String ls, boolean iszone, boolean isAppShare) {
        Bundle bundle = new Bundle();
        String title = shareTitle;
        if (TextUtils.isEmpty(shareTitle)) {
            title = context.getResources().getString(R.string.share_app_name);
        }
        // The Qzone form requires an image: ls must be an HTTP URL or an existing file, and a
        // missing targetUrl falls back to the fixed site address.
        if (iszone) {
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", shareDesc);
            bundle.putString("targetUrl", !TextUtils.isEmpty(shareUrl) ? shareUrl : "http://www.shareapp.example");
            ArrayList<String> imageUrl = new ArrayList<String>();
            if (!TextUtils.isEmpty(ls)) {
                imageUrl.add(ls);
            } else {
                if (null != appContext) {
                    ShadowToast.show(ShadowToast.makeText(appContext, StringUtilsLite.getString(R.string.share_qzone_image_empty), Toast.LENGTH_LONG));
                }
                // The toast is shown only while appContext is still set, but null is returned
                // either way.
                return null;
            }
            if (ShareUtil.isHttpUrl(ls)) {
                bundle.putStringArrayList("imageUrl", imageUrl);
            } else if (ShareUtil.isFileExists(ls)) {
                bundle.putStringArrayList("imageUrl", imageUrl);
            } else {
                String TIP = context.getString(R.string.share_image_not_found);
                if (null != appContext) {
                    ShadowToast.show(ShadowToast.makeText(appContext, TIP + " path = " + ls, Toast.LENGTH_LONG));
                }
                return null;
            }
            bundle.putString("appName", context.getResources().getString(R.string.share_app_name));
        } else {
            bundle.putString("title", title);
            if (!TextUtils.isEmpty(shareUrl)) {
                bundle.putString("targetUrl", shareUrl);
            }
            if (!TextUtils.isEmpty(shareDesc)) {
                bundle.putString("summary", shareDesc);
            }
            // shareToQQ passes preferLocal as isAppShare; req_type 5 is the app form and 1 is the
            // image-and-text form.
            if (isAppShare) {
                bundle.putInt("req_type", 5);
            } else {
                //图文分享
                bundle.putInt("req_type", 1);
            }
            // An empty ls keeps a text-and-link bundle. For example, an existing local file with
            // no shareUrl gives imageLocalUrl plus req_type 5, while an HTTP image with no
            // shareUrl makes the image URL the target.
            if (!TextUtils.isEmpty(ls)) {
                if (ShareUtil.isHttpUrl(ls)) {
                    //网络图片
                    bundle.putString("imageUrl", ls);
                    //无链接时以图片地址作为目标地址
                    if (TextUtils.isEmpty(shareUrl)) {
                        bundle.putString("targetUrl", ls);
                    }
                } else if (ShareUtil.isFileExists(ls)) {
                    //本地图片
                    bundle.putString("imageLocalUrl", ls);
                    //无链接时按应用分享类型
                    if (TextUtils.isEmpty(shareUrl)) {
                        bundle.putInt("req_type", 5);
                    }
                } else {
                    // A non-empty ls that is neither an HTTP URL nor an existing file aborts with
                    // a toast that names the path.
                    String TIP = context.getString(R.string.share_image_not_found);
                    if (null != appContext) {
                        ShadowToast.show(ShadowToast.makeText(appContext, TIP + " path = " + ls, Toast.LENGTH_LONG));
                    }
                    return null;
                }
            }
            bundle.putString("appName", context.getResources().getString(R.string.share_app_name));
        }
        return bundle;
    }

    private void shareToQQ(final String shareUrl, final String shareTitle, final String shareDesc, final String ls, ShareListener sharelistener, boolean preferLocal) {
        final String imagePath;
        // The image is passed only with preferLocal or below Android R, checked through both
        // SDK_INT and BuildCompat. For example, on API 30 with preferLocal false, imagePath is
        // empty and the bundle carries no image.
        if (preferLocal || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !BuildCompat.isAtLeastR())) {
            imagePath = ls;
        } else {
            //30及以上且非本地优先时不传图片
            imagePath = "";
        }
        // The listener and the Tencent instance go into fields so that onActivityResult can route
        // the result back.
        qqListener = new QQShareListener(sharelistener, ShareChannel.QQ);
        Tencent.setIsPermissionGranted(true);
        // From Q on, the SDK receives the packageName.fileProvider authority, the same one
        // getFileUri uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //29及以上传入fileProvider
            tencent = Tencent.createInstance(Config.qqAppId, context, AppEnvLite.getPackageName() + ".fileProvider");
        } else {
            tencent = Tencent.createInstance(Config.qqAppId, context);
        }
        // preferLocal also serves as isAppShare here, which selects req_type 5.
        final Bundle bundle = buildShareBundle(shareUrl, shareTitle, shareDesc, imagePath, false, preferLocal);
        if (null != bundle) {
            // appContext is checked inside the runnable because clearContext may have nulled it
            // after posting; a null context is reported as a cancel.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (null != appContext) {
                        tencent.shareToQQ((Activity) appContext, bundle, qqListener);
                    } else {
                        qqListener.onCancel();
                    }
                }
            });
        } else {
            // When the bundle is null, the user has only seen the toast; no listener callback
            // fires, unlike in shareToQzone.
            return;
        }
    }

    private void shareToQzone(final String shareUrl, final String shareTitle, final String shareDesc, final String ls, ShareListener sharelistener, boolean preferLocal) {
        qqListener = new QQShareListener(sharelistener, ShareChannel.QZONE);
        Tencent.setIsPermissionGranted(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //29及以上传入fileProvider
            tencent = Tencent.createInstance(Config.qqAppId, context, AppEnvLite.getPackageName() + ".fileProvider");
        } else {
            tencent = Tencent.createInstance(Config.qqAppId, context);
        }
        // Qzone keeps the image regardless of OS version and builds the zone-form bundle, which
        // requires one.
        final Bundle params = buildShareBundle(shareUrl, shareTitle, shareDesc, ls, true, preferLocal);
        if (null != params) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (null != appContext) {
                        tencent.shareToQzone((Activity) appContext, params, qqListener);
                    } else {
                        qqListener.onCancel();
                    }
                }
            });
        } else {
            // A null bundle is reported through the QQ wrapper as error 650 with empty messages.
            qqListener.onError(new UiError(650, "", ""));
        }
    }

    /**
     * After this, Weibo shares fail in dispatchShare with 601 and already posted QQ runnables
     * report a cancel, until getInstance is called again.
     */
    public static void clearContext() {
        appContext = null;
    }

    /**
     * Forwards the Weibo result intent to the SDK; it is ignored when no Weibo share has created
     * the API or release has cleared it.
     */
    public void handleWeiboResponse(Intent intent, WbShareCallback callback) {
        if (null != weiboApi) {
            weiboApi.doResultIntent(intent, callback);
        }
    }

    /**
     * Forwards only once a QQ or Qzone share has created tencent; the result goes to the last
     * qqListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != tencent) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * This and the next two methods read the listener stored by shareToWeibo, so they reach a
     * caller only after a Weibo share has started.
     */
    public void notifyWeiboCancel() {
        ShareListener listener = ShareListenerAgent.getWeiboListener();
        if (null != listener) {
            listener.onCancel();
        }
    }

    public void notifyWeiboError() {
        ShareListener listener = ShareListenerAgent.getWeiboListener();
        if (null != listener) {
            listener.onError("403", StringUtilsLite.getString(R.string.share_weibo_error));
        }
    }

    public void notifyWeiboSuccess() {
        ShareListener listener = ShareListenerAgent.getWeiboListener();
        if (null != listener) {
            listener.onSuccess(StringUtilsLite.getString(R.string.share_weibo_success), ShareChannel.WEIBO);
        }
    }

    /**
     * Creates and registers the Weibo API once, using appContext; release nulls it so the next
     * share registers again. Called both before sharing and from the retry path.
     */
    private void ensureWeiboApi() {
        if (weiboApi == null) {
            AuthInfo info = new AuthInfo(appContext, Config.weiboAppKey,
                    "http://www.shareapp.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            weiboApi = WBAPIFactory.createWBAPI(appContext);
            weiboApi.registerApp(appContext, info);
        }
    }

    /**
     * Each constant carries a lowercase string value exposed by getValue.
     */
    public enum ShareChannel {
        WEIXIN("weixin"),
        WEIXIN_CIRCLE("circle"),
        WEIBO("weibo"),
        QQ("qq"),
        QZONE("qqzone"),
        WEIBO_STORY("weibo_story"),
        HJ("hj"),
        HJIM("huajiaofriends"),
        CIPHER("cipher");

        private String value;

        ShareChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches against the constant names, case-sensitively, not against the string values.
         * fromName("WEIXIN_CIRCLE") gives WEIXIN_CIRCLE, while fromName("circle") gives null, as
         * do empty or unknown names.
         */
        public static ShareChannel fromName(String name) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            if (name.equals(WEIXIN_CIRCLE.name())) {
                return WEIXIN_CIRCLE;
            }
            if (name.equals(WEIXIN.name())) {
                return WEIXIN;
            }
            if (name.equals(WEIBO.name())) {
                return WEIBO;
            }
            if (name.equals(QQ.name())) {
                return QQ;
            }
            if (name.equals(QZONE.name())) {
                return QZONE;
            }
            if (name.equals(WEIBO_STORY.name())) {
                return WEIBO_STORY;
            }
            if (name.equals(HJ.name())) {
                return HJ;
            }
            if (name.equals(HJIM.name())) {
                return HJIM;
            }
            if (name.equals(CIPHER.name())) {
                return CIPHER;
            }
            return null;
        }
    }

    /**
     * Returns null for a null or missing file. The URI is built with the application context from
     * AppEnvLite under the packageName.fileProvider authority, and read permission is granted to
     * the WeChat package through the given context.
     */
    public String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            final Uri uri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", file);
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return null;
    }

    /**
     * Entry point. QQ and Qzone bypass dispatchShare, while other channels first resolve imgUrl
     * into a bitmap. imgLocalPath is read only for WEIBO_STORY.
     */
    public void share(final String shareUrl,
                      final String shareTitle, final String shareDesc,
                      String imgUrl,
                      String mpuser, String mpPath, int mpType,
                      final ShareChannel channle,
                      final ShareListener listener,
                      final boolean preferLocal,
                      String imgLocalPath) {
        // With preferLocal, no link and an HTTP image, QQ first downloads the image and shares the
        // local file; in every other QQ case it shares imgUrl as given.
        if (channle == ShareChannel.QQ) {
            //区分分享目标
            if (preferLocal && TextUtils.isEmpty(shareUrl) && ShareUtil.isHttpUrl(imgUrl)) {
                //网络图片，强制本地加载完成后分享
                FileUtil.getInstance().download(imgUrl, new FileUtil.DownloadListener() {
                    @Override
                    public void onDownloaded(String path) {
                        // Falls back to the remote URL if the download left no file at path.
                        String ls = imgUrl;
                        if (ShareUtil.isFileExists(path)) {
                            ls = path;
                        }
                        shareToQQ(shareUrl, shareTitle, shareDesc, ls, listener, preferLocal);
                    }
                });
            } else {
                shareToQQ(shareUrl, shareTitle, shareDesc, imgUrl, listener, preferLocal);
            }
        } else if (channle == ShareChannel.QZONE) {
            shareToQzone(shareUrl, shareTitle, shareDesc, imgUrl, listener, preferLocal);
        } else if (channle == ShareChannel.WEIBO_STORY) {
            shareWeiboStory(imgLocalPath, listener);
        } else {
            // Three image cases. An empty imgUrl shares with no bitmap. An HTTP URL is loaded
            // asynchronously and dispatched from LoadNetBitmapListener. Anything else must be an
            // existing file, which is decoded with sampling and also passed as localImagePath so
            // WeChat can share the file itself. A missing file yields error 603.
            if (TextUtils.isEmpty(imgUrl)) {
                //无图分享（可能只有链接）
                dispatchShare(shareUrl, shareTitle, shareDesc, mpuser, mpPath, mpType, null, imgUrl, channle, listener, preferLocal);
            } else if (ShareUtil.isHttpUrl(imgUrl)) {
                //网络加载bitmap分享
                BitmapUtil.getInstance().loadBitmap(imgUrl, new LoadNetBitmapListener(this, shareUrl, shareTitle, shareDesc, mpuser, mpPath, mpType, channle, listener, preferLocal));
            } else {
                //直接用本地图分享
                if (ShareUtil.isFileExists(imgUrl)) {
                    dispatchShare(shareUrl, shareTitle, shareDesc, mpuser, mpPath, mpType, ShareUtil.decodeSampledBitmap(imgUrl), imgUrl, channle, listener, preferLocal);
                } else {
                    //文件不存在，分享非法
                    String TIP = context.getString(R.string.share_image_not_found);
                    if (null != listener) {
                        listener.onError("603", TIP + " imageUrl = " + imgUrl);
                    }
                }

            }
        }
    }

    /**
     * msgWithPic arrives as preferLocal and selects image-first sending for WeChat. WEIBO needs an
     * Activity in appContext or fails with 601. QQ and Qzone are rejected with 602 because they go
     * through share instead. Other channels, such as WEIBO_STORY or HJ, only set the agent
     * listener.
     */
    public void dispatchShare(String shareUrl, String shareTitle, String shareDesc, String mpuser, String mpPath, int mpType, Bitmap bitmap,
                              String localImagePath, ShareChannel channle, ShareListener listener, boolean msgWithPic) {
        // the Weixin shares and WXEntryActivity answer the listener that the agent holds
        ShareListenerAgent.setListener(listener);
        //区分分享目标
        if (channle == ShareChannel.WEIXIN) {
            shareToWeixin(shareUrl, shareTitle, shareDesc, mpuser, mpPath, mpType, bitmap, localImagePath, msgWithPic);
        } else if (channle == ShareChannel.WEIXIN_CIRCLE) {
            shareWeixinCircle(shareUrl, shareTitle, shareDesc, bitmap, localImagePath, msgWithPic);
        } else if (channle == ShareChannel.WEIBO) {
            if (null != appContext && appContext instanceof Activity) {
                prepareWeiboShare(shareUrl, shareTitle, shareDesc, bitmap, listener);
            } else {
                if (null != listener) {
                    listener.onError("601", context.getString(R.string.share_weibo_context_invalid));
                }
            }
        } else if (channle == ShareChannel.QQ || channle == ShareChannel.QZONE) {
            if (null != listener) {
                listener.onError("602", context.getString(R.string.share_qq_unsupported));
            }
        }
    }

    /**
     * 释放资源（主要针对微博）
     */
    public void release() {
        // Clears the Weibo API and the cached share. The cached bitmap is the one the caller
        // passed to the last Weibo share and gets recycled, so the caller must not reuse it
        // afterwards. Pending retries are removed so none fires later.
        this.weiboApi = null;
        if (null != shareBitmap) {
            shareBitmap.recycle();
        }
        this.shareBitmap = null;
        this.shareListener = null;

        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean supportsFileUri(IWXAPI api) {
        // True when the installed WeChat reports an API level of at least the constant;
        // buildImageObject combines it with isAndroidQOrLater.
        return !(api.getWXAppSupportAPI() < 0x27000D00);
    }

    public boolean isAndroidQOrLater() {
        // True only strictly above Q, so a device on Q uses the bitmap form in buildImageObject.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q);
    }

    /**
     * Adapts Tencent callbacks to ShareListener through a weak reference, so callbacks are dropped
     * once the caller's listener has been collected; warnings are ignored.
     */
    public static class QQShareListener implements IUiListener {
        WeakReference<ShareListener> listenerRef;
        ShareChannel channle;

        QQShareListener(ShareListener listener, ShareChannel channle) {
            this.listenerRef = new WeakReference<ShareListener>(listener);
            this.channle = channle;
        }

        @Override
        public void onCancel() {
            if (null != listenerRef && null != listenerRef.get()) {
                listenerRef.get().onCancel();
            }
        }

        @Override
        public void onComplete(Object arg0) {
            if (null != listenerRef && null != listenerRef.get()) {
                listenerRef.get().onSuccess(arg0, channle);
            }
        }

        @Override
        public void onError(UiError arg0) {
            if (null != listenerRef && null != listenerRef.get()) {
                // The numeric UiError code is turned into a string; for example, 650 from
                // shareToQzone arrives as "650".
                listenerRef.get().onError(String.valueOf(arg0.errorCode), arg0.errorMessage);
            }
        }

        @Override
        public void onWarning(int arg0) {

        }
    }

    /**
     * 加载网络图片的监听
     */
    private static class LoadNetBitmapListener implements BitmapUtil.BitmapListener {

        /**
         * Holds weak references to both the manager and the caller's listener; if either is
         * collected before the image loads, the share is dropped without any callback.
         */
        private WeakReference<ShareManager> managerRef;
        String url;
        String title;
        String description;
        String userName;
        String miniProgramPath;
        int miniProgramType;
        ShareChannel channle;
        WeakReference<ShareListener> listenerRef;
        boolean preferLocal;

        public LoadNetBitmapListener(ShareManager manager, String url, String title, String description, String userName, String miniProgramPath, int miniProgramType, ShareChannel channle, ShareListener listener, boolean preferLocal) {
            managerRef = new WeakReference<>(manager);
            this.url = url;
            this.title = title;
            this.description = description;
            this.userName = userName;
            this.miniProgramPath = miniProgramPath;
            this.miniProgramType = miniProgramType;
            this.channle = channle;
            listenerRef = new WeakReference<>(listener);
            this.preferLocal = preferLocal;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            ShareManager manager = managerRef.get();
            ShareListener listener = listenerRef.get();
            if (null == manager) {
                return;
            }
            if (null == listener) {
                return;
            }
            try {
                // localImagePath is null, so for WeChat image shares buildImageObject writes the
                // bitmap to share.png when it uses the file form. Exceptions from dispatching are
                // only printed.
                manager.dispatchShare(url, title, description, userName, miniProgramPath, miniProgramType, bitmap, null, channle, listener, preferLocal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
