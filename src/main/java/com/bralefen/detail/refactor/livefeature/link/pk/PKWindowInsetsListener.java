/*
 * A single shared insets listener. It hands every inset dispatch to PKViewsGroup.applyWindowInsets
 * and returns the same insets object it received.
 */
package com.bralefen.detail.refactor.livefeature.link.pk;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PKWindowInsetsListener implements OnApplyWindowInsetsListener {
    public static final PKWindowInsetsListener instance = new PKWindowInsetsListener();

    /**
     * The private constructor leaves instance as the only object of this class.
     */
    private PKWindowInsetsListener() {
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        PKViewsGroup.applyWindowInsets(view, windowInsetsCompat);
        return windowInsetsCompat;
    }
}
