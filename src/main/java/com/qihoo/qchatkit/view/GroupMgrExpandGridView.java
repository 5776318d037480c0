/*
 * A GridView whose height grows to fit every row, because onMeasure replaces the height spec with
 * a very large AT_MOST bound.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GroupMgrExpandGridView extends GridView {

    public GroupMgrExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupMgrExpandGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec packs its mode into the top two bits, so the size is shifted right by 2 to
        // get the largest size that fits without touching the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
