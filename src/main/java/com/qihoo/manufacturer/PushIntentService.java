/*
 * Base service that turns intents started by PushClientAgent into calls on the app's subclass. The
 * code in EXTRA_EVENT picks the callback, and the other extras fill a PushMessageModel.
 */
package com.qihoo.manufacturer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push SDK's receiving service: the app's subclass gets the SDK's events through these
 * callbacks. PushClientAgent starts the registered subclass with an event in the intent; other
 * intents go on to the subclass's own onStart. It is a started service and cannot be bound.
 */
public abstract class PushIntentService extends Service {
    /**
     * Extra keys of the intents PushClientAgent builds, so both sides must use these same strings.
     */
    public static final String EXTRA_EVENT = "com.qihoo.pushsdk.event";
    public static final String EXTRA_CONTENT = "com.qihoo.pushsdk.content";
    public static final String EXTRA_SOURCE = "com.qihoo.pushsdk.source";
    public static final String EXTRA_ALIAS = "com.qihoo.pushsdk.alias";
    public static final String EXTRA_ALIAS_SUCCESS = "com.qihoo.pushsdk.alias_success";
    /**
     * Event codes carried in EXTRA_EVENT. None of them is 0, because onStartCommand reads a
     * missing extra as 0 and treats it as no SDK event.
     */
    public static final int EVENT_CONNECTED = 1;
    public static final int EVENT_DISCONNECTED = 2;
    public static final int EVENT_MESSAGE = 3;
    public static final int EVENT_ALIAS = 4;

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onToken(PushMessageModel pushMessageModel);

    public abstract void onReceivePassThroughMessage(PushMessageModel pushMessageModel);

    public abstract void onSetAlias(PushMessageModel pushMessageModel);

    public abstract void onNotificationMessageClicked(PushMessageModel pushMessageModel);

    public abstract void onNotificationMessageArrived(PushMessageModel pushMessageModel);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the event extra, yields 0 and goes to the superclass,
        // which calls onStart.
        int event = intent == null ? 0 : intent.getIntExtra(EXTRA_EVENT, 0);
        if (event == 0) {
            return super.onStartCommand(intent, flags, startId);
        }
        // One model per event; only message and alias events fill it.
        PushMessageModel model = new PushMessageModel();
        switch (event) {
            case EVENT_CONNECTED:
                onConnected();
                break;
            case EVENT_DISCONNECTED:
                onDisconnected();
                break;
            case EVENT_MESSAGE:
                // Missing extras give null content or source.
                model.content = intent.getStringExtra(EXTRA_CONTENT);
                model.messageSource = intent.getStringExtra(EXTRA_SOURCE);
                onReceivePassThroughMessage(model);
                break;
            case EVENT_ALIAS:
                model.alias = intent.getStringExtra(EXTRA_ALIAS);
                // A missing success extra counts as failed.
                model.aliasSuccess = intent.getBooleanExtra(EXTRA_ALIAS_SUCCESS, false);
                onSetAlias(model);
                break;
            // Unknown event codes are ignored but still return START_NOT_STICKY.
            default:
                break;
        }
        // The system does not recreate the service after a kill just to redeliver these one-off
        // events.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null makes binding fail; the service is only started.
        return null;
    }
}
