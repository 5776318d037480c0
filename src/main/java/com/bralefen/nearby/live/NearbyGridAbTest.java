/*
 * Singleton flag holder. isEnabled() always returns true because enabled is a constant.
 */
package com.bralefen.nearby.live;

import org.jetbrains.annotations.NotNull;

public final class NearbyGridAbTest {
    /**
     * 设置是否进行A/B测试。
     */
    private static final boolean enabled = true;

    @NotNull
    public static final NearbyGridAbTest instance = new NearbyGridAbTest();

    private NearbyGridAbTest() {
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
