package com.bralefen.views.listview.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows items as a grid inside a ListView: each list row is a line of getColumnCount() cells.
 * A subclass gives the items (getItemCount, getItemView) and may set the spacing, paddings and
 * grid width; each cell is a square of the column width that follows from those.
 */
public abstract class BaseGridAdapter extends BaseAdapter {

    protected final Context context;

    public BaseGridAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemCount();

    public abstract View getItemView(int index, View convertView, ViewGroup parent);

    public int getColumnCount() {
        return 3;
    }

    public int getHorizontalSpacing() {
        return 0;
    }

    public int getVerticalSpacing() {
        return 0;
    }

    /** Padding on both sides of the grid. */
    public int getGridPadding() {
        return 0;
    }

    public int getLeftPadding() {
        return getGridPadding();
    }

    public int getRightPadding() {
        return getGridPadding();
    }

    /** The width the grid fills; the screen width unless a subclass knows better. */
    public int getGridWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The item size; by default the column width. */
    public int getItemSize() {
        return getColumnWidth();
    }

    /** The width of one column, the side of its (square) cell. */
    public int getColumnWidth() {
        int columns = Math.max(getColumnCount(), 1);
        int free = getGridWidth() - getLeftPadding() - getRightPadding() - getHorizontalSpacing() * (columns - 1);
        return Math.max(free / columns, 0);
    }

    @Override
    public int getCount() {
        int columns = Math.max(getColumnCount(), 1);
        return (getItemCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int row) {
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        int columns = Math.max(getColumnCount(), 1);
        LinearLayout line;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns) {
            line = (LinearLayout) convertView;
        } else {
            line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columns; i++) {
                line.addView(new View(context));
            }
        }
        line.setPadding(getLeftPadding(), row == 0 ? 0 : getVerticalSpacing(), getRightPadding(), 0);
        int size = getColumnWidth();
        for (int column = 0; column < columns; column++) {
            int index = row * columns + column;
            View old = line.getChildAt(column);
            View cell;
            if (index < getItemCount()) {
                cell = getItemView(index, old.getTag() == null ? null : old, line);
                if (cell.getTag() == null) {
                    cell.setTag(Boolean.TRUE);
                }
                cell.setVisibility(View.VISIBLE);
            } else {
                cell = old;
                cell.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = column == 0 ? 0 : getHorizontalSpacing();
            if (cell != old) {
                line.removeViewAt(column);
                if (cell.getParent() instanceof ViewGroup) {
                    ((ViewGroup) cell.getParent()).removeView(cell);
                }
                line.addView(cell, column, params);
            } else {
                cell.setLayoutParams(params);
            }
        }
        return line;
    }
}
