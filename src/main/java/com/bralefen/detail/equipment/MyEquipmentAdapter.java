/*
 * Backs one equipment grid. It keeps the loaded items in its own list and replaces them whenever a
 * refresh result arrives through bindHeader. Every cell is built with the layout params and
 * equipment type the fragment passed in. Holders get an inner wrapper listener rather than the
 * caller's listener, so clicks and status lookups tolerate a null caller listener, and holders can
 * ask for a full redraw.
 */
package com.bralefen.detail.equipment;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class MyEquipmentAdapter extends RecyclerListViewWrapper.RefreshAdapter<List<MyEquipmentDataBean.MyEquipmentItem>, MyEquipmentDataBean.MyEquipmentItem> {

    protected List<MyEquipmentDataBean.MyEquipmentItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    private ViewGroup.LayoutParams layoutParams;
    private int viewType;
    /**
     * Handed to every holder. It forwards clicks and status lookups to the outer listener when one
     * is set, and it handles onDataChanged itself by redrawing the whole list.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, MyEquipmentDataBean.MyEquipmentItem item, int status) {
            if (listener != null) {
                listener.onItemClick(position, item, status);
            }
        }

        @Override
        public int getItemStatus(int position) {
            // Returns -1 when no listener was supplied, so no status is known.
            return listener != null ? listener.getItemStatus(position): -1;
        }

        @Override
        public void onDataChanged() {
            notifyDataSetChanged();
        }
    };

    public MyEquipmentAdapter(AdapterLoadingView.Listener refreshListener, Context context, int viewType,
                              ViewGroup.LayoutParams layoutParams,OnItemClickListener listener) {
        super(refreshListener, context);
        this.viewType = viewType;
        this.layoutParams = layoutParams;
        this.listener = listener;
    }

    @Override
    protected void addData(MyEquipmentDataBean.MyEquipmentItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    protected void bindHeader(List<MyEquipmentDataBean.MyEquipmentItem> myEquipmentItemList) {
        // An empty or null list leaves the adapter empty; the list is redrawn either way.
        items.clear();
        if (myEquipmentItemList != null && !myEquipmentItemList.isEmpty()) {
            items.addAll(myEquipmentItemList);
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MyEquipmentDataBean.MyEquipmentItem item, int status);
        int getItemStatus(int position);
        void onDataChanged();
    }

    /**
     * Sets the given status on each item whose id matches and reports each match to the listener;
     * all other items drop to STATUS_UNUSE. For example, ids [a,b,c] with ("b", STATUS_USED) leave
     * a and c at 1 and b at 2, and an id that no item has leaves every item at 1.
     */
    public void updateStatus(String equipmentId, int status) {
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            MyEquipmentDataBean.MyEquipmentItem item = items.get(i);
            if (TextUtils.equals(item.equipmentId, equipmentId)) {
                item.status = status;
                if (listener != null)
                    listener.onItemClick(viewType, item, i);
            } else {
                item.status = MyEquipmentDataBean.MyEquipmentItem.STATUS_UNUSE;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder feedViewHolder, int position) {
        ((MyEquipmentHolder)feedViewHolder).bind(items.get(position), position, itemClickListener);
    }

    @Override
    protected void onBindLoadingView(AdapterLoadingView loadingView, boolean loadMore, boolean loadFail) {
        // The footer shows the same string whatever loadMore and loadFail are.
        loadingView.setFooterText(StringUtilsLite.getString(R.string.bl3));
    }

    @Override
    public int getDataViewType(int position) {
        // There is only one data view type, so every holder comes from the same factory call
        // below.
        return 0;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup viewGroup, int i) {
        // Every holder receives the same layoutParams object and equipment type.
        return MyEquipmentHolder.create(viewGroup, layoutParams, viewType);
    }
}
