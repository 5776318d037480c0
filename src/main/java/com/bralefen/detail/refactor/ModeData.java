/*
 * Holds one enabled flag; the setter reports real changes so callers can skip work on repeated
 * equal values.
 */
package com.bralefen.detail.refactor;

public class ModeData {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true if the value changed
     */
    public boolean setEnabledIfChanged(boolean enabled) {
        if (this.enabled == enabled) return false;
        this.enabled = enabled;
        return true;
    }
}
