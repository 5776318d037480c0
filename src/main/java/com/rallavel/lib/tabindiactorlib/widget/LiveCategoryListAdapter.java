package com.rallavel.lib.tabindiactorlib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of live categories (one row each, showing its name); the page using it finishes each
 * row in onBindItem. Only the categories marked for display are listed.
 */
public abstract class LiveCategoryListAdapter extends RecyclerView.Adapter<LiveCategoryListAdapter.LiveCategoryHolder> {

    public static class LiveCategoryHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public LiveCategoryHolder(TextView itemView) {
            super(itemView);
            nameView = itemView;
        }
    }

    private final Context context;
    private final List<TitleCategoryBean> categories = new ArrayList<>();

    public LiveCategoryListAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(List<TitleCategoryBean> list) {
        categories.clear();
        if (list != null) {
            for (TitleCategoryBean bean : list) {
                if (bean != null && bean.display == TitleCategoryBean.CATE_DISPLAY) {
                    categories.add(bean);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Finishes row rowId (at position) for its category. */
    public abstract void onBindItem(int position, int rowId, TitleCategoryBean category, LiveCategoryHolder holder);

    @Override
    public LiveCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(24, 24, 24, 24);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LiveCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveCategoryHolder holder, int position) {
        TitleCategoryBean category = categories.get(position);
        holder.nameView.setText(TextUtils.isEmpty(category.name) ? category.rank_name : category.name);
        onBindItem(position, position, category, holder);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
