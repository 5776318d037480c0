/*
 * Shows medal icons in a RecyclerView, each in a SimpleDraweeView built in code rather than
 * inflated. The icon's size and its right margin are converted from dp to pixels once, in the
 * constructor, and every holder uses those values. setData replaces the whole list and redraws
 * every row. Binding sets the medal's name as the icon's content description and hands its icon
 * URL to the Fresco loader.
 */
package com.bralefen.profile.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of achievement medal icons, each widthDp x heightDp with spaceDp between them.
 */
public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.MedalHolder> {

    private final Context context;
    private final int width;
    private final int height;
    private final int space;
    private final List<AchievementMedalListBean.AchievementMedal> medals = new ArrayList<>();

    /**
     * All three sizes are fixed here, so an adapter built with one set of dp values cannot be
     * resized later; a new adapter is needed.
     */
    public AchievementAdapter(Context context, int widthDp, int heightDp, int spaceDp) {
        this.context = context;
        this.width = DisplayUtils.dip2px(context, widthDp);
        this.height = DisplayUtils.dip2px(context, heightDp);
        this.space = DisplayUtils.dip2px(context, spaceDp);
    }

    /**
     * The given list is copied into the adapter's own list, so later changes to the caller's list
     * are not seen; null or empty leaves no rows.
     */
    public void setData(List<AchievementMedalListBean.AchievementMedal> list) {
        medals.clear();
        if (list != null) {
            medals.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public MedalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleDraweeView icon = new SimpleDraweeView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
        // Every icon gets the margin, the last one included, so the row ends with one extra gap of
        // space pixels.
        lp.rightMargin = space;
        icon.setLayoutParams(lp);
        return new MedalHolder(icon);
    }

    @Override
    public void onBindViewHolder(MedalHolder holder, int position) {
        // The position comes from RecyclerView and is always below getItemCount, which reads the
        // same list.
        AchievementMedalListBean.AchievementMedal medal = medals.get(position);
        holder.icon.setContentDescription(medal.name);
        FrescoImageLoader.getInstance().loadImage(holder.icon, medal.icon, "achievement");
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    static class MedalHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;

        MedalHolder(SimpleDraweeView icon) {
            super(icon);
            this.icon = icon;
        }
    }
}
