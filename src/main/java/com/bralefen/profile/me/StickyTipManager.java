/*
 * Singleton holding a show-once tip flag in preferences under "show_dynamic_stick_tip":
 * shouldShowTip reads it and defaults to true, and disableTip writes false so every later check
 * returns false.
 */
package com.bralefen.profile.me;

import com.bralefen.manager.PreferenceManagerLite;

import org.jetbrains.annotations.NotNull;

/**
 * 置顶动态的提示，只显示一次
 */
public final class StickyTipManager {
    @NotNull
    public static final StickyTipManager INSTANCE;

    static {
        StickyTipManager stickyTipManager = new StickyTipManager();
        INSTANCE = stickyTipManager;
    }

    private StickyTipManager() {
    }

    public final void disableTip() {
        PreferenceManagerLite.setBoolean("show_dynamic_stick_tip", false);
    }

    public final boolean shouldShowTip() {
        return PreferenceManagerLite.getBoolean("show_dynamic_stick_tip", true);
    }
}
