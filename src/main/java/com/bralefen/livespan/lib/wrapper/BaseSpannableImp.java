package com.bralefen.livespan.lib.wrapper;

import com.bralefen.livespan.lib.base.SpanBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The spans of one chat line, in the order they were added, for one kind of line (see
 * SpanArrayWrapperBuilder).
 */
public class BaseSpannableImp {

    public final int type;

    private final List<SpanBean> spanBeans = new ArrayList<>();

    public BaseSpannableImp(int type) {
        this.type = type;
    }

    public void addSpanBean(SpanBean spanBean) {
        if (spanBean != null) {
            spanBeans.add(spanBean);
        }
    }

    public List<SpanBean> getSpanBeans() {
        return spanBeans;
    }
}
