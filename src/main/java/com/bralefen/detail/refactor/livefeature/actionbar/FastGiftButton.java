/*
 * A gift item view that shows only an icon. It inflates its own layout, hands out the icon view
 * and a size read from a dimension resource, and records the icon's x position in the window. The
 * select, deselect, bind and reset hooks inherited from the base class do nothing here.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class FastGiftButton extends GiftBaseItemView {
    private SimpleDraweeView giftIcon;
    /**
     * Reused buffer for getLocationInWindow, so repeated location updates allocate nothing.
     */
    private int[] location = new int[2];
    /**
     * Read once, when the field initializer runs after the superclass constructor.
     */
    private int size = DisplayUtils.getDimensionSize(getContext(), R.dimen.a1v);

    public FastGiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastGiftButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SimpleDraweeView getIconView() {
        return this.giftIcon;
    }

    @Override
    public void initViews(Context context) {
        View.inflate(context, R.layout.t8, this);
        this.giftIcon = (SimpleDraweeView) findViewById(R.id.an9);
    }

    @Override
    public void select() {

    }

    @Override
    public void deselect() {

    }

    @Override
    public void bind(GiftModel giftModel, boolean selected, boolean animate) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void updateLocation() {
        // Fills the buffer with the icon's window coordinates. Only x is copied into the inherited
        // locationX, and y is dropped.
        this.giftIcon.getLocationInWindow(this.location);
        int[] location = this.location;
        if (location != null && location.length > 1) {
            this.locationX = location[0];
        }
    }

    public int getSize() {
        return this.size;
    }
}
