/*
 * Wraps a RecyclerView in a pull-to-refresh layout and switches between four panels (list, empty,
 * loading, error) according to the outcome of page loads and more-data loads. A RefreshListener
 * given to setupList does the fetching. Requests reach it from a pull, doRefresh, reload,
 * scrolling to the bottom, the footer's own request, or an auto-load check that the custom layout
 * managers run after each layout. Results come back through a RefreshCallback, which updates
 * hasMore and succeeded, the RefreshAdapter and the visible panel. A single loading flag is set
 * before every request and cleared only in the callbacks, which keeps the guarded request paths
 * from overlapping.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.engine.logfile.LogManagerLite;
import com.bralefen.baseui.R;
import com.bralefen.main.feed.stagged.component.RecyclerViewHeader;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import java.util.Objects;

/**
 * Implements AdapterLoadingView.Listener so a footer can ask for more data through
 * onLoadMoreRequested. H is what a page load hands to bindHeader, and F is what each more-data
 * load hands to addData.
 */
public class RecyclerListViewWrapper<H, F> extends RelativeLayout implements AdapterLoadingView.Listener {
    public ViewEmpty emptyView;
    protected ViewError errorView;
    protected RecyclerView recyclerView;
    protected SwipeToLoadLayout swipeLayout;
    protected ViewLoading loadingView;
    /**
     * The manager given to setupList. isNearBottom and findLastVisiblePosition branch on its type,
     * and isNearBottom reports false while it is null.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Read only when a pull starts a page load. Every doRefresh call overwrites it, so a value
     * from setForceRefresh lasts only until the next doRefresh.
     */
    private boolean forceRefresh=false;

    /**
     * Receives empty-view jump clicks and error-view retry clicks. When it is null, both clicks
     * call refresh() instead.
     */
    private Listener listener;
    private RefreshAdapter<H,F> adapter;
    /**
     * When set, it decides bottom detection for the scroll listener in place of the built-in
     * per-manager checks.
     */
    private BottomHelper bottomHelper;
    /**
     * Set by destroy. From then on, refresh() requests the page directly without showing the pull
     * indicator.
     */
    private boolean destroyed=false;

    private Context context;

    private RecyclerViewHeader headerView;

    // 1 = content, 2 = empty, 3 = loading, 4 = error
    private int state=3;
    // true until the view leaves the window: a first page may be answered before the list is first attached
    private boolean attached=true;
    /**
     * The one in-flight flag shared by page loads and more-data loads. It is set before each
     * request and cleared only at the top of the callbacks, so a loader that never calls back
     * blocks every request path that checks it.
     */
    private boolean loading;

    private OnHeadRefreshListener headRefreshListener;


    /**
     * The loader stored by setupList. While it is null, loadMoreIfNeeded, reload, reloadSilently,
     * the no-indicator doRefresh path and onLoadMoreRequested do nothing.
     */
    private RefreshListener<H,F> refreshListener;

    public RecyclerListViewWrapper(Context context) {
        super(context);
        initView(context);
    }

