/*
 * Builds a vertical panel with a 44dp slider above a horizontally scrolling row, one TextView per
 * item. setData rebuilds the row, and selectedItem then tracks the chosen item, matched to its
 * view by object identity through the view's tag. The listener supplies each item's value when it
 * is selected and receives drag changes. A listener set before setData lets the initial selection
 * load its value; without one, the slider keeps its previous position.
 */
package com.bralefen.live.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.live.hd.BeautyProgressBar;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Beauty panel: a slider over a row of beauty items. Picking an item shows its stored value on the
 * slider; dragging reports the new value for that item. The item of type 0 is the reset entry: it
 * asks the listener to switch back to the defaults instead of being selected.
 */
public class BeautyView extends LinearLayout implements BeautyProgressBar.OnProgressChangedListener {

    /**
     * Style chooses the unselected text colour: white for dark, dark grey for light; selected text
     * uses the same accent in both.
     */
    public static final int STYLE_DARK = 0;
    public static final int STYLE_LIGHT = 1;

    /**
     * Hidden items keep their place in the list, so setData's selectedIndex still counts them.
     */
    public static class BeautyItem {
        private final int index;
        private final int type;
        private final String name;
        private final int iconRes;
        /**
         * Read only when setData builds the row, so a change needs another setData to show.
         */
        private boolean hidden;

        public BeautyItem(int index, int type, String name, int iconRes) {
            this.index = index;
            this.type = type;
            this.name = name;
            this.iconRes = iconRes;
        }

        public int getIndex() {
            return index;
        }

        /** The beauty type; it is also the message id the value is sent under. */
        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }

    /**
     * Values exchanged here are the slider's 0..1 range.
     */
    public interface BeautyActionListener {
        void onBeautyValueChanged(BeautyItem beauty, float value);

        float getBeautyValue(BeautyItem beauty);

        /** The reset item was tapped. */
        void onSwitchMode();
    }

    private final BeautyProgressBar progressBar;
    private final LinearLayout itemsLayout;
    /**
     * Same order as items; updateItemStates walks these views, not the items.
     */
    private final List<TextView> itemViews = new ArrayList<>();
    private List<BeautyItem> items = new ArrayList<>();
    /**
     * Null means nothing is selected and the slider is invisible; select never stores the reset
     * item here.
     */
    private BeautyItem selectedItem;
    private BeautyActionListener actionListener;
    private int style = STYLE_DARK;

    public BeautyView(Context context) {
        this(context, null);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new BeautyProgressBar(context, null);
        progressBar.setProgressListener(this);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 44)));
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(HORIZONTAL);
        scrollView.addView(itemsLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setActionListener(BeautyActionListener listener) {
        this.actionListener = listener;
    }

    /** Shows the items (hidden ones left out) and selects the one at selectedIndex. */
    public void setData(List<BeautyItem> data, int selectedIndex, int style) {
        // A null list becomes empty, which leaves an empty row and nothing selected.
        this.items = data == null ? new ArrayList<BeautyItem>() : data;
        this.style = style;
        itemsLayout.removeAllViews();
        itemViews.clear();
        int pad = DisplayUtils.dip2px(getContext(), 10);
        for (final BeautyItem item : items) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad, pad, pad);
            view.setText(item.getName());
            if (item.getIconRes() != 0) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            }
            view.setVisibility(item.isHidden() ? GONE : VISIBLE);
            // Clicks go through onItemClicked, so tapping the reset item calls onSwitchMode and
            // never selects it.
            view.setOnClickListener(v -> onItemClicked(item));
            // The tag is the item itself; updateItemStates compares it with == to find the
            // selected view.
            view.setTag(item);
            itemViews.add(view);
            itemsLayout.addView(view);
        }
        // Cleared first, so an out-of-range index such as -1 leaves nothing selected and the
        // slider invisible.
        selectedItem = null;
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            // With the pro tab's six items, index 1 is the first real slider (type 555); index 0
            // would hit the reset item and select nothing.
            select(items.get(selectedIndex));
        } else {
            updateItemStates();
        }
    }

    public BeautyItem getSelectedItem() {
        return selectedItem;
    }

    /** Moves the slider without reporting a change. */
    public void setProgress(float value, boolean animate) {
        // Detaching the listener while moving the slider stops onProgressChanged from echoing a
        // stored value back as a change.
        progressBar.setProgressListener(null);
        progressBar.setProgress(value, true);
        progressBar.setProgressListener(this);
    }

    private void onItemClicked(BeautyItem item) {
        // The current selection and slider stay as they are.
        if (item.getType() == 0) {
            if (actionListener != null) {
                actionListener.onSwitchMode();
            }
            return;
        }
        select(item);
    }

    private void select(BeautyItem item) {
        if (item.getType() == 0) {
            updateItemStates();
            return;
        }
        selectedItem = item;
        progressBar.setVisibility(VISIBLE);
        if (actionListener != null) {
            // The value is read from the listener on every selection, so the slider shows the
            // stored value.
            setProgress(actionListener.getBeautyValue(item), false);
        }
        updateItemStates();
    }

    private void updateItemStates() {
        int normal = style == STYLE_LIGHT ? 0xFF333333 : 0xFFFFFFFF;
        for (TextView view : itemViews) {
            // Identity check; two items with equal fields still count as different.
            boolean selected = view.getTag() == selectedItem;
            view.setSelected(selected);
            view.setTextColor(selected ? 0xFFFF4081 : normal);
        }
        // INVISIBLE keeps the slider's space, so the row does not shift when the selection clears.
        progressBar.setVisibility(selectedItem == null ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onProgressChanged(BeautyProgressBar bar, float progress, boolean isFromUser) {
        // Programmatic moves (isFromUser false) are ignored; user values are clamped to 0..1, so
        // 1.2 is sent as 1 and -0.1 as 0.
        if (isFromUser && selectedItem != null && actionListener != null) {
            actionListener.onBeautyValueChanged(selectedItem, Math.max(0f, Math.min(1f, progress)));
        }
    }
}
