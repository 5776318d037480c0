/*
 * Shows a group's contribution ranking as a single refreshable list, with a header line giving the
 * group's member count. rankType and groupId are plain fields set by newInstance and carried
 * across recreation through the saved instance state. The loader built from them in initViews is
 * kept so that setRankType can switch the ranking in place. The adapter has paging turned off and
 * reports club info back through a callback that fills the member count text. The list reloads on
 * resume when empty and on the error view's refresh click.
 */
package com.bralefen.knightgroup.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.adapter.KnightGroupContributionAdapter;
import com.bralefen.knightgroup.bean.KnightGroupClubInfoBean;
import com.bralefen.knightgroup.bean.KnightGroupContribtionBean;
import com.bralefen.knightgroup.dataloader.KnightGroupContributionDataLoader;
import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.knightgroup.wrapper.KnightGroupTransparentThemeRecyclerViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;

public class GroupContributionFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {
    protected KnightGroupBaseRecyclerViewWrapper<KnightGroupContribtionBean, KnightGroupContribtionBean> recyclerWrapper;
    private RecyclerView recyclerView;
    protected RecyclerListViewWrapper.RefreshAdapter<KnightGroupContribtionBean, KnightGroupContribtionBean> adapter;
    private TextView memberCountView;
    private int rankType;
    private int groupId;
    private RecyclerListViewWrapper.CleverLoadingLinearLayoutManager layoutManager;
    protected KnightGroupContributionDataLoader dataLoader;

    private void initViews(View rootView) {

        // The null test plus the identity test rebuild the list only for a new root view; a repeat
        // call on the same view keeps the existing loader and adapter.
        if (recyclerWrapper == null || recyclerWrapper != findWrapper(rootView)) {
            recyclerWrapper = findWrapper(rootView);
            recyclerView = recyclerWrapper.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            recyclerWrapper.setListener(this);
            recyclerWrapper.getSwipeLayout().setBackgroundColor(Color.TRANSPARENT);
            recyclerWrapper.emptyView.setEmptyText(StringUtilsLite.getString(R.string.v));

            // The loader is kept in a field of its concrete type because setRankType later changes
            // its rank type.
            dataLoader = createDataLoader();
            // Kept in a field so setRankType can scroll back to the top.
            layoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getActivity());
            adapter = createAdapter();
            recyclerWrapper.setupList(layoutManager, adapter, dataLoader, null);

        }
        // Looked up on every call, outside the guard, so it always belongs to the current root
        // view.
        memberCountView = rootView.findViewById(R.id.i3);
    }

    public static GroupContributionFragment newInstance(int rankType, int groupId) {
        GroupContributionFragment fragment = new GroupContributionFragment();
        fragment.setParams(rankType, groupId);
        return fragment;
    }

    @Override
    public String getTitle() {
        // Ranks 3, 4 and 5 map to weekly, monthly and overall titles; any other value gives an
        // empty title.
        if (rankType == 3) {
            return "周榜";
        }
        if (rankType == 4) {
            return "月榜";
        }
        if (rankType == 5) {
            return "总榜";
        }
        return "";
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; the current fields serve as defaults for
        // missing keys.
        if (savedInstanceState != null) {
            rankType = savedInstanceState.getInt("rankType", rankType);
            groupId = savedInstanceState.getInt("groupId", groupId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rankType", rankType);
        outState.putInt("groupId", groupId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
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
        // onViewCreated runs before onResume, so adapter and recyclerWrapper are set here; the
        // list reloads only while it holds 0 entries.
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
        return R.layout.x;
    }

    protected RecyclerListViewWrapper.RefreshAdapter createAdapter() {
        KnightGroupContributionAdapter adapter = new KnightGroupContributionAdapter(new AdapterLoadingView.Listener() {
            // Left empty: this list has load-more switched off below, so there is no next page to
            // request.
            @Override
            public void onLoadMoreRequested(View view, AdapterLoadingView lodingView, boolean loadMore, boolean loadSuccess) {

            }
        }, getContext(), "", new KnightGroupContributionAdapter.DataListener() {
            @Override
            public void onClubInfoLoaded(KnightGroupClubInfoBean clubInfo) {
                if (memberCountView!=null && clubInfo!= null){
                    // With clubMembers 12 and clubMembersTotal 50 the text reads
                    // 团成员（已加入12人/上限50人). The view check covers data arriving before initViews has
                    // found it.
                    memberCountView.setText(String.format("团成员（已加入%d人/上限%d人)", clubInfo.clubMembers,clubInfo.clubMembersTotal));
                }
            }
        });

        adapter.setLoadMoreEnabled(false);
        return adapter;
    }

    protected KnightGroupContributionDataLoader createDataLoader() {
        // The loader starts from the rankType and groupId held when the view is built.
        return new KnightGroupContributionDataLoader(rankType, groupId, 0);
    }

    protected KnightGroupBaseRecyclerViewWrapper findWrapper(View view) {
        return (KnightGroupTransparentThemeRecyclerViewWrapper)
                view.findViewById(R.id.R0);
    }

    /**
     * Switches the ranking in place: it moves to the top, shows loading and reloads. Only the
     * loader's rank type changes here; the rankType field, which getTitle and the saved state use,
     * keeps its value. Before the view exists dataLoader is null and the call does nothing.
     */
    public void setRankType(int rankType){

            if (dataLoader != null){
                dataLoader.setRankType(rankType);
                if (layoutManager!=null){
                    layoutManager.scrollToPosition(0);
                }
                if (recyclerWrapper != null){
                    recyclerWrapper.showLoading();
                    recyclerWrapper.refresh();
                }
            }
    }



    /**
     * These are plain fields, not arguments; they are kept in the saved instance state so they
     * survive when the system recreates the fragment.
     */
    public void setParams(int rankType, int groupId) {
        this.rankType = rankType;
        this.groupId = groupId;
    }
}
