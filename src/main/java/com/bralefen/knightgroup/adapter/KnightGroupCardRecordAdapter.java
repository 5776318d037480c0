/*
 * Keeps one flat list of card record items that both the first page and later pages fill, so
 * bindHeader clears the list and then reuses addData to append. The error check runs after that
 * append, so only a first page that has an error number and still no items reaches the
 * EmptyErrorListener; later pages never do. Each row is a plain padded TextView filled from one
 * format string.
 */
package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightCardRecord;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The knight group's card record: each reward the user's card brought (what, how many, since
 * when), one row each. A page that comes back empty with an error number (1308: no longer in the
 * group) is handed to the EmptyErrorListener.
 */
public class KnightGroupCardRecordAdapter extends RecyclerListViewWrapper.RefreshAdapter<KnightCardRecord, KnightCardRecord> {

    /**
     * Gets the error number of a first page that came back with no items.
     */
    public interface EmptyErrorListener {
        void onEmptyError(int errno);
    }

    private final List<KnightCardRecord.Item> items = new ArrayList<>();
    private final EmptyErrorListener emptyErrorListener;
    private final Context context;

    public KnightGroupCardRecordAdapter(AdapterLoadingView.Listener listener, EmptyErrorListener emptyErrorListener, Context context) {
        super(listener, context);
        this.emptyErrorListener = emptyErrorListener;
        this.context = context;
    }

    @Override
    protected void bindHeader(KnightCardRecord header) {
        items.clear();
        addData(header);
        // Example: a first page with errno 1308 and a null list leaves items empty, so the
        // listener gets 1308. A page with errno set but some items shows the items and does not
        // call the listener.
        if (header != null && header.errno != 0 && items.isEmpty() && emptyErrorListener != null) {
            emptyErrorListener.onEmptyError(header.errno);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void addData(KnightCardRecord page) {
        if (page != null && page.list != null) {
            items.addAll(page.list);
            // Load-more follows each page's more flag; a null page or a null list leaves both the
            // items and loadable as they were.
            loadable = page.more;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        KnightCardRecord.Item item = items.get(position);
        ((TextView) holder.itemView).setText(context.getString(R.string.knight_group_card_record_row, item.content, item.numStr, item.addtime));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // The padding is in raw pixels and is not scaled by screen density.
        row.setPadding(40, 30, 40, 30);
        return new FeedViewHolder(row);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
