/*
 * Builds a 70 dp square tile with three stacked children: a centre-cropped picture, a full-size
 * add label and a small delete mark in the top end corner. setPhotoItem decides which of them
 * show: a photo shows the picture and the mark, while null shows only the add label. Taps go to
 * the PicListener. The add label reports the tile, and the mark reports the tile and the photo it
 * held. The constructor ends with setPhotoItem(null), so each new tile starts as an add tile.
 */
package com.bralefen.laboratory.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.utils.DisplayUtils;

/**
 * One picture tile of the evaluation form: without a photo it is the "+" tile that asks for one;
 * with a photo it shows the picture and a delete mark in its corner.
 */
public class PicAddItemView extends FrameLayout {

    public interface PicListener {
        void onAddClick(PicAddItemView view);

        void onDeleteClick(PicAddItemView view, PhotoItem photoItem);
    }

    private final ImageView imageView;
    private final TextView addTile;
    private final TextView deleteView;
    private PhotoItem photoItem;
    private PicListener picListener;

    public PicAddItemView(Context context) {
        super(context);
        int size = DisplayUtils.dip2px(context, 70);
        int margin = DisplayUtils.dip2px(context, 5);
        LayoutParams self = new LayoutParams(size, size);
        self.rightMargin = margin;
        setLayoutParams(self);
        setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addTile = new TextView(context);
        addTile.setText("+");
        addTile.setGravity(Gravity.CENTER);
        addTile.setTextColor(Color.GRAY);
        addTile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        addView(addTile, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        deleteView = new TextView(context);
        deleteView.setText("×");
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        int mark = DisplayUtils.dip2px(context, 18);
        // Added last, so it draws above the picture and the add label and gets taps in its corner.
        addView(deleteView, new LayoutParams(mark, mark, Gravity.TOP | Gravity.END));

        addTile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picListener != null) {
                    picListener.onAddClick(PicAddItemView.this);
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picListener != null) {
                    // Sends the photo the tile holds when tapped. The tile does not clear itself,
                    // so the listener must call setPhotoItem to change it.
                    picListener.onDeleteClick(PicAddItemView.this, photoItem);
                }
            }
        });
        setPhotoItem(null);
    }

    public void setPicListener(PicListener listener) {
        // Until a listener is set, taps on either child do nothing.
        this.picListener = listener;
    }

    /** The photo this tile shows; null makes it the add tile. */
    public void setPhotoItem(PhotoItem item) {
        this.photoItem = item;
        boolean hasPhoto = item != null;
        // Null clears the image, so a tile turned back into an add tile keeps no old picture.
        imageView.setImageURI(hasPhoto ? item.imageUri : null);
        imageView.setVisibility(hasPhoto ? VISIBLE : GONE);
        deleteView.setVisibility(hasPhoto ? VISIBLE : GONE);
        addTile.setVisibility(hasPhoto ? GONE : VISIBLE);
    }
}
