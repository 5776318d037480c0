/*
 * Shows the linked anchors that can join a PK as rows of name and checkbox, each checkbox
 * reflecting the anchor's own selected flag. The adapter never changes that flag itself: a row tap
 * only hands the anchor to the listener, which must toggle selected and then call setData or a
 * notify method for the checkbox to follow.
 */
package com.prinono.zego.lianmaipk.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;

import java.util.ArrayList;
import java.util.List;

/** The linked anchors that can take part in a PK; a tap asks the listener to toggle one. */
public class LianmaiPkPlayersAdapter extends RecyclerView.Adapter<LianmaiPkPlayersAdapter.PlayerHolder> {

    public interface OnPlayerSelectListener {
        void onPlayerSelected(AuchorBean authorBean);
    }

    /**
     * The adapter's own list, refilled by setData; entries may be null and then bind as an empty,
     * unchecked row.
     */
    private final List<AuchorBean> data = new ArrayList<>();
    private OnPlayerSelectListener listener;

    public void setOnPlayerSelectListener(OnPlayerSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<AuchorBean> players) {
        // A null argument leaves the list empty rather than keeping the old players.
        data.clear();
        if (players != null) {
            data.addAll(players);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes to it show only after a notify
     * call.
     */
    public List<AuchorBean> getData() {
        return data;
    }

    @NonNull
    @Override
    public PlayerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        CheckBox check = new CheckBox(parent.getContext());
        // Not clickable, so a tap on the box reaches the row's listener instead of flipping the
        // box on its own.
        check.setClickable(false);
        // Width 0 with weight 1 lets the name take all the width the checkbox leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(check);
        return new PlayerHolder(row, name, check);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerHolder holder, int position) {
        AuchorBean bean = data.get(position);
        holder.name.setText(bean == null ? "" : bean.getVerifiedName());
        holder.check.setChecked(bean != null && bean.selected);
        // A null bean gets a listener that does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && bean != null) {
                listener.onPlayerSelected(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class PlayerHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        PlayerHolder(LinearLayout row, TextView name, CheckBox check) {
            super(row);
            this.name = name;
            this.check = check;
        }
    }
}
