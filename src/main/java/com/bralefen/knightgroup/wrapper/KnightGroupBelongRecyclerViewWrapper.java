package com.bralefen.knightgroup.wrapper;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.knightgroup.bean.KnightBelongBean;

/**
 * List wrapper for KnightBelongBean items, using the knight-group icons set up by the base class.
 */
public class KnightGroupBelongRecyclerViewWrapper extends KnightGroupBaseRecyclerViewWrapper<KnightBelongBean, KnightBelongBean> {

    public KnightGroupBelongRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs after the base constructor, so the empty view already has its icon.
        initView2(context);
    }

    private void initView2(Context context) {
        // Called only for its side effect on the empty view; the result is unused.
        getEmptyView();
    }

}
