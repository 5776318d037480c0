package com.bralefen.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bralefen.manager.EventBusManager;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;

/**
 * Base of the app's fragment activities. Pages open in portrait unless a subclass turns the
 * default window style off before onCreate (dialog-like, translucent pages do). A subclass that
 * answers true from useEventBus is registered on the event bus from onCreate to onDestroy.
 */
public class BaseFragmentActivity extends SnackBarBaseFragmentActivity {
    /** Set once onDestroy has run. */
    public boolean destroyed = false;

    private boolean defaultWindowStyle = true;

    /** Call before super.onCreate; false keeps the window as the theme makes it. */
    public void setDefaultWindowStyle(boolean useDefault) {
        defaultWindowStyle = useDefault;
    }

    /** Subclasses with event handlers that must run before the window shows answer true. */
    public boolean useEventBus() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (defaultWindowStyle) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (useEventBus()) {
            EventBusManager.getInstance().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }
}
