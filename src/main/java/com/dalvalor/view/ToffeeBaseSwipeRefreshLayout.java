package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

/**
 * A pull-to-refresh list: a RecyclerView in a SwipeRefreshLayout. Pulling asks the listener to
 * refresh; reaching the end while the last load said there is more asks it to load more. Loaded
 * pages go to the adapter (the first page replaces its rows, later pages add to them).
 */
public class ToffeeBaseSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface ISwipeRefresh {
        void onRefresh();

        void onLoadMore();
    }

    /** An adapter that takes the pages the list loads. */
    public interface IDataAdapter<T> {
        void onDataLoaded(List<T> items, boolean append);
    }

    private final RecyclerView recyclerView;
    private ISwipeRefresh refreshListener;
    private boolean hasMore;
    private boolean loadingMore;

    public ToffeeBaseSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ToffeeBaseSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(() -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            } else {
                setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (hasMore && !loadingMore && refreshListener != null && !view.canScrollVertically(1)) {
                    loadingMore = true;
                    refreshListener.onLoadMore();
                }
            }
        });
    }

    /** Rows in spanCount columns, laid out in the orientation given (RecyclerView's VERTICAL is 1). */
    public void setStaggeredLayout(int spanCount, int orientation) {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, orientation));
    }

    public void setRefreshListener(ISwipeRefresh listener) {
        refreshListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * A page has loaded: offset 0 is the first page, which replaces the rows; more is non-zero
     * when another page can be loaded.
     */
    @SuppressWarnings("unchecked")
    public <T> void onDataLoaded(List<T> items, int offset, int more) {
        setRefreshing(false);
        loadingMore = false;
        hasMore = more != 0;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof IDataAdapter) {
            ((IDataAdapter<T>) adapter).onDataLoaded(items, offset != 0);
        }
    }
}
