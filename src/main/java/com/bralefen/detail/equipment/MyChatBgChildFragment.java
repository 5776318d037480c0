/*
 * Configures the equipment grid for type 6 items: three columns, a fixed tab title, and cells
 * wider than they are tall.
 */
package com.bralefen.detail.equipment;

import android.view.ViewGroup;

import com.bralefen.utils.DisplayUtils;

public class MyChatBgChildFragment extends MyEquipmentChildFragment {

    public static MyChatBgChildFragment newInstance(MyEquipmentAdapter.OnItemClickListener itemClickListener) {
        MyChatBgChildFragment fragment = new MyChatBgChildFragment();
        fragment.setOnItemClickListener(itemClickListener);
        return fragment;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        int spanCount = getSpanCount();
        // Cell width is the screen width minus four 10dp gaps, split over three columns; with a
        // 1080px screen and dip2px(10) at 30, width is (1080-120)/3 = 320 and height is 320*78/97
        // = 257.
        int r_width = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(10.0F) * (spanCount + 1)) / spanCount;
        return new ViewGroup.LayoutParams(r_width, (int) (r_width * 78.0F / 97.0F));
    }

    @Override
    public String getTabTitle() {
        return "发言气泡";
    }

    @Override
    public int getEquipmentType() {
        return 6;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }
}
