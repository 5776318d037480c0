/*
 * Feeds pages of PK award items into a refreshing RecyclerView list backed by one in-memory list.
 * bindHeader swaps in the first page's award_list and redraws everything. addData appends later
 * pages: it first strips from the incoming page any item whose key is already listed, then
 * announces only the inserted range. Every row uses view type 0 and a PKAwardViewHolder. The
 * footer always shows the same end-of-list text.
 */
package com.prinono.zego.lianmaipk.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.prinono.zego.lianmaipk.bean.PKAwardBean;
import com.prinono.zego.lianmaipk.bean.PKAwardItem;
import com.prinono.zego.lianmaipk.viewholder.PKAwardViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 积分列表适配器
 */
public class PKAwardListAdapter extends RecyclerListViewWrapper.RefreshAdapter<PKAwardBean, PKAwardBean> {
    /**
     * Rows in display order; a row's adapter data position is its index here.
     */
    protected List<PKAwardItem> items = new ArrayList<>();

    public PKAwardListAdapter(AdapterLoadingView.Listener loadingListener, Context context) {
        super(loadingListener, context);
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return PKAwardViewHolder.create(parent);
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        PKAwardViewHolder awardViewHolder = (PKAwardViewHolder) holder;
        awardViewHolder.bind(items.get(position), position);
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected void addData(PKAwardBean bean) {
        // A null page or an empty award_list changes nothing and sends no notification.
        if (bean != null && bean.award_list != null && bean.award_list.size() > 0) {
            int oldSize = getDataCount();
            // mergeItems removes duplicates from bean.award_list in place, so the size used below
            // counts only new rows; e.g. listed keys A,B and page A,C leave page C, inserted at 2
            // with count 1.
            if (oldSize > 0) {
                mergeItems(items, bean.award_list);
            }
            items.addAll(bean.award_list);
            notifyItemRangeInserted(oldSize, bean.award_list.size());
        }
    }

    @Override
    protected void bindHeader(PKAwardBean bean) {
        if (bean != null && bean.award_list != null && bean.award_list.size() > 0) {
            items.clear();
            items.addAll(bean.award_list);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onBindLoadingView(AdapterLoadingView loadingView, boolean hasMore, boolean clickable) {
        // The same text is set whatever hasMore and clickable are.
        loadingView.setFooterText("没有更多了");
    }


    /**
     * Trims toMergedItems in place, dropping items whose getKey() matches an earlier listed or
     * incoming item. Null items and items with a null uid are never checked and always kept. If
     * lastItems is empty, every incoming item is copied into it unchanged.
     */
    public static void mergeItems(List<PKAwardItem> lastItems, List<PKAwardItem> toMergedItems) {
        if (lastItems == null || toMergedItems == null || toMergedItems.size() == 0) {
            return;
        }
        if (lastItems.size() == 0) {
            lastItems.addAll(toMergedItems);
            return;
        }
        Set<String> lastIdList = new HashSet<>();
        for (PKAwardItem item : lastItems) {
            if (item == null) {
                continue;
            }
            if (item.uid == null) {
                continue;
            }
            lastIdList.add(item.getKey());
        }
        Iterator<PKAwardItem> iterator = toMergedItems.iterator();
        while (iterator.hasNext()) {
            PKAwardItem eachNewItem = iterator.next();
            if (eachNewItem == null) {
                continue;
            }
            if (eachNewItem.uid == null) {
                continue;
            }
            String newId = eachNewItem.getKey();
            // Recording each new key also drops repeats within the incoming list itself.
            if (lastIdList.contains(newId)) {
                iterator.remove();
            } else {
                lastIdList.add(newId);
            }
        }

    }
}
