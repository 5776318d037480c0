package com.bralefen.main.feed.rlw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.feed.ListAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * Fragment of a pull-to-refresh list driven by an RlwViewModel: pulls and scrolls to the end ask
 * the view model to refresh or load more, and each posted PageList or PageFailure is shown.
 */
public abstract class MvvmRlwFragment<T, A extends ListAdapter<T>, LM extends RecyclerView.LayoutManager,
        VM extends RlwViewModel<T>> extends BaseFragment {

    private VM viewModel;
    private A adapter;
    private RecyclerListViewWrapper<List<T>, List<T>> recyclerListViewWrapper;

    protected abstract VM createViewModel();

    protected abstract A createAdapter();

    protected abstract LM createLayoutManager();

    /** Layout holding a RecyclerListViewWrapper with id d1h. */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    /** The linear feed fragments' name for getLayoutId. */
    protected int getLayoutResId() {
        return R.layout.re;
    }

    @Nullable
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return createItemDecoration();
    }

    /** The linear feed fragments' name for getItemDecoration. */
    @Nullable
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    /** Called once the list is set up, for a subclass to add its scroll listeners. */
    protected void setupRecyclerView(RecyclerView recyclerView) {
    }

    public A getListAdapter() {
        return adapter;
    }

    public RecyclerListViewWrapper<List<T>, List<T>> getRecyclerListWrapper() {
        return recyclerListViewWrapper;
    }

    public boolean isViewDestroyed() {
        return getView() == null;
    }

    public String getTitle() {
        return "";
    }

    public VM getViewModel() {
        return viewModel;
    }

    public A getAdapter() {
        return adapter;
    }

    public RecyclerListViewWrapper<List<T>, List<T>> getRecyclerListViewWrapper() {
        return recyclerListViewWrapper;
    }

    /** The list wrapper under the short name the club pages use. */
    public RecyclerListViewWrapper<List<T>, List<T>> getRlw() {
        return recyclerListViewWrapper;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        recyclerListViewWrapper = view.findViewById(R.id.d1h);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter();
        recyclerListViewWrapper.setupList(createLayoutManager(), adapter,
                new RecyclerListViewWrapper.RefreshListener<List<T>, List<T>>() {
                    @Override
                    public void loadPage(RecyclerListViewWrapper.RefreshCallback<List<T>, List<T>> callback, boolean cached) {
                        viewModel.refresh();
                    }

                    @Override
                    public void loadMore(RecyclerListViewWrapper.RefreshCallback<List<T>, List<T>> callback) {
                        viewModel.loadMore();
                    }
                }, getItemDecoration());
        setupRecyclerView(recyclerListViewWrapper.getRecyclerView());
        viewModel.getPageListLiveData().observe(getViewLifecycleOwner(), this::renderPageList);
        viewModel.getPageFailure().observe(getViewLifecycleOwner(), this::handleFailure);
        recyclerListViewWrapper.refresh();
    }

    /** Shows the rows of a page: a further page is appended, any other state replaces the rows. */
    protected void renderPageList(PageList<T> pageList) {
        List<T> items = pageList.getItems();
        if (pageList.getType() == PageListType.APPEND) {
            int shown = Math.min(adapter.getItems().size(), items.size());
            recyclerListViewWrapper.deliverLoadMore(items.subList(shown, items.size()), true, pageList.getHasMore());
        } else {
            recyclerListViewWrapper.deliverRefresh(items, true, pageList.getHasMore());
        }
    }

    protected void handleFailure(PageFailure failure) {
        if (failure.getType() == PageListType.APPEND) {
            recyclerListViewWrapper.deliverLoadMore(null, false, true);
        } else {
            recyclerListViewWrapper.deliverRefresh(null, false, recyclerListViewWrapper.isHasMore());
        }
    }
}
