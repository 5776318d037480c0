/*
 * Lays the items out as three rows of equal height, showing the items at currentItem minus one,
 * currentItem and currentItem plus one. A row whose index falls outside the items is left blank.
 * Every change of the current item rebuilds all rows from the adapter and then notifies the
 * listeners. A drag turns the wheel one item for each row height the finger travels from the last
 * recorded y. A tap on a row makes that row's index current.
 */
package com.bralefen.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item in the middle with its neighbours above and below
 * (dimmed); dragging up or down by an item's height, or tapping a neighbour, turns the wheel by
 * one item. Listeners hear each change of the current item.
 */
public class WheelView extends LinearLayout {

    /**
     * The window holds 2 * this + 1 rows, and itemHeight divides the view's height by that count.
     */
    private static final int VISIBLE_NEIGHBOURS = 1;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Resets to the first item without notifying listeners, unlike setCurrentItem.
        currentItem = 0;
        rebuild();
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index the current item (clamped to the items there are). */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // With items 0 to 4, an index of 7 clamps to 4 and -2 clamps to 0.
        index = Math.max(0, Math.min(index, count - 1));
        // An index that equals the current one after clamping does nothing, so dragging past
        // either end notifies no one.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : changedListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // With currentItem 0, i runs -1, 0, 1. The -1 row is blank, which keeps the current item
        // in the middle row.
        for (int i = currentItem - VISIBLE_NEIGHBOURS; i <= currentItem + VISIBLE_NEIGHBOURS; i++) {
            if (i < 0 || i >= adapter.getItemsCount()) {
                View blank = new View(getContext());
                // Height 0 with weight 1 gives every row an equal share of the view's height.
                addView(blank, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                continue;
            }
            View item = adapter.getItem(i, this);
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            final int target = i;
            // Tapping the middle row sets the same index again, which does nothing.
            item.setOnClickListener(v -> setCurrentItem(target));
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        // Takes the gesture from the rows once the finger moves more than half a row from where it
        // went down, so smaller movements still reach the rows' click listeners.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > itemHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float step = itemHeight();
                // In a 300 px tall view, rows are 100 px high. Moving up 100 px from lastY selects
                // the next item and resets lastY, so each further 100 px turns one more item.
                if (step > 0 && Math.abs(ev.getY() - lastY) >= step) {
                    setCurrentItem(currentItem + (ev.getY() < lastY ? 1 : -1));
                    lastY = ev.getY();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private float itemHeight() {
        return getHeight() / (2f * VISIBLE_NEIGHBOURS + 1);
    }
}
