/*
 * Mount tab (equipment type 1): a three-column grid whose cells are slightly taller than wide.
 */
package com.bralefen.detail.equipment;

import android.view.ViewGroup;

import com.bralefen.utils.DisplayUtils;

public class MyMountsChildFragment extends MyEquipmentChildFragment {

    public static MyMountsChildFragment newInstance(MyEquipmentAdapter.OnItemClickListener clickListener) {
        MyMountsChildFragment fragment = new MyMountsChildFragment();
        fragment.setOnItemClickListener(clickListener);
        return fragment;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        // For example, a 1080 px screen with 10 dp = 30 px gives (1080 - 4 * 30) / 3 = 320 px wide
        // and 320 * 115 / 111 = 331 px tall.
        int itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10.0f) * (getSpanCount() + 1)) / getSpanCount();
        int itemHeight = (int) (itemWidth * 115.0f / 111.0f);
        return new ViewGroup.LayoutParams(itemWidth, itemHeight);
    }

    @Override
    public String getTabTitle() {
        return "坐骑";
    }

    @Override
    public int getEquipmentType() {
        return 1;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }
}
