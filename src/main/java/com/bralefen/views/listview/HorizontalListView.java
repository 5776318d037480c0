/*
 * Lays every adapter item out in one row at its measured width, shifted left by scrollX; a drag
 * changes scrollX and a tap is matched to the child under the finger. Any adapter change, whether
 * a new adapter or a data-set notification, rebuilds all children from scratch with no view
 * recycling. contentWidth is only known after a layout pass, so scroll limits follow the most
 * recent layout.
 */
package com.bralefen.views.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right (e.g. a row of avatars): it shows every item of its adapter side
 * by side, scrolls sideways with the finger and reports taps through OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left; scrollTo keeps it between 0 and contentWidth minus the
     * view's width.
     */
    private int scrollX;
    /**
     * Total width of all children, set in onLayout; it is 0 before the first layout, so any scroll
     * before then clamps to 0.
     */
    private int contentWidth;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report the drag and the tap
                // that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the previous x minus the current x, so dragging left raises scrollX and
                // shows later items; e.g. scrollX 40 and a 10 px move left gives scrollTo(50).
                scrollTo(scrollX + (int) dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child edges are already shifted by -scrollX, so they compare directly with the
                // touch x; child index equals adapter position because rebuild adds one child per
                // item in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollX = 0;
        rebuild();
    }

    private void rebuild() {
        // Every old child is dropped and each item is made again through getView with no
        // convertView.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without their own params take their natural width and the full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position is the first one shown. */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft is already minus scrollX, so adding scrollX gives the item's offset in the
            // row; e.g. left 120 at scrollX 30 scrolls to 150.
            scrollTo(getChildAt(position).getLeft() + scrollX);
        }
    }

    private void scrollTo(int x) {
        // E.g. contentWidth 900 and width 400 allow 0 to 500; when the content fits, max is 0 and
        // the row cannot scroll.
        int max = Math.max(0, contentWidth - getWidth());
        scrollX = Math.max(0, Math.min(x, max));
        // Positions are applied in onLayout rather than through View scrolling, so a new layout is
        // needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get unlimited width and at most the list's height, so each takes its natural
        // width.
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = -scrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x ends at the total width minus scrollX; adding scrollX back gives the full row width.
        contentWidth = x + scrollX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees the event first; super handles it only when the detector does
        // not.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
