/*
 * Shows the preset texts first, then two fixed cells: manage, and close. `getItemCount` adds the
 * two extra cells, `getItemViewType` maps a position to one of the three kinds, and
 * `onBindViewHolder` sets the text and listeners by that kind. Every cell is the same plain
 * `TextView` made in `onCreateViewHolder`. When no listener is set, taps do nothing.
 */
package com.bralefen.newimchat.presetcopywriter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of preset messages above the chat input: a tap sends the text, a long press deletes
 * it, the cell after them opens the preset manager and the last one closes the strip.
 */
public class ImPresetCopywriterAdapter extends RecyclerView.Adapter<ImPresetCopywriterAdapter.ViewHolder> {
    /**
     * Kinds of cell; they change only how a cell is bound, not the view that is built.
     */
    private static final int TYPE_PRESET = 0;
    private static final int TYPE_MANAGE = 1;
    private static final int TYPE_CLOSE = 2;

    /**
     * Read on every tap rather than when a cell is bound, so it can be set or replaced at any
     * time.
     */
    public Listener listener;
    /**
     * Holds the adapter's own copy of the list, so later changes to the caller's list do not reach
     * the strip.
     */
    private final List<PreMesData> presets = new ArrayList<>();

    /**
     * A null list counts as empty, which leaves only the manage and close cells; the whole strip
     * is then redrawn.
     */
    public void setData(List<PreMesData> data) {
        presets.clear();
        if (data != null) {
            presets.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 presets give 5 cells.
        return presets.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < presets.size()) {
            return TYPE_PRESET;
        }
        // Example with 3 presets: positions 0–2 are presets, 3 is manage and 4 is close.
        return position == presets.size() ? TYPE_MANAGE : TYPE_CLOSE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same view is built for every kind; the kind is only checked again when the cell is
        // bound.
        TextView view = new TextView(parent.getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The close cell clears any long-click listener, so it has no long press.
        if (getItemViewType(position) == TYPE_CLOSE) {
            holder.text.setText("\u00d7");
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });
            holder.text.setOnLongClickListener(null);
            return;
        }
        // The manage cell likewise has a click action only.
        if (getItemViewType(position) == TYPE_MANAGE) {
            holder.text.setText("+");
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onManage();
                    }
                }
            });
            holder.text.setOnLongClickListener(null);
            return;
        }
        // The entry is captured when the cell is bound, so the listeners send or delete the text
        // and id shown in that cell.
        final PreMesData data = presets.get(position);
        holder.text.setText(data.getContent());
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSend(data.getContent());
                }
            }
        });
        holder.text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onDelete(data.getMesId());
                }
                // Returns true even with no listener, so the long press is consumed.
                return true;
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }

    public interface Listener {
        void onSend(String text);

        void onManage();

        void onDelete(String id);

        void onClose();
    }
}
