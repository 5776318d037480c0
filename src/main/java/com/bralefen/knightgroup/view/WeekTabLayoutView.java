/*
 * FrameLayout that inflates layout_week_tab into itself from each of its three constructors, so it
 * can be built from code or from XML, with or without a default style attribute.
 */
package com.bralefen.knightgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.knightgroup.R;

public class WeekTabLayoutView extends FrameLayout {

    public WeekTabLayoutView(@NonNull Context context) {
        super(context);
        inflateLayout(context);
    }

    public WeekTabLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public WeekTabLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // The two-argument inflate with this as root attaches the inflated views directly to this
        // frame.
        LayoutInflater.from(context).inflate(R.layout.layout_week_tab, this);
    }
}
