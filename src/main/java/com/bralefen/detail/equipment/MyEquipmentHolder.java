/*
 * Binds one owned equipment item into a grid cell and keeps the one-selection-per-type rule
 * together with the fragment's listener. create picks a layout by equipment type. bind reads the
 * selected position for that type from the listener, auto-selects position 0 when none is
 * recorded, highlights the selected cell and loads its effect icon if present. Taps on other cells
 * report a new selection through onItemClick.
 */
package com.bralefen.detail.equipment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.main.feed.FeedViewHolder;
import com.ixvavan.kuaiya.R;

/**
 * 装备item
 * 调用 bind 更新view
 * <p>
 * 调用 getItemStatus 获取当前TYPE条目的选中
 */
public class MyEquipmentHolder extends FeedViewHolder {

    /**
     * The equipment type this holder was created for; it keys every getItemStatus and onItemClick
     * call made here.
     */
    private int type;

    /**
     * Types 4, 5 and 6 have their own layouts, while 1, 2 and any other type share
     * item_my_equipment. The view is inflated without a parent, so the constructor applies the
     * given layout params.
     */
    public static MyEquipmentHolder create(ViewGroup parent, ViewGroup.LayoutParams layoutParams, int type) {
        int layoutResId;
        if (type == 4) {//称号
            layoutResId = R.layout.item_my_equipment_title;
        } else if (type == 5) {//资料卡
            layoutResId = R.layout.item_my_equipment_mini_card;
        } else if (type == 6) {//聊天气泡
            layoutResId = R.layout.item_my_equipment_chat_bg;
        } else {
            layoutResId = R.layout.item_my_equipment;
        }

        return new MyEquipmentHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, null), layoutParams, parent.getContext(), type);
    }

    private View backgroundView;
    private SimpleDraweeView iconView;
    private ImageView statusIcon;
    private TextView nameText;
    private TextView descText;

    public MyEquipmentHolder(View itemView, ViewGroup.LayoutParams layoutParams, Context context, int type) {
        super(itemView);
        this.type = type;
        itemView.setLayoutParams(layoutParams);
        backgroundView = itemView.findViewById(R.id.equipment_item_bg);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.equipment_item_icon);
        statusIcon = (ImageView) itemView.findViewById(R.id.equipment_item_status);
        nameText = (TextView) itemView.findViewById(R.id.equipment_item_name);
        descText = (TextView) itemView.findViewById(R.id.equipment_item_desc);
    }

    public void bind(final MyEquipmentDataBean.MyEquipmentItem item, final int position, final MyEquipmentAdapter.OnItemClickListener clickListener) {
        if (item == null) {
            return;
        }
        int selectedPos = -1;
        if (clickListener != null) {
            selectedPos = clickListener.getItemStatus(type);
        }

        // The description shows only for title items (type 4) with non-empty text; other cases
        // clear it, so a reused view drops earlier text.
        if (TextUtils.isEmpty(item.text) || type != 4) {//称号
            descText.setText("");
        } else {
            descText.setText(item.text);
        }

        nameText.setText(item.name);
        // Status 2 means worn and shows the status icon.
        statusIcon.setVisibility(item.status == 2 ? View.VISIBLE : View.GONE);

        boolean selected = false;
        // With no recorded selection, the first item selects itself, which also fills the bottom
        // bar when this type is visible. Without a listener, nothing is selected.
        if (selectedPos == -1 && position == 0) {//未选中
            if (clickListener != null) {
                clickListener.onItemClick(type, item, position);
                selected = true;
            }
        } else if (position == selectedPos) {
            selected = true;
        }
        backgroundView.setBackgroundResource(selected ? com.qihoo.qchat.R.drawable.shape_rect_ffffff35_round6_border : com.qihoo.qchat.R.drawable.shape_rect_ffffff35_round6);
        // A selected item shows iconEffect when it has one; otherwise icon is loaded.
        if (selected && !TextUtils.isEmpty(item.iconEffect)) {
            FrescoImageLoader.getInstance().load(iconView, item.iconEffect, "user_avatar");
        } else {
            FrescoImageLoader.getInstance().load(iconView, item.icon, "user_avatar");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = -1;
                if (clickListener != null) {
                    pos = clickListener.getItemStatus(type);
                }
                // Tapping the already selected cell does nothing. The position is read at tap
                // time, so it reflects selections made after this bind.
                if (pos == position) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(type, item, position);
                    clickListener.onDataChanged();
                }
            }
        });
    }
}