    public RecyclerListViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerListViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Results arriving after the view has left the window are dropped, but loading is reset so
     * later pulls and loads can still start.
     */
    private RefreshCallback<H,F> refreshCallback=new RefreshCallback<H, F>() {
        @Override
        public void onMoreLoaded(F data, boolean succeeded, boolean hasMore) {
            loading=false;
            if(attached==false){
                return;
            }
            RecyclerListViewWrapper.this.hasMore=hasMore;
            RecyclerListViewWrapper.this.succeeded=succeeded;
            // The external observer sees each result before the adapter and the panels change.
            if(refreshCallBack != null) {
                refreshCallBack.onMoreLoaded(data, succeeded, hasMore);
            }
            // A more-data result also ends any pull indicator that is still spinning.
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            adapter.appendData(data, succeeded,hasMore);
            // Shows the empty panel only when the list is still empty, nothing more is available
            // and the load succeeded. A failed load leaves the current panel as it is.
            if (adapter.getDataCount() == 0 && (!hasMore) && succeeded) {
                setState(2);
            }
        }

        @Override
        public void onRefreshed(H head, boolean succeeded, boolean hasMore) {
            loading=false;
            if(attached==false){
                // A page result that is dropped still stops the pull indicator, so the indicator
                // does not spin on after the view left the window.
                swipeLayout.setRefreshing(false);
                return;
            }
            RecyclerListViewWrapper.this.hasMore=hasMore;
            RecyclerListViewWrapper.this.succeeded=succeeded;
            if(refreshCallBack != null) {
                refreshCallBack.onRefreshed(head, succeeded, hasMore);
            }
            adapter.refreshData(head, succeeded,hasMore);
            // Example: zero rows with hasMore false shows the empty panel on success and the error
            // panel on failure. Zero rows with hasMore true still shows the list, whose footer can
            // fetch more.
            if (adapter.getDataCount() == 0 && (!hasMore)) {
                if (succeeded)
                    setState(2);
                else
                    setState(4);
            } else {
                setState(1);
            }
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * Delivers results even while the view is detached from the window.
     */
    private RefreshCallback<H,F> reloadCallback=new RefreshCallback<H, F>() {
        @Override
        public void onMoreLoaded(F data, boolean succeeded, boolean hasMore) {
            loading=false;
            RecyclerListViewWrapper.this.hasMore=hasMore;
            RecyclerListViewWrapper.this.succeeded=succeeded;
            if(refreshCallBack != null) {
                refreshCallBack.onMoreLoaded(data, succeeded, hasMore);
            }
            // Unlike refreshCallback, a more-data result here neither stops the pull indicator nor
            // switches to the empty panel.
            adapter.appendData(data, succeeded, hasMore);
        }

        @Override
        public void onRefreshed(H head, boolean succeeded, boolean hasMore) {
            loading=false;
            RecyclerListViewWrapper.this.hasMore=hasMore;
            RecyclerListViewWrapper.this.succeeded=succeeded;
            if (refreshCallBack != null) {
                refreshCallBack.onRefreshed(head, succeeded, hasMore);
            }
            adapter.refreshData(head, succeeded, hasMore);
            // The panel depends on the row count alone. Zero rows shows empty or error even when
            // hasMore is true, unlike refreshCallback.
            if (adapter.getDataCount() == 0) {
                if (succeeded)
                    setState(2);
                else
                    setState(4);
            } else {
                setState(1);
            }
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * The test in checkAutoLoad is strictly greater, so it passes while autoLoadCount is 0 through
     * 5. Each posted run adds one, and every page load resets the count to 0.
     */
    private static final int MAX_AUTO_LOAD_COUNT=5;

    private int autoLoadCount=0;

    /**
     * Touch position of the last ACTION_DOWN. Moves are measured from here, not from the previous
     * move.
     */
    float lastX=0f;
    float lastY=0f;

    /**
     * When false, onInterceptTouchEvent takes mostly vertical drags away from the children.
     */
    public boolean interceptable = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x=event.getX();
        float y=event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100,100), then a move to (110,140). dy 40 exceeds dx 10, so
                // with interceptable false the gesture is intercepted and its remaining events go
                // to this view's onTouchEvent.
                if(!interceptable && Math.abs(y - lastY)> Math.abs(x - lastX)){
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX=x;
                lastY=y;
                // ACTION_DOWN is never intercepted, so children still receive taps and can start
                // their own gestures.
                return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Runs checkAutoLoad after each layout pass. A footer that appears without any scroll, as on a
     * short first page, therefore still starts a more-data load.
     */
    public class CleverLoadingLinearLayoutManager extends LinearLayoutManager{
        public CleverLoadingLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);

            RecyclerListViewWrapper.this.checkAutoLoad(recycler, state);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // With predictive animations off there is no pre-layout pass for them. checkAutoLoad
            // also ignores any pre-layout pass on its own.
            return false;
        }
    }

    /**
     * Static form that holds the wrapper as an explicit field, so it can be built without an
     * enclosing instance. The wrapper must not be null, because it is dereferenced after every
     * layout.
     */
    public static class CleverLoadingLinearLayoutManagerStatic extends LinearLayoutManager{
        RecyclerListViewWrapper wrapper;

        public CleverLoadingLinearLayoutManagerStatic(RecyclerListViewWrapper wrapper, Context context) {
            super(context);
            this.wrapper = wrapper;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);

            wrapper.checkAutoLoad(recycler, state);
        }
    }

    public class CleverLoadingStaggeredLayoutManager extends StaggeredGridLayoutManager{
        public CleverLoadingStaggeredLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException from the staggered layout is logged and swallowed, so
            // the auto-load check below still runs.
            try {
                super.onLayoutChildren(recycler, state);

            } catch (IndexOutOfBoundsException e) {
                LogManagerLite.getInstance().logException("RecyclerListViewWrapper",e);
            }
            RecyclerListViewWrapper.this.checkAutoLoad(recycler, state);



        }
    }

    /**
     * Static staggered counterpart that takes the wrapper explicitly and calls its checkAutoLoad
     * after each layout.
     */
    public static class CleverLoadingStaggeredLayoutManagerStatic extends StaggeredGridLayoutManager{
        RecyclerListViewWrapper wrapper;
        public CleverLoadingStaggeredLayoutManagerStatic(RecyclerListViewWrapper wrapper, int spanCount, int orientation) {
            super(spanCount, orientation);
            this.wrapper = wrapper;
        }
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);

