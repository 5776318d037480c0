/*
 * Shows one gift cell: bind fills the icon and the two texts from a GiftModel and then applies
 * either the selected or the deselected look, while a null model blanks the cell. select and
 * deselect switch the background and text colours and pass the icon to the base class's selectIcon
 * or deselectIcon. After each layout pass the icon's x position in window coordinates is stored,
 * so getWindowX reports it.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.ixvavan.kuaiya.R;

public class GiftLotteryItemView extends GiftBaseItemView{

    protected SimpleDraweeView iconView;

    private SimpleDraweeView tagIcon;
    private TextView descView;
    private TextView priceView;
    private TextView badgeView;
    private GiftModel gift;
    private int windowX;
    /**
     * Reused buffer for getLocationInWindow, so each layout pass fills it without allocating;
     * index 0 holds x and index 1 holds y.
     */
    private int[] location = new int[2];
    private ImageView cornerView;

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

    public GiftLotteryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftLotteryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews(Context context) {
        View.inflate(context, R.layout.wz, this);
        iconView = (SimpleDraweeView) findViewById(R.id.b_a);
        tagIcon = (SimpleDraweeView) findViewById(R.id.bcc);
        descView = (TextView) findViewById(R.id.e52);
        priceView = (TextView) findViewById(R.id.eh2);
        badgeView = (TextView) findViewById(R.id.ezb);
        tagIcon.setVisibility(GONE);  // 隐藏角标
        cornerView = (ImageView) findViewById(R.id.bc9);

    }

    @Override
    public void select() {
        this.setSelected(true);
        this.setBackgroundResource(R.drawable.ab6);
        descView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_FF65B7));
        priceView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_red_FF65B7));
        this.selectIcon(iconView);
    }

    @Override
    public void deselect() {
        this.setSelected(false);
        this.setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
        descView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_ffffff_alpha40));
        priceView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
        this.deselectIcon(iconView);

    }

    @Override
    public void bind(GiftModel data, boolean select, boolean hideCorner) {

        this.gift = data;
        // A null model clears both texts and hides the icon, tag, badge and corner views, leaving
        // an empty transparent cell; neither selection style is applied.
        if (this.gift == null) {
            iconView.setVisibility(View.GONE);
            descView.setText("");
            priceView.setText("");
            this.setSelected(false);
            this.setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
            tagIcon.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
            cornerView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // 加载
            FrescoImageLoader.getInstance().loadImage(iconView, data.icon, "gift");
            // The caller's select flag, not gift.isSelected(), picks the style here.
            if (select) {
                this.select();
            } else {
                this.deselect();
            }


            GiftPropertyModel properttModel = data.property;
            // Red packets show their gift name in the price slot and the pack name below it, or
            // nothing when the property or its pack name is missing.
            if (data.isRedPacket()) {
                priceView.setText(data.giftname);
                if (properttModel != null && !TextUtils.isEmpty(properttModel.packname)) {
                    descView.setText(properttModel.packname);
                } else {
                    descView.setText("");
                }
            } else {
                // Other gifts prefer the property texts, desctop over the amount and desc over the
                // gift name; for example, a gift with amount 10 and no property shows "10" and its
                // gift name.
                if (properttModel != null && !TextUtils.isEmpty(properttModel.desctop)) {
                    priceView.setText(properttModel.desctop);
                } else {
                    priceView.setText(String.valueOf(data.amount));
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
     * Overrides View.isSelected with the model's flag, so the setSelected calls in select and
     * deselect do not change what this returns; with no gift bound it is false.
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
        // windowX keeps its last value until this runs; onLayout calls it after each layout, so it
        // follows the cell's position.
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
