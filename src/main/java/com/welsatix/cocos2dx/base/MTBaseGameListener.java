package com.welsatix.cocos2dx.base;

/** What a game layer tells its user: notifies (id, value, text) and errors (id, code). */
public interface MTBaseGameListener {
    int onNotify(int msg, int extra, String data);

    int onError(int type, int code);
}
