/*
 * Single-method callback that hands one non-null string to its implementer.
 */
package com.bralefen.guard.dialog;

import org.jetbrains.annotations.NotNull;

public interface VirtualResultListener {
    void onResult(@NotNull String sn);
}
