/*
 * Pairs the tab strip with a pager of grid pages, one page per mall tab, and keeps the two in
 * step: selecting a page highlights its tab, and tapping a tab moves the pager. setData copies the
 * person's tab list, drops ignored tab ids when filtering is on, rebuilds the strip's names and
 * ids, and refreshes the pager. The pager then rebuilds each page on demand from the same filtered
 * list. Grid pages report taps to this view, which passes item and goods clicks on to its own
 * listener and ignores the other callbacks. Detached grid pages are pooled and reused.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualMallTabInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VirtualMallView extends LinearLayout implements IVirtualMallOnClickListener {
    private ViewPager viewPager = null;
    private VirtualMallTabView tabView = null;
    private VirtualMallViewPagerAdapter pagerAdapter = null;
    private VirtualPersonInfo personInfo = null;
    private List<VirtualMallTabInfo> tabInfoList = new ArrayList<>();
    private IVirtualMallOnClickListener listener = null;
    private List tabNames = new ArrayList();
    private List tabIds = new ArrayList();
    private boolean isFiltered;

    public VirtualMallView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualMallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.apz, this);
        tabView = (VirtualMallTabView) findViewById(R.id.eua);
        pagerAdapter = new VirtualMallViewPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.eqy);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabView != null) {
                    // After a tab tap, the strip already holds this index, so selectTab returns at
                    // once and the two listeners do not call each other in a loop.
                    tabView.selectTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabView.setOnItemClickListener(new VirtualMallTabView.OnItemClickListener() {
            @Override
            public void onItemSelected(int pos) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(pos);
                }
            }
        });
    }

    @Override
    public void onItemClick(VirtualMallItemInfo item, boolean isWear) {
        if (listener != null) {
            listener.onItemClick(item, isWear);
        }
    }

    @Override
    public void onGoodsClick(VirtualGoodsInfo item, boolean isWear) {
        if (listener != null) {
            listener.onGoodsClick(item, isWear);
        }
    }

    @Override
    public void onWearToggle(boolean isOpen){

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPurchaseResult(boolean result, int tabIndex, String packID) {

    }

    @Override
    public void onLoadState(boolean success) {

    }

    @Override
    public void onDismiss() {

    }

    /**
     * 刷新所有页面的列表
     */
    public void refreshGrids() {
        // Only pages currently attached to the pager are refreshed; pooled pages get new data on
        // their next instantiateItem. Any exception is printed and ends the loop.
        try {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                if (viewPager.getChildAt(i) instanceof VirtualMallGridView) {
                    ((VirtualMallGridView) viewPager.getChildAt(i)).notifyDataChanged();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void resetToFirstTab() {
        if (tabView != null) {
            // Moving the highlight first means the onPageSelected call fired by setCurrentItem
            // finds the index already set.
            tabView.selectTab(0);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    public void setData(VirtualPersonInfo personInfo, boolean isFiltered) {
        this.personInfo = personInfo;
        this.isFiltered = isFiltered;
        if (tabNames == null) {
            tabNames = new ArrayList();
        } else {
            tabNames.clear();
        }
        if (tabIds == null) {
            tabIds = new ArrayList();
        } else {
            tabIds.clear();
        }
        if (personInfo != null &&
                personInfo.getVirtualMallInfo() != null &&
                personInfo.getVirtualMallInfo().getTabList() != null) {
            if (tabInfoList == null) {
                tabInfoList = new ArrayList<>();
            } else {
                tabInfoList.clear();
            }
            tabInfoList.addAll(personInfo.getVirtualMallInfo().getTabList());
            if (isFiltered) {
                // 移除需要忽略的页签
                for (int i = tabInfoList.size() - 1; i >= 0; i--) {
                    if (VirtualConfig.isIgnoredId(tabInfoList.get(i).getTabID())) {
                        tabInfoList.remove(i);
                    }
                }
            }
            // Names and ids are taken in order from the filtered list, so a pager position, a tab
            // index and a tabInfoList index all refer to the same tab.
            for (int index = 0; index < tabInfoList.size(); index++) {
                tabNames.add(tabInfoList.get(index).getTabName());
                tabIds.add(tabInfoList.get(index).getTabID());
            }
        }

        if (tabView != null) {
            tabView.setTabs(tabNames, tabIds);
        }
        if (pagerAdapter != null) {
            // Because getItemPosition returns POSITION_NONE, this destroys and recreates every
            // live page with the new data.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(IVirtualMallOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pagerAdapter != null) {
            // Drops the pooled pages so they are not held once this view leaves the window.
            pagerAdapter.clearCache();
        }
        super.onDetachedFromWindow();
    }

    private class VirtualMallViewPagerAdapter extends PagerAdapter {
        /**
         * Holds pages removed by destroyItem. addFirst and poll both work at the head, so the most
         * recently removed page is reused first.
         */
        private LinkedList<VirtualMallGridView> recycledViews = new LinkedList<>();
        private int cacheCount = 0;

        public void clearCache() {
            if (recycledViews != null) {
                recycledViews.clear();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabNames != null ? tabNames.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 从缓存对象池取出对象
            VirtualMallGridView view = recycledViews.poll();
            cacheCount--;
            // 如果缓存池为空则重新new一个对象
            if (view == null) {
                view = new VirtualMallGridView(container.getContext());
                // Only new pages get the listener here; pooled pages keep the one set when they
                // were created.
                view.setListener(VirtualMallView.this);
            }
            view.setPersonInfo(personInfo);
            List<VirtualMallItemInfo> list = new ArrayList<>();
            if (tabInfoList != null && tabInfoList.get(position) != null &&
                    tabInfoList.get(position).getList() != null) {
                for (int i = 0; i < tabInfoList.get(position).getList().size(); i++) {
                    VirtualMallItemInfo item = tabInfoList.get(position).getList().get(i);
                    // 根据当前自己的性别，判断展示的礼包款式
                    if (TextUtils.equals(item.getGender(), personInfo.getGender()) ||
                            TextUtils.equals(item.getGender(), "N")) {
                        // Reached for items that match the person's gender and for items marked N,
                        // which are kept whatever the person's gender.
                        list.add(item);
                    }
                }
            }
            // hasDivider true scrolls a reused grid back to the top. isFiltered is passed as the
            // grid's isVip flag, which selects its pricing display.
            view.setData(list, true, isFiltered);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // 回收的view对象放入缓存池
            recycledViews.addFirst((VirtualMallGridView) object);
        }

        @Override
        public void notifyDataSetChanged() {
            cacheCount = 3;
            super.notifyDataSetChanged();
        }

    }
}
