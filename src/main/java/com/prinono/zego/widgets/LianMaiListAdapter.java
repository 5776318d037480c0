/*
 * Each list's entries come in through updateItems into the adapter's own list. Every bind picks
 * the row's name and its button: hang-up while the link is active, invite otherwise. A tap reports
 * the row's current position and this adapter's list type to either the kick listener or the item
 * listener, and never to both. The caller is expected to look up that index in the list it last
 * passed to updateItems.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the link dialog (0 applies, 1 friends, 2 suggests): each entry shows the user and
 * either an invite button or, while that user is linked, a hang-up button.
 */
public class LianMaiListAdapter extends RecyclerView.Adapter<LianMaiListAdapter.LinkHolder> {

    public interface OnItemClickListener {
        void onItemClick(int index, int listType);
    }

    public interface OnKickLinkItemClickListener {
        void onKickClick(int index, int listType);
    }

    private final Context context;
    private final int listType;
    /**
     * Holds its own copies of the references, so later changes to the caller's list show only
     * after the next updateItems call.
     */
    private final List<SlaveLink> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnKickLinkItemClickListener kickListener;

    public LianMaiListAdapter(Context context, int listType) {
        this.context = context;
        this.listType = listType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnKickLinkItemClickListener(OnKickLinkItemClickListener listener) {
        this.kickListener = listener;
    }

    /**
     * Replaces every entry and redraws the whole list; null leaves the list empty.
     */
    public void updateItems(List<SlaveLink> links) {
        items.clear();
        if (links != null) {
            items.addAll(links);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * A link counts as active when its linking flag is "Y" or when it has a non-empty link id. For
     * example, linking "N" with link id "abc" still gets the hang-up button.
     */
    private static boolean isLinking(SlaveLink link) {
        return "Y".equals(link.getLinking()) || !TextUtils.isEmpty(link.getLinkid());
    }

    @NonNull
    @Override
    public LinkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView name = new TextView(context);
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        Button action = new Button(context);
        row.addView(name);
        row.addView(action);
        return new LinkHolder(row, name, action);
    }

    @Override
    public void onBindViewHolder(@NonNull LinkHolder holder, int position) {
        SlaveLink link = items.get(position);
        // Applies show the applying guest; friends and suggests show the other room's anchor.
        AuchorBean user = listType == 0 || link.getAuthor() == null ? link.getGuest() : link.getAuthor();
        holder.name.setText(user == null ? "" : user.getVerifiedName());
        // The button's meaning is fixed at bind time, so a link that changes state keeps its old
        // action until the row is bound again.
        boolean linking = isLinking(link);
        holder.action.setText(linking ? R.string.lianmai_list_hang_up_media : R.string.lianmai_list_invite_media);
        holder.action.setOnClickListener(v -> {
            // The position is read at tap time rather than using the bind position, because rows
            // may have moved since; NO_POSITION means the row is being removed, and the tap is
            // dropped.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            if (linking) {
                if (kickListener != null) {
                    kickListener.onKickClick(index, listType);
                }
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(index, listType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the name and button views so that binding needs no view lookups.
     */
    static class LinkHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button action;

        LinkHolder(LinearLayout row, TextView name, Button action) {
            super(row);
            this.name = name;
            this.action = action;
        }
    }
}
