/*
 * Feeds a list view from a list of ReplyBean replies supplied through setReplies, treating a
 * missing list as empty; item ids are simply positions.
 */
package com.ixvavan.kuaiya.replay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.bean.comment.ReplyBean;

import java.util.List;

/**
 * 回放评论区的评论列表适配器
 */
public class ReplayCommentAdapter extends BaseAdapter {

    private List<ReplyBean> replies;

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list can be attached before any data arrives.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies == null ? null : replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setReplies(List<ReplyBean> replies) {
        // The list is held by reference, so later changes by the caller appear on the next notify
        // without another call here.
        this.replies = replies;
        notifyDataSetChanged();
    }

}
