/*
 * Backs one grid of the tag editor with its own list of tips, changed through methods that each
 * send the matching RecyclerView change notice. Cells are padded TextViews labelled by labelOf,
 * and a tap reports the tip and its position at tap time to the listener.
 */
package com.bralefen.main.exploretag.manager.easytagdragview.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The tags of one area of the editor, in their order; a tap hands the tag to the listener. */
public class DragTipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTipClickListener {
        void onTipClick(Tip tip, int position);
    }

    private final ArrayList<Tip> data = new ArrayList<>();
    private OnTipClickListener listener;

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the backing list itself, not a copy; changing it directly skips the adapter's change
     * notices.
     */
    public ArrayList<Tip> getData() {
        return data;
    }

    /**
     * Copies the given tips into the held list; a null list leaves it empty.
     */
    public void setData(List<? extends Tip> tips) {
        data.clear();
        if (tips != null) {
            data.addAll(tips);
        }
        notifyDataSetChanged();
    }

    public void add(Tip tip) {
        data.add(tip);
        notifyItemInserted(data.size() - 1);
    }

    public Tip removeAt(int position) {
        // ArrayList.remove throws IndexOutOfBoundsException for a position outside the list.
        Tip tip = data.remove(position);
        notifyItemRemoved(position);
        return tip;
    }

    public void move(int from, int to) {
        // Removes then inserts at the target index: moving from 0 to 2 in [A, B, C] gives [B, C]
        // and then [B, C, A].
        data.add(to, data.remove(from));
        notifyItemMoved(from, to);
    }

    /** A tag's text: the category name for category tags. */
    public static String labelOf(Tip tip) {
        // Tips that aren't categories, and categories with no name, fall back to their numeric id
        // as the text.
        if (tip instanceof TitleCategoryBean && ((TitleCategoryBean) tip).name != null) {
            return ((TitleCategoryBean) tip).name;
        }
        return String.valueOf(tip.getId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // 8dp of padding in pixels; half of it becomes each outer margin, so neighbouring cells
        // end up one full pad apart.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
        label.setPadding(pad, pad, pad, pad);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#333333"));
        label.setBackgroundColor(Color.parseColor("#F2F2F2"));
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        label.setLayoutParams(lp);
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(labelOf(data.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // drags and moves shift items without rebinding them; NO_POSITION comes back while
                // the item is being removed or pending changes are not yet laid out.
                int p = holder.getAdapterPosition();
                if (listener != null && p != RecyclerView.NO_POSITION) {
                    listener.onTipClick(data.get(p), p);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
