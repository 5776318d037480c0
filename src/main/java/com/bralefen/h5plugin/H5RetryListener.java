/*
 * Retry callback; the singlet id may be null, as annotated.
 */
package com.bralefen.h5plugin;

import org.jetbrains.annotations.Nullable;

public interface H5RetryListener {
    void onRetry(@Nullable String singeltId);
}
