/*
 * Shows one singer's songs in a RefreshListView with a header, loading them page by page from the
 * singer-songs endpoint. initViews reads the arguments, builds the header and adapter, wires the
 * back button and footer refresh, then calls refresh for the first page. requestSongs sends
 * singerid, liveid and, for later pages, the offset cursor the server returned last. Each response
 * appends to the adapter and sets the footer state from the "more" flag. Two flags are shared
 * across these steps. requesting drops overlapping HTTP calls, and loadingMore blocks refresh and
 * loadMore until a callback clears it. Exactly one of the loading, list, empty and error views is
 * visible at a time.
 */
package com.bralefen.music.chooseasong.singer.songs;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.chooseasong.bean.SingerSongsBean;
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
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingerSongsFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {

    public static final String TAG = SingerSongsFragment.class.getSimpleName();

    private FragmentListener listener = null;

    public SingerSongsFragment() {
        new WeakHandler(this);
    }

    private TopBarView topBar;
    private RefreshListView listView;
    private ViewEmpty emptyView = null;
    private View errorView;
    private View loadingView;

    private SingerSongsHeadView headView;
    private SingerSongsAdapter adapter;
    /**
     * Taken from the parent listener and passed to the adapter as its directPick flag.
     */
    private boolean fromLive = false;
    /**
     * True while a request is in flight. It is cleared in every callback path, including when the
     * fragment is no longer valid.
     */
    private boolean requesting;
    private String singerId;
    private String liveId;
    /**
     * Null for the first page. It is later replaced only by a non-empty offset from a response, so
     * a response without one keeps the previous cursor.
     */
    private String offset;
    private boolean hasMore;
    /**
     * Set by refresh and loadMore, and cleared only when a failure or valid response is handled.
     */
    private boolean loadingMore;
    /**
     * Read from the "fragmentBackIndex" argument. It stays 0 when there are no arguments or the
     * key is absent.
     */
    private int backIndex = 0;

    public static SingerSongsFragment newInstance(Bundle args) {
        SingerSongsFragment searchSongsFragment = new SingerSongsFragment();
        searchSongsFragment.setArguments(args);
        return searchSongsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, which EventBus rejects. It is matched by the
        // unregister in onDestroy.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.ahr, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean messageBean) {
        if (SingerSongsFragment.this.isInvalid()) {
            return;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    private void initViews(View root) {
        if (root == null) {
            return;
        }
        // The parent fragment must implement FragmentListener or this cast throws. With no parent,
        // listener is null and fromLive stays false.
        listener = (FragmentListener) this.getParentFragment();
        if (listener != null) {
            fromLive = listener.isFromLive();
        }
        topBar = root.findViewById(R.id.dji);
        listView = root.findViewById(R.id.djh);
        listView.setHeaderRefreshEnable(false);
        errorView =  root.findViewById(com.qihoo.qchatkit.R.id.error_view);
        emptyView =  root.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        loadingView =  root.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        root.findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);
        // The header view is only created when arguments exist. The title falls back to a bundled
        // string when empty, both here and in the header.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String title = bundle.getString("singersongslistname");
            String imageUrl = bundle.getString("icon");
            backIndex = bundle.getInt("fragmentBackIndex");
            bundle.getString("uid");
            liveId = bundle.getString("liveid");
            singerId = bundle.getString("singerid");
            if (!TextUtils.isEmpty(title)) {
                topBar.titleView.setText(title);
            } else {
                topBar.titleView.setText(StringUtils.getString(R.string.big));
            }
            headView = new SingerSongsHeadView(getActivity());
            headView.setListener(listener);
            listView.addHeaderView(headView.getView());
            headView.bind(title, imageUrl);
        }
        adapter = new SingerSongsAdapter(this, fromLive);
        adapter.setListener(listener);
        listView.setAdapter(adapter);
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The back button asks the parent listener to go back, always passing 3.
                    listener.goBack(3);
                }
            }
        });

        // Pull-down refresh was disabled above, so only the footer triggers loading, through
        // loadMore.
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {

            }

            @Override
            public void footerRefresh() {
                loadMore();
            }
        });

        // Clearing the cursor makes the first request fetch the first page.
        offset = null;
        refresh();

    }

    /**
     * Returns at once while another request is pending. The callbacks below run against the
     * fragment's views and share the requesting, loadingMore and hasMore state.
     */
    private void requestSongs(final String offset) {
        if (requesting) {
            return;
        }
        requesting = true;

        ModelRequestListener<SingerSongsBean> listener = new ModelRequestListener<SingerSongsBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, SingerSongsBean result) {
                if (isInvalid()) {
                    requesting = false;
                    return;
                }

                LivingLog.logDebug("choosesongfragment", "加载失败");
                // With no rows yet, the error view with its retry button is shown and the footer
                // is turned off. With rows, the list stays and the footer follows the hasMore
                // value from the last successful page.
                if (adapter.getCount() == 0) {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);
                    showError();
                } else {
                    showList();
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
                loadingMore = false;
            }

            @Override
            public void onResponse(SingerSongsBean result) {

                if (isInvalid()) {
                    requesting = false;
                    return;
                }
                if (result == null) {
                    // A null body is handled as a failure with errno -1.
                    onFailure(null, -1, null, null);
                    return;
                }

                // Example: the first request has no offset; a response with offset "20" stores it,
                // and the next footer refresh sends offset=20.
                if (!TextUtils.isEmpty(result.offset)) {
                    SingerSongsFragment.this.offset = result.offset;
                }

                // Here offset is the final parameter, not the field, so this tests whether the
                // page just received was requested without a cursor. Both branches set hasMore and
                // append non-empty pages the same way.
                if (TextUtils.isEmpty(offset)) {
                    hasMore = result.more;
                    if (result.songs.size() > 0) {
                        adapter.addSongs(result.songs);
                    }
                } else {
                    LivingLog.logDebug("choosesongfragment","加载更多-----返回");
                    hasMore = result.more;
                    if (result.songs.size() > 0) {
                        adapter.addSongs(result.songs);
                    }
                }
                if (adapter.getCount() == 0) {
                    showEmpty();
                } else {
                    showList();
                }
                // The header total comes from each response, so the latest page's value is shown.
                headView.setTotal(result.total);
                listView.setHeaderRefreshFinish(true);
                requesting = false;
                loadingMore = false;
                // The footer stays enabled only while the server reports more pages.
                if (hasMore) {
                    listView.setFooterRefreshEnable(true);
                    listView.setFooterRefreshNoMore(false);
                } else {
                    listView.setFooterRefreshEnable(false);
                    listView.setFooterRefreshNoMore(true);

                }

            }

            @Override
            public void onAsyncResponse(SingerSongsBean result) {

            }
        };
        HttpRequest request = new ModelRequest<>(HttpConstant.MUSIC.SINGER_SONGS, listener);
        request.addGetParameter("singerid", singerId);
        request.addGetParameter("liveid", liveId);
        // The offset parameter is sent only when a cursor exists, so the first page goes without
        // it.
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        HttpClient.send(request);
    }

    private void loadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        requestSongs(offset);
    }

    /**
     * Unlike loadMore, this shows the loading view first. It reuses the current cursor, so a retry
     * after a failed first page still requests without an offset.
     */
    private void refresh() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        showLoading();
        requestSongs(offset);
    }

    private void showList() {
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

    public int getBackIndex() {
        return backIndex;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The retry button from the error view reloads through refresh.
        if (i == com.qihoo.qchatkit.R.id.refresh_btn) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            UserUtilsLite.hasToken();
        }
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
    public void handleMessage(Message msg) {

    }
}
