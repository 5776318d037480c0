/*
 * Keeps two lists of the same gift models: allGifts holds every gift given to the page, and gifts
 * holds those the current category filter lets through, which the adapter shows. Selection lives
 * on the models. Taps go through onCellClick, which clears the page with clearSelection before
 * marking the new gift. Each bind hands the selected cell to the item-view listener again. The
 * pager drives the page through setGiftList, selectCategory, setSpanCount and setLoadMoreEnabled.
 */
package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftProgressItemView;
import com.bralefen.detail.gift.model.GiftModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of gifts as a grid (five a row; three for a category of type 3). A tap selects a gift
 * (and deselects the one before), a second tap deselects it; the page's listener hears both and
 * the pager's item-view listener is handed the selected cell.
 */
public class GiftRecycleView extends RecyclerView {

    /**
     * The gifts shown, a filtered copy of allGifts holding the same models.
     */
    private final List<GiftModel> gifts = new ArrayList<>();
    /**
     * Every gift of the page, kept so a category filter can be undone and so clearSelection
     * reaches gifts the filter hides.
     */
    private final List<GiftModel> allGifts = new ArrayList<>();
    private final GridLayoutManager layoutManager;
    private GiftPanelView.GiftSelectListener selectListener;
    private GiftViewPager.OnGiftItemViewListener itemViewListener;
    private AuchorBean anchor;
    private int platform;
    private boolean refreshEnabled;
    private boolean headerVisible;

    public GiftRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context, 5);
        setLayoutManager(layoutManager);
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                GiftProgressItemView cell = new GiftProgressItemView(parent.getContext());
                cell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ViewHolder(cell);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                holder.bind(gifts.get(position));
            }

            @Override
            public int getItemCount() {
                return gifts.size();
            }
        });
    }

    /** A holder of one gift cell; the cell's tag is its holder. */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public GiftModel giftModel;

        ViewHolder(GiftBaseItemView cell) {
            super(cell);
            // The tag lets clearSelection get from an on-screen child back to its gift.
            cell.setTag(this);
            // giftModel is read at tap time, so a recycled cell acts on the gift it shows now.
            cell.setOnClickListener(v -> onCellClick((GiftBaseItemView) v, this));
        }

        void bind(GiftModel gift) {
            giftModel = gift;
            ((GiftBaseItemView) itemView).bind(gift, gift != null && gift.isSelected(), false);
            // Rebinding a selected gift hands the new cell to the item-view listener, so the
            // listener follows the selection through redraws and recycling.
            if (gift != null && gift.isSelected() && itemViewListener != null) {
                itemViewListener.setItemView((GiftBaseItemView) itemView);
            }
        }
    }

    private void onCellClick(GiftBaseItemView cell, ViewHolder holder) {
        GiftModel gift = holder.giftModel;
        if (gift == null) {
            return;
        }
        if (gift.isSelected()) {
            gift.setSelected(false);
            cell.deselect();
            // The item-view listener is told there is no selected cell.
            if (itemViewListener != null) {
                itemViewListener.setItemView(null);
            }
            if (selectListener != null) {
                selectListener.onGiftDeselected(gift);
            }
            return;
        }
        // Clears any earlier selection on this page first, so at most one gift of the page is
        // selected after the tap.
        clearSelection();
        gift.setSelected(true);
        cell.select();
        if (itemViewListener != null) {
            itemViewListener.setItemView(cell);
        }
        if (selectListener != null) {
            selectListener.onGiftSelected(gift);
        }
    }

    /** Deselects every gift of the page. */
    private void clearSelection() {
        // The first pass updates the cells on screen; off-screen cells are redrawn from their
        // models when they are bound again.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GiftBaseItemView && child.getTag() instanceof ViewHolder) {
                GiftModel gift = ((ViewHolder) child.getTag()).giftModel;
                if (gift != null && gift.isSelected()) {
                    gift.setSelected(false);
                    ((GiftBaseItemView) child).deselect();
                }
            }
        }
        // The second pass clears the flag on every gift of the page, including gifts the category
        // filter hides. The listener is not told.
        for (GiftModel gift : allGifts) {
            if (gift != null) {
                gift.setSelected(false);
            }
        }
    }

    public void setGiftList(List<GiftModel> list) {
        gifts.clear();
        allGifts.clear();
        // Null empties both lists, which is what clearList relies on.
        if (list != null) {
            gifts.addAll(list);
            allGifts.addAll(list);
        }
        getAdapter().notifyDataSetChanged();
    }

    public void clearList() {
        setGiftList(null);
    }

    /** Shows the page's gifts of the given category only. */
    public void selectCategory(String categoryId) {
        List<GiftModel> kept = new ArrayList<>();
        for (GiftModel gift : allGifts) {
            // An empty or null id keeps every gift, and null gifts are dropped. E.g. gifts of
            // categories "1", "2", "1" with id "1" leave the first and third. Selection flags are
            // not touched.
            if (gift != null && (TextUtils.isEmpty(categoryId) || TextUtils.equals(categoryId, gift.categoryID))) {
                kept.add(gift);
            }
        }
        gifts.clear();
        gifts.addAll(kept);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * The pager's selection switch: false clears the page's selection (the user moved to another
     * page or tab), true shows the selection kept again (the panel reopened).
     */
    public void setLoadMoreEnabled(boolean enabled) {
        if (enabled) {
            // true only redraws, so the cells show the flags kept on the models.
            getAdapter().notifyDataSetChanged();
            return;
        }
        // false clears the flags and reports it through onSelectionCleared, whereas reset stays
        // silent.
        clearSelection();
        if (selectListener != null) {
            selectListener.onSelectionCleared();
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** The category type of the page: type 3 shows three gifts a row, the others five. */
    public void setSpanCount(int categoryType) {
        // E.g. type 3 gives three columns; type 1 or any other type gives five.
        layoutManager.setSpanCount(categoryType == 3 ? 3 : 5);
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    public void setOnGiftItemViewListener(GiftViewPager.OnGiftItemViewListener listener) {
        itemViewListener = listener;
    }

    public void setGiftSelectListener(GiftPanelView.GiftSelectListener listener) {
        selectListener = listener;
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void reset() {
        // Clears the selection without telling the listener, then redraws every cell.
        clearSelection();
        getAdapter().notifyDataSetChanged();
    }
}
