/*
 * Builds a vertical panel with a 44dp slider above a horizontally scrolling row, one TextView per
 * filter. setData rebuilds the row and sets the initial choice without telling the listener. A
 * click, or refresh, selects a filter and reports it. The slider appears only while adjustable and
 * the chosen filter's index is not 0. Its position comes from getFilterValue, and user drags go to
 * onFilterValueChanged.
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
 * Filter panel: a row of filters, the chosen one highlighted. When adjustable, a slider above the
 * row sets the chosen filter's intensity.
 */
public class FilterView extends LinearLayout implements BeautyProgressBar.OnProgressChangedListener {

    /**
     * Fields are final and read directly. An index of 0 hides the intensity slider, whatever the
     * item's list position.
     */
    public static class FilterItem {
        /** Position of the filter in its list. */
        public final int index;
        /** The filter key. */
        public final String id;
        public final String imagePath;
        public final String displayName;
        public final int iconRes;

        public FilterItem(int index, String id, String imagePath, String displayName, int iconRes) {
            this.index = index;
            this.id = id;
            this.imagePath = imagePath;
            this.displayName = displayName;
            this.iconRes = iconRes;
        }
    }

    public interface FilterActionListener {
        float getFilterValue(FilterItem filter);

        void onFilterValueChanged(FilterItem filter, float value);

        void onFilterSelected(FilterItem filter);
    }

    private final BeautyProgressBar progressBar;
    private final LinearLayout itemsLayout;
    private final List<TextView> itemViews = new ArrayList<>();
    private List<FilterItem> items = new ArrayList<>();
    private FilterItem selectedItem;
    private FilterActionListener actionListener;
    /**
     * Adjustable by default, so the slider shows unless setAdjustable(false) is called.
     */
    private boolean adjustable = true;
    private int style = BeautyView.STYLE_DARK;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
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

    public void setActionListener(FilterActionListener listener) {
        this.actionListener = listener;
    }

    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
        // Applied at once, so the slider hides or shows for the filter already chosen.
        updateSlider();
    }

    public void setData(List<FilterItem> data, int selectedIndex, int style) {
        // The given list is kept as is, and null becomes empty.
        this.items = data == null ? new ArrayList<FilterItem>() : data;
        this.style = style;
        itemsLayout.removeAllViews();
        itemViews.clear();
        int pad = DisplayUtils.dip2px(getContext(), 10);
        for (final FilterItem item : items) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad, pad, pad);
            view.setText(item.displayName);
            if (item.iconRes != 0) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            }
            view.setTag(item);
            // Every click reports, including a click on the filter already chosen.
            view.setOnClickListener(v -> select(item, true));
            itemViews.add(view);
            itemsLayout.addView(view);
        }
        // An out-of-range index selects nothing and hides the slider; no onFilterSelected is sent
        // here.
        selectedItem = selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
        updateItems();
        updateSlider();
    }

    public FilterItem getSelectedItem() {
        return selectedItem;
    }

    /** Goes back to the first filter (the original picture) and reports it. */
    public void refresh() {
        // An empty row does nothing.
        if (!items.isEmpty()) {
            select(items.get(0), true);
        }
    }

    private void select(FilterItem item, boolean notify) {
        selectedItem = item;
        updateItems();
        updateSlider();
        // The slider has already read getFilterValue before the listener hears of the new choice.
        if (notify && actionListener != null) {
            actionListener.onFilterSelected(item);
        }
    }

    private void updateItems() {
        int normal = style == BeautyView.STYLE_LIGHT ? 0xFF333333 : 0xFFFFFFFF;
        for (TextView view : itemViews) {
            boolean selected = view.getTag() == selectedItem;
            view.setSelected(selected);
            view.setTextColor(selected ? 0xFFFF4081 : normal);
        }
    }

    private void updateSlider() {
        // Example: refresh picks the first item; if its index is 0, the slider hides even when
        // adjustable.
        boolean show = adjustable && selectedItem != null && selectedItem.index != 0;
        // GONE gives up the slider's space, so the row moves up while the slider is hidden.
        progressBar.setVisibility(show ? VISIBLE : GONE);
        if (show && actionListener != null) {
            // Muted so the stored intensity is not sent back as a user change.
            progressBar.setProgressListener(null);
            progressBar.setProgress(actionListener.getFilterValue(selectedItem), true);
            progressBar.setProgressListener(this);
        }
    }

    @Override
    public void onProgressChanged(BeautyProgressBar bar, float progress, boolean isFromUser) {
        if (isFromUser && selectedItem != null && actionListener != null) {
            // Only user drags report, clamped to 0..1; a progress of 1.5 is sent as 1.
            actionListener.onFilterValueChanged(selectedItem, Math.max(0f, Math.min(1f, progress)));
        }
    }
}
