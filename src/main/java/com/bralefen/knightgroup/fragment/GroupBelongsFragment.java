/*
 * Shows the knight-group entries a user belongs to, loaded by KnightGroupBelongDataLoader into
 * KnightGroupBelongsAdapter through a transparent recycler wrapper. The belong type and id travel
 * from newInstance through both fields and arguments, and onCreate restores them before
 * onViewCreated builds the list, so the loader and adapter see the right values. The fragment
 * stays registered on EventBus from onCreate to onDestroy. It reloads the list on two event types,
 * on the error view's refresh click, and on resume when nothing is loaded yet. Loaded data can
 * reveal a bottom bar with the user's own info and open a sign-in dialog.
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
import com.bralefen.knightgroup.activities.KnightGroupListActivity;
import com.bralefen.knightgroup.adapter.KnightGroupBelongsAdapter;
import com.bralefen.knightgroup.bean.KnightBelongBean;
import com.bralefen.knightgroup.bean.event.RefreshKnightGroupBelongsChangeBean;
import com.bralefen.knightgroup.dataloader.KnightGroupBelongDataLoader;
import com.bralefen.knightgroup.fragment.anchor.KnightAnchorSyncResult;
import com.bralefen.knightgroup.view.KnightGroupBottomView;
import com.bralefen.knightgroup.view.KnightGroupSignDialog;
import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.knightgroup.wrapper.KnightGroupTransparentThemeRecyclerViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchat.conversation.ConversationChangedListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupBelongsFragment extends BaseFragment implements RecyclerListViewWrapper.Listener {
    protected KnightGroupBaseRecyclerViewWrapper<KnightBelongBean, KnightBelongBean> recyclerWrapper;
    private RecyclerView recyclerView;
    private KnightGroupBottomView bottomView;
    protected KnightGroupBelongsAdapter adapter;
    protected RecyclerListViewWrapper.RefreshListener<KnightBelongBean, KnightBelongBean> refreshListener;

    private int belongType;
    private String belongId;

    /**
     * Passes conversation changes on to the adapter; the null check covers calls that come before
     * initViews has created it.
     */
    private ConversationChangedListener changedListener = new ConversationChangedListener() {
        @Override
        public void onChanged(Long conversationId) {
            LivingLog.log("knight_group", "mChangedListener conversationId:" + conversationId);
            if (adapter != null) {
                adapter.onConversationChanged();
            }
        }
    };

    private void initViews(View rootView) {

        // The wrapper doubles as an "already initialised" flag for its view. A new view has a new
        // wrapper, so the wrapper, adapter and loader are built again for it.
        if (recyclerWrapper != findWrapper(rootView)) {
            // findWrapper returns the same view for the same root, so this is the wrapper just
            // compared above.
            recyclerWrapper = findWrapper(rootView);
            recyclerView = recyclerWrapper.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            // The wrapper calls this fragment back for its error and empty views; see
            // onErrorViewRefreshClick.
            recyclerWrapper.setListener(this);
            recyclerWrapper.getSwipeLayout().setBackgroundColor(Color.TRANSPARENT);

            // The bar stays hidden until the adapter reports data with a non-null my field.
            bottomView = rootView.findViewById(R.id.Q3);
            bottomView.setVisibility(View.GONE);

            // The loader and adapter read belongType and belongId at this point, so onCreate must
            // already have restored them.
            refreshListener = createDataLoader();
            LinearLayoutManager layoutManager = recyclerWrapper.new CleverLoadingLinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            adapter = createAdapter();
            adapter.setNoDataText(StringUtilsLite.getString(R.string.E0));
            recyclerWrapper.setupList(layoutManager, adapter, refreshListener, null);

        }
    }

    /**
     * The setters fill the fields for immediate use, and the same values go into the arguments,
     * which onCreate reads back over the fields.
     */
    public static GroupBelongsFragment newInstance(int belongType, String belongId) {
        GroupBelongsFragment fragment = new GroupBelongsFragment();
        fragment.setBelongType(belongType);
        fragment.setBelongId(belongId);
        Bundle args = new Bundle();
        args.putInt("belong_type", belongType);
        args.putString("belong_id", belongId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // Uses the application context, so the title can be read before the fragment is attached.
        return AppEnvLite.getContext().getResources().getString(R.string.g);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments without belong_type are ignored, and the current field values serve as
        // defaults, so values given by the setters alone stay in place.
        if (args != null && args.containsKey("belong_type")) {
            belongType = args.getInt("belong_type", belongType);
            belongId = args.getString("belong_id", belongId);
        }
        // Registration is guarded so the fragment is not subscribed twice; onDestroy undoes it
        // behind the same check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KnightAnchorSyncResult result) {
        if (recyclerWrapper != null) {
            recyclerWrapper.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshKnightGroupBelongsChangeBean event) {
        // Unlike the handler above, this calls doRefresh with both flags true rather than refresh.
        recyclerWrapper.doRefresh(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only an empty list: returning to a list holding, say, 20 entries keeps them as
        // they are, while 0 entries trigger a reload.
        if (adapter.getDataCount() == 0) {
            recyclerWrapper.doRefresh(true, true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected int getLayoutId() {
        return R.layout.u;
    }

    protected KnightGroupBelongsAdapter createAdapter() {
        KnightGroupBelongsAdapter adapter = new KnightGroupBelongsAdapter(new AdapterLoadingView.Listener() {
            @Override
            public void onLoadMoreRequested(View view, AdapterLoadingView lodingView, boolean loadMore, boolean loadSuccess) {
                recyclerWrapper.onLoadMoreRequested(view, lodingView, loadMore, loadSuccess);
            }
        }, getContext(), new KnightGroupBelongsAdapter.BottomViewListener() {
            @Override
            public void onDataLoaded(KnightBelongBean data) {
                // The bar is shown once data.my arrives, and nothing in this callback hides it
                // again.
                if (data != null && data.my != null) {
                    bottomView.setVisibility(View.VISIBLE);
                    bottomView.setMyInfo(data.my);
                }

                // Each load whose data carries signInInfo opens the sign dialog.
                if (data != null && data.signInInfo != null) {
                    KnightGroupSignDialog.show(GroupBelongsFragment.this.getContext());
                }
            }

            @Override
            public void onJumpToGroupList() {
                // Opens the group list and closes the host activity; getActivity is null once the
                // fragment is detached.
                KnightGroupListActivity.start(getContext());
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });


        adapter.setBelongType(belongType);
        // Only belong type 2 passes belongId to the adapter; for any other type the adapter gets
        // the type alone, while the loader always gets both.
        if (belongType == 2) {
            adapter.setBelongId(belongId);
        }
        return adapter;
    }

    protected RecyclerListViewWrapper.RefreshListener createDataLoader() {
        // Overridable hook, like createAdapter, getLayoutId and findWrapper, that initViews uses
        // to build the list.
        return new KnightGroupBelongDataLoader(belongType, belongId);
    }

    protected KnightGroupBaseRecyclerViewWrapper findWrapper(View view) {
        return (KnightGroupTransparentThemeRecyclerViewWrapper)
                view.findViewById(R.id.S0);
    }

    /**
     * These setters are not stored in arguments; newInstance stores the values so they survive
     * when the system recreates the fragment.
     */
    public void setBelongType(int belongType) {
        this.belongType = belongType;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }
}
