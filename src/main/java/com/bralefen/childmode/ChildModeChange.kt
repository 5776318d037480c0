package com.bralefen.childmode

/**
 * Event asking to switch child (teen) mode on or off. When the password has not been
 * verified yet, MainActivity first opens the password screen; otherwise it restarts
 * the app in the new mode.
 */
class ChildModeChange @JvmOverloads constructor(
    val state: Boolean,
    val isAnim: Boolean,
    val isVerified: Boolean = false
) {
    fun isChildModeOn(): Boolean = state
}
