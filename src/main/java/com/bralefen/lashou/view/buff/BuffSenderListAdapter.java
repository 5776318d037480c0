/*
 * Turns a BuffSenderListBean into one plain TextView row per sender, with the first row also
 * showing the dialog's remaining countdown. setData replaces the whole list, while refreshItem
 * redraws a single row. Each holder tells the timer whether it is finished by reading the same
 * dialog countdown.
 */
package com.bralefen.lashou.view.buff;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the buff sender list: one sender each; the first row, whose buff runs now, also
 * shows the time it has left.
 */
class BuffSenderListAdapter extends RecyclerView.Adapter<BuffSenderListAdapter.SenderHolder> {

    private final BuffGiftSenderListDialog dialog;
    private final List<AuchorBean> senders = new ArrayList<>();
    private BuffGiftTimer timer;

    BuffSenderListAdapter(BuffGiftSenderListDialog dialog) {
        this.dialog = dialog;
    }

    void setTimer(BuffGiftTimer timer) {
        this.timer = timer;
    }

    void setData(BuffSenderListBean bean) {
        // Cleared first, so a null bean or a null list leaves the adapter with no rows.
        senders.clear();
        if (bean != null && bean.list != null) {
            senders.addAll(bean.list);
        }
        notifyDataSetChanged();
    }

    void refreshItem(int position) {
        // Positions outside the current list are ignored, so a stale index after setData shrinks
        // the list does nothing.
        if (position >= 0 && position < senders.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public SenderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.parseColor("#FF222222"));
        text.setTextSize(15);
        int pad = DisplayUtils.dpToPx(12.0F);
        text.setPadding(pad, pad, pad, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SenderHolder(text);
    }

    @Override
    public void onBindViewHolder(SenderHolder holder, int position) {
        String name = senders.get(position).nickname;
        if (position == 0) {
            // The countdown is clamped to 0 and cut to whole seconds: 125300 ms gives 125 s, shown
            // as "02:05"; a negative countdown shows "00:00".
            long seconds = Math.max(0, dialog.getCountdown()) / 1000;
            name = String.format(Locale.US, "%s  %02d:%02d", name, seconds / 60, seconds % 60);
            // Only the first row's holder is handed to the timer; without a timer, that row is not
            // registered.
            if (timer != null) {
                timer.addCountDownListener(holder);
            }
        }
        ((TextView) holder.itemView).setText(name);
    }

    @Override
    public int getItemCount() {
        return senders.size();
    }

    class SenderHolder extends RecyclerView.ViewHolder implements BuffGiftTimer.onCountDownListener {
        SenderHolder(TextView itemView) {
            super(itemView);
        }

        @Override
        public boolean isFinished() {
            // True once the dialog's countdown reaches zero or below.
            return dialog.getCountdown() <= 0;
        }
    }
}
