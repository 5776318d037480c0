/*
 * Shows a two-column grid in which lives take one column each and other feeds span both columns.
 * It is built on RecyclerListViewWrapper, with ExploreFocusDataLoader supplying a header page and
 * further pages. FocusAdapter keeps one flat list of feeds: bindHeader replaces it, addData
 * appends to it, and both the span lookup and the view types read it. Loading starts from
 * onResume, notifyPageVisibility or refresh, and the first two load only while the list is still
 * empty.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.linear.AdapterUtils;
import com.bralefen.main.feed.linear.LinearFeedListenerImpl;
import com.bralefen.statistics.Events;
import com.bralefen.utils.ActivityJumpUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lives of the anchors the user follows, in two columns, and then those users' dynamics as full-width linear
 * feed rows (ExploreFocusDataLoader pages them). It loads when first shown and again on refresh; a tap on a live
 * opens the live room.
 */
public class SubFocusFragment extends BaseFragment {

    private RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> listWrapper;
    private FocusAdapter adapter;
    /**
     * Set by notifyPageVisibility; onResume also accepts isPageSelected, so either signal lets a
     * resume load an empty list.
     */
    private boolean pageVisible;

    public static SubFocusFragment newInstance() {
        return new SubFocusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        listWrapper = new RecyclerListViewWrapper<>(context);
        adapter = new FocusAdapter(listWrapper, context);
        GridLayoutManager grid = new GridLayoutManager(context, 2);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field at layout time, so the adapter must be assigned before
                // layout runs. Positions at or past getDataCount take both columns: with three
                // items, positions 3 and up span 2.
                return position < adapter.getDataCount() && adapter.getDataViewType(position) == TYPE_LIVE ? 1 : 2;
            }
        });
        listWrapper.setupList(grid, adapter, new ExploreFocusDataLoader(), null);
        return listWrapper;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list reloads on resume, so returning to a page that already loaded keeps
        // its rows.
        if ((pageVisible || isPageSelected()) && adapter != null && adapter.getDataCount() == 0) {
            listWrapper.refreshWithForce(false);
        }
    }

    public void refresh() {
        if (listWrapper != null) {
            // Unlike onResume and notifyPageVisibility, this reloads even when rows are already
            // shown.
            listWrapper.refreshWithForce(false);
        }
    }

    /** The focus page was shown (or hidden); a first showing loads the list. */
    public void notifyPageVisibility(boolean visible) {
        pageVisible = visible;
        // Hiding only records the state, while showing loads when nothing has loaded yet; calls
        // made before onCreateView are skipped because the adapter is still null.
        if (visible && adapter != null && adapter.getDataCount() == 0) {
            listWrapper.refreshWithForce(false);
        }
    }

    /** A live's two-column cell; a dynamic's row is of its AdapterUtils kind. */
    private static final int TYPE_LIVE = -1;

    private static final class FocusAdapter extends RecyclerListViewWrapper.RefreshAdapter<ExploreFocusDataLoader.ExploreFocusDataWrapper, FocusData> {

        private final List<BaseFeed> items = new ArrayList<>();
        private final LinearFeedListenerImpl feedListener = new LinearFeedListenerImpl("focus", "focus", "focus");

        FocusAdapter(RecyclerListViewWrapper<?, ?> wrapper, Context context) {
            super(wrapper, context);
        }

        private void addItems(FocusData data) {
            if (data == null || data.feeds == null) {
                return;
            }
            for (BaseFeed feed : data.feeds) {
                // Lives are always kept. Any other feed is kept only if AdapterUtils.getViewType
                // maps it to something other than 7, so feeds of that kind never reach the list.
                if (feed instanceof LiveFeed || AdapterUtils.getViewType(feed) != 7) {
                    items.add(feed);
                }
            }
        }

        @Override
        protected void bindHeader(ExploreFocusDataLoader.ExploreFocusDataWrapper header) {
            // A header page starts over: the old rows are dropped before the new first page is
            // added.
            items.clear();
            addItems(header.getFocusData());
            notifyDataSetChanged();
        }

        @Override
        protected void addData(FocusData data) {
            int start = items.size();
            addItems(data);
            // Announces only the new tail: with 10 rows and 4 kept feeds, rows 10 to 13 are
            // inserted; if every feed was filtered out, the count is 0.
            notifyItemRangeInserted(start, items.size() - start);
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        @Override
        public int getDataViewType(int position) {
            // Lives get TYPE_LIVE, which both createDataViewHolder and the span lookup test; any
            // other feed uses AdapterUtils' own type.
            return items.get(position) instanceof LiveFeed ? TYPE_LIVE : AdapterUtils.getViewType(items.get(position));
        }

        @Override
        protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_LIVE) {
                return AdapterUtils.createViewHolder(context, parent, viewType, feedListener);
            }
            FrameLayout cell = new FrameLayout(context);
            // Makes the cell as tall as half the list's width, so it is roughly square in its
            // column; before the parent is measured, it falls back to 180dp.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 2
                    : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            SimpleDraweeView cover = new SimpleDraweeView(context);
            cover.setBackgroundColor(Color.parseColor("#DDDDDD"));
            cell.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setSingleLine(true);
            cell.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return new FeedViewHolder(cell);
        }

        @Override
        protected void bindDataViewHolder(FeedViewHolder holder, int position) {
            if (!(items.get(position) instanceof LiveFeed)) {
                AdapterUtils.bindFeed(items.get(position), holder, position, null, LinearShowConfig.DEFAULT);
                return;
            }
            final LiveFeed live = (LiveFeed) items.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            // Child 0 is the cover and child 1 is the name, in the order createDataViewHolder
            // added them, so reordering them breaks these casts. The name shows the author's
            // verified name, or the live's title when there is no author.
            SimpleDraweeView cover = (SimpleDraweeView) cell.getChildAt(0);
            cover.setImageURI(TextUtils.isEmpty(live.image) ? null : Uri.parse(live.image));
            ((TextView) cell.getChildAt(1)).setText(live.author != null ? live.author.getVerifiedName() : live.title);
            // Sets a fresh listener on each bind, so a reused cell opens the live it now shows.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityJumpUtils.jumpFocuse(live, v.getContext(), Events.VideoFrom.EXPLORE_HOT_TWO_COLUMN.name(), "focus", 0, "");
                }
            });
        }
    }
}
