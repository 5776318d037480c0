/*
 * Shows a paged list of hot songs for one live room, fetched from the hot song endpoint with the
 * room id and an offset token. initViews reads the arguments, wires the adapter, list and top bar,
 * then starts the first load; footer pulls call loadMore for the next page. The two flags
 * requesting and refreshing keep requests from overlapping, and the offset returned by the server
 * is stored and sent with the next request so that pages append in order. Each response sets
 * whether the footer can load more and shows exactly one of the loading, content, empty or error
 * views. The fragment registers with the event bus in onCreate and unregisters in onDestroy.
 */
package com.bralefen.music.chooseasong.choose.hotsong;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotSongsFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    public static final String TAG = HotSongsFragment.class.getSimpleName();
    private TopBarView topBar;
    private HotSongsAdapter adapter;
    /**
     * Stamped only when a response arrives for a request sent with an empty offset.
     */
    public long lastUpdateTime;
    private RefreshListView listView;
    private ViewError errorView;
    private ViewEmpty emptyView = null;
    private View loadingView;
    private FragmentListener listener = null;
    /**
     * Empty means the first page, so no offset parameter is sent; it only changes when a response
     * carries a non-empty offset.
     */
    private String offset = "";
    /**
     * Set by refreshSongs and loadMore and cleared when a response or failure is handled, so
     * neither method starts while a page is pending.
     */
    private boolean refreshing;
    /**
     * Guards requestSongs itself: a second call returns at once while the first request is still
     * open.
     */
    private boolean requesting;
    /**
     * Copied from each response's more flag; it decides whether the footer load-more is enabled.
     */
    private boolean hasMore;
    private String uid;
    private String liveId;
    /**
     * Stays 0 when the arguments lack this key, because Bundle.getInt returns 0 for a missing key.
     */
    private int fragmentBackIndex = 0;

    public HotSongsFragment() {
        new WeakHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second registration, which EventBus would reject by throwing.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vGroup = (ViewGroup) inflater.inflate(R.layout.y6, container, false);

        return vGroup;
    }

    @Override
    public void onResume() {
        UserUtilsLite.hasToken();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean bean) {
        if (isUnavailable()) {
            return;
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            UserUtilsLite.hasToken();
        }
    }

    private void initViews(View view) {
        if (view == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            liveId = bundle.getString("liveid");
            fragmentBackIndex = bundle.getInt("fragmentBackIndex");
            LivingLog.logInfo("diange", "uid==" + uid + "     liveid===" + liveId + "    fragmentBackIndex===" + fragmentBackIndex);
            LivingLog.logDebug("diange", "uid==" + uid + "     liveid===" + liveId + "    fragmentBackIndex===" + fragmentBackIndex);
        }
        // The parent fragment must implement FragmentListener or this cast throws; the same object
        // handles song choices, back and close.
        listener = (FragmentListener) getParentFragment();
        topBar = (TopBarView) view.findViewById(R.id.a5d);
        listView = (RefreshListView) view.findViewById(R.id.a5c);
        adapter = new HotSongsAdapter(this);
        adapter.setFragmentListener(listener);

        // Pull-down refresh is turned off, so new pages come only from the footer's load-more.
        listView.setHeaderRefreshEnable(false);
        errorView = (ViewError) view.findViewById(com.qihoo.qchatkit.R.id.error_view);
        emptyView = (ViewEmpty) view.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        loadingView = view.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        View refreshBtn = view.findViewById(com.qihoo.qchatkit.R.id.refresh_btn);
        // The error view's refresh button runs refreshSongs again from the stored offset.
        refreshBtn.setOnClickListener(this);

        listView.setAdapter(adapter);
        //标题栏
        topBar.titleView.setText(StringUtils.getString(R.string.bhk));

        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {

            }

            @Override
            public void footerRefresh() {
                loadMore();
            }
        });
        topBar.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.switchFragment(9);
                }
            }
        });
        // The offset is cleared here so that the first request for the new adapter fetches the
        // first page.
        offset = "";
        refreshSongs();
    }

    /**
     * Sends one page request; an empty pOffset omits the offset parameter and asks for the first
     * page.
     */
    private void requestSongs(final String pOffset) {
        if (requesting) {
            return;
        }
        requesting = true;
        ModelRequestListener<SungBean> listener = new ModelRequestListener<SungBean>() {
            @Override
            public void onAsyncResponse(SungBean aBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, final String msg, final SungBean bean) {
                // When the fragment can no longer show views, only the request lock is released
                // before returning.
                if (isUnavailable()) {
                    requesting = false;
                    return;
                }
                LivingLog.logDebug("choosesongfragment", "加载失败");
                // With no rows loaded, a failure shows the error view and shuts the footer; with
                // rows, the list stays up and the footer follows the last known hasMore.
                if (adapter.getCount() == 0) {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                    showError();
                } else {
                    showContent();
                    listView.setHeaderRefreshFinish(true);
                    if (hasMore) {
                        listView.setFooterRefreshEnable(true);
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshEnable(false);
                        listView.setFooterRefreshNoMore(true);
                    }
                }
                requesting = false;
                refreshing = false;
            }

            @Override
            public void onResponse(final SungBean bean) {
                if (isUnavailable()) {
                    requesting = false;
                    return;
                }
                if (bean == null) {
                    // A null body is handled as a failure with no error object and errno -1.
                    onFailure(null, -1, null, null);
                    return;
                }
                if (!TextUtils.isEmpty(bean.offset)) {
                    HotSongsFragment.this.offset = bean.offset;
                }

                // Both branches append the page; only a first-page response stamps lastUpdateTime.
                // For example, offset "" returns offset "20", more true and 20 songs: they are
                // appended, the footer is enabled, and the next footer pull sends "20".
                if (TextUtils.isEmpty(pOffset)) {
                    lastUpdateTime = System.currentTimeMillis();
                    hasMore = bean.more;
                    // The response's song list is read without a null check, so every response
                    // must carry one.
                    if (bean.songs.size() > 0) {
                        adapter.appendSongs(bean.songs);
                    }
                } else {
                    LivingLog.logDebug("choosesongfragment", "加载更多-----返回");
                    hasMore = bean.more;
                    if (bean.songs.size() > 0) {
                        adapter.appendSongs(bean.songs);
                    }
                }
                // An empty adapter after appending means even the first page was empty, so the
                // empty view is shown.
                if (adapter.getCount() == 0) {
                    showEmpty();
                } else {
                    showContent();
                }
                listView.setHeaderRefreshFinish(true);
                requesting = false;
                refreshing = false;
                if (hasMore) {
                    listView.setFooterRefreshEnable(true);
                    listView.setFooterRefreshNoMore(false);
                } else {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                }
            }

        };

        // Every request names the common list and the room id from the arguments; the offset is
        // added only when present.
        HttpRequest request = new ModelRequest<SungBean>(HttpConstant.MUSIC.HOT_SONG_LIST, listener);
        request.addGetParameter("name", "common");
        request.addGetParameter("liveid", liveId);

        if (!TextUtils.isEmpty(pOffset)) {
            request.addGetParameter("offset", pOffset);
        }
        HttpClient.addRequest(request);
    }

    public static HotSongsFragment newInstance(Bundle bundle) {
        HotSongsFragment fragment = new HotSongsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the loading view, which hides the list, and requests from the stored offset.
     */
    private void refreshSongs() {
        if (refreshing) {
            return;
        }
        showLoading();
        refreshing = true;
        requestSongs(this.offset);
    }

    /**
     * Unlike refreshSongs it keeps the list visible, so rows already loaded stay on screen while
     * the footer loads.
     */
    private void loadMore() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        requestSongs(this.offset);
    }

    /**
     * Each of the four show methods makes exactly one of the list, loading, empty and error views
     * visible and hides the rest.
     */
    private void showContent() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.a5b:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            // The error view's refresh button retries the load.
            case com.qihoo.qchatkit.R.id.refresh_btn:
                refreshSongs();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the value read from the arguments, or 0 when the key was absent.
     */
    public int getFragmentBackIndex() {
        return fragmentBackIndex;
    }
}
