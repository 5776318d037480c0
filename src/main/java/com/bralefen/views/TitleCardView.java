/*
 * Holds one image view that fills the frame and shows a title card's picture from its URL; bind
 * and setData both lead to setTitleCard.
 */
package com.bralefen.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.bean.equipments.activity.TitleCardBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows the title card a user wears (its picture); hides itself when there is none.
 */
public class TitleCardView extends FrameLayout {

    private SimpleDraweeView imageView;

    public TitleCardView(Context context) {
        this(context, null);
    }

    public TitleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image view is made only when Fresco is set up; otherwise imageView stays null and
        // the frame is empty.
        if (Fresco.hasBeenInitialized()) {
            imageView = new SimpleDraweeView(context);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setTitleCard(TitleCardBean titleCard) {
        // No card or an empty URL hides the whole view rather than leaving a blank space.
        if (titleCard == null || TextUtils.isEmpty(titleCard.url)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Covers the case where Fresco was not ready at construction: the view becomes visible but
        // stays empty.
        if (imageView != null) {
            imageView.setImageURI(Uri.parse(titleCard.url));
        }
    }

    public void bind(TitleCardBean titleCard) {
        setTitleCard(titleCard);
    }

    public void setData(TitleCardBean titleCard) {
        setTitleCard(titleCard);
    }
}
