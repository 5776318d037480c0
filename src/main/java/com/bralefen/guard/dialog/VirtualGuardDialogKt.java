package com.bralefen.guard.dialog;

public final class VirtualGuardDialogKt {
    /**
     * Shared static flag. It starts false and stays false until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    public static final boolean getEnabled() {
        return enabled;
    }
    public static final void setEnabled(boolean value) {
        enabled=value;
    }
}