            wrapper.checkAutoLoad(recycler, state);
        }
    }

    /**
     * Grid counterpart of the inner linear manager: it runs the auto-load check after layout and
     * has predictive animations turned off.
     */
    public class CleverLoadingGridManager extends GridLayoutManager {
        public CleverLoadingGridManager(Context context, int spanCount, RecyclerView recyclerView) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);

            RecyclerListViewWrapper.this.checkAutoLoad(recycler, state);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }

    public static class CleverLoadingGridManagerStatic extends GridLayoutManager {
        private RecyclerListViewWrapper wrapper;

        public CleverLoadingGridManagerStatic(RecyclerListViewWrapper wrapper, Context context, int spanCount) {
            super(context, spanCount);
            this.wrapper = wrapper;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);

            wrapper.checkAutoLoad(recycler, state);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }

    /**
     * Called whenever a page load starts, and by doRefresh, so a fresh list gets its full
     * auto-load allowance again.
     */
    private void resetAutoLoadCount() {
        autoLoadCount=0;
    }

    // Loads more when the footer is laid out while idle, up to a limited number of attempts
    public void checkAutoLoad(RecyclerView.Recycler recycler, RecyclerView.State state){

        // Skips while a load is in flight and during a pre-layout pass.
        if (recyclerView == null || loading || state.isPreLayout()){
            return;
        }
        if(autoLoadCount>MAX_AUTO_LOAD_COUNT){
            return;
        }
        // Only attached children are scanned, so the footer is found only while it is laid out,
        // which happens near the visible end of the list.
        final int childCount=recyclerView.getChildCount();
        AdapterLoadingView loadingLayout=null;
        for(int i=0;i<childCount;i++){
            View view=recyclerView.getChildAt(i);
            if(view instanceof AdapterLoadingView){
                loadingLayout=(AdapterLoadingView)view;
                break;
            }
        }

        if(loadingLayout==null){
            return;
        }
        // For footer status 0 the load is posted, so it starts after the current layout pass and
        // not inside it. Any other status only makes the footer visible.
        if(loadingLayout.getStatus()==0){
            loadingLayout.post(new Runnable() {
                @Override
                public void run() {
                    autoLoadCount++;
                    // loadMoreIfNeeded checks loading and hasMore again when the run executes.
                    // Runs queued after a request has started therefore do nothing, but they still
                    // count.
                    loadMoreIfNeeded();
                }
            });
        }else{
            loadingLayout.setVisibility(VISIBLE);
        }

    }

    public void loadMoreIfNeeded() {
        // hasMore here is the wrapper's field from the last callback, not the adapter's field.
        if(loading==false){
            RefreshListener<H,F> listener=refreshListener;
            if(listener!=null){
                if(hasMore){
                    // loading is set before the loader is called, so a loader that calls back
                    // synchronously leaves it cleared rather than set.
                    loading=true;
                    listener.loadMore(refreshCallback);
                }
            }
        }
    }

    /**
     * Must run before any load can start, because it stores the adapter the callbacks update and
     * the loader every request path uses. Calling it again adds another scroll listener and item
     * decoration, since neither is removed here.
     */
    public void setupList(RecyclerView.LayoutManager layoutManager,final RefreshAdapter<H,F> adapter,final RefreshListener<H,F> loader, RecyclerView.ItemDecoration itemDecoration){
        this.adapter=adapter;
        this.refreshListener = loader;
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull that arrives while another load is in flight does not start a second
                // request.
                if(loader!=null && (loading==false)){
                    if (headRefreshListener != null) {
                        // The head listener hears of each pull that actually starts a page load,
                        // just before the request.
                        headRefreshListener.onHeadRefresh();
                    }
                    boolean refreshCache;
                    // forceRefresh overrides the swipe layout's own isRefreshByUser() choice for the cache flag
                    // passed to loadPage.
                    if (forceRefresh) {
                        refreshCache = true;
                    } else {
                        refreshCache = swipeLayout.isRefreshByUser();
                    }
                    loading=true;
                    resetAutoLoadCount();
                    loader.loadPage(refreshCallback, refreshCache);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The item count includes the footer, so reaching the bottom means the footer
                // position is visible.
                final int adapterCount = adapter.getItemCount();

                final boolean isAtBottom;
                if (bottomHelper != null) {
                    isAtBottom = bottomHelper.isAtBottom(recyclerView, newState);
                } else {
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        isAtBottom = isAtBottomStagged((StaggeredGridLayoutManager) layoutManager, adapterCount);

                    } else if (layoutManager instanceof GridLayoutManager) {
                        isAtBottom = isAtBottomLinear((GridLayoutManager) layoutManager, adapterCount);
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        isAtBottom = isAtBottomLinear((LinearLayoutManager) layoutManager, adapterCount);
                    } else {
                        // With any other manager type, the first scroll-state change throws,
                        // unless a bottomHelper is set.
                        throw new RuntimeException("Unsport layoutmanager");
                    }
                }

                if (isAtBottom && (loading == false)) {
                    if (loader != null) {
                        // A failed last load (succeeded false) lets reaching the bottom retry even
                        // when hasMore is false.
                        if (hasMore || (!succeeded)) {
                            loading = true;
                            loader.loadMore(refreshCallback);
                        }
                    }
                }
            }



            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    private boolean isAtBottomStagged(StaggeredGridLayoutManager manager,int adapterItemCount){
        // findLastVisibleItemPositions(null) yields one last position per span; reaching the footer in any span counts as the
        // bottom.
        int[] lastPositions=manager.findLastVisibleItemPositions(null);
        // Example: 10 data rows plus the footer make 11 items. Span positions [9, 10] include 10,
        // so the list counts as at the bottom.
        for (int lastPosition : lastPositions) {
            if (lastPosition == adapterItemCount - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both overloads compare the last visible position with the footer position. The cast at the
     * call site picks the grid overload or the linear one.
     */
    private boolean isAtBottomLinear(GridLayoutManager manager,int adapterItemCount){
        return manager.findLastVisibleItemPosition() == adapterItemCount - 1;
    }
    private boolean isAtBottomLinear(LinearLayoutManager manager,int adapterItemCount){
        return manager.findLastVisibleItemPosition() == adapterItemCount - 1;
    }


    /**
     * Hook for subclasses, called from initView once every child view has been looked up. Because
     * initView runs inside the constructor, an override runs before the subclass's own field
     * initializers.
     */
    protected void onRecyclerViewReady(RecyclerView recyclerView) {
    }

    /**
     * By default the jump click goes to the listener, or calls refresh() when no listener is set.
     * Subclasses may override this to bind the empty view differently.
     */
    protected void bindEmptyView(ViewEmpty evEmpty) {
        evEmpty.jumpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onEmptyViewJumpClick(v);
                }else{
                    refresh();
                }
            }
        });
    }

    /**
     * Click hooks for the empty and error panels. Setting a listener replaces the default refresh
     * for both clicks.
     */
    public interface Listener {
        void onEmptyViewJumpClick(View v);

        void onErrorViewRefreshClick(View v);
    }

    /**
     * After destroy, the indicator is skipped and the page is requested directly with cache false.
     * Otherwise the indicator is shown and its pull listener issues the request. Both paths pass
     * force as true.
     */
    public void refresh() {
        if (destroyed) {
            doRefresh(false, true);
        }else{
            doRefresh(true, true);
        }
    }

    /**
     * Always shows the indicator. force becomes forceRefresh, which the pull listener turns into
     * the cache flag.
     */
    public void refresh(boolean force) {
        doRefresh(true, force);
    }

    public ViewEmpty getEmptyView() {
        return emptyView;
    }


    public ViewError getErrorView() {
        return errorView;
    }

    protected void bindErrorView(ViewError evError) {
        evError.refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onErrorViewRefreshClick(v);
                }else{
                    refresh();
                }
            }
        });

    }

    /**
     * Called from every constructor. The inflated layout must contain each looked-up id with the
     * matching view class, because the casts and the bind calls below rely on it.
     */
    protected void initView(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.r0, this, true);
        swipeLayout = (com.aspsine.swipetoloadlayout.SwipeToLoadLayout) findViewById(R.id.t3);
        recyclerView = (RecyclerView) findViewById(R.id.d1);
        loadingView = (ViewLoading) findViewById(R.id.c2);
        errorView = (ViewError) findViewById(R.id.t0);
        emptyView = (ViewEmpty) findViewById(R.id.p0);

        headerView=(RecyclerViewHeader)findViewById(R.id.s3);

        // Click handlers are bound before onRecyclerViewReady, so subclasses see the panels
        // already wired.
        bindEmptyView(emptyView);
        bindErrorView(errorView);
        onRecyclerViewReady(recyclerView);
    }

    /**
     * Resets each panel view that exists. The wrapper's state field and panel visibility stay
     * unchanged.
     */
    public void resetViews() {
        if (loadingView != null) {
            loadingView.reset();
        }
        if (errorView != null) {
            errorView.reset();
        }
        if (emptyView != null) {
            emptyView.reset();
        }
    }

    /**
     * Passes the same value to each panel view that exists. The value is separate from the
     * wrapper's own state field, which this method leaves untouched.
     */
    public void applyViewState(int state) {
        if (loadingView != null) {
            loadingView.applyState(state);
        }
        if (errorView != null) {
            errorView.applyState(state);
        }
        if (emptyView != null) {
            emptyView.applyState(state);
        }
    }

    /**
     * Example: if the last visible position is 10 and it holds the footer, the result is 9, the
     * last data row.
     */
    public int getLastDataPosition() {
        int lastVisibleItemPosition = findLastVisiblePosition();
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(lastVisibleItemPosition);
        // The footer has view type Integer.MAX_VALUE. Position 0 is returned even when it is the
        // footer, and with nothing laid out the -1 from the manager passes through.
        if ((viewHolder != null) && (viewHolder.getItemViewType() == Integer.MAX_VALUE) && (lastVisibleItemPosition > 0)) {
            return lastVisibleItemPosition - 1;
        }
        return lastVisibleItemPosition;
    }

    /**
     * Unknown values are stored but change no visibility. canScrollVertically then falls back to
     * the default behavior.
     */
    public void setState(int state) {
        this.state=state;
        applyState();
    }

    private void applyState(){
        switch (this.state) {
            case 1:
                showContent();
                break;
            case 2:
                showEmptyState();
                break;
            case 3:
                showLoading();
                break;
            case 4:
                showErrorState();
                break;
        }
    }

    /**
     * Requests a page with cache true through reloadCallback, leaving the indicator and the
     * current panel alone until results arrive. It is ignored while a load is in flight, and it is
     * delivered even if the view has left the window.
     */
    public void reloadSilently(){
        if(refreshListener!=null){
            if(loading==false){
                loading=true;
                resetAutoLoadCount();
                refreshListener.loadPage(reloadCallback, true);
            }
        }
    }

    /**
     * Each show method makes exactly one of the four panels visible. The list sits inside
     * swipeLayout, so hiding that layout hides the list.
     */
    protected void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        showEmptyState();
    }

    protected void showErrorState() {
        loadingView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void showError() {
        showErrorState();
    }

    protected void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Public itself, unlike the other panel methods, which are protected and reached through
     * public wrappers.
     */
    public void showLoading() {
        swipeLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public ViewLoading getLoadingView() {
        return loadingView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** getSwipeLayout under the name the club pages use. */
    public SwipeToLoadLayout getSwipeToLoadLayout() {
        return getSwipeLayout();
    }

    public SwipeToLoadLayout getSwipeLayout() {
        return swipeLayout;
    }

    /**
     * Nearness is judged before the adapter applies the change, so it uses the old row count. If
     * the adapter then reports zero rows, the empty panel shows regardless of hasMore.
     */
    public void onDataChanged(Object object){
        if(isNearBottom()){
            loadMoreIfNeeded();
        }
        if(adapter!=null){
            adapter.onDataChanged(object);
            if(adapter.getDataCount()==0){
                setState(2);
            }
        }
    }

    /**
     * Near means the last visible position falls within the last few data rows. The data count
     * here excludes the footer.
     */
    private boolean isNearBottom(){
        boolean nearBootm=false;
        if(layoutManager!=null){
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager=(StaggeredGridLayoutManager)layoutManager;
                int[] nMaxPos = manager.findLastVisibleItemPositions(null);
                final int adapterCount = adapter.getDataCount();
                if(nMaxPos!=null){
                    for(int pos:nMaxPos){
                        // Example: with 20 data rows, any span whose last position is 17 or more
                        // counts as near.
                        if(pos>=adapterCount-3){
                            nearBootm=true;
                            break;
                        }
                    }
                }
            } else if (layoutManager instanceof LinearLayoutManager) {
                final int pos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (pos >= 0) {
                    // The test amounts to pos > count - 3. With 20 data rows, position 18 or
                    // higher counts and 17 does not. A -1 from an empty layout is skipped by the
                    // check above.
                    if(!(pos <= adapter.getDataCount() - 3)){
                        nearBootm=true;
                    }
                }

            }
        }
        return nearBootm;
    }

    /**
     * Staggered managers report one position per span, so the largest is taken. Unknown manager
     * types yield 0.
     */
    private int findLastVisiblePosition() {
        int lastPosition;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // positions[0] assumes the manager has at least one span.
            int maxPos = positions[0];
            for (int i=1;i<positions.length;i++)
            {
                int tmpPos = positions[i];
                if (tmpPos>maxPos)
                {
                    maxPos = tmpPos;
                }
            }
            lastPosition=maxPos;
        } else if (layoutManager instanceof GridLayoutManager) {
            lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            lastPosition = 0;
        }
        return lastPosition;
    }

    /**
     * While the pull indicator is spinning, the page is requested directly instead of starting
     * another refresh.
     */
    public void loadMoreOrRefresh(boolean showRefreshing,boolean force) {
        if (this.isRefreshing()) {
            reload();
        } else {
            doRefresh(showRefreshing,force);
        }
    }

    /**
     * Does not check loading, so it issues a page request whatever loading holds. Results go
     * through refreshCallback, which updates the panel and is subject to the detached check.
     */
    public void reload() {
        if(refreshListener!=null){
            loading=true;
            resetAutoLoadCount();
            refreshListener.loadPage(refreshCallback, true);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRefreshing() {
        return swipeLayout.isRefreshing();
    }

    public boolean isLoadingMore() {
        return swipeLayout.isLoadingMore();
    }

    /**
     * Feeds a result through refreshCallback as if the loader had sent it, including the detached
     * check, the observer call and the panel switch.
     */
    public void deliverLoadMore(F data, boolean succeeded, boolean hasMore) {
        refreshCallback.onMoreLoaded(data,succeeded, hasMore);
    }

    public void deliverRefresh(H head, boolean succeeded, boolean hasMore) {
        refreshCallback.onRefreshed(head, succeeded, hasMore);
    }

    /**
     * Outcome of the latest callback. When it is false, scrolling to the bottom may retry a
     * more-data load.
     */
    public boolean succeeded;

    /**
     * Set from the latest callback or by setHasMore. It gates loadMoreIfNeeded and, together with
     * succeeded, the scroll-to-bottom load.
     */
    public boolean hasMore;

    /**
     * force is stored in forceRefresh on both paths, so it also affects later pulls.
     */
    public void doRefresh(boolean needShowRefresh, boolean force) {
        forceRefresh = force;

        resetAutoLoadCount();
        // The loading panel appears only when there are no rows to keep on screen. With rows, the
        // list stays visible during the refresh.
        if (adapter == null || adapter.getDataCount() == 0) {
            showLoading();
        }
        if (needShowRefresh) {
            // With the indicator shown, setRefreshing(true) starts the swipe refresh, whose listener issues
            // loadPage.
            swipeLayout.setRefreshEnabled(true);
            swipeLayout.setRefreshing(true);
        } else {
            // Without the indicator, pulling is disabled and the page is requested with cache
            // false. Only showRefreshing or a later refresh with the indicator turns pulling back
            // on.
            if(refreshListener!=null){
                if(loading==false){
                    loading=true;
                    swipeLayout.setRefreshEnabled(false);
                    refreshListener.loadPage(refreshCallback, false);
                }
            }
        }

    }

    /** A forced refresh, with or without the pull indicator. */
    public void refreshWithForce(boolean showIndicator) {
        doRefresh(showIndicator, true);
    }

    public boolean isErrorState() {
        return state == 4;
    }

    @Override
    public void onLoadMoreRequested(View view, AdapterLoadingView loadingView, boolean noMore, boolean isVisibleToUser) {
        // The footer is set to status 0 before the request; loading is set here, so this path
        // cannot overlap another load.
        if (loading == false && refreshListener != null && !noMore) {
            loadingView.setStatus(0);
            loading = true;
            refreshListener.loadMore(refreshCallback);
        }
    }

    /**
     * Each request must end in one call to the given callback, because loading is cleared only
     * there. cached is true from reload and reloadSilently, false from the no-indicator doRefresh
     * path, and for pulls either forceRefresh or isRefreshByUser.
     */
    public interface RefreshListener<H, F> {
        void loadPage(RefreshCallback<H,F> callback, boolean cached);

        void loadMore(RefreshCallback<H,F> callback);
    }

    /**
     * The observer is told of each result before the adapter is updated. Results that
     * refreshCallback drops after the view has left the window never reach it.
     */
    public void setRefreshCallBack(OnRefreshCallBack<H, F> refreshCallBack) {
        this.refreshCallBack = refreshCallBack;
    }

    protected OnRefreshCallBack<H,F> refreshCallBack;

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Parent layouts asking whether this view can scroll get the answer of whichever child the
     * current state shows.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (this.state == 1) {
            return recyclerView.canScrollVertically(direction);
        } else if (this.state == 2) {
            return emptyView.canScrollVertically(direction);
        } else if (this.state == 4) {
            return errorView.canScrollVertically(direction);
        } else if (this.state == 3) {
            return loadingView.canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }

    /**
     * Implemented by the wrapper's two callback objects. Loaders receive one of them with each
     * request and must report back through it.
     */
    public interface RefreshCallback<H,F>{
        void onMoreLoaded(F data, boolean succeeded, boolean hasMore);

        void onRefreshed(H head, boolean succeeded, boolean hasMore);
    }

    public interface OnRefreshCallBack<H,F>{
        void onRefreshed(H head, boolean succeeded, boolean hasMore);

        void onMoreLoaded(F data, boolean succeeded, boolean hasMore);
    }

    /**
     * Base adapter whose last item is always a loading footer. Data rows take positions 0 to
     * getDataCount()-1, and data view types must differ from Integer.MAX_VALUE, because that type
     * always builds a footer.
     */
    public static abstract class RefreshAdapter<H,F> extends RecyclerView.Adapter<FeedViewHolder>{
        /**
         * First argument of the footer's updateState.
         */
        public boolean hasMore = true;
        protected Context context;
        private boolean showEndHint = true;
        private String loadingText;
        /**
         * A null context throws NullPointerException with the given message.
         */
        public RefreshAdapter(AdapterLoadingView.Listener listener, Context context){
            this.listener = listener;
            this.context = context;
            Objects.requireNonNull(context, "RefreshAdapter context==null");
        }

        /**
         * The most recently created footer view, replaced each time a footer is created.
         */
        public AdapterLoadingView loadingView;

        private String noDataText;

        /** The footer's text while the list holds no data rows. */
        public void setNoDataText(String noDataText){
            this.noDataText = noDataText;
        }

        public void setLoadingText(String loadingText){
            this.loadingText = loadingText;
        }

        /**
         * 设置是否显示加载完成的文字，默认true
         *
         * @param showEndHint
         */
        public void setShowEndHint(boolean showEndHint) {
            this.showEndHint = showEndHint;
        }

        /**
         * Gives the footer full-width layout params for staggered and linear managers when it is
         * created inside a RecyclerView.
         */
        protected void setupLoadingLayout(ViewGroup parent,AdapterLoadingView loadingView){
            if(parent instanceof RecyclerView){
                final RecyclerView recyclerView = (RecyclerView) parent;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof StaggeredGridLayoutManager){
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) loadingView.getLayoutParams();
                    if(params==null){
                        params = new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                        loadingView.setLayoutParams(params);
                    }
                    // Full span keeps the footer across all columns instead of inside one of them.
                    params.setFullSpan(true);
                }else if(layoutManager instanceof LinearLayoutManager){
                    if(loadingView.getLayoutParams()==null){
                        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                        loadingView.setLayoutParams(params);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Example: 0 data rows gives 1 item, the footer alone at position 0.
            return getDataCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == this.getItemCount() - 1) {
                return Integer.MAX_VALUE;
            }
            return getDataViewType(position);
        }

        @Override
        public void onBindViewHolder(FeedViewHolder holder, int position) {
            if (position == this.getItemCount() - 1) {
                final AdapterLoadingView loadingView = (AdapterLoadingView) holder.itemView;

                if(!TextUtils.isEmpty(loadingText)){
                    loadingView.setLoadingText(loadingText);
                }
                loadingView.setShowEndHint(showEndHint);
                if (noDataText != null) {
                    // Only when noDataText is set: the footer shows that text while it is the only
                    // item and clears it once rows exist.
                    loadingView.setFooterText(getItemCount() == 1 ? noDataText : null);
                }

                // The footer gets this adapter's hasMore and loadable, and subclasses can react
                // afterwards in onBindLoadingView.
                loadingView.updateState(hasMore,loadable);

                onBindLoadingView(loadingView,hasMore, loadable);

            } else {
                bindDataViewHolder(holder, position);
            }
        }

        /**
         * The last position is always the loading footer with view type Integer.MAX_VALUE.
         */
        @Override
        public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == Integer.MAX_VALUE) {
                loadingView = new AdapterLoadingView(context);

                loadingView.setShowEndHint(showEndHint);
                if(!TextUtils.isEmpty(loadingText)){
                    loadingView.setLoadingText(loadingText);
                }
                // The listener given to the constructor is attached, so the footer can request
                // more data from it.
                setupLoadingLayout(parent,loadingView);
                loadingView.setListener(listener);
                return new FeedViewHolder(loadingView);
            }
            return createDataViewHolder(parent, viewType);
        }
        /**
         * Called by refreshData, and only for a non-null head.
         */
        protected abstract void bindHeader(H header);
        /**
         * Called by appendData, and only for non-null data, before the footer is rebound.
         */
        protected abstract void addData(F f);

        protected abstract void bindDataViewHolder(FeedViewHolder holder, int position);

        protected abstract FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType);

        protected void onBindLoadingView(AdapterLoadingView loadingView, boolean hasMore, boolean clickable){

        }

        private AdapterLoadingView.Listener listener;

        /**
         * The footer position is rebound with notifyItemChanged so its state follows the new
         * flags. This method sends no notification for added rows.
         */
        protected void appendData(F f, boolean succeeded, boolean hasMore) {
            this.hasMore=succeeded;
            this.loadable=hasMore;
            if (f != null) {
                this.addData(f);
            }
            this.notifyItemChanged(getItemCount() - 1);
        }

        /**
         * Keeps existing rows and sends no change notification of its own.
         */
        protected void refreshData(H head, boolean succeeded, boolean hasMore){
            loadable=hasMore;
            if(head!=null){
                bindHeader(head);
            }
        }

        public abstract int getDataCount();

        public abstract int getDataViewType(int position);


        @Override
        public void onViewAttachedToWindow(FeedViewHolder holder) {
            View itemView = holder.itemView;

            super.onViewAttachedToWindow(holder);
        }

        /**
         * Second argument of the footer's updateState. appendData and refreshData set it from
         * their hasMore argument.
         */
        public boolean loadable=true;

        /**
         * Empty by default. The wrapper's onDataChanged forwards here before it checks for an
         * empty list.
         */
        public void onDataChanged(Object object){

        }
    }


    /**
     * Custom bottom test for the scroll listener. It receives the new scroll state on each state
     * change.
     */
    public interface BottomHelper {
        public boolean isAtBottom(RecyclerView recyclerView, int newState);
    }

    /**
     * Adds spacing between staggered columns and below items, and leaves the footer flush.
     */
    public static class StaggeredDecoration extends RecyclerView.ItemDecoration {
        protected int spacing = 0;
        protected int edgeLeft = 0;
        protected int edgeRight = 0;
        protected int halfSpacing = 0;
        protected int spanCount = 0;

        public StaggeredDecoration(int spacing, int edge, int spanCount) {
            this.spacing = edge;
            this.spanCount = spanCount;
            this.halfSpacing = spacing / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                      RecyclerView parent, RecyclerView.State state) {
            // A position of -1, used for a view with no adapter position, is excluded from the
            // footer test.
            int itemPosition = parent.getChildAdapterPosition(view);
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            RecyclerView.Adapter adapter = parent.getAdapter();
            int itemCount = adapter != null ? adapter.getItemCount() : 0;
            // The footer, which is the adapter's last item, gets no spacing at all.
            if (itemPosition == (itemCount - 1) && itemPosition != -1) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            // Span index is the item's column, from 0 to spanCount-1.
            int column = params.getSpanIndex();
            //only when the item's span >= 2 的时候，不设置间距，保证各项边距对齐
            if (params.isFullSpan()) {
                outRect.set(0, 0, 0, spacing);
            } else {
                // Example with 3 spans: column 0 gets edgeLeft and halfSpacing, column 1 gets
                // halfSpacing on both sides, and column 2 gets halfSpacing and edgeRight. Every
                // non-footer item also gets spacing below it.
                if (column == 0) {
                    //left edge
                    outRect.set(edgeLeft, 0, halfSpacing, spacing);
                } else if (column == spanCount - 1) {
                    //right edge
                    outRect.set(halfSpacing, 0, edgeRight, spacing);
                } else {
                    outRect.set(halfSpacing, 0, halfSpacing, spacing);
                }
            }
        }

    }

    public void setHeadRefreshListener(OnHeadRefreshListener headRefreshListener) {
        this.headRefreshListener = headRefreshListener;
    }

    public static interface OnHeadRefreshListener {
        public void onHeadRefresh();
    }

    /**
     * Maps any view inside an item, even a deeply nested one, to that item's adapter position.
     * Views outside the RecyclerView give NO_POSITION.
     */
    public int getChildPosition(View child) {
        RecyclerView mRecyclerView = recyclerView;
        if (child == null) return RecyclerView.NO_POSITION;
        ViewParent viewParent;
        // Climbs until the parent is the RecyclerView or the hierarchy ends, leaving child as the
        // item's root view.
        for (viewParent = child.getParent(); viewParent != null && viewParent != mRecyclerView; viewParent = child.getParent()) {
            child = (View) viewParent;
        }
        if (viewParent == mRecyclerView) {
            return mRecyclerView.getChildAdapterPosition(child);
        }

        return RecyclerView.NO_POSITION;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // From here on, refreshCallback drops results, while reloadCallback still applies them.
        this.attached = false;
    }

    /**
     * Only enables pulling. It neither shows the indicator nor starts a load.
     */
    public void showRefreshing() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshEnabled(true);
        }

    }

    public void destroy() {
        // Read before stopSilently, so it reflects the swipe layout as it was. It is true when the
        // indicator spins but no request has been issued yet.
        boolean refreshPending = swipeLayout != null && swipeLayout.isRefreshing() && !loading;
        if (swipeLayout != null) {
            swipeLayout.stopSilently();
        }
        // Later refresh() calls skip the indicator once this is set.
        this.destroyed = true;
        // a refresh whose indicator had not yet asked for the page loads it directly
        if (refreshPending) {
            doRefresh(false, forceRefresh);
        }
    }

    /**
     * headerView comes from the inflated layout. These setters and setHeaderAlpha pass straight
     * through to it.
     */
    public void setRefreshTrigger(SwipeRefreshTrigger trigger){
        headerView.setRefreshTrigger(trigger);
    }

    public void setSwipeTrigger(SwipeTrigger trigger){
        headerView.setSwipeTrigger(trigger);
    }

    /**
     * Applies to the next pull. Any doRefresh call replaces it.
     */
    public void setForceRefresh(boolean b){
        forceRefresh=b;
    }

    public void setErrorBackground(int color){
        errorView.setBackgroundColor(color);
    }

    public void setEmptyText(String text){
        if(emptyView!=null){
            emptyView.setText(text);
        }
    }

    public void setEmptyIcon(int resId){
        emptyView.setIcon(resId);
    }

    public void setErrorIcon(int resId){
        if(errorView!=null){
            errorView.setIcon(resId);
        }
    }

    public void setHeaderAlpha(float alpha){
        headerView.setAlpha(alpha);
    }
}
