package com.bralefen.live.view.sticker.v2;

import android.content.Context;
import android.widget.ImageView;

import com.bralefen.utils.BitmapUtils;

/** A picture sticker of the sticker panel: the first picture of its downloaded folder. */
public class StickerNetImageView extends StickerItemBaseView {
    protected final ImageView imageView;

    public StickerNetImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void bindData(StickerItemData data) {
        imageView.setImageBitmap(BitmapUtils.loadBitmap(data.fileUrl));
    }
}
