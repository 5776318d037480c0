/*
 * Supplies reply rows to the list in ReplayCommentView, which passes it the loaded replies through
 * setReplies and uses getCount to select the last row.
 */
package com.bralefen.replay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.bean.comment.ReplyBean;

import java.util.List;

public class ReplayCommentAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public ReplyBean getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public void setReplies(List<ReplyBean> replies) {
    }
}
