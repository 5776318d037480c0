package com.unicom.xiaowo.account.shield.auth;

import android.content.Context;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.unicom.xiaowo.account.shield.crypto.CryptoUtil;
import com.unicom.xiaowo.account.shield.network.PrecheckClient;
import com.unicom.xiaowo.account.shield.network.ResponseCallback;
import com.unicom.xiaowo.account.shield.util.LogUtil2;

import java.net.URLDecoder;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AuthRequest {

    private ScheduledExecutorService timeoutExecutor;
    private AuthListener2 callback;
    private String sessionKey;

    /**
     * Stops the pending timeout task, if any. shutdownNow also interrupts the task when it is
     * already running. Exceptions are ignored.
     */
    private void cancelTimeout() {
        try {
            if (timeoutExecutor != null) {
                timeoutExecutor.shutdownNow();
                timeoutExecutor = null;
            }
        } catch (Exception e) {

        }
    }

    private void startRequest(Context context, int type) {
        final String requestKey = CryptoUtil.generateKey();
        sessionKey = requestKey;

        PrecheckClient.getInstance().precheck(context, type, requestKey, new ResponseCallback() {

                @Override
                public void onResponse(int code,String content) {
                    // The response and the timeout both lock on this object and clear callback
                    // after firing, so only one of them reaches the listener.
                    synchronized (AuthRequest.this) {
                        if (callback==null) {
                            return;
                        }
                        cancelTimeout();
                        if (code==0) {
                            try {
                                JSONObject jobj=new JSONObject(content);
                                int rcode=jobj.optInt("code");
                                String rmsg=jobj.optString("msg");
                                String rdata=jobj.optString("data");

                                if (rcode==0) {
                                    // Decrypts with the same key that startRequest
                                    // generated and sent with this request, then URL-decodes the
                                    // result as UTF-8.
                                    String newdata=CryptoUtil.decrypt(rdata, requestKey);
                                    String decodeData=URLDecoder.decode(newdata, "UTF-8");
                                    callback.onSuccess(rmsg,decodeData);
                                }else{
                                    callback.onServerError(rcode,rmsg,rdata);
                                }
                            }catch (Exception e) {
                                // JSON parsing, decryption and decoding failures are all reported
                                // as server error 10002, along with the raw content.
                                callback.onServerError(10002, "异常" +e.getMessage(), content);
                            }
                        }else{
                            callback.onFailure(code, content);
                        }
                        callback=null;
                    }
                }
            });
    }

    public void authenticate(Context context,int authClientTimeout,int curBusinessType , AuthCallback authCallback) {

        // Replaces any earlier listener. An earlier request still in flight would then report its
        // result to this new listener.
        callback = new AuthListener2(authCallback);
        try {
            cancelTimeout();
            // Scheduled before the request starts, so a request that hangs is still cut off after
            // authClientTimeout milliseconds.
            timeoutExecutor = ShadowExecutors.newScheduledThreadPool(1, "\u200bcom.unicom.xiaowo.account.shield.c.a");
            timeoutExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AuthRequest.this) {
                            if (callback!=null) {
                                callback.onFailure(10000, "请求超时");
                                callback =null;
                                cancelTimeout();
                            }
                        }
                    }
                }, authClientTimeout, TimeUnit.MILLISECONDS); //定时 authClientTimeout 毫秒
            startRequest(context, curBusinessType);
        } catch (Exception e) {
            LogUtil2.logError(e.getMessage());
        }
    }

    public interface AuthCallback {

        void onResult(String data);
    }

}
