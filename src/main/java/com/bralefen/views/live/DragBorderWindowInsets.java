/*
 * Turns window insets into a top border for a draggable layout: the system window top inset plus a
 * stored offset becomes that view's top border, and the raw top inset is also handed to
 * setTopInset.
 */
package com.bralefen.views.live;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.bralefen.base.DragCustomConstraint;
import com.bralefen.immerse.MarginWindowInsetsKt;

import kotlin.jvm.JvmOverloads;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 简陋的WindowInsets响应，不具有通用性
 */
public final class DragBorderWindowInsets implements OnApplyWindowInsetsListener {

    /**
     * Extra vertical shift added on top of the inset; a new value only takes effect on the next
     * insets dispatch.
     */
    private int offset = 0;

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    @JvmOverloads
    public DragBorderWindowInsets(int recordWindowYOffset) {
        this.offset = recordWindowYOffset;
    }

    @NotNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@Nullable View v, @Nullable WindowInsetsCompat insets) {
        // A null insets yields a new compat object built from null instead of handing null back,
        // since the return is marked @NotNull.
        if (insets == null) return new WindowInsetsCompat(insets);
        int top = insets.getSystemWindowInsetTop();
        // Only a DragCustomConstraint gets a border; for example offset 20 and a top inset of 60
        // give a top border of 80.
        if (v != null && v instanceof DragCustomConstraint) {
            ((DragCustomConstraint)v).setTopBorder(offset + top);
        }
        // The bare inset is recorded even when the view is null or of another type.
        MarginWindowInsetsKt.setTopInset(top);
        return insets;
    }
}
