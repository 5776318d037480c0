package com.bralefen.live.audience.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The online nobles of a room, a page at a time: one row per user (the audience row of the boss
 * seats list) and a footer that says more are loading while the server has more.
 */
public class LiveAudienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_CONTENT = 1;
    private static final int ITEM_TYPE_FOOTER = 2;

    /** What the room's host does with a tapped row and the boss seats guide. */
    public interface OnAudienceClickListener {
        void onAudienceClick(AuchorBean audience);

        void onBossSeatsGuideClick();

        boolean isBossGuideRestricted();

        boolean isBossGuideRestrictionActive();

        boolean isBossGuideDisabled();
    }

    public boolean hasMore;
    private final List<AuchorBean> audiences = new ArrayList<>();
    private boolean hideTitleCard;
    private OnAudienceClickListener clickListener;

    public void setData(List<AuchorBean> items, boolean requesting, String source) {
        audiences.clear();
        if (items != null) {
            audiences.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Appends the next page; hasMore is the server's "more" (1 when there is another page). */
    public void addData(List<AuchorBean> items, int hasMore) {
        this.hasMore = hasMore == 1;
        audiences.addAll(items);
        notifyDataSetChanged();
    }

    public int getAudienceCount() {
        return audiences.size();
    }

    public void setProomMode(boolean proomMode) {
        // a party room's nobles are listed the same way
    }

    public void setHideTitleCard(boolean hide) {
        hideTitleCard = hide;
    }

    public void setOnAudienceClickListener(OnAudienceClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return audiences.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < audiences.size() ? ITEM_TYPE_CONTENT : ITEM_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_TYPE_CONTENT) {
            return new LiveAudienceBossSeatsAdapter.AudienceViewHolder(inflater.inflate(R.layout.a6p, parent, false), hideTitleCard, clickListener);
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.a5m, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LiveAudienceBossSeatsAdapter.AudienceViewHolder) {
            ((LiveAudienceBossSeatsAdapter.AudienceViewHolder) holder).bind(audiences.get(position));
            return;
        }
        holder.itemView.setVisibility(hasMore && !Utils.isListEmpty(audiences) ? View.VISIBLE : View.GONE);
        ((TextView) holder.itemView.findViewById(R.id.ekc)).setText(StringUtils.getString(R.string.golive_audience_loading_more));
    }
}
