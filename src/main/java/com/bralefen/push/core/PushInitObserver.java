package com.bralefen.push.core;

/**
 * Told how a push channel's start ended: the long connection reports its config, a vendor channel
 * its registration id (success) or error text (failure).
 */
public interface PushInitObserver {

    void onInitSuccess(Object info);

    void onInitFailed(Object info);
}
