package com.bralefen.giftnew.observer;

/** Hands each gift event to its observers. */
public interface GiftEventSubject {

    void addObserver(GiftEventObserver observer);

    void removeObserver(GiftEventObserver observer);

    void notifyEvent(GiftEvent event);
}
