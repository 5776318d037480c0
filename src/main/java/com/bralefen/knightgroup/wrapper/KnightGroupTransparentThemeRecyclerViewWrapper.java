/*
 * A knight-group list wrapper for news items that paints its error view, empty view and swipe
 * layout with one colour resource.
 */
package com.bralefen.knightgroup.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightNewsInfo;

public class KnightGroupTransparentThemeRecyclerViewWrapper extends KnightGroupBaseRecyclerViewWrapper<KnightNewsInfo, KnightNewsInfo> {

    public KnightGroupTransparentThemeRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resolved once here and applied to all three views below.
        int transparent= context.getResources().getColor(R.color.knight_group_transparent_background);
        errorView.setBackgroundColor(transparent);
        emptyView.setBackgroundColor(transparent);
        swipeLayout.setBackgroundColor(transparent);
    }
}
