/*
 * Keeps a background service that listens on the "njGame_eventBusKey" LiveEventBus channel and
 * hands NJEventMessage events to NJGameCenterController. In onCreate it briefly enters the
 * foreground on Android O and later, initialises the SDK with the application context, registers
 * an observer with no lifecycle owner, and then calls initResult. onDestroy removes that observer.
 * The service cannot be bound.
 */
package com.aldano.h5sdk.view.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.aldano.h5sdk.NJH5GameCenterSDK;
import com.aldano.h5sdk.model.NJEventMessage;
import com.aldano.h5sdk.utils.LogUtil;
import com.aldano.h5sdk.view.controller.NJGameCenterController;

public class NJGameService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        // mObserver is a field initialiser, so it already exists when onCreate runs and can be
        // printed here.
        LogUtil.i("NJGameService  onCreate" + " NJGameService: " + this.toString() + " mObserver:" + mObserver.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later a notification needs an existing channel, so the channel is
                // created before startForeground builds one with the same id.
                NotificationChannel channel = new NotificationChannel("njgc_channel_id", "njgc_channel_id", NotificationManager.IMPORTANCE_HIGH);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
            }
            startForeground(1, new NotificationCompat.Builder(this, "njgc_channel_id").build());
            // Passing true removes the notification right after the foreground start.
            stopForeground(true);
        }

        LogUtil.i("注册广播观察者：" + LiveEventBus.get("njGame_eventBusKey", NJEventMessage.class).toString());

        NJH5GameCenterSDK.getInstance().serviceInit(getApplicationContext());

        // observeForever is not tied to any lifecycle, so this registration lasts until the
        // matching removeObserver in onDestroy.
        LiveEventBus
                .get("njGame_eventBusKey", NJEventMessage.class)
                .observeForever(mObserver);
        NJGameCenterController.getInstance().initResult();
    }

    private Observer<NJEventMessage> mObserver = new Observer<NJEventMessage>() {
        @Override
        public void onChanged(@Nullable NJEventMessage njEventMessage) {
            onMessageEvent(njEventMessage);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The result comes from the base Service implementation. The received flags are replaced
        // with START_FLAG_REDELIVERY, which the lint suppression allows.
        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    /**
     * 消息处理
     *
     * @param m njEventMessage
     */
    public void onMessageEvent(NJEventMessage m) {
        LogUtil.i("NJGameService  onNJEventMessage  ATG: " + m.getEventTag() + "  Message:" + m.getEventMsg()
                + "   NJGameService 内存地址： " + this.toString());
        // Tags are compared with TextUtils.equals, so a null tag matches neither branch. Unknown
        // tags are ignored, and the message string is passed on unchanged.
        if (TextUtils.equals(m.getEventTag(), "set_userinfo")) {
            NJGameCenterController.getInstance().setUserInfo(m.getEventMsg());
        } else if (TextUtils.equals(m.getEventTag(), "openpage_game_event")) {
            NJGameCenterController.getInstance().enterGame(this, m.getEventMsg());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same observer instance is removed, so later events no longer reach this destroyed
        // service.
        LiveEventBus
                .get("njGame_eventBusKey", NJEventMessage.class)
                .removeObserver(mObserver);
    }
}
