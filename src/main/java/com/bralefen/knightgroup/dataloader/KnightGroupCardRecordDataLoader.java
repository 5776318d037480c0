/*
 * Keeps one offset that refresh and load-more share. loadPage always asks from 0 and stores the
 * offset that comes back, while loadMore asks from the stored value and moves it on. Both go
 * through request, which sends the offset as a GET parameter. On failure the two paths differ: a
 * refresh turns the failure into a record carrying errno so the adapter can react, while a failed
 * load-more reports no page and keeps the offset.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.bean.KnightCardRecord;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Loads the user's knight group card record page by page. A refused page still reaches the list,
 * as a record carrying the error number (1308: the user is no longer in the group).
 */
public class KnightGroupCardRecordDataLoader implements RecyclerListViewWrapper.RefreshListener<KnightCardRecord, KnightCardRecord> {

    static final String CARD_RECORD = "https://" + HttpConstant.HOST + "/Knight/Club/getCardRecord?f=wuye_android";

    /**
     * Where the next load-more starts. It is set from each non-null page and reset to 0 by a
     * refresh that returns no record.
     */
    private int offset;

    @Override
    public void loadPage(final RecyclerListViewWrapper.RefreshCallback<KnightCardRecord, KnightCardRecord> callback, boolean cached) {
        request(0, new ModelRequestListener<KnightCardRecord>() {
            @Override
            public void onResponse(KnightCardRecord record) {
                // A null record resets the offset, so a following load-more starts from the
                // beginning.
                offset = record != null ? record.offset : 0;
                callback.onRefreshed(record, record != null, record != null && record.more);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightCardRecord record) {
                // Reuses the error body when there is one and otherwise makes an empty record, so
                // the adapter always gets a non-null record whose errno says why; for example,
                // errno 1308 with no items reaches the adapter's EmptyErrorListener.
                KnightCardRecord refused = record != null ? record : new KnightCardRecord();
                refused.errno = errno;
                callback.onRefreshed(refused, false, false);
            }

            @Override
            public void onAsyncResponse(KnightCardRecord record) {
            }
        });
    }

    @Override
    public void loadMore(final RecyclerListViewWrapper.RefreshCallback<KnightCardRecord, KnightCardRecord> callback) {
        request(offset, new ModelRequestListener<KnightCardRecord>() {
            @Override
            public void onResponse(KnightCardRecord record) {
                if (record != null) {
                    offset = record.offset;
                }
                callback.onMoreLoaded(record, record != null, record != null && record.more);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, KnightCardRecord record) {
                // The offset is left as it was, so the next loadMore asks for the same page again.
                callback.onMoreLoaded(null, false, true);
            }

            @Override
            public void onAsyncResponse(KnightCardRecord record) {
            }
        });
    }

    private void request(int from, ModelRequestListener<KnightCardRecord> listener) {
        ModelRequest<KnightCardRecord> request = new ModelRequest<>(0, CARD_RECORD, listener);
        request.addGetParameter("offset", String.valueOf(from));
        HttpClient.addRequest(request);
    }
}
