package com.bralefen.base;

import android.graphics.Color;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bralefen.immerse.ImmerseUtil;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.manager.EventBusManager;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragment activities. Pages open in portrait unless a subclass turns the
 * default window style off before onCreate (dialog-like, translucent pages do). A subclass that
 * answers true from useEventBus is registered on the event bus from onCreate to onDestroy. View
 * controllers added to the page are released when it is destroyed.
 */
public class BaseFragmentActivity extends SnackBarBaseFragmentActivity {
    /** Set once onDestroy has run. */
    public boolean destroyed = false;
    /** True between onPause and the next onResume. */
    public boolean paused = false;
    private boolean started = false;

    private boolean defaultWindowStyle = true;
    private final List<BaseViewController> viewControllers = new ArrayList<>();

    /** Call before super.onCreate; false keeps the window as the theme makes it. */
    public void setDefaultWindowStyle(boolean useDefault) {
        defaultWindowStyle = useDefault;
    }

    /**
     * setDefaultWindowStyle for a page that is already created: false lets the page turn with the
     * device again instead of staying in portrait.
     */
    public void setWindowOption(boolean useDefault) {
        defaultWindowStyle = useDefault;
        setRequestedOrientation(useDefault ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Call before super.onCreate: false marks a page (a prompt) on which the home key is to be left
     * alone. This base page has no home-key handling of its own, so the flag only records it.
     */
    public void setHomeKeyEnabled(boolean enabled) {
        homeKeyEnabled = enabled;
    }

    private boolean homeKeyEnabled = true;

    /** Subclasses with event handlers that must run before the window shows answer true. */
    public boolean useEventBus() {
        return false;
    }

    /** Whether this is an ordinary page of the app; a page showing a special kind of content answers false. */
    protected boolean isNormalPage() {
        return true;
    }

    /** True once the page is finishing or destroyed, when nothing should be shown on it. */
    public boolean isActivityDestroyed() {
        return destroyed || isFinishing();
    }

    public boolean isDestroyedState() {
        return isActivityDestroyed();
    }

    public void addViewController(BaseViewController controller) {
        if (controller != null && !viewControllers.contains(controller)) {
            viewControllers.add(controller);
        }
    }

    public void addViewComponent(BaseViewController controller) {
        addViewController(controller);
    }

    public void registerPageListener(BaseViewController controller) {
        addViewController(controller);
    }

    public void unregisterPageListener(BaseViewController controller) {
        viewControllers.remove(controller);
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

    /** True while the page is on screen (between onStart and onStop) and not closing. */
    public boolean isActivityVisible() {
        return started && !isActivityDestroyed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        onScreenShown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        started = false;
        onScreenHidden();
        super.onStop();
    }

    /** The page came on screen (onStart); pages that hold sensors or players resume them here. */
    protected void onScreenShown() {
    }

    /** The page left the screen (onStop), e.g. covered by another page. */
    protected void onScreenHidden() {
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        for (BaseViewController controller : new ArrayList<>(viewControllers)) {
            controller.release();
        }
        viewControllers.clear();
        EventBusManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Lets the status bar show through (transparent colour). With fitSystem the content also
     * extends under the status bar.
     */
    public void setImmersiveStatusBar(boolean fitSystem) {
        if (DeviceUtils.isImmersiveStatusBar()) {
            ImmerseUtil.immerseStatusBar(getWindow(), fitSystem, Color.TRANSPARENT);
        }
    }
}
