/*
 * Base for one tab of the equipment screen. Once its view exists, it finds the wrapper list,
 * builds a grid from the subclass's column count with 10dp spacing, and attaches an adapter plus a
 * loader for the subclass's equipment type. It then starts loading at once. Subclasses supply the
 * type, column count, cell size and tab title. The click listener must be set before the view is
 * created, because createAdapter reads it only then; each subclass's newInstance sets it right
 * after construction.
 */
package com.bralefen.detail.equipment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.recyclerview.GridSpacingItemDecoration;
import com.ixvavan.kuaiya.R;

public abstract class MyEquipmentChildFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {

    private RecyclerView recyclerView;
    protected RecyclerListViewWrapper.RefreshListener refreshListener;
    protected MyEquipmentRecyclerViewWrapper recyclerWrapper;
    protected RecyclerListViewWrapper.RefreshAdapter adapter;
    private MyEquipmentAdapter.OnItemClickListener itemClickListener;

    private MyEquipmentDataLoader createDataLoader() {
        return new MyEquipmentDataLoader(getEquipmentType());
    }

    /**
     * Order matters here: the wrapper and its RecyclerView must exist first, and the loader and
     * adapter are built before setupList wires them together. Only then does doRefresh ask for the
     * first page.
     */
    private void initRecyclerView(View root) {
        recyclerWrapper = (MyEquipmentRecyclerViewWrapper) root.findViewById(R.id.erz);
        recyclerView = recyclerWrapper.getRecyclerView();
        recyclerView.setHasFixedSize(true);
        recyclerWrapper.setListener(this);
        refreshListener = createDataLoader();
        // The same column count feeds both the layout manager and the spacing decoration, so cells
        // and gaps line up with the widths that subclasses compute.
        int spanCount = getSpanCount();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);

        // 设置 Adapter
        adapter = createAdapter();
        recyclerWrapper.setupList(layoutManager, adapter, refreshListener,
                new GridSpacingItemDecoration(spanCount, DisplayUtils.dip2px(10.0F), DisplayUtils.dip2px(10.0F), true));
        recyclerWrapper.doRefresh(false, false);
    }

    @Override
    public void onEmptyViewJumpClick(View emptyView) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected int getLayoutResId() {
        return R.layout.v1;
    }

    @Override
    public void onErrorViewRefreshClick(View retryView) {
        // The retry button repeats the initial refresh with the same arguments.
        recyclerWrapper.doRefresh(false, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    public abstract int getEquipmentType();
    public abstract ViewGroup.LayoutParams createLayoutParams();

    protected MyEquipmentAdapter createAdapter() {
        MyEquipmentAdapter myEquipmentAdapter = new MyEquipmentAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadMoreRequested(View retryView, AdapterLoadingView loadingView, boolean loadMore, boolean loadFail) {
                // Load-more requests from the footer are forwarded to the wrapper.
                recyclerWrapper.onLoadMoreRequested(retryView, loadingView, loadMore, loadFail);
            }
        }, getActivity(), getEquipmentType(), createLayoutParams(), itemClickListener);
        myEquipmentAdapter.setShowEndHint(false);
        return myEquipmentAdapter;
    }

    public void setOnItemClickListener(MyEquipmentAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Does nothing until the view is created: adapter is still null then, and null fails the
     * instanceof test.
     */
    public void updateEquipmentStatus(String equipmentId, int status) {
        if (adapter instanceof MyEquipmentAdapter) {
            ((MyEquipmentAdapter) adapter).updateStatus(equipmentId, status);
        }
    }

    public abstract int getSpanCount();

    /** The tab's name in the equipment pager. */
    public abstract String getTabTitle();
}
