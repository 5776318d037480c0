/*
 * Shows hot group news as a refreshable list, loaded by KnightGroupHotNewsDataLoader into
 * KnightGroupHotNewsAdapter. The list is built directly in initViews from the same layout and
 * wrapper id the hall list uses, and the live id from the arguments is passed to the adapter. As
 * in the hall list, recyclerWrapper marks the view as built and is cleared in onDestroyView. The
 * list reloads on resume when empty and on the error view's refresh click.
 */
package com.bralefen.knightgroup.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.adapter.KnightGroupHotNewsAdapter;
import com.bralefen.knightgroup.bean.KnightNewsInfo;
import com.bralefen.knightgroup.dataloader.KnightGroupHotNewsDataLoader;
import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.knightgroup.wrapper.KnightGroupTransparentThemeRecyclerViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;

public class GroupHotNewsFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {
    protected KnightGroupBaseRecyclerViewWrapper<KnightNewsInfo, KnightNewsInfo> recyclerWrapper;
    private RecyclerView recyclerView;
    protected RecyclerListViewWrapper.RefreshAdapter<KnightNewsInfo, KnightNewsInfo> adapter;
    protected RecyclerListViewWrapper.RefreshListener<KnightNewsInfo, KnightNewsInfo> refreshListener;


    private String liveId;

    private void initViews(View rootView) {

        // Setup runs once per view: the wrapper is null only before the first call and after
        // onDestroyView.
        if (recyclerWrapper == null) {
            recyclerWrapper = (KnightGroupTransparentThemeRecyclerViewWrapper) rootView.findViewById(R.id.U0);
            recyclerWrapper.getSwipeLayout().setBackgroundColor(Color.TRANSPARENT);
            // The wrapper's empty text and the adapter's no-data text below are set from two
            // different strings.
            recyclerWrapper.emptyView.setEmptyText(StringUtilsLite.getString(R.string.u));

            recyclerView = recyclerWrapper.getRecyclerView();
            recyclerView.setHasFixedSize(true);

            recyclerWrapper.setListener(this);
            refreshListener = new KnightGroupHotNewsDataLoader();
            LinearLayoutManager layoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            // liveId was read in onCreate, which runs before onViewCreated calls this.
            adapter = new KnightGroupHotNewsAdapter(new AdapterLoadingView.Listener() {
                @Override
                public void onLoadMoreRequested(View view, AdapterLoadingView lodingView, boolean loadMore, boolean loadSuccess) {
                    // Load-more requests from the adapter's loading view go straight to the
                    // wrapper.
                    recyclerWrapper.onLoadMoreRequested(view, lodingView, loadMore, loadSuccess);
                }
            }, getActivity(), liveId);
            adapter.setNoDataText(StringUtilsLite.getString(R.string.D0));
            recyclerWrapper.setupList(layoutManager, adapter, refreshListener, null);

        }

    }

    public static GroupHotNewsFragment newInstance(String liveId) {
        GroupHotNewsFragment fragment = new GroupHotNewsFragment();
        // Null or empty ids leave the fragment without arguments, so liveId stays null either way.
        if (!TextUtils.isEmpty(liveId)) {
            Bundle bundle = new Bundle();
            bundle.putString("live_id", liveId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing live_id key leaves liveId null.
            liveId = getArguments().getString("live_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.w, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the wrapper lets initViews build the list again for the next view.
        recyclerWrapper = null;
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
        // Reloads only while the adapter holds 0 items, so a filled list keeps its entries on
        // return.
        if (adapter.getDataCount() == 0) {
            recyclerWrapper.refresh();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
