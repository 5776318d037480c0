package com.bralefen.giftnew.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gift event bus of one room (or chat): observers hear every event in the order they were
 * added, on the main thread (an event sent from another thread is posted there). An observer is
 * held once however often it is added.
 */
public class GiftEventCenter implements GiftEventSubject {

    private final CopyOnWriteArrayList<GiftEventObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void addObserver(GiftEventObserver observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    @Override
    public void removeObserver(GiftEventObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyEvent(final GiftEvent event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(GiftEvent event) {
        for (GiftEventObserver observer : observers) {
            observer.onGiftEvent(event);
        }
    }
}
