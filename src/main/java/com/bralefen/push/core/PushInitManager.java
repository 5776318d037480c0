package com.bralefen.push.core;

import android.text.TextUtils;

import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.ThirdParthRegisterUserCallBack;
import com.bralefen.user.UserUtilsLite;

import java.util.List;
import java.util.TreeMap;

/**
 * Starts and stops the app's push: the long connection (BraleFenInitPushAgent, which also joins
 * live rooms' chat) and the vendor channels. A vendor registration id is kept per channel and
 * bound to the logged-in account on the server (RegisterUserCallBack); it is unbound before the
 * account changes. The connection runs as the guest account when nobody is logged in.
 */
public class PushInitManager {

    /** Told when a vendor channel's registration id is to be bound to / freed from the account. */
    public interface RegisterUserCallBack {

        void onRegisterSystemChannel(String channel, String registerId);

        void onUnRegisterSystemChannel(String channel);
    }

    public static final String CHANNEL_XIAOMI = "xiaomi";
    static final String KEY_FOREGROUND = "service_start_foreground";
    static final String KEY_REGISTER_ID = "push_register_id_";

    private static final PushInitManager INSTANCE = new PushInitManager();

    public static PushInitManager getInstance() {
        return INSTANCE;
    }

    private final BraleFenInitPushAgent agent = new BraleFenInitPushAgent();
    private RegisterUserCallBack registerUserCallBack = new ThirdParthRegisterUserCallBack();
    private boolean started;
    private boolean authFailed;
    /** The token the connection was last started with (empty for the guest account). */
    private String account;

    public void setRegisterUserCallBack(RegisterUserCallBack callBack) {
        registerUserCallBack = callBack;
    }

    /** Starts the long connection for the current account (guest when not logged in). */
    public synchronized void initPush() {
        authFailed = false;
        account = UserUtilsLite.getToken();
        agent.startPush(!UserUtilsLite.hasToken());
        started = true;
    }

    /** The app's message 1 (its start, each sign-in, the keep-alive): starts the long connection unless it runs for the account now set. */
    public synchronized void initPushIfNeeded() {
        if (!started || !TextUtils.equals(account, UserUtilsLite.getToken())) {
            initPush();
        }
    }

    /** After a login, logout or a new token: the connection starts again for the account now set. */
    public synchronized void reInitPush() {
        started = false;
        initPush();
    }

    /** The account is gone (frozen, logged out by the server): its vendor ids are freed. */
    public synchronized void unregister() {
        deletePushId();
        started = false;
    }

    /** Called before the user's data is cleared on logout; reInitPush follows. */
    public synchronized void onLogout() {
        deletePushId();
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void setAuthFailed(boolean failed) {
        authFailed = failed;
    }

    public synchronized boolean isAuthFailed() {
        return authFailed;
    }

    /** Whether the push service runs in the foreground (lab setting). */
    public boolean isForegroundEnabled() {
        return PreferenceManagerLite.getInt(KEY_FOREGROUND, 0) == 1;
    }

    public void setStartForeground(boolean foreground) {
        PreferenceManagerLite.setInt(KEY_FOREGROUND, foreground ? 1 : 0);
        agent.setForegroundService(foreground);
    }

    /** Xiaomi's registration result; a null id (failed registration) keeps the last one. */
    public void onXiaomiRegisterResult(String registerId) {
        if (TextUtils.isEmpty(registerId)) {
            return;
        }
        PreferenceManagerLite.setString(KEY_REGISTER_ID + CHANNEL_XIAOMI, registerId);
        if (registerUserCallBack != null && UserUtilsLite.hasToken()) {
            registerUserCallBack.onRegisterSystemChannel(CHANNEL_XIAOMI, registerId);
        }
    }

    /** Binds every known vendor id to the account now logged in. */
    public void syncPushId() {
        String registerId = PreferenceManagerLite.getString(KEY_REGISTER_ID + CHANNEL_XIAOMI, "");
        if (registerUserCallBack != null && !TextUtils.isEmpty(registerId)) {
            registerUserCallBack.onRegisterSystemChannel(CHANNEL_XIAOMI, registerId);
        }
    }

    /** Frees the vendor ids from the account on the server (the ids themselves stay known). */
    public void deletePushId() {
        String registerId = PreferenceManagerLite.getString(KEY_REGISTER_ID + CHANNEL_XIAOMI, "");
        if (registerUserCallBack != null && !TextUtils.isEmpty(registerId)) {
            registerUserCallBack.onUnRegisterSystemChannel(CHANNEL_XIAOMI);
        }
    }

    /** @return the join request id, -1 when the connection is not up */
    public long joinChatRoom(String roomId, TreeMap<String, String> params) {
        return agent.joinChatroom(roomId, params);
    }

    public long quitChatRoom(String roomId) {
        return agent.quitChatroom(roomId);
    }

    /** The results a packet of the connection carries; null when the connection is not up. */
    public List<Result> parseResults(Packet packet) {
        return agent.sendChatroomPacket(packet);
    }
}
