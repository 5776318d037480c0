/*
 * Title tab (equipment type 4), whose grid has six columns in landscape and three otherwise, with
 * cells at a 111:68 ratio.
 */
package com.bralefen.detail.equipment;

import android.view.ViewGroup;

import com.bralefen.utils.DisplayUtils;

public class MyTitleChildFragment extends MyEquipmentChildFragment {

    public static MyTitleChildFragment newInstance(MyEquipmentAdapter.OnItemClickListener clickListener) {
        MyTitleChildFragment fragment = new MyTitleChildFragment();
        fragment.setOnItemClickListener(clickListener);
        return fragment;
    }

    /**
     * 称号 item 布局
     */
    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        int spanCount = getSpanCount();
        // Example with 30 px gaps: portrait 1080 px gives 320 px wide and 196 px tall; landscape
        // 2340 px with 6 columns gives (2340 - 210) / 6 = 355 px wide and 217 px tall.
        int itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10.0f) * (spanCount + 1)) / spanCount;
        int itemHeight = (int) (itemWidth * 68.0f / 111.0f);
        return new ViewGroup.LayoutParams(itemWidth, itemHeight);
    }

    /**
     * 称号 item 列表个数
     */
    @Override
    public int getSpanCount() {
        return DisplayUtils.isLandscape() ? 6 : 3;
    }

    @Override
    public String getTabTitle() {
        return "称号牌";
    }

    @Override
    public int getEquipmentType() {
        return 4;
    }
}
