/*
 * Flattens sections into one list where each section takes one header position followed by its
 * items. locate maps a flat position back to section and position by walking the sections from the
 * start, so each lookup is linear in the number of sections. Headers and items are separate view
 * types so the ListView recycles each only with its own kind.
 */
package com.bralefen.views.listview.pinned;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A ListView adapter made of sections: each section shows its header row and then its items.
 * The subclass describes the sections; the flat positions of the list are worked out here.
 */
public abstract class PinnedHeaderFrameAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract Object getSectionItem(int section);

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            // The extra 1 is the header row, so a section with no items still shows its header.
            count += 1 + getCountForSection(s);
        }
        return count;
    }

    /** {section, position in section}, position -1 for the section's header. */
    private int[] locate(int flat) {
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int size = 1 + getCountForSection(s);
            // E.g. sections of 2 and 3 items have sizes 3 and 4: flat 4 gives section 1, position
            // 0, and flat 3 gives section 1, position -1, its header.
            if (flat < start + size) {
                return new int[]{s, flat - start - 1};
            }
            start += size;
        }
        // Positions past the last section give {-1, -1}; getItem returns null for them.
        return new int[]{-1, -1};
    }

    public boolean isSectionHeader(int flat) {
        return locate(flat)[1] == -1;
    }

    @Override
    public Object getItem(int flat) {
        int[] at = locate(flat);
        if (at[0] < 0) {
            return null;
        }
        return at[1] == -1 ? getSectionItem(at[0]) : getItem(at[0], at[1]);
    }

    @Override
    public long getItemId(int flat) {
        // The id is the flat position, so it shifts whenever rows are added or removed before it.
        return flat;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, header and item.
        return 2;
    }

    @Override
    public int getItemViewType(int flat) {
        return isSectionHeader(flat) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int flat, View convertView, ViewGroup parent) {
        int[] at = locate(flat);
        if (at[1] == -1) {
            return getSectionHeaderView(at[0], convertView, parent);
        }
        return getItemView(at[0], at[1], convertView, parent);
    }
}
