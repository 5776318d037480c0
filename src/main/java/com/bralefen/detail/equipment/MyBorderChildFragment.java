/*
 * Configures the equipment grid for type 2 items: three columns, a fixed tab title, and cells
 * slightly taller than they are wide.
 */
package com.bralefen.detail.equipment;

import android.view.ViewGroup;

import com.bralefen.utils.DisplayUtils;

public class MyBorderChildFragment extends MyEquipmentChildFragment {

    public static MyBorderChildFragment newInstance(MyEquipmentAdapter.OnItemClickListener itemClickListener) {
        MyBorderChildFragment fragment = new MyBorderChildFragment();
        fragment.setOnItemClickListener(itemClickListener);
        return fragment;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        int spanCount = getSpanCount();
        // Cell width is the screen width minus four 10dp gaps, split across three columns; with a
        // 1080px screen and dip2px(10) at 30, width is (1080-120)/3 = 320 and height is
        // 320*115/111 = 331.
        int r_width = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(10.0F) * (spanCount + 1)) / spanCount;
        return new ViewGroup.LayoutParams(r_width, (int) (r_width * 115.0F / 111.0F));
    }

    @Override
    public String getTabTitle() {
        return "头像框";
    }

    @Override
    public int getEquipmentType() {
        return 2;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }
}
