package com.welsatix.cocos2dx.base;

/** The engine's notifies to a game layer, which hands them on to its MTBaseGameListener. */
public interface MTGameNativeListener {
    int onNativeNotify(int id, int value, String info);
}
