/*
 * Callback set with four no-argument events and one selection event that carries three non-null
 * strings.
 */
package com.bralefen.guard.dialog;

import org.jetbrains.annotations.NotNull;

public interface ExpeditionListListener {
    void onCancel();
    void onConfirm();
    void onRefresh();
    void onClose();
    void onSelect(@NotNull String id,@NotNull String key,@NotNull String vip);
}
