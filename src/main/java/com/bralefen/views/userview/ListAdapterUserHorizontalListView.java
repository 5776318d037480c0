/*
 * Feeds AuchorBean entries into a horizontal list, one inflated item view per user. Each view
 * holds a ViewHolder as its tag, which keeps the bound bean so that click handlers can read it
 * back. A data refresh also copies the list size and the last entry's level into static fields of
 * ChatMessageLossManager.
 */
package com.bralefen.views.userview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class ListAdapterUserHorizontalListView extends BaseAdapter {
	private Context context;
    private List<AuchorBean> beans;

    public ListAdapterUserHorizontalListView(Context context, List<AuchorBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    /**
     * A null or empty list gives 0, and a list longer than 40 is capped, so at most 40 rows are
     * shown. For example, 55 beans give a count of 40.
     */
    @Override
    public int getCount() {
        if (beans != null && !beans.isEmpty()) {
            if (beans.size() > 40) {
                return 40;
            }
            return beans.size();
        }
        return 0;
    }

    /**
     * Returns the position, not the bean. Callers get the bean from the view's ViewHolder tag
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gl, parent, false);
            holder = new ViewHolder(convertView);
            holder.borderView = (GoldBorderRoundedView) convertView.findViewById(R.id.em0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Guards against a list that shrank after the count was taken. The recycled view is
        // returned with its old binding.
        if (position >= beans.size()) {
            return convertView;
        }
        
        AuchorBean bean = null;
        try {
            bean = beans.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean != null && holder != null) {
            holder.setBean(bean);
            // Binding the bean into the holder is what makes the item's click handler able to find
            // this user later.
            holder.borderView.setAuthor(bean, null,0,0);
        }

        return convertView;
    }

    /**
     * recentLossCount receives the full list size, not the capped count. Any exception while
     * reading the last bean's level is ignored, so minLossLevel then keeps its previous value.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (beans != null) {
            ChatMessageLossManager.recentLossCount = beans.size();
            if (ChatMessageLossManager.recentLossCount > 0) {
                try {
                    ChatMessageLossManager.minLossLevel = beans.get(beans.size() - 1).level;
                } catch (Exception e) {}
            }
        }
    }

    public interface onItemHeadClickListener {
        public void onItemHeadClick(AuchorBean bean);
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold references. Here it is stored as the tag of a
     * ListView-style item view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public AuchorBean bean;
        public GoldBorderRoundedView borderView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void setBean(AuchorBean bean) {
            this.bean = bean;
        }
    }
}
