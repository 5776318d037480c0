/*
 * A global layout callback whose empty body takes no action.
 */
package com.bralefen.detail.gift.views;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @Override
    public void onGlobalLayout() {
    }
}
