/*
 * Shows a pull-to-refresh list of knight card records inside a fragment. onViewCreated passes the
 * inflated view to setupRecyclerView, which finds the list wrapper in it and gives it a layout
 * manager, an adapter from createAdapter and a data loader from createRefreshListener. The adapter
 * forwards load-more requests to the wrapper, and a refresh callback and an empty-error listener
 * show a membership message when a load reports errno 1308. onResume reloads only while the
 * adapter holds no data, and the error view's refresh button reloads on demand.
 */
package com.bralefen.knightgroup.fragment.record.card;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.adapter.KnightGroupCardRecordAdapter;
import com.bralefen.knightgroup.bean.KnightCardRecord;
import com.bralefen.knightgroup.dataloader.KnightGroupCardRecordDataLoader;
import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.knightgroup.wrapper.KnightGroupBelongRecyclerViewWrapper;
import com.bralefen.main.RlwSwipeHandler;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;

public class GroupCardRecordFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {
    protected KnightGroupBaseRecyclerViewWrapper<KnightCardRecord, KnightCardRecord> recyclerWrapper;
    private RecyclerView recyclerView;
    protected RecyclerListViewWrapper.RefreshListener<KnightCardRecord, KnightCardRecord> refreshListener;
    protected RecyclerListViewWrapper.RefreshAdapter<KnightCardRecord, KnightCardRecord> refreshAdapter;

    @Override
    public void onEmptyViewJumpClick(View view) {
    }

    private void setupRecyclerView(View view) {
        // Runs once for each new view, so a recreated view gets its own wrapper set up.
        KnightGroupBaseRecyclerViewWrapper createRecyclerWrapper = createRecyclerWrapper(view);
        // Comparing instances skips setup when this same wrapper is already configured, so its
        // listener, adapter and swipe trigger are not attached twice.
        if (this.recyclerWrapper != createRecyclerWrapper) {
            // The field must be set before createAdapter runs inside setupList below, because
            // createAdapter and its listeners read this.recyclerWrapper.
            this.recyclerWrapper = createRecyclerWrapper;
            this.recyclerView = createRecyclerWrapper.getRecyclerView();
            this.recyclerView.setHasFixedSize(true);
            this.recyclerWrapper.setListener(this);
            this.recyclerWrapper.getSwipeLayout().setBackgroundColor(Color.TRANSPARENT);
            this.refreshListener = createRefreshListener();
            // The layout manager is an inner class bound to this wrapper instance; the adapter is
            // created and stored in refreshAdapter as an argument, after refreshListener has been
            // built.
            this.recyclerWrapper.setupList(this.recyclerWrapper.new CleverLoadingLinearLayoutManager(getContext()), this.refreshAdapter = createAdapter(), this.refreshListener, null);
            this.recyclerWrapper.setSwipeTrigger(new RlwSwipeHandler(this.recyclerWrapper.getSwipeLayout()));
        }
        view.findViewById(R.id.z1);
    }

    /**
     * Creates the fragment with no arguments bundle; all setup waits until its view exists.
     */
    public static final GroupCardRecordFragment newInstance() {
        return new GroupCardRecordFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.J, viewGroup, false);
    }

    @Override
    public void onErrorViewRefreshClick(View view) {
        // Copied to a local and null-checked because the wrapper is assigned only once a view has
        // been set up.
        KnightGroupBaseRecyclerViewWrapper<KnightCardRecord, KnightCardRecord> recyclerViewWrapper = this.recyclerWrapper;
        if (recyclerViewWrapper != null) {
            recyclerViewWrapper.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the list is empty, so coming back to a fragment that already shows
        // records keeps them; this relies on onViewCreated having set up the adapter and wrapper
        // first.
        if (this.refreshAdapter.getDataCount() == 0) {
            this.recyclerWrapper.refresh();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupRecyclerView(view);
    }

    protected RecyclerListViewWrapper.RefreshAdapter<KnightCardRecord, KnightCardRecord> createAdapter() {
        KnightGroupCardRecordAdapter knightGroupRecordAdapter = new KnightGroupCardRecordAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadMoreRequested(View view, AdapterLoadingView adapterLoadingView, boolean noMore, boolean visible) {
                // Passes the adapter's load-more signal, with its noMore and visible flags, to the
                // wrapper unchanged.
                GroupCardRecordFragment.this.recyclerWrapper.onLoadMoreRequested(view, adapterLoadingView, noMore, visible);
            }
        }, new KnightGroupCardRecordAdapter.EmptyErrorListener() {
            @Override
            public void onEmptyError(int errno) {
                // 1308: the user is no longer a member of the group
                if (1308 == errno) {
                    GroupCardRecordFragment.this.recyclerWrapper.getErrorView().setMessage("已不是团成员");
                }
            }
        }, getContext());
        this.recyclerWrapper.setRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<KnightCardRecord, KnightCardRecord>() {
            @Override
            public void onRefreshed(KnightCardRecord knightCardRecord, boolean succeeded, boolean hasMore) {
                // The record can be null, so it is checked before errno is read; any other errno
                // leaves the error view as it is.
                if (knightCardRecord != null && knightCardRecord.errno == 1308) {
                    // INVISIBLE, not GONE: the control is hidden but still takes up layout space.
                    GroupCardRecordFragment.this.recyclerWrapper.getErrorView().refreshView.setVisibility(View.INVISIBLE);
                    GroupCardRecordFragment.this.recyclerWrapper.getErrorView().setMessage("已不是团成员");
                }
            }

            @Override
            public void onMoreLoaded(KnightCardRecord knightCardRecord, boolean succeeded, boolean hasMore) {
            }
        });
        knightGroupRecordAdapter.setShowEndHint(false);
        return knightGroupRecordAdapter;
    }

    protected RecyclerListViewWrapper.RefreshListener createRefreshListener() {
        // Returns a new loader each time it is called. It is called from setupRecyclerView for each new view.
        return new KnightGroupCardRecordDataLoader();
    }

    protected KnightGroupBaseRecyclerViewWrapper createRecyclerWrapper(View view) {
        // Subclasses can override this to supply a different wrapper; this version casts the view
        // with id X0 to KnightGroupBelongRecyclerViewWrapper, which throws if that view has
        // another type.
        return (KnightGroupBelongRecyclerViewWrapper) view.findViewById(R.id.X0);
    }
}
