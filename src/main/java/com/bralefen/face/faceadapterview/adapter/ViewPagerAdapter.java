/*
 * Hands a fixed list of pre-built views to a ViewPager, one page per view in list order; pages are
 * attached to and detached from the pager's container rather than inflated.
 */
package com.bralefen.face.faceadapterview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of ready-made views (the emoji panel's pages), shown in the order given. */
public class ViewPagerAdapter extends PagerAdapter {
    private final List<? extends View> pageViews;

    public ViewPagerAdapter(List<? extends View> pageViews) {
        // A null list gives zero pages.
        this.pageViews = pageViews == null ? new ArrayList<View>() : pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pageViews.get(position);
        // A View can have only one parent, so a page still attached elsewhere is detached before
        // addView, which would otherwise throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
