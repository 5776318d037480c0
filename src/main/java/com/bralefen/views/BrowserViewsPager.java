/*
 * Stacks a full-size ViewPager and a 16 dp dot indicator pinned to the bottom. setPages installs a
 * new adapter over the list it is given, and a page listener keeps the dots in step with the
 * selected page. The list is stored by reference: getPages returns that same list, and the adapter
 * reads it.
 */
package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a list of ready-made views (e.g. the share panel's icon grids), with page dots
 * under them that can be hidden.
 */
public class BrowserViewsPager extends FrameLayout {

    private final ViewPager pager;
    private final ViewPagerDotIndicator indicator;
    private List<View> pages = new ArrayList<>();

    public BrowserViewsPager(Context context) {
        this(context, null);
    }

    public BrowserViewsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new ViewPagerDotIndicator(context);
        // 16 dp in pixels, e.g. 32 px at density 2.
        int height = (int) (16 * getResources().getDisplayMetrics().density);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads the field when the event fires, so the dot count follows the latest list
                // passed to setPages.
                indicator.setCurrentPosition(position, BrowserViewsPager.this.pages.size());
            }
        });
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public List<View> getPages() {
        return pages;
    }

    public void setPages(List<View> pages) {
        // A null list becomes an empty one, so the page count and the dot count are 0 instead of
        // throwing.
        this.pages = pages == null ? new ArrayList<>() : pages;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return BrowserViewsPager.this.pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = BrowserViewsPager.this.pages.get(position);
                // A page may still sit in an earlier container, for example when setPages is
                // called again with the same views. addView throws for a view that already has a
                // parent, so the page is detached first.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A new adapter starts on page 0, so the dots are reset now instead of waiting for a page
        // change.
        indicator.setCurrentPosition(0, this.pages.size());
    }
}
