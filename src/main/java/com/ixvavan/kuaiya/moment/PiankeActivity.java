/*
 * Shows a paged feed of moments for the related id passed in the launching intent, fetched from
 * the MOMENT_LIST endpoint with an offset cursor. loadMoments is the one fetch path: onCreate,
 * swipe-to-refresh, the footer load-more listener and the retry view all call it. Its response
 * callback updates offset, hasMore, the shared items list and the adapter's head and foot beans.
 * The loading flag lets refresh and load-more skip while a request is out, and an offset of "0"
 * marks a first page. A user-bus subscription marks the shown head user as followed.
 */
package com.ixvavan.kuaiya.moment;

import com.bralefen.moment.MomentAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentFootBean;
import com.bralefen.moment.bean.MomentHeadBean;
import com.bralefen.moment.bean.MomentItemBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PiankeActivity extends BaseActivity implements View.OnClickListener, MomentAdapter.MomentsAapterCallback {
    private SwipeRefreshLayout swipeRefreshLayout;
    private TopBarView topBar;
    private RefreshListView listView;
    private MomentAdapter adapter;

    /**
     * Cursor sent as the "offset" GET parameter. "0" requests the first page; after each
     * successful response it is replaced with the server's obj.offset.
     */
    private String offset = "0";
    /**
     * Copied from obj.more on each response. Only the value 1 lets footerRefresh fetch another
     * page.
     */
    private int hasMore = 0;
    /**
     * Accumulates every page and is handed to the adapter after each change. It is cleared only
     * when a first-page response arrives or reload runs.
     */
    private ArrayList<MomentItemBean> items = new ArrayList<MomentItemBean>();

    private ViewEmpty emptyView;
    private View retryView;
    private View loadingView;


    private String relateId;
    /**
     * True from the moment a request is queued until onFailure or onResponse runs.
     */
    private boolean loading = false;
    /**
     * Kept so the follow event can be matched against the uid of the user shown in the head.
     */
    private MomentHeadBean headBean;
    private MomentFootBean footBean;
    /**
     * Read from the "showMomentFooter" extra. When false, a foot bean is never handed to the
     * adapter.
     */
    private boolean showFooter = true;

    private String fromSource;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The loading check runs when the 1000 ms delay ends, so a request started during the
            // delay makes this refresh do nothing.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loading) {
                        return;
                    }
                    offset = "0";
                    // The old tail is dropped before refetching. It reaches the adapter only when
                    // the footer is enabled.
                    footBean = null;
                    if (showFooter) {
                        adapter.setFootBean(footBean);
                    }
                    loadMoments(offset);
                }
            }, 1000);
        }
    };

    private RefreshAbsListView.OnRefreshListener loadMoreListener = new RefreshAbsListView.OnRefreshListener() {
        @Override
        public void footerRefresh() {

            if (loading) {
                return;
            }
            // Load-more does nothing once the server has reported no more pages.
            if (hasMore == 1) {
                loadMoments(offset);
            }
        }

        @Override
        public void headerRefresh() {

        }
    };


    /**
     * Unlike the swipe refresh, this does not check loading. It empties items right away and hides
     * the list behind the loading view until the response arrives.
     */
    private void reload() {
        listView.setVisibility(View.GONE);
        offset = "0";
        hasMore = 1;
        footBean = null;
        items.clear();
        if (showFooter) {
            adapter.setFootBean(footBean);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadMoments(offset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the retry view is given this listener, so a click there restarts loading from
            // the first page.
            case R.id.aav:
                reload();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a3q);


        // Any exception while reading extras leaves relateId unset, which ends the activity below.
        try {
            Intent intent = getIntent();
            relateId = intent.getStringExtra("relateid");
            showFooter = intent.getBooleanExtra("showMomentFooter", showFooter);
            fromSource = intent.getStringExtra("from");
        } catch (Exception e) {

        }
        // Every request sends relateid, so without it the screen finishes before any view is set
        // up.
        if (TextUtils.isEmpty(relateId)) {

            finish();
            return;
        }

        topBar = findViewById(R.id.bqd);
        topBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a9j, 0, 0, 0);
        // The bar starts fully transparent; the scroll listener below raises its alpha.
        topBar.getBackground().setAlpha(0);
        topBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a9j, 0, 0, 0);
        topBar.showBottomLine(false);

        topBar.titleView.setText(StringUtils.getString(R.string.b9o, new Object[0]));
        topBar.titleView.setTextColor(Color.WHITE);

        swipeRefreshLayout = findViewById(R.id.cvm);
        swipeRefreshLayout.ooo(R.color.zg, R.color.zh);
        swipeRefreshLayout.o00(1);
        swipeRefreshLayout.ooo(R.color.zf);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);


        loadingView = findViewById(R.id.bjl);
        retryView = findViewById(R.id.aav);
        retryView.setOnClickListener(this);
        retryView.setVisibility(View.GONE);

        emptyView = findViewById(R.id.aac);
        emptyView.setVisibility(View.GONE);

        listView = findViewById(R.id.bed);
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(true);
        listView.setFootTextViewText("");
        listView.setOnMyScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fades the top bar in as the first item scrolls under it
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first two positions adjust the bar. Further down, the bar keeps its
                // last state.
                if (firstVisibleItem < 2) {
                    View c = listView.getChildAt(0);
                    if (c != null) {
                        // top is the bottom edge of the first visible child and count is its
                        // height.
                        int top = c.getBottom();
                        int count = c.getHeight();
                        int topBarHeight = topBar.getHeight();
                        // While that bottom edge lies strictly between 0 and the bar's height, the
                        // bar is fully opaque with the alternate title colour and icon.
                        if (top > 0 && top < topBarHeight) {
                            topBar.getBackground().setAlpha(255);
                            topBar.titleView.setTextColor(getResources().getColor(R.color.ci));
                            topBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a9l, 0, 0, 0);
                            return;
                        } else {
                            int alpha = 0;
                            if (count != 0) {
                                // Example: with count 600 and top 450, alpha is 150*255/600 = 63;
                                // top 600 gives 0. A top at or below zero gives |count - top| >=
                                // count, so alpha reaches 255 and the clamp caps it. A zero height
                                // leaves alpha 0.
                                alpha = Math.abs(count - top) * 255 / count;
                                topBar.titleView.setTextColor(getResources().getColor(R.color.a2z));
                                topBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a9j, 0, 0, 0);
                                if (alpha > 255) {
                                    alpha = 255;
                                }
                            }
                            topBar.getBackground().setAlpha(alpha);
                        }
                    }
                }
            }
        });
        listView.setOnRefreshListener(loadMoreListener);

        adapter = new MomentAdapter(this, fromSource);
        adapter.setCallback(this);
        listView.setAdapter(adapter);

        // Registering only when not already registered avoids registering this activity twice on
        // the user bus.
        if (!EventBusManager.getInstance().getUserBus().isRegistered(this)) {
            EventBusManager.getInstance().getUserBus().register(this);
        }

        loadingView.setVisibility(View.VISIBLE);
        loadMoments(offset);
        // Posted on the app bus here, with 7002 posted from onDestroy, so the two events bracket
        // this screen's lifetime.
        EventBusManager.getInstance().getAppBus().post(7001);
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().getAppBus().post(7002);
        super.onDestroy();
        if (EventBusManager.getInstance().getUserBus().isRegistered(this)) {
            EventBusManager.getInstance().getUserBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Only events of type 3 for the uid currently shown in the head are handled; all others
        // are ignored.
        if (3 != userBean.type || headBean == null ||
                headBean.userInfo == null || !TextUtils.equals(userBean.mUserId, headBean.userInfo.getUid())) {
            return;
        }
        // A nonzero errno shows the server message, or a fixed string when it is empty, and leaves
        // the follow state unchanged.
        if (userBean.errno != 0) {
            if (TextUtils.isEmpty(userBean.errmsg)) {
                ToastUtils.showToast(this, R.string.c8d);
            } else {
                ToastUtils.showText(this, userBean.errmsg);
            }
            return;
        }

        // On success, the head bean is marked followed and handed back to the adapter to redraw
        // the head.
        headBean.userInfo.followed = true;
        adapter.setHeadBean(headBean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getRelateId() {
        return relateId;
    }

    @Override
    public String getOffset() {
        return offset;
    }

    /**
     * Builds a GET request with relateid and offset, queues it on HttpClient, and marks loading.
     * Both callbacks clear loading and stop the list's refresh indicators.
     */
    private void loadMoments(final String requestOffset) {
        HttpRequest request = new ModelRequest<MomentBean>(HttpConstant.FEED.MOMENT_LIST, new ModelRequestListener<MomentBean>() {
            @Override
            public void onFailure(HttpError e, int c, String exceptionM, MomentBean obj) {

                loading = false;
                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();
                loadingView.setVisibility(View.GONE);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A failed first page replaces the whole content with the retry view. A failed
                // later page only stops the footer and keeps the items already shown.
                if (TextUtils.equals("0", requestOffset)) {
                    listView.setShowFooterIgnoreAnyCase(false);
                    listView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onResponse(MomentBean obj) {

                loading = false;

                listView.setHeaderRefreshFinish(true);
                listView.setFooterRefreshFinish();
                listView.setShowFooterIgnoreAnyCase(true);
                loadingView.setVisibility(View.GONE);
                // A null body on the first page goes through onFailure to show the retry view. On
                // a later page it just returns, leaving offset and hasMore unchanged.
                if (obj == null) {
                    if (TextUtils.equals("0", requestOffset)) {
                        onFailure(new HttpError("数据为空"), -1, "", null);
                    }
                    return;
                }

                //重置偏移
                offset = obj.offset;
                hasMore = obj.more;
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The head is replaced only when it carries user info, so pages without a head
                // keep the earlier one.
                if (obj.head != null && obj.head.userInfo != null) {
                    headBean = obj.head;
                    adapter.setHeadBean(obj.head);
                }
                //添加item
                if (obj.list != null) {

                    // A first-page response, from onCreate, refresh or reload, replaces the list
                    // instead of appending to it.
                    if (TextUtils.equals("0", requestOffset)) {
                        items.clear();
                    }
                    items.addAll(obj.list);
                    adapter.setItems(items);
                } else if (obj.list == null && TextUtils.equals("0", requestOffset)) {
                    items.clear();
                    adapter.setItems(items);
                }

                //刷新状态
                if (hasMore == 1) {
                    listView.setFooterRefreshEnable(true);
                    listView.setFooterRefreshNoMore(false);
                    listView.setFootTextViewText(StringUtils.getString(R.string.c7c, new Object[0]));
                } else {
                    // The tail is shown only on the last page, when its duration is positive and
                    // the footer is enabled.
                    if (obj.tail != null && obj.tail.duration > 0 && showFooter) {
                        footBean = obj.tail;
                        adapter.setFootBean(footBean);
                    }
                    listView.setFooterRefreshNoMore(true);
                    listView.setFooterRefreshEnable(false);
                }
                adapter.notifyDataSetChanged();
                // The list stays hidden after reload until the first successful response shows it
                // here.
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onAsyncResponse(MomentBean response) {

            }
        });
        request.addGetParameter("relateid", relateId);
        request.addGetParameter("offset", String.valueOf(requestOffset));
        HttpClient.addRequest(request);
        // The flag is set after the request is queued; the callbacks reset it.
        loading = true;
    }
}
