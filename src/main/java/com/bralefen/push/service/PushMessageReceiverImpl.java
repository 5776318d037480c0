/*
 * Receives notification callbacks from the vendor push SDK. A notification click records an
 * analytics event and opens the in-app handler through an implicit intent action, carrying the
 * skip content and an optional extra parameter. A new registration id is only logged when it is
 * empty.
 */
package com.bralefen.push.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.LivingLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    private static final String PARAM_KEY = "d";
    public final static String EXTRA_VIVO_PARAM = "extra_vivo_param";
    public final static String EXTRA_VIVO_SKIP_CONTENT = "extra_vivo_skip_content";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        if (msg != null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "vivo_push_click");
            Intent intent = new Intent();
            Map<String, String> params = msg.getParams();
            intent.setAction("action.com.bralefen.VIVO_PUSH_JUMP");
            // NEW_TASK is required because startActivity is called from a receiver context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_VIVO_SKIP_CONTENT,msg.getSkipContent());
            // The extra parameter is added only when the params map contains the "d" key.
            if (params != null && params.containsKey(PARAM_KEY)) {
                intent.putExtra(EXTRA_VIVO_PARAM,params.get(PARAM_KEY));
            }
            context.startActivity(intent);
        }
    }
    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Only empty ids are logged; a non-empty id is ignored here.
        if(TextUtils.isEmpty(regId)) {
            LivingLog.trace("rroe", "onReceiveRegId:" + regId);
        }
    }

}
