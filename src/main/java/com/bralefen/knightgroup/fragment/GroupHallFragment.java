/*
 * Shows the group hall as a refreshable list whose items are lists of GroupHallBase, loaded by
 * KnightGroupHallDataLoader into KnightGroupHallAdapter. An optional live id comes in through the
 * arguments, is read in onCreate and is handed to the adapter when the view is built.
 * recyclerWrapper acts as the build flag: initViews sets up the list only while it is null, and
 * onDestroyView clears it so a new view gets a fresh setup. The list reloads on resume when empty
 * and on the error view's refresh click.
 */
package com.bralefen.knightgroup.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.adapter.KnightGroupHallAdapter;
import com.bralefen.knightgroup.bean.GroupHallBase;
import com.bralefen.knightgroup.dataloader.KnightGroupHallDataLoader;
import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.knightgroup.wrapper.KnightGroupTransparentThemeRecyclerViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;

import java.util.List;

public class GroupHallFragment extends BaseFragment implements RecyclerListViewWrapper.Listener{
    protected KnightGroupBaseRecyclerViewWrapper<List<GroupHallBase>, List<GroupHallBase>> recyclerWrapper;
    private RecyclerView recyclerView;
    protected RecyclerListViewWrapper.RefreshAdapter<List<GroupHallBase>, List<GroupHallBase>> adapter;
    protected RecyclerListViewWrapper.RefreshListener<List<GroupHallBase>, List<GroupHallBase>> refreshListener;
    private String liveId;

    private void initViews(View rootView) {
        // Only a cleared wrapper triggers setup; onDestroyView resets it, so each new view is
        // built once.
        if (recyclerWrapper == null) {
            recyclerWrapper = findWrapper(rootView);
            recyclerWrapper.getSwipeLayout().setBackgroundColor(Color.TRANSPARENT);
            recyclerWrapper.emptyView.setEmptyText(StringUtilsLite.getString(R.string.u));

            recyclerView = recyclerWrapper.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            recyclerWrapper.setListener(this);
            // Loader and adapter come from overridable hooks, so a subclass can swap them
            // alongside getLayoutId and findWrapper.
            refreshListener = createDataLoader();
            LinearLayoutManager layoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            adapter = createAdapter();
            recyclerWrapper.setupList(layoutManager, adapter, refreshListener, null);

        }
    }

    /**
     * No arguments, so liveId stays null.
     */
    public static GroupHallFragment newInstance() {
        return new GroupHallFragment();
    }

    public static GroupHallFragment newInstanceWithLiveId(String liveId) {
        GroupHallFragment fragment = new GroupHallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("live_id", liveId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getTitle() {
        return AppEnvLite.getContext().getResources().getString(R.string.y);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing live_id key leaves liveId null, which is what the adapter then receives.
        if (getArguments() != null) {
            liveId = getArguments().getString("live_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this reset, initViews would skip setup for the next view and keep pointing at
        // the old one.
        recyclerWrapper = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onErrorViewRefreshClick(View view) {
        if (recyclerWrapper != null) {
            recyclerWrapper.refresh();
        }
    }

    @Override
    public void onEmptyViewJumpClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the adapter holds 0 items; onViewCreated has already set adapter and
        // wrapper by now.
        if (adapter.getDataCount() == 0) {
            recyclerWrapper.refresh();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected int getLayoutId() {
        return R.layout.w;
    }

    protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
        // liveId is set in onCreate, which precedes onViewCreated, so the adapter gets the value
        // from the arguments.
        KnightGroupHallAdapter adapter = new KnightGroupHallAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadMoreRequested(View view, AdapterLoadingView lodingView, boolean loadMore, boolean loadSuccess) {
                // Passes load-more requests through to the wrapper, though load-more is turned off
                // just below.
                recyclerWrapper.onLoadMoreRequested(view, lodingView, loadMore, loadSuccess);
            }
        }, getActivity(), liveId);

        adapter.setLoadMoreEnabled(false);
        return adapter;
    }

    protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
        return new KnightGroupHallDataLoader();
    }

    protected KnightGroupBaseRecyclerViewWrapper findWrapper(View view) {
        // A subclass that overrides getLayoutId must keep a wrapper under this id or override this
        // method as well.
        return (KnightGroupTransparentThemeRecyclerViewWrapper)
                view.findViewById(R.id.U0);
    }
}
