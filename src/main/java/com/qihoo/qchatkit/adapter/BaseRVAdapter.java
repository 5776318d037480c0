/*
 * Generic RecyclerView adapter that holds a list of T and pushes each item to its view holder.
 * Subclasses supply onCreateViewHolder and a BaseViewHolder subclass; onBindViewHolder fetches the
 * item with getItem and hands it, with its position, to the holder's setModel. Every mutator works
 * on the list given to setData itself, not a copy, and ends with notifyDataSetChanged. Until
 * setData supplies a non-null list, the add, remove and clear methods return without doing
 * anything.
 */
package com.qihoo.qchatkit.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.Utils;

import java.util.List;

/**
 * Adapter基类
 */
public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter {

    /**
     * The caller's own list, shared by reference, and possibly null, which the methods below check
     * before touching it.
     */
    protected List<T> mList;

    /* ViewHolder基类 */
    public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements BaseRVAdapter.ViewHolder<T> {

        protected View contentView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }

        /**
         * Returns null when there is no content view. The generic return type lets callers assign
         * without a cast, e.g. TextView tv = findViewById(id).
         */
        protected <V extends View> V findViewById(int resId) {
            if (contentView == null) {
                return null;
            }
            return contentView.findViewById(resId);
        }

        @Override
        public View getView() {
            return contentView;
        }

    }

    /* ViewHolder接口 */
    public interface ViewHolder<T> {

        void setModel(T model, int position);

        /* 获取ConvertView */
        View getView();

    }

    /*
     * 设置数据
     *
     * @param list
     */
    public void setData(List<T> list) {
        // Keeps the caller's list object, so the caller's later edits show up after the next
        // notify; null is accepted and makes the adapter empty.
        mList = list;
        notifyDataSetChanged();
    }

    /* 获取数据 */
    public List<T> getData() {
        return mList;
    }

    /*
     * 添加数据
     *
     * @param item
     * @param position
     */
    public void addItem(T item, int position) {
        if (item == null || mList == null) {
            return;
        }
        // position must lie in 0..size, or List.add throws IndexOutOfBoundsException; e.g. on a
        // 3-item list, 3 appends and 4 throws.
        mList.add(position, item);
        notifyDataSetChanged();
    }

    /*
     * 添加数据
     *
     * @param item
     */
    public void addItem(T item) {
        if (item == null || mList == null) {
            return;
        }
        mList.add(item);
        notifyDataSetChanged();
    }

    /*
     * 批量添加数据
     *
     * @param list
     * @param position
     */
    public void addItemList(List<T> list, int position) {
        if (list == null || mList == null) {
            return;
        }
        // Same range rule as addItem: position must be 0..size, and the whole batch is inserted
        // starting there.
        mList.addAll(position, list);
        notifyDataSetChanged();
    }

    /*
     * 批量添加数据
     *
     * @param list
     */
    public void addItemList(List<T> list) {
        if (list == null || mList == null) {
            return;
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /* 清空数据 */
    public void clear() {
        if (mList == null) {
            return;
        }
        mList.clear();
        notifyDataSetChanged();
    }

    /* 是否为空 */
    public boolean isEmpty() {
        return mList == null ? true : mList.isEmpty();
    }

    /*
     * 移除数据
     *
     * @param item
     */
    public void removeItem(T item) {
        if (item == null || mList == null) {
            return;
        }
        // List.remove drops only the first element equal to item; duplicates further on stay.
        mList.remove(item);
        notifyDataSetChanged();
    }

    /*
     * 批量移除数据
     *
     * @param list
     */
    public void removeItemList(List<T> list) {
        if (list == null || mList == null) {
            return;
        }
        // Unlike removeItem, removeAll drops every occurrence of each element found in list.
        mList.removeAll(list);
        notifyDataSetChanged();
    }

    /*
     * 是否包含
     *
     * @param item
     */
    public boolean contains(T item) {
        if (item == null || mList == null) {
            return false;
        }
        return mList.contains(item);
    }

    /*
     * 获取某一数据
     *
     * @param position
     */
    public T getItem(int position) {
        // An out-of-range position or missing list yields null instead of throwing, e.g. position
        // 3 on a 3-item list, so setModel implementations can receive null.
        return mList != null && position >= 0 && position < mList.size()
                ? mList.get(position) : null;
    }

    public int getItemPosition(T item) {
        if (item == null || mList == null) {
            return -1;
        }
        // -1 also covers an item not found in the list.
        return mList.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return Utils.size(mList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder == null) {
            return;
        }
        // Holders that are not BaseViewHolder are left unbound.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).setModel(getItem(position), position);
        }
    }

}
