/*
 * Shows a list of award entries, each row with an icon, a count and a name, and reports taps on a
 * row's icon to an optional listener. The whole list is replaced through setItems or emptied
 * through clear, and each change redraws every row with notifyDataSetChanged. Each ItemHolder
 * keeps the index it was last bound to, and its icon click looks the bean up in the adapter's
 * current list at that index.
 */
package com.bralefen.guard.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.guard.model.ArenaAwardItemBean;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class ArenaAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Once setItems runs, this is the caller's own list, so later edits the caller makes to it are
     * what the rows read. A null list counts as zero rows.
     */
    private List<ArenaAwardItemBean> items = new ArrayList<>();
    protected Context context;
    private OnItemClickListener onItemClickListener;

    public ArenaAwardAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((ItemHolder) viewHolder).bind(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ItemHolder viewHolder = new ItemHolder(View.inflate(viewGroup.getContext(),
                R.layout.yp, null));
        return viewHolder;
    }

    /**
     * Keeps the reference rather than a copy. Passing null makes getItemCount return 0, and clear
     * then only triggers the redraw.
     */
    public void setItems(List<ArenaAwardItemBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    private class ItemHolder extends RecyclerView.ViewHolder {

        private int position;
        private SimpleDraweeView icon;
        private TextView numText;
        private TextView nameText;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(com.qihoo.qchatkit.R.id.icon_view);
            numText = (TextView) itemView.findViewById(R.id.ci_);
            numText.setTypeface(GlobalFunctionsLite.getTypeface());
            nameText = (TextView) itemView.findViewById(R.id.cf4);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position saved by the last bind and reads it against the list as it
                    // is at click time.
                    ArenaAwardItemBean bean = items.get(position);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(bean, v);
                    }
                }
            });
        }

        public void bind(int position) {
            this.position = position;
            ArenaAwardItemBean item = items.get(position);
            // A null entry leaves the recycled views showing whatever an earlier binding put
            // there.
            if (item != null) {
                FrescoImageLoader.getInstance().loadImage(icon, item.icon, "user_avatar");
                numText.setText(item.num);
                nameText.setText(item.showName);
            }
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ArenaAwardItemBean bean, View v);
    }

}
