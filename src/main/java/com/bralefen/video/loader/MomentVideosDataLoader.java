/*
 * Continues a live's moment list from an offset: loadMore checks the network, then more, then
 * whether a load is running or the loader is gone, and sends one request with relateid and offset.
 * An answer replaces offset and more and passes a non-empty list on unchanged. A failure keeps
 * both, so the next loadMore asks for the same page again.
 */
package com.bralefen.video.loader;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.bralefen.network.HttpUtilsLite;

import java.util.ArrayList;

/**
 * Pages the recorded moments of a live (the moment list of its relate id), from the offset the
 * moments page reached; "more" is 1 while pages remain.
 */
public class MomentVideosDataLoader extends BaseVideosDataLoader {

    private static final String TAG = "MomentVideosDataLoader";

    private final String liveId;
    private String offset;
    private int more;

    public MomentVideosDataLoader(String liveId, String offset, int more) {
        this.liveId = liveId;
        this.offset = offset;
        this.more = more;
        // Without a live id, more becomes 0, so every loadMore stops at the more check with the
        // no-more toast.
        if (TextUtils.isEmpty(liveId)) {
            this.more = 0;
        }
    }

    @Override
    public void loadMore() {
        loadPage(true);
    }

    private void loadPage(final boolean canToast) {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            showMessage(canToast, R.string.cs8);
            return;
        }
        // Any value other than 1, e.g. 0 on the server's last page, ends paging.
        if (more != 1) {
            showMessage(canToast, R.string.cs7);
            return;
        }
        if (isLoading() || isDestroyed()) {
            return;
        }
        ModelRequest<MomentBean> request = new ModelRequest<>(HttpConstant.FEED.MOMENT_LIST, new ModelRequestListener<MomentBean>() {
            @Override
            public void onAsyncResponse(MomentBean response) {
            }

            @Override
            public void onResponse(MomentBean response) {
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                // Handled as a failure with errno -1: loading is cleared, a toast is shown and the
                // offset is kept.
                if (response == null) {
                    onFailure(null, -1, null, null);
                    return;
                }
                // Stored before the empty check, so an empty page still moves paging on and may
                // end it.
                offset = response.offset;
                more = response.more;
                ArrayList<MomentItemBean> items = response.list;
                if (Utils.isEmpty(items)) {
                    showMessage(canToast, R.string.cs7);
                    return;
                }
                if (loadListener != null) {
                    loadListener.onVideosLoaded(items);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, MomentBean response) {
                LivingLog.logFormat(TAG, "loadPage failed:", errno, msg);
                if (isDestroyed()) {
                    return;
                }
                setLoading(false);
                showMessage(canToast, R.string.cs7);
            }
        });
        request.addGetParameter("relateid", liveId);
        // A null offset is sent as "0".
        request.addGetParameter("offset", offset == null ? "0" : offset);
        this.request = HttpClient.execute(request);
        // Marked after dispatch; while set, further loadMore calls return without a toast.
        setLoading(true);
    }
}
