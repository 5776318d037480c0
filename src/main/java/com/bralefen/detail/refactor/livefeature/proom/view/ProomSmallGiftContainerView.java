/*
 * Each call adds its own icon view and posts its own delayed hand-off, so several gifts can show
 * over seats at once; clearSmallGifts empties the layer, and icons it removed are then never
 * handed to their seats.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftContainer;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover;
import com.bralefen.utils.DisplayUtils;

/**
 * The party room's small-gift layer (over the seats): a gift's icon shows in the middle of its
 * receiver's seat for SHOW_MS, then the seat takes the gift (its stamp).
 */
public class ProomSmallGiftContainerView extends FrameLayout implements IProomSmallGiftContainer {
    static final long SHOW_MS = 1500;

    public ProomSmallGiftContainerView(Context context) {
        super(context);
    }

    public ProomSmallGiftContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showSmallGift(ChatGift gift, IProomVideoCover cover) {
        int size = DisplayUtils.dip2px(40f);
        SimpleDraweeView icon = new SimpleDraweeView(getContext());
        LayoutParams lp = new LayoutParams(size, size);
        // Margins put the icon's centre on the seat's centre: with a rect centred at (200, 300)
        // and a size of 80 px, the margins are 160 and 260.
        Rect rect = cover.getRect();
        // A null rect leaves the icon at the layer's top-left corner.
        if (rect != null) {
            lp.leftMargin = rect.centerX() - size / 2;
            lp.topMargin = rect.centerY() - size / 2;
        }
        addView(icon, lp);
        if (gift.mGiftBean != null) {
            FrescoImageLoader.getInstance().loadImage(icon, gift.mGiftBean.icon, "gift");
        }
        postDelayed(() -> {
            // Only an icon still in this layer gets delivered, so gifts cleared before SHOW_MS
            // never reach their seat.
            if (icon.getParent() == this) {
                removeView(icon);
                cover.onGiftReceived(gift);
            }
        }, SHOW_MS);
    }

    @Override
    public void clearSmallGifts() {
        removeAllViews();
    }
}
