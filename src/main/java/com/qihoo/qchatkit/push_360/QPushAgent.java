/*
 * Static entry points the app calls to start and steer the push service. Each public method
 * forwards to a private helper. That helper either starts QPushHandlerService with an Intent
 * tagged by an IntentType extra, or calls the service's static logout. Most helpers return early
 * on a null context, and every Throwable from the SDK or startService is caught and ignored, so
 * callers get no failure signal. registerPushIntentService is separate: it registers the handler
 * class with the push SDK and then starts the SDK client.
 */
package com.qihoo.qchatkit.push_360;

import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.cx.PushClientConfig;

public class QPushAgent {

    private static final String TAG = "push360";

    private static final boolean GeTui_Mark = false;

    public static void initPush(Context context) {
        startQPush(context);
    }

    public static void registerPushIntentService(Context context) {
        if (context == null)
            return;
        try {
            PushClientAgent.getInstance().registerPushIntentService(QPushHandlerService.class);
            // The flag is set before start(), so it is already in place when the client starts.
            PushClientConfig.setCloseSdkParseMessage(true);
            PushClientAgent.getInstance().start(context);
        } catch (Throwable throwable) {
        }
    }

    private static void startQPush(Context context) {
        if (context == null)
            return;
        try {
            // Plain start with no IntentType extra: onStart reads the default -1 and only tries to
            // bind the alias.
            Intent intent = new Intent(context, QPushHandlerService.class);
            context.startService(intent);
        } catch (Throwable throwable) {
        }
    }

    public static void sendForeMarkToService(Context context, boolean foreMark) {
        sendForeMarkToQPushService(context, foreMark);
    }

    private static void sendForeMarkToQPushService(Context context, boolean foreMark) {
        if (context == null)
            return;
        try {
            Intent intent = new Intent(context, QPushHandlerService.class);
            // The foreground state travels as 1 or 0 under ForeTag; the service reacts only to
            // those two values and ignores anything else.
            intent.putExtra(QPushHandlerService.ForeTag, foreMark ? 1 : 0);
            intent.putExtra(QPushHandlerService.IntentType, QPushHandlerService.IntentType_ForeMark);
            context.startService(intent);
        } catch (Throwable throwable) {
        }
    }

    public static void logout(Context context) {
        logoutQPush(context);
    }

    private static void logoutQPush(Context context) {
        try {
            QPushHandlerService.logout(context);
        } catch (Throwable throwable) {
        }
    }

    public static void showNotice(Context context) {
        showNoticeToQPushService(context);
    }

    private static void showNoticeToQPushService(Context context) {
        if (context == null)
            return;
        try {
            Intent intent = new Intent(context, QPushHandlerService.class);
            // Asks the service to flush its queued push payloads into notifications; the service
            // ignores this while its foreground mark is set.
            intent.putExtra(QPushHandlerService.IntentType, QPushHandlerService.IntentType_ShowNoticeMark);
            context.startService(intent);
        } catch (Throwable throwable) {
        }
    }
}
