// Stand-in for the chat server's gateway dispatcher, which cannot be reached: it answers "not connected".
package com.qihoo.qchat.agent;

/**
 * Asks the dispatcher for the long-link gateway addresses of this app and device. No chat server
 * is reachable from this build, so every request ends in onError with "not connected".
 */
class Dispatcher {
    static final int ERROR_NOT_CONNECTED = -1;

    void getData(boolean autoLogin, int appId, String deviceId, DispatcherDataCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_NOT_CONNECTED, "not connected");
        }
    }
}
