package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;

/**
 * A subscript page inside the subscript pager; its view id is the activity id under which
 * LashouSubscriptManager keeps the page's default subscript, which bindViewpager hands it.
 */
public class ActivitySubscriptInnerViewpager extends VerticalViewPager {

    private LashouSubscriptDefaultBean subscriptBean;

    public ActivitySubscriptInnerViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSubscriptBean(LashouSubscriptDefaultBean bean) {
        this.subscriptBean = bean;
    }

    public LashouSubscriptDefaultBean getSubscriptBean() {
        return subscriptBean;
    }
}
