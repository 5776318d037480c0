/*
 * Mini card tab (equipment type 5): a fixed three-column grid whose cells keep a 97:86
 * width-to-height ratio.
 */
package com.bralefen.detail.equipment;

import android.view.ViewGroup;

import com.bralefen.utils.DisplayUtils;

public class MyMiniCardChildFragment extends MyEquipmentChildFragment {

    public static MyMiniCardChildFragment newInstance(MyEquipmentAdapter.OnItemClickListener clickListener) {
        MyMiniCardChildFragment fragment = new MyMiniCardChildFragment();
        fragment.setOnItemClickListener(clickListener);
        return fragment;
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        // Three columns and four 10 dp gaps share the screen width. For example, 1080 px at 3 px
        // per dp gives (1080 - 120) / 3 = 320 px wide and 320 * 86 / 97 = 283 px tall.
        int itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10.0f) * (getSpanCount() + 1)) / getSpanCount();
        int itemHeight = (int) (itemWidth * 86.0f / 97.0f);
        return new ViewGroup.LayoutParams(itemWidth, itemHeight);
    }

    @Override
    public String getTabTitle() {
        return "资料卡";
    }

    @Override
    public int getEquipmentType() {
        return 5;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }
}
