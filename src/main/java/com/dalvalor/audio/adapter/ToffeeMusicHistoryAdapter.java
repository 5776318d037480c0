/*
 * Shows a list of ToffeeMusicItemBean rows, each inflated from a single layout, and passes the
 * bean of a tapped row to a MusicHistoryListener. Binding does nothing beyond attaching that click
 * handler to the row's root view.
 */
package com.dalvalor.audio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicItemBean;

import java.util.ArrayList;
import java.util.List;

public class ToffeeMusicHistoryAdapter extends RecyclerView.Adapter<ToffeeMusicHistoryAdapter.ViewHolder> {

    /**
     * Checked at click time, so a tap while it is null does nothing.
     */
    private MusicHistoryListener listener;

    public ToffeeMusicHistoryAdapter(Context context) {
        init();
    }

    private List<ToffeeMusicItemBean> items = new ArrayList<>();

    private void init() {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Out-of-range positions and null entries return early and leave the holder as it was.
        ToffeeMusicItemBean ti = null;
        if (items == null) {
            return;
        } else {
            if (position < items.size()) {
                ti = items.get(position);
            }
        }
        if (ti == null) {
            return;
        }
        // Captured on each bind, so a recycled holder reports the bean for its current position.
        final ToffeeMusicItemBean clicked = ti;
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(clicked);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, and the root of the layout must be a RelativeLayout or the
        // cast fails.
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.H, null);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            SimpleDraweeView itemImg = (SimpleDraweeView) rootView.findViewById(R.id.a1);
        }
    }

    /**
     * Receives the bean of the row that was tapped.
     */
    public interface MusicHistoryListener {
        void onItemClick(ToffeeMusicItemBean ti);
    }

}
