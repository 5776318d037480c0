package com.qihoo.manufacturer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's receiving service (the push server cannot be reached from this
 * build): the app's subclass gets the SDK's events through these callbacks; with no connection
 * none arrives. It is a started service and cannot be bound.
 */
public abstract class PushIntentService extends Service {

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onToken(PushMessageModel pushMessageModel);

    public abstract void onReceivePassThroughMessage(PushMessageModel pushMessageModel);

    public abstract void onSetAlias(PushMessageModel pushMessageModel);

    public abstract void onNotificationMessageClicked(PushMessageModel pushMessageModel);

    public abstract void onNotificationMessageArrived(PushMessageModel pushMessageModel);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
