/*
 * Singleton holding one countdown value in seconds, starting at 0; the field is static, so every
 * caller shares it, and onTick has no effect.
 */
package com.prinono.zego.lianmaipk.view;

import org.jetbrains.annotations.NotNull;

public final class LianmaiPKCountdownHelper {

    @NotNull
    public static final LianmaiPKCountdownHelper INSTANCE = new LianmaiPKCountdownHelper();

    private static int countdownSeconds = 0;
    private LianmaiPKCountdownHelper() {
    }

    public final int getCountdownSeconds() {
        return countdownSeconds;
    }

    public final void setCountdownSeconds(int countdownSeconds) {
        LianmaiPKCountdownHelper.countdownSeconds = countdownSeconds;
    }

    public final void onTick(int tickTime){
    }
}
