/*
 * Base for the row factories of the buff sender list. Each delegate is tied to one view type and
 * holds an inflater built from the application context. It reports through canHandle whether it
 * serves a given width, then creates and binds the holders for its rows.
 */
package com.bralefen.lashou.view.buff;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;

/**
 * 封装 Adapter 针对不同的业务(messageType)采用不同的 ItemType
 */
abstract class AdapterDelegate<VH extends RecyclerView.ViewHolder> {

    final LayoutInflater inflater;
    private final int viewType;

    AdapterDelegate(int viewType) {
        this.inflater = LayoutInflater.from(BaseApplication.getContext());
        this.viewType = viewType;
    }

    /**
     * 这个 viewType 相同
     */
    boolean isViewType(int viewType) {
        // The adapter uses this to pick a delegate for a view type; two delegates built with the
        // same type would both match.
        return this.viewType == viewType;
    }

    /**
     * 此 viewType 对应的 holder 是否可以做处理
     */
    abstract boolean canHandle(int width);

    abstract VH onCreateViewHolder(ViewGroup parent, int width, BuffSenderListAdapter adapter, BuffGiftTimer timer);

    abstract void onBindViewHolder(RecyclerView.ViewHolder holder, BuffSenderListBean buffSenderListBean, int position, BuffGiftTimer timer);

    int getViewType() {
        return viewType;
    }
}
