/*
 * Shared frame for screens that page through a club's members and act on one of them. Subclasses
 * supply the title, the adapter and the loader. onCreate reads the club id, then wires them into
 * the list wrapper and starts the first load. Row actions send their requests with actionListener:
 * a success records RESULT_OK for the opener and calls onActionDone, which refreshes unless a
 * subclass overrides it. start opens any subclass for a result.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

/**
 * Base of the settings screens that list a club's members (deputies, transfer, removal,
 * applications) for the colonel to act on one: the club id comes as "clubId"; once a member was
 * acted on, the screen answers RESULT_OK so that the settings screen reloads.
 */
public abstract class KnightGroupMemberListActivity<H, F> extends KnightGroupBaseActivity
        implements RecyclerListViewWrapper.Listener {

    /**
     * Set from the "clubId" extra in onCreate, and 0 when the extra is missing.
     */
    protected int clubId;
    protected KnightGroupBaseRecyclerViewWrapper<H, F> listWrapper;
    /**
     * Subclasses pass this into their adapters. It reaches listWrapper only when a load-more is
     * requested, and by then onCreate has assigned listWrapper.
     */
    protected final AdapterLoadingView.Listener loadMoreListener = new AdapterLoadingView.Listener() {
        @Override
        public void onLoadMoreRequested(View view, AdapterLoadingView loadingView, boolean loadMore, boolean loadSuccess) {
            listWrapper.loadMoreIfNeeded();
        }
    };

    /**
     * Each subclass's own start calls this with its class, so the club id always travels as
     * "clubId".
     */
    static void start(Activity activity, Class<? extends KnightGroupMemberListActivity> screen, int clubId, int requestCode) {
        // A finishing activity starts nothing.
        if (Utils.isActivityFinishing(activity)) {
            return;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra("clubId", clubId);
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract int getTitleId();

    protected abstract RecyclerListViewWrapper.RefreshAdapter<H, F> createAdapter();

    protected abstract RecyclerListViewWrapper.RefreshListener<H, F> createLoader();

    @Override
    protected int getLayoutId() {
        return R.layout.knightgroup_member_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before createAdapter and createLoader run, so loaders built from clubId get the
        // real id.
        clubId = getIntent().getIntExtra("clubId", 0);
        titleBar.titleView.setText(getTitleId());
        // Must come before setupList. The layout manager is an inner class of the wrapper, and
        // loadMoreListener reads listWrapper.
        listWrapper = findViewById(R.id.knight_member_list);
        listWrapper.setListener(this);
        listWrapper.setupList(listWrapper.new CleverLoadingLinearLayoutManager(this), createAdapter(), createLoader(), null);
        // Starts the first load right away.
        listWrapper.refresh();
    }

    @Override
    public void onEmptyViewJumpClick(View v) {
    }

    @Override
    public void onErrorViewRefreshClick(View v) {
        // The error view's retry simply refreshes from the start.
        listWrapper.refresh();
    }

    /** Answers a member action: the server's toast; on success the list reloads and the result is set. */
    protected ModelRequestListener<BaseBean> actionListener() {
        return new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                // Only errno 0 is a success, and any other errno only shows the toast below.
                if (response != null && response.errno == 0) {
                    // setResult only records the result, and nothing resets it later, so one
                    // success is enough for the opener to get RESULT_OK when this screen closes.
                    setResult(RESULT_OK, new Intent());
                    onActionDone();
                }
                // The toast text is the "toast" key of response.data parsed as JSON, and optString
                // gives "" when the key is absent. A null response or data that isn't JSON ends in
                // the catch and shows nothing.
                try {
                    ToastUtils.showToast(KnightGroupMemberListActivity.this, new JSONObject(response.data).optString("toast"));
                } catch (Exception e) {
                    // no toast in the answer
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // The failure message is shown as given.
                ToastUtils.showToast(KnightGroupMemberListActivity.this, msg);
            }
        };
    }

    /**
     * Called only after a successful action. By default it reloads the list so the change shows.
     */
    protected void onActionDone() {
        listWrapper.refresh();
    }
}
