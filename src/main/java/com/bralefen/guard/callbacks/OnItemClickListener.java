/*
 * Single-method callback taking a message and a key, either of which may be null.
 */
package com.bralefen.guard.callbacks;

import org.jetbrains.annotations.Nullable;

public interface OnItemClickListener {
    void onItemClick(@Nullable String itemMsg,@Nullable String itemKey);
}
