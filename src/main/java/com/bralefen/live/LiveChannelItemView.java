/*
 * Builds one row in code: a name that takes the spare width and a check mark at the end. bindData
 * stores the item and applies the selection; updateSelection can be called alone later to move the
 * check without rebinding, and getChannelItem hands the bound item back to click handlers.
 */
package com.bralefen.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * One row of the channel list: the channel's name, and a check mark while it is the chosen one.
 */
public class LiveChannelItemView extends LinearLayout {

    private static final int COLOR_TEXT = Color.rgb(0x33, 0x33, 0x33);
    /**
     * Used for both the check mark and the name of the checked row.
     */
    private static final int COLOR_SELECTED = Color.rgb(0xff, 0x4a, 0x6e);

    private final TextView nameView;
    private final TextView checkView;
    private LiveChannelItem channelItem;

    public LiveChannelItemView(Context context) {
        this(context, null);
    }

    public LiveChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtils.dip2px(context, 15);
        setPadding(pad, pad, pad, pad);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Width 0 with weight 1 gives the name all the space the check mark leaves.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkView = new TextView(context);
        checkView.setText("\u2713");
        checkView.setTextColor(COLOR_SELECTED);
        checkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindData(LiveChannelItem item, String selectedChannel) {
        channelItem = item;
        // A null item shows an empty name and, through updateSelection, is never checked.
        nameView.setText(item == null ? "" : item.cname);
        updateSelection(selectedChannel);
    }

    /** Checks this row when its channel is the given one. */
    public void updateSelection(String selectedChannel) {
        // An empty selectedChannel checks no row; for example cname "A" with selected "A" checks
        // the row, while selected null or "" leaves it unchecked.
        boolean selected = channelItem != null && !TextUtils.isEmpty(selectedChannel)
                && TextUtils.equals(channelItem.cname, selectedChannel);
        setSelected(selected);
        nameView.setTextColor(selected ? COLOR_SELECTED : COLOR_TEXT);
        // INVISIBLE rather than GONE keeps the mark's space, so names line up whether a row is
        // checked or not.
        checkView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public LiveChannelItem getChannelItem() {
        return channelItem;
    }
}
