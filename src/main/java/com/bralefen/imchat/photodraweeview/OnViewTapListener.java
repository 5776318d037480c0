package com.bralefen.imchat.photodraweeview;

import android.view.View;

/**
 * A single tap on a {@link PhotoDraweeView}, in view coordinates (a double tap zooms instead).
 */
public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
