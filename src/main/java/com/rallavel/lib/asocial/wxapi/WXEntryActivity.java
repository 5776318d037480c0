/*
 * Receives WeChat SDK callbacks for share and login requests and passes the results on to the
 * app's listeners. onCreate and onNewIntent hand the launching intent to IWXAPI.handleIntent,
 * which calls back onReq or onResp. Share results go to the listener held by ShareListenerAgent. A
 * successful login sends its code to the OAuth token endpoint on a background thread, and the
 * parsed openid and access token, or a failure, go to WXAuthListener. Every outcome of onResp ends
 * in finish(); for a login this comes only after the token request returns, and onDestroy then
 * calls WXAuthListener.clear().
 */
package com.rallavel.lib.asocial.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.constant.WXAuthListener;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.rallavel.lib.asocial.utils.NetUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

@Deprecated
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The API object is created and registered with the configured app id before handleIntent
        // dispatches this intent to onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, Config.wechatAppId, false);
        wxApi.registerApp(Config.wechatAppId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        WXAuthListener.clear();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery when the SDK reuses this
        // instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        int type = baseReq.getType();
        // Request types other than these two are ignored.
        switch (type) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                onWxLaunch();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                logWxMessage((ShowMessageFromWX.Req) baseReq);
                break;
        }
    }

    private void logWxMessage(ShowMessageFromWX.Req baseReq) {
        WXMediaMessage wxMediaMessage = baseReq.message;
        // The message's media object must be a WXAppExtendObject; any other type throws
        // ClassCastException here.
        WXAppExtendObject appExtendObject = (WXAppExtendObject) wxMediaMessage.mediaObject;
        StringBuffer sb = new StringBuffer();
        sb.append("description: ").append(wxMediaMessage.description).append("\n")
                .append("extInfo: ").append(appExtendObject.extInfo).append("\n")
                .append("filePath: ").append(appExtendObject.filePath);

    }

    private void onWxLaunch() {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Each error code is split by response kind: a SendAuth.Resp is a login result, and
        // anything else is a share result.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A successful login carries only an authorization code, so the activity stays
                // open until the token exchange finishes.
                if (baseResp instanceof SendAuth.Resp) {
                    requestAccessToken((SendAuth.Resp) baseResp);
                } else {
                    ShareListener listener = ShareListenerAgent.getListener();
                    if (null != listener) {
                        listener.onSuccess(getString(R.string.g), ShareManager.ShareChannel.WEIXIN);
                    }
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (!(baseResp instanceof SendAuth.Resp)) {
                    ShareListener listener = ShareListenerAgent.getListener();
                    if (null != listener) {
                        listener.onCancel();
                    }
                } else if (WXAuthListener.get() != null) {
                    WXAuthListener.get().onCancel();
                }
                finish();
                break;
            // A denial reports code "403" to whichever listener matches the response kind.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (!(baseResp instanceof SendAuth.Resp)) {
                    ShareListener listener = ShareListenerAgent.getListener();
                    if (null != listener) {
                        listener.onError("403", getString(R.string.f));
                    }
                } else if (WXAuthListener.get() != null) {
                    WXAuthListener.get().onAuthFailed("403", getString(R.string.f), AuthManager.AuthChannel.WEIXIN);
                }
                finish();
                break;
            // Any other code, for a share or a login alike, goes to the share listener as "404";
            // the auth listener is not told.
            default:
                ShareListener listener = ShareListenerAgent.getListener();
                if (null != listener) {
                    listener.onError("404", getString(R.string.h));
                }
                finish();
                break;
        }

    }

    public void requestAccessToken(SendAuth.Resp resp) {
        // Builds the GET query that exchanges the login code, with the app id, the app secret, the
        // code from the response and grant_type=authorization_code.
        StringBuffer sb = new StringBuffer("https://api.weixin.qq.com/sns/oauth2/access_token?");
        sb.append("appid=").append(Config.wechatAppId)
                .append("&secret=").append(Config.wechatAppSecret)
                .append("&code=").append(resp.code)
                .append("&grant_type=authorization_code");
        // THREAD_POOL_EXECUTOR runs the request in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new WeichatAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sb.toString());

    }

    /**
     * The class is inner, not static, so onPostExecute can call the activity's finish() and
     * getString().
     */
    class WeichatAsynTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            return NetUtil.httpGet(url[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty body skips parsing and falls through to the "405" failure below.
            if (result != null && result.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String openId = jsonObject.optString("openid");
                    // optString gives "" for a missing key. Success needs both values non-empty
                    // and a listener present; otherwise control also reaches the "405" failure.
                    String accessToken = jsonObject.optString("access_token");
                    // success
                    if (openId.length() > 0 && accessToken.length() > 0 && WXAuthListener.get() != null) {
                        WXAuthListener.get().onAuthSuccess(openId, accessToken, AuthManager.AuthChannel.WEIXIN);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    // A body that fails to parse reports failure with an empty code and the
                    // exception message.
                    e.printStackTrace();
                    if (WXAuthListener.get() != null) {
                        WXAuthListener.get().onAuthFailed("", e.getMessage(), AuthManager.AuthChannel.WEIXIN);
                    }
                    finish();
                    return;
                }

            }
            if (WXAuthListener.get() != null) {
                WXAuthListener.get().onAuthFailed("405", getString(R.string.T), AuthManager.AuthChannel.WEIXIN);
            }
            finish();
        }
    }
}
