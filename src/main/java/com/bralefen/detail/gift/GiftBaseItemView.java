package com.bralefen.detail.gift;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.model.GiftModel;
import com.ixvavan.kuaiya.R;

/**
 * A cell of the gift panel: subclasses inflate their views (initViews), bind a gift and style the
 * selection; the base keeps the icon's x in the window for the flying-gift animation and zooms
 * the icon of the selected gift.
 */
public abstract class GiftBaseItemView extends RelativeLayout {

    private static final float SELECTED_SCALE = 1.15f;
    private static final long TIP_DURATION_MS = 3000L;

    /** The icon's x in the window, kept by updateLocation. */
    protected int locationX;

    public GiftBaseItemView(Context context) {
        this(context, null);
    }

    public GiftBaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public abstract SimpleDraweeView getIconView();

    public abstract void initViews(Context context);

    public abstract void select();

    public abstract void deselect();

    public abstract void bind(GiftModel data, boolean select, boolean hideCorner);

    public abstract void reset();

    public abstract void updateLocation();

    /** The bound gift; null for cells that show no gift. */
    public GiftModel getGift() {
        return null;
    }

    public GiftModel getGiftModel() {
        return getGift();
    }

    /** The gifts one tap on this cell sends: none while no gift is bound, else one. */
    public int getGiftCount() {
        return getGift() == null ? 0 : 1;
    }

    public int getWindowX() {
        return locationX;
    }

    public int getLocationX() {
        return getWindowX();
    }

    protected void selectIcon(View icon) {
        if (icon != null) {
            icon.animate().scaleX(SELECTED_SCALE).scaleY(SELECTED_SCALE).setDuration(150).start();
        }
    }

    protected void deselectIcon(View icon) {
        if (icon != null) {
            icon.animate().cancel();
            icon.setScaleX(1f);
            icon.setScaleY(1f);
        }
    }

    /** Shows, above the cell for three seconds, that the gift can be sent repeatedly by a long press. */
    public void showLongClickTip() {
        if (getWindowToken() == null) {
            return;
        }
        TextView tip = new TextView(getContext());
        tip.setText(R.string.gift_long_click_tip_watch);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xCC000000);
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        final PopupWindow popup = new PopupWindow(tip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(this, (getWidth() - tip.getMeasuredWidth()) / 2, -getHeight() - tip.getMeasuredHeight());
        postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, TIP_DURATION_MS);
    }
}
