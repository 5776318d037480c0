/*
 * Wraps one StaggeredLayout, created in the constructor and added as the only child; it is a final
 * public field so hosts set its listener on it directly.
 */
package com.bralefen.main.exploretag.latest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A wall of tags: the StaggeredLayout that holds them. */
public class TagWallLayout extends FrameLayout {

    public final StaggeredLayout staggeredLayout;

    public TagWallLayout(Context context) {
        this(context, null);
    }

    public TagWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        staggeredLayout = new StaggeredLayout(context);
        addView(staggeredLayout);
    }
}
