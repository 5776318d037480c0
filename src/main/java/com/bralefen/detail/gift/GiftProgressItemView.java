/*
 * Shows one gift cell with an optional round progress ring, and picks its layout, background and
 * text colours by GiftViewPlatFromState.currentPlatform, with the value 4 taking one set and any
 * other value the other. bind fills the tag image, icon, texts and progress from a GiftModel, then
 * applies select or deselect; a null model blanks the cell. The icon is rounded through one shared
 * RoundingParams, which switches between a circle while progress is shown and a corner radius of 5
 * otherwise. After each layout pass the icon's window x is stored for getWindowX, and selection is
 * read from the model.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.detail.view.RoundProgressBar;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.ixvavan.kuaiya.R;

public class GiftProgressItemView extends GiftBaseItemView {

    protected SimpleDraweeView iconView;
    private RoundProgressBar progressBar;
    private TextView descView;
    private TextView priceView;
    private GiftModel gift;
    private int windowX;
    private int[] location = new int[2];
    /**
     * One instance per view, mutated and reapplied on each bind; every constructor creates it with
     * a corner radius of 5.
     */
    private RoundingParams roundingParams;

    private SimpleDraweeView tagIcon;

    public GiftProgressItemView(Context context) {
        super(context);
        roundingParams = RoundingParams.fromCornersRadius(5f);
    }

    @Override
    public SimpleDraweeView getIconView() {
        return iconView;
    }

    @Override
    public GiftModel getGift() {
        return gift;
    }

    @Override
    public int getWindowX() {
        return windowX;
    }

    public GiftProgressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundingParams = RoundingParams.fromCornersRadius(5f);
    }

    public GiftProgressItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundingParams = RoundingParams.fromCornersRadius(5f);
    }

    @Override
    public void initViews(Context context) {
        // The platform is read when the views are built, so a later change of currentPlatform does
        // not swap the layout, although select and deselect read it again on each call.
        if (GiftViewPlatFromState.currentPlatform == 4) {
            View.inflate(context, R.layout.yd, this);
        } else {
            View.inflate(context, R.layout.wy, this);
        }
        iconView = (SimpleDraweeView) findViewById(R.id.b_a);
        tagIcon = (SimpleDraweeView) findViewById(R.id.bcc);
        descView = (TextView) findViewById(R.id.e52);
        priceView = (TextView) findViewById(R.id.eh2);
        progressBar = (RoundProgressBar) findViewById(R.id.axb);
        tagIcon.setVisibility(GONE);
    }

    @Override
    public void select() {
        if (GiftViewPlatFromState.currentPlatform == 4) {

            this.setSelected(true);
            this.setBackgroundResource(R.drawable.ut);
            descView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_FF65B7));
            priceView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_FF65B7));
            // Requires a bound gift, since canSendPKFreeGift is called on it; the icon gets the
            // selected look only when that returns true, so a selected cell can still show a
            // deselected icon.
            if (gift.canSendPKFreeGift()) {
                this.selectIcon(iconView);
            } else {
                this.deselectIcon(iconView);
            }
        } else {

            // Differs from the branch above only in the background drawable.
            this.setSelected(true);
            this.setBackgroundResource(R.drawable.ab6);
            descView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_FF65B7));
            priceView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_FF65B7));
            if (gift.canSendPKFreeGift()) {
                this.selectIcon(iconView);
            } else {
                this.deselectIcon(iconView);
            }
        }
    }

    @Override
    public void deselect() {
        // Only the two text colours differ between the branches.
        if (GiftViewPlatFromState.currentPlatform == 4) {
            this.setSelected(false);
            this.setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
            descView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_999999));
            priceView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
            this.deselectIcon(iconView);
        } else {
            this.setSelected(false);
            this.setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
            descView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_ffffff_alpha40));
            priceView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
            this.deselectIcon(iconView);
        }
    }

    @Override
    public void bind(GiftModel data, boolean select, boolean hideCorner) {
        this.gift = data;
        if (this.gift == null) {
            iconView.setVisibility(View.GONE);
            descView.setText("");
            priceView.setText("");
            this.setSelected(false);
            this.setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
            tagIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // hideCorner wins over the gift's tag; otherwise the tag image is shown only when
            // getTag is non-empty.
            if (hideCorner) {
                tagIcon.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(data.getTag())) {
                    tagIcon.setVisibility(View.GONE);
                } else {
                    tagIcon.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(tagIcon, data.getTag(), "gift");

                }
            }
            iconView.setVisibility(View.VISIBLE);
            // 加载
            FrescoImageLoader.getInstance().loadImage(iconView, data.icon, "gift");
            // select runs after gift has been assigned, which it needs for canSendPKFreeGift.
            if (select) {
                this.select();
            } else {
                this.deselect();
            }

            // Any positive progress shows the ring with getPKFreeMax as its max and makes the icon
            // a circle; 0 or less hides the ring and restores the corner rounding, so a reused
            // cell does not keep the previous gift's shape.
            if (data.progress > 0) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setMax(data.getPKFreeMax());
                progressBar.setProgress(data.progress);
                roundingParams.setRoundAsCircle(true);
                iconView.getHierarchy().setRoundingParams(roundingParams);

            } else {
                progressBar.setVisibility(View.GONE);

                roundingParams.setRoundAsCircle(false);
                iconView.getHierarchy().setRoundingParams(roundingParams);
            }


            GiftPropertyModel properttModel = data.property;
            // Red packets put the gift name in the price slot and the pack name, or nothing, below
            // it.
            if (data.isRedPacket()) {
                priceView.setText(data.giftname);
                if (properttModel != null && !TextUtils.isEmpty(properttModel.packname)) {
                    descView.setText(properttModel.packname);
                } else {
                    descView.setText("");
                }
            } else {
                // Other gifts prefer desctop over getPriceScore and desc over the gift name; for
                // example, a gift with no property shows its price score and its gift name.
                if (properttModel != null && !TextUtils.isEmpty(properttModel.desctop)) {
                    priceView.setText(properttModel.desctop);
                } else {
                    priceView.setText(String.valueOf(data.getPriceScore()));
                }
                if (properttModel != null && !TextUtils.isEmpty(properttModel.desc)) {
                    descView.setText(properttModel.desc);
                } else {
                    descView.setText(data.giftname);
                }
            }
        }
    }

    /**
     * Comes from the model, so the setSelected calls in select and deselect do not change it; it
     * is false with no gift bound.
     */
    @Override
    public boolean isSelected() {
        return gift != null && gift.isSelected();
    }

    @Override
    public void reset() {

    }

    @Override
    public void updateLocation() {
        // Fills the reused location array; onLayout calls this after each layout, so windowX
        // tracks the icon's current x in window coordinates.
        iconView.getLocationInWindow(location);
        if (location != null && location.length > 1) {
            windowX = location[0];
        }
    }

    @Override
    protected void onLayout(boolean changed, int t, int l, int r, int b) {
        super.onLayout(changed, t, l, r, b);
        this.updateLocation();
    }
}
