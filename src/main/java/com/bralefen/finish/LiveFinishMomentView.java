/*
 * Shows a count line and up to MAX_COVERS square moment covers, all built in code. setMoments
 * picks the count string by mode, formats it with num, then rebuilds the covers from the list. num
 * is shown as given and need not match the list size. setRelateId only stores the id.
 */
package com.bralefen.finish;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.moment.bean.MomentItemBean;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * The anchor's moments on the "live ended" screen: a count line and the covers of the first
 * ones. Mode 3 shows highlight clips cut from the live, mode 1 the pictures captured in it.
 */
public class LiveFinishMomentView extends LinearLayout {
    static final int MAX_COVERS = 3;

    private final TextView countView;
    private final LinearLayout coversView;
    private String relateId;

    public LiveFinishMomentView(Context context) {
        this(context, null);
    }

    public LiveFinishMomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        countView = new TextView(context);
        countView.setTextColor(0xFFFFFFFF);
        addView(countView);
        coversView = new LinearLayout(context);
        coversView.setOrientation(HORIZONTAL);
        addView(coversView);
    }

    /** The live the moments belong to. */
    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public void setMoments(List<MomentItemBean> moments, int mode, int num) {
        // Only mode 1 picks the pictures string; every other mode, 3 included, picks the clips
        // string. For example, mode 1 with num 5 formats golive_finish_pictures with 5.
        countView.setText(getResources().getString(mode == 1 ? R.string.golive_finish_pictures : R.string.golive_finish_clips, num));
        // Covers are cleared before the null and Fresco check. A null list or uninitialised Fresco
        // therefore leaves no earlier covers, while the count line still updates.
        coversView.removeAllViews();
        if (moments == null || !Fresco.hasBeenInitialized()) {
            return;
        }
        // Covers are 96 dp square with a 6 dp gap. At density 3.0 that is 288 px and 18 px.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        int gap = (int) (6 * getResources().getDisplayMetrics().density);
        // Five moments give three covers, indices 0 to 2.
        for (int i = 0; i < moments.size() && i < MAX_COVERS; i++) {
            MomentItemBean moment = moments.get(i);
            SimpleDraweeView cover = new SimpleDraweeView(getContext());
            Uri uri = null;
            if (!TextUtils.isEmpty(moment.cover)) {
                uri = moment.cover.startsWith("/") ? Uri.fromFile(new java.io.File(moment.cover)) : Uri.parse(moment.cover);
            }
            // A null URI, from an empty cover, leaves that view blank while it still takes its
            // place in the row.
            cover.setImageURI(uri);
            LayoutParams params = new LayoutParams(size, size);
            // Every cover gets the right margin, the last one included.
            params.rightMargin = gap;
            coversView.addView(cover, params);
        }
    }
}
