package com.prinono.zego.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.link.SlaveLink;

import java.util.List;

/**
 * One anchor list of the PK invitation dialog (friends, recommended, live): a vertical list whose
 * rows the user picks (PKSelectUserListAdapter), paged in by the dialog as it scrolls.
 */
public class PKSelectUserListView extends RecyclerView {

    private final PKSelectUserListAdapter adapter;

    public PKSelectUserListView(@NonNull Context context) {
        this(context, null);
    }

    public PKSelectUserListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adapter = new PKSelectUserListAdapter(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /** Sets the pick mode (1 one anchor at a time) and who hears the picked count. */
    public void setMode(int mode, PKSelectUserListAdapter.PKUsersClickListener listener) {
        adapter.setMode(mode, listener);
    }

    /** Empties the list. */
    public void clearItems() {
        adapter.setItems(null);
    }

    /** Unpicks every row. */
    public void clearSelected() {
        adapter.clearSelected();
    }

    /** The rows shown. */
    public List<SlaveLink> getItems() {
        return adapter.getItems();
    }

    /** The rows picked. */
    public List<SlaveLink> getSelected() {
        return adapter.getSelected();
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    /** Appends a page. */
    public void addItems(List<SlaveLink> links) {
        adapter.addItems(links);
    }

    /** Shows the first page in place of the rows before. */
    public void setItems(List<SlaveLink> links) {
        adapter.setItems(links);
    }
}
