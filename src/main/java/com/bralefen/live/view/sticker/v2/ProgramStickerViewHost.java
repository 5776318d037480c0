/*
 * Shows a programme list as a sticker that can be moved like the others. initView builds a padded,
 * half-transparent column that fills the view and places the sticker through setData.
 * setProgramData later fills that column with one white text row per programme.
 */
package com.bralefen.live.view.sticker.v2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.live.pannel.program.ProgramItem;
import com.bralefen.live.pannel.program.ProgramSyncData;
import com.bralefen.utils.DisplayUtils;

/**
 * The host's programme list as a sticker on the room: one line per programme with its price;
 * dragged to the delete area it ends the programme list.
 */
public class ProgramStickerViewHost extends StickerItemBaseView {
    private LinearLayout rows;

    public ProgramStickerViewHost(Context context) {
        super(context);
    }

    /**
     * Must run before setProgramData, which writes into rows. The rect is set before setData
     * because place() reads data.rectF and does nothing without it. The sticker starts 10dp from
     * the left and 100dp from the top, 140 by 120dp.
     */
    public void initView() {
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.parseColor("#99000000"));
        int padding = DisplayUtils.dip2px(6.0f);
        rows.setPadding(padding, padding, padding, padding);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        StickerItemData programData = new StickerItemData(StickerItemData.StickerItemType.PROGRAM_LIST);
        float left = DisplayUtils.dip2px(10.0f);
        float top = DisplayUtils.dip2px(100.0f);
        programData.rectF = new RectF(left, top, left + DisplayUtils.dip2px(140.0f), top + DisplayUtils.dip2px(120.0f));
        setData(programData);
    }

    public void setProgramData(ProgramSyncData programs, String programId) {
        // Each call replaces every row, so only the latest list is shown. An empty list leaves an
        // empty but still visible column.
        rows.removeAllViews();
        for (ProgramItem item : programs.list) {
            TextView row = new TextView(getContext());
            row.setTextColor(Color.WHITE);
            row.setText(item.programName + "  " + item.amount);
            rows.addView(row);
        }
    }

    /**
     * Left empty: the rows come from setProgramData, not from the sticker data.
     */
    @Override
    protected void bindData(StickerItemData data) {
    }
}
