/*
 * A horizontally scrolling strip of tab labels with one highlighted tab, tracked by selectedIndex
 * and selectedView. setTabs rebuilds the labels, tagging each with its id and using its position
 * as the view id. A tap logs an event with that id, scrolls the tapped tab into view, highlights
 * it and reports its position to the listener. selectTab can also be called from outside. It
 * compares the previously highlighted tab's left edge with the current scroll to choose between
 * scrolling by a difference and scrolling to an absolute position.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class VirtualMallTabView extends RelativeLayout implements View.OnClickListener {
    /**
     * Replaced with the display width in pixels during initView, and used as the visible width
     * when choosing scroll targets.
     */
    private int screenWidth = 1080;
    private int selectedIndex = -1;
    private LinearLayout tabContainer = null;
    private VirtualMallTabItemView selectedView = null;
    private HorizontalScrollView scrollView = null;
    private OnItemClickListener itemClickListener = null;

    public VirtualMallTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualMallTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.apy, this);
        tabContainer = (LinearLayout) findViewById(R.id.bsl);
        scrollView = (HorizontalScrollView) findViewById(R.id.b33);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void setTabs(List<String> names, List<String> ids) {
        // ids must hold at least as many entries as names, because each index reads from both
        // lists.
        if (names == null || tabContainer == null) {
            return;
        }
        tabContainer.removeAllViews();
        selectedView = null;
        if (selectedIndex >= names.size()) {
            selectedIndex = -1;
        }
        for (int i = 0; i < names.size(); i++) {
            VirtualMallTabItemView tabItemView = new VirtualMallTabItemView(getContext());
            tabItemView.setTag(ids.get(i));
            tabItemView.setName(names.get(i));
            // The first tab is selected on first use. Later calls keep the previous index. If that
            // index is beyond the new count, the first tab is selected instead.
            if ((selectedIndex < 0 && i == 0) || selectedIndex == i) {
                tabItemView.setSelected(true);
                selectedView = tabItemView;
                selectedIndex = i;
            } else {
                tabItemView.setSelected(false);
            }
            // The position doubles as the view id, which both onClick and selectTab treat as the
            // tab index.
            tabItemView.setId(i);
            tabItemView.setOnClickListener(this);
            tabContainer.addView(tabItemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void selectTab(int index) {
        // 如果页签没有变化则不需要重新滚动
        if (selectedIndex == index) {
            return;
        }
        // The new index is recorded even when the scroll view or the matching label is missing
        // below.
        selectedIndex = index;
        if (scrollView == null) {
            return;
        }
        VirtualMallTabItemView choiceView = (VirtualMallTabItemView) tabContainer.getChildAt(index);
        if (choiceView == null) {
            return;
        }
        // leftPos is the left edge of the previously highlighted tab and rightPos the left edge of
        // the new one, both measured in the strip's content coordinates.
        int leftPos = selectedView.getLeft();
        int rightPos = choiceView.getLeft();
        int scrollX = scrollView.getScrollX();
        // 如果当前选中的页签在显示范围之中
        if (leftPos >= scrollX && leftPos < scrollX + screenWidth) {
            // Example: the previous tab is at 200 with scrollX 0 on a 1080-pixel screen, so it is
            // visible. A new tab at 500 scrolls the strip by 300, which puts the new tab where the
            // old one was.
            int offset = rightPos - leftPos;
            scrollView.smoothScrollBy(offset, 0);
        } else {
            // Example: a new tab at 2000 with width 200 on a 1080-pixel screen gives 1120, which
            // puts the new tab's right edge at the screen's right edge. This value is only used
            // when the previous tab lies off to the right.
            int offset = rightPos - screenWidth + choiceView.getWidth();
            // 否则，如果当前选中的页签在显示范围左边
            if (leftPos < scrollX) {
                // Aligns the new tab's left edge with the left edge of the strip.
                scrollView.smoothScrollTo(rightPos, 0);
            } else if (leftPos > scrollX + screenWidth) {
                scrollView.smoothScrollTo(offset, 0);
            }
        }
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        choiceView.setSelected(true);
        selectedView = choiceView;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Scrolls the strip to the tapped tab, updates the highlight and notifies the listener.
        if (v instanceof VirtualMallTabItemView) {
            final VirtualMallTabItemView tabView = (VirtualMallTabItemView) v;
            if (tabView.getTag() != null) {
                // 商城页tab的点击事件埋点
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "MallPage_CommodityTab_Click", "id", tabView.getTag().toString());
            }
            // selectTab handles the scroll but returns early when the index is unchanged, so the
            // highlight and index are set again below to cover a tap on the tab that is already
            // selected.
            selectTab(v.getId());
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            tabView.setSelected(true);
            selectedView = tabView;
            selectedIndex = v.getId();
            if (itemClickListener != null) {
                // The mall view responds by moving its pager to this position.
                itemClickListener.onItemSelected(selectedIndex);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemSelected(int pos);
    }
}
