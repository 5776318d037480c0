package com.rallavel.lib.asocial.auth;

import android.app.Activity;
import android.content.Intent;

import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.asocial.constant.WXAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Signs in through a third-party account. WeChat goes through the WeChat app (its answer comes
 * back by WXEntryActivity); the phone one-tap login goes through {@link JIguangAuthor}. The other
 * services (Weibo, QQ, Qihoo) have no sign-in kit in this build and answer failed at once.
 */
public class AuthManager {

    public enum AuthChannel {
        WEIXIN, WEIBO, QQ, QIHOO, JG_MOBILE_CERT
    }

    private final Activity activity;

    public AuthManager(Activity activity) {
        this.activity = activity;
    }

    public void auth(AuthChannel channel, AuthListener listener) {
        if (listener == null || channel == null) {
            return;
        }
        switch (channel) {
            case WEIXIN:
                authWeixin(listener);
                break;
            case JG_MOBILE_CERT:
                new JIguangAuthor().loginAuth(channel);
                break;
            default:
                listener.onAuthFailed("-1", channel + " sign-in is not available", channel);
                break;
        }
    }

    public void authorize(AuthChannel channel, AuthListener listener) {
        auth(channel, listener);
    }

    public void login(AuthChannel channel, AuthListener listener) {
        auth(channel, listener);
    }

    private void authWeixin(AuthListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Config.wechatAppId, true);
        if (api == null || !api.isWXAppInstalled()) {
            listener.onAuthFailed("404", "WeChat is not installed", AuthChannel.WEIXIN);
            return;
        }
        api.registerApp(Config.wechatAppId);
        WXAuthListener.set(listener);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            WXAuthListener.clear();
            listener.onAuthFailed("405", "WeChat sign-in could not start", AuthChannel.WEIXIN);
        }
    }

    /**
     * Activity results of the sign-in screens. Only the services with no kit here return by
     * activity result, and none of them is started, so there is nothing to hand on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWeiboActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onWeiboAuthResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onWeiboResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onQQActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onQqAuthResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onQQResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onQihooActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
