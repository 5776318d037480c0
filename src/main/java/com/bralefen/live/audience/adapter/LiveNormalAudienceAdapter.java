/*
 * Lays out the rows as an optional club row, then the viewers, then one footer. clubRows() yields
 * 1 or 0 and shifts every viewer position, so item count, view type and binding all account for
 * it. setData replaces the club and the viewers and refreshes the list. The cap and party-room
 * setters only take effect at the next refresh. The title-card flag and the listener reach only
 * holders created after they are set.
 */
package com.bralefen.live.audience.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's viewers: the anchor's fans club first (not in a party room, which has several anchors),
 * then one row per viewer, then a footer with the count, which says when the list shows only the
 * first list_cap viewers.
 */
public class LiveNormalAudienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_CLUB = 0;
    private static final int ITEM_TYPE_CONTENT = 1;
    private static final int ITEM_TYPE_FOOTER = 2;

    private ClubItem clubItem;
    private final List<AuchorBean> audiences = new ArrayList<>();
    private boolean proomMode;
    private boolean hideTitleCard;
    /**
     * A value of 0 or less means no cap, and the plain count text is used.
     */
    private int listCap;
    private LiveAudienceAdapter.OnAudienceClickListener clickListener;

    public void setData(ClubItem clubItem, List<AuchorBean> items) {
        this.clubItem = clubItem;
        audiences.clear();
        // items must not be null; addAll on null throws.
        audiences.addAll(items);
        notifyDataSetChanged();
    }

    public void setListCap(int listCap) {
        this.listCap = listCap;
    }

    public void setProomMode(boolean proomMode) {
        this.proomMode = proomMode;
    }

    public void setHideTitleCard(boolean hide) {
        hideTitleCard = hide;
    }

    public void setOnAudienceClickListener(LiveAudienceAdapter.OnAudienceClickListener listener) {
        clickListener = listener;
    }

    public int getAudienceCount() {
        return audiences.size();
    }

    private int clubRows() {
        // The club row appears only when a club is present and this is not a party room.
        return clubItem != null && clubItem.club != null && !proomMode ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The footer row is always there, even with no viewers. A club row plus 3 viewers gives 5
        // rows.
        return clubRows() + audiences.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < clubRows()) {
            return ITEM_TYPE_CLUB;
        }
        // Example with a club row and 3 viewers: position 3 gives 3 - 1 = 2, which is less than 3,
        // so it is a viewer row. Position 4 is the footer.
        return position - clubRows() < audiences.size() ? ITEM_TYPE_CONTENT : ITEM_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_TYPE_CONTENT) {
            return new LiveAudienceBossSeatsAdapter.AudienceViewHolder(inflater.inflate(R.layout.a6p, parent, false), hideTitleCard, clickListener);
        }
        // The club row and the footer share this simple layout; onBindViewHolder sets their text.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.a5m, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_CONTENT) {
            ((LiveAudienceBossSeatsAdapter.AudienceViewHolder) holder).bind(audiences.get(position - clubRows()));
            return;
        }
        TextView text = holder.itemView.findViewById(R.id.ekc);
        if (viewType == ITEM_TYPE_CLUB) {
            // clubItem.club is non-null here, because the club type only occurs when clubRows() is
            // 1.
            text.setText(StringUtils.getString(R.string.golive_audience_club, clubItem.club.club_name));
        } else {
            int count = audiences.size();
            // Example: with cap 50 and 50 viewers, k2 is used. With 49 viewers or cap 0, k3 is
            // used. Both take the count as the format argument.
            text.setText(StringUtils.getString(listCap > 0 && count >= listCap ? R.string.k2 : R.string.k3, count));
        }
    }
}
