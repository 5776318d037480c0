/*
 * Tells the server which system push channel and registration id this device uses, and clears that
 * id again when the channel is unregistered. Both callbacks send a POST to the same push-register
 * endpoint with a "push_channel" parameter. Registering passes the id as "pushid", while
 * unregistering passes an empty string. Responses are only logged, and any exception while
 * building or queueing the request is caught and logged.
 */
package com.bralefen.push;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.utils.LivingLog;

public class ThirdParthRegisterUserCallBack implements PushInitManager.RegisterUserCallBack {
    @Override
    public void onRegisterSystemChannel(final String channel, final String registerId) {

        try {
            LivingLog.logInfo("OppoInitPushAgent",
                    String.format("onRegisterSystemChannel channel:%s,registerId:%s", channel, registerId));
            HttpListener<String> listener = new HttpListener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        LivingLog.logInfo("OppoInitPushAgent", String.format("onRegisterSystemChannel onResponse %s", response));
                        // An empty body counts as a failure, but onFailure(null) then logs
                        // nothing, because its logging runs only for a non-null error.
                        if (TextUtils.isEmpty(response)) {
                            onFailure(null);
                        }
                    } catch (Exception e) {
                        LivingLog.logDebug("OppoInitPushAgent", e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                    if (error != null) {
                        try {
                            LivingLog.logInfo("OppoInitPushAgent", String.format("onRegisterSystemChannel onFailure %s", error.toString()));
                        } catch (Exception e) {
                            LivingLog.logDebug("OppoInitPushAgent", e.getLocalizedMessage());
                        }
                    }
                }
            };
            // 1 表示 POST 请求
            HttpRequest<String> request = new StringRequest(1, HttpConstant.Other.PUSH_REGISTER, listener);
            // The channel and the registration id are both sent as POST form parameters on the
            // request built just above.
            request.addPostParameter("push_channel", channel);
            request.addPostParameter("pushid", registerId);
            LivingLog.logWarning("OppoInitPushAgent", String.format("channel:%s,push_channel:%s", channel, registerId));
            HttpClient.addRequest(request, true);
        } catch (Exception ex) {
            // Errors while building or queueing the request are logged and swallowed, so this
            // callback does not throw to its caller.
            LivingLog.logErrorWithThrowable("OppoInitPushAgent", ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void onUnRegisterSystemChannel(String channel) {
        try {
            LivingLog.logInfo("OppoInitPushAgent", String.format("onUnRegisterSystemChannel channel:%s", channel));
            HttpListener<String> listener = new HttpListener<String>() {
                @Override
                public void onResponse(String response) {
                    LivingLog.logInfo("OppoInitPushAgent", String.format("onUnRegisterSystemChannel onResponse %s", response));
                    if (TextUtils.isEmpty(response)) {
                        // An empty body is routed to onFailure, which has an empty body in this
                        // listener.
                        onFailure(null);
                    }
                }

                @Override
                public void onFailure(HttpError error) {

                }

            };
            HttpRequest<String> request = new StringRequest(1, HttpConstant.Other.PUSH_REGISTER, listener);
            request.addPostParameter("push_channel", channel);
            // Sends an empty pushid to the same endpoint that registration uses, with the same
            // POST method and channel parameter.
            request.addPostParameter("pushid", "");
            LivingLog.logInfo("OppoInitPushAgent", String.format("channel:%s", channel));
            HttpClient.addRequest(request, true);
        } catch (Exception e) {
            LivingLog.logErrorWithThrowable("OppoInitPushAgent", e.getLocalizedMessage(), e);
        }
    }
}
