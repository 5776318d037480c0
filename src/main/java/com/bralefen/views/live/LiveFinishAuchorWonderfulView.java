/*
 * Builds a white count line and a horizontal row of square covers in code; setMoments refills both
 * on each call.
 */
package com.bralefen.views.live;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.moment.bean.MomentItemBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * The anchor's highlight clips on the "live ended" page: a line with how many there are and the
 * covers of the first ones.
 */
public class LiveFinishAuchorWonderfulView extends LinearLayout {

    private final TextView countView;
    private final LinearLayout coversView;
    private String relateId;

    public LiveFinishAuchorWonderfulView(Context context) {
        this(context, null);
    }

    public LiveFinishAuchorWonderfulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        countView = new TextView(context);
        countView.setTextColor(0xFFFFFFFF);
        addView(countView);
        coversView = new LinearLayout(context);
        coversView.setOrientation(HORIZONTAL);
        addView(coversView);
    }

    /** The live the clips were cut from. */
    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public void setMoments(List<MomentItemBean> moments, int total) {
        // The count shows the total passed in, which can differ from the list size, e.g. a total
        // of 12 with 3 covers.
        countView.setText(getResources().getString(R.string.beans_highlights, total));
        // Old covers are removed first so repeated calls do not pile them up.
        coversView.removeAllViews();
        // The count is still set when there is no list or Fresco is not initialized;
        // SimpleDraweeView needs Fresco, so covers are skipped then.
        if (moments == null || !Fresco.hasBeenInitialized()) {
            return;
        }
        // Converts 96 dp and 6 dp to pixels; e.g. at density 2 covers are 192 px with a 12 px gap.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        int gap = (int) (6 * getResources().getDisplayMetrics().density);
        for (MomentItemBean moment : moments) {
            SimpleDraweeView cover = new SimpleDraweeView(getContext());
            // An empty cover string becomes a null URI, so that cover shows no image.
            cover.setImageURI(TextUtils.isEmpty(moment.cover) ? null : Uri.parse(moment.cover));
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = gap;
            coversView.addView(cover, params);
        }
    }
}
