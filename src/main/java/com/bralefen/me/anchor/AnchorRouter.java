/*
 * Callbacks for going back with an optional string, refreshing, showing errors, toggling loading,
 * and closing.
 */
package com.bralefen.me.anchor;

import org.jetbrains.annotations.Nullable;

public interface AnchorRouter {

    void back(@Nullable String s);

    void refresh();

    void showError();

    void setLoading(boolean show);

    void onClose();
}
