package com.bralefen.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Follows the whole app going to the foreground and background (observe it on
 * ProcessLifecycleOwner). active tells whether the user has used the app since it came to the
 * foreground.
 */
public class ApplicationLifeCycleListener implements LifecycleObserver {
    public static final ApplicationLifeCycleListener INSTANCE = new ApplicationLifeCycleListener();
    public static final ApplicationLifeCycleListener instance = INSTANCE;

    private volatile boolean foreground;
    private volatile boolean active;

    private ApplicationLifeCycleListener() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onForeground() {
        foreground = true;
        active = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        foreground = false;
        active = false;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
