package com.bralefen.giftnew.observer;

/** Hears the gift events of the subject it is added to. */
public interface GiftEventObserver {
    void onGiftEvent(GiftEvent event);
}
