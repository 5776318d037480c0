/*
 * Base cell view that the adapter casts each grid cell to: subclasses fill the cell in bindItem,
 * and onMeasure keeps every cell square.
 */
package com.bralefen.picturecreate.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class RecyclerViewController extends RelativeLayout {
    public RecyclerViewController(Context context) {
        super(context);
    }

    public RecyclerViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Called from the adapter's onBindViewHolder with the item and the adapter's current showType.
     */
    public abstract void bindItem(PhotoItem item, String showType);

    // Square cells: height follows width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is ignored entirely, and the width spec is measured for
        // both dimensions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
