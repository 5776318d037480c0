package com.bralefen.main.feed;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of a paged list shown by RecyclerListViewWrapper: the rows of one item type T, then the
 * loading footer (none when load-more is off). A refresh replaces the rows, a loaded page appends
 * them. Subclasses create, bind and type the data rows.
 */
public abstract class ListAdapter<T> extends RecyclerListViewWrapper.RefreshAdapter<List<T>, List<T>> {

    private List<T> items = Collections.emptyList();
    private boolean loadMoreEnabled = true;

    public ListAdapter(AdapterLoadingView.Listener loadingListener, Context context) {
        super(loadingListener, context);
    }

    public abstract FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(FeedViewHolder holder, int position);

    public int getDataItemViewType(int position) {
        return 0;
    }

    /** Called whenever the rows change, with the new rows. */
    public void onDataSet(List<T> list) {
    }

    public List<T> getItems() {
        return items;
    }

    /** Replaces the rows without redrawing; the caller dispatches the changes (e.g. a DiffUtil result). */
    public void setItems(List<T> list) {
        items = list != null ? list : Collections.<T>emptyList();
        onDataSet(items);
    }

    /** Replaces the rows and redraws the list. */
    public void setData(List<T> list) {
        setItems(list);
        notifyDataSetChanged();
    }

    public void updateItems(List<T> list) {
        setData(list);
    }

    /** Adapter position of the data row at index (the data rows come first). */
    public int findAdapterPosition(int index) {
        return index;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /** With load-more off, the list has no footer row. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    protected void bindHeader(List<T> header) {
        setData(header);
    }

    @Override
    protected void addData(List<T> page) {
        if (page == null || page.isEmpty()) {
            return;
        }
        int start = items.size();
        List<T> all = new ArrayList<>(items);
        all.addAll(page);
        items = all;
        onDataSet(items);
        notifyItemRangeInserted(start, page.size());
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        return getDataItemViewType(position);
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        onBindDataViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return loadMoreEnabled ? super.getItemCount() : getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        return loadMoreEnabled ? super.getItemViewType(position) : getDataViewType(position);
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        if (loadMoreEnabled) {
            super.onBindViewHolder(holder, position);
        } else {
            bindDataViewHolder(holder, position);
        }
    }
}
