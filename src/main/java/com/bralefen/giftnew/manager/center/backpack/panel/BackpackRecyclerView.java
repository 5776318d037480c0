/*
 * Lays one page of backpack items out as a grid of cells 84dp tall, each drawn by the nested
 * ItemCell from the item's name, icon and selected flag. setData copies the items in and redraws.
 * A tap goes through onItemClick to the panel's BackpackSelectListener and then redraws the whole
 * page. Taps do nothing until setSelectListener has been called.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.gift.BaseBackpackItemView;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of backpack items, five a row. A tap selects an item (the panel's listener hears it);
 * a tap on the selected item deselects it.
 */
public class BackpackRecyclerView extends RecyclerView {

    /**
     * The page's own list. setData replaces its contents, so later changes to the caller's list
     * are not seen until setData runs again.
     */
    private final List<BackpackItem> items = new ArrayList<>();
    private BackpackPanelManager.BackpackSelectListener selectListener;

    public BackpackRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 5));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ItemCell cell = new ItemCell(parent.getContext());
                cell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(84)));
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                final BackpackItem item = items.get(position);
                ItemCell cell = (ItemCell) holder.itemView;
                cell.bind(item);
                // The click listener is set on each bind, so a recycled cell acts on the item it
                // shows now, not the one it was built for.
                cell.setOnClickListener(v -> onItemClick(item));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    private void onItemClick(BackpackItem item) {
        if (selectListener == null) {
            return;
        }
        // Only deselection sets the flag here. On a select the listener is left to mark the item,
        // and the redraw below shows whatever isSelected holds once it returns.
        if (item.isSelected) {
            item.setSelected(false);
            selectListener.onItemDeselected(item);
        } else {
            selectListener.onItemSelected(item);
        }
        // Redraws all cells so both the old and the new selection marks update.
        refresh();
    }

    public void setSelectListener(BackpackPanelManager.BackpackSelectListener listener) {
        selectListener = listener;
    }

    public void setData(List<BackpackItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        refresh();
    }

    /** Redraws the cells (selection and cool-down). */
    public void refresh() {
        getAdapter().notifyDataSetChanged();
    }

    /** A backpack item: its icon over its name, marked while selected. */
    static class ItemCell extends BaseBackpackItemView {
        private final SimpleDraweeView icon;
        private final TextView name;

        ItemCell(Context context) {
            super(context, null);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            icon = new SimpleDraweeView(context);
            // Gray fill shown behind the icon image.
            icon.setBackgroundColor(0xFF78909C);
            int size = DisplayUtils.dip2px(48);
            column.addView(icon, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setTextColor(0xFFFFFFFF);
            name.setTextSize(11);
            name.setGravity(Gravity.CENTER);
            column.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void bind(BackpackItem item) {
            name.setText(item.name);
            FrescoImageLoader.getInstance().loadImage(icon, item.icon, "beibao");
            // A selected item gets a translucent pink fill. Others are transparent, which also
            // clears a fill left by an earlier item in a recycled cell.
            setBackgroundColor(item.isSelected ? 0x55FF65B7 : 0x00000000);
        }

        @Override
        public SimpleDraweeView getIconView() {
            return icon;
        }
    }
}
