package com.dalvalor.view;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the short-video tools over one list of items; subclasses draw the cells.
 */
public abstract class ToffeeBaseAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items = new ArrayList<>();

    public ArrayList<T> getItems() {
        return items;
    }

    /** Shows beans in place of the current items; null shows none. */
    public void replaceItems(List<T> beans) {
        items.clear();
        if (beans != null) {
            items.addAll(beans);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
