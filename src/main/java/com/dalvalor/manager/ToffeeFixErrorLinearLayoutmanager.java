/*
 * A LinearLayoutManager whose two constructors both switch off item prefetching right after the
 * superclass is built.
 */
package com.dalvalor.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ToffeeFixErrorLinearLayoutmanager extends LinearLayoutManager {
    public ToffeeFixErrorLinearLayoutmanager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        disablePrefetch();
    }

    /**
     * Called last in each constructor; setItemPrefetchEnabled(false) turns off prefetch, which
     * LinearLayoutManager enables by default.
     */
    private void disablePrefetch() {
        setItemPrefetchEnabled(false);
    }

    public ToffeeFixErrorLinearLayoutmanager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        disablePrefetch();
    }
}
