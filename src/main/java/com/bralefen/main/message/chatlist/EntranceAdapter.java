/*
 * Feeds a RecyclerView one plain TextView per MessageContactBean, showing that bean's unread
 * count. setItems copies the given list into the adapter's own list and redraws everything, and
 * onBindViewHolder reads that list by position.
 */
package com.bralefen.main.message.chatlist;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The entrance row of the message page: one cell per fixed entry, showing its unread count.
 */
public class EntranceAdapter extends RecyclerView.Adapter {

    private final List<MessageContactBean> items = new ArrayList<>();

    /**
     * A null list clears all cells and a non-null one replaces the contents, so later changes to
     * the caller's list do not reach the adapter until setItems is called again.
     */
    public void setItems(List<MessageContactBean> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are bare TextViews built in code, the same for every view type.
        TextView cell = new TextView(parent.getContext());
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A count of 3 shows "3"; zero or a negative count shows empty text instead of a number.
        MessageContactBean bean = items.get(position);
        ((TextView) holder.itemView).setText(bean.unReadNum > 0 ? String.valueOf(bean.unReadNum) : "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
