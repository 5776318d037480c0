package com.bralefen.main.exploretag.latest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tags of a tag wall, laid out in a row; the host makes each tag's view (createTagView) and
 * hears the taps.
 */
public class StaggeredLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(android.view.View view, String tag, int index);

        TextView createTagView(int index);
    }

    private OnItemClickListener onItemClickListener;

    public StaggeredLayout(Context context) {
        this(context, null);
    }

    public StaggeredLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
