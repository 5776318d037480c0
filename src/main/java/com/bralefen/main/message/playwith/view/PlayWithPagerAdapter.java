/*
 * The adapter keeps its own copy of the cards. The ViewPager asks getCount for the number of pages
 * and instantiateItem for each page shown, and every page is a new PlayWithItemView bound to card
 * position % size. setData swaps the copy and notifies. Because getItemPosition answers
 * POSITION_NONE, the pager then rebuilds the pages it holds. The caller must set single to match a
 * one-card list, since the adapter never derives it from the size.
 */
package com.bralefen.main.message.playwith.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.main.message.playwith.info.PlayWithCardInfo;
import com.bralefen.main.message.playwith.listener.PlayWithOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The play-with cards as pages. Several cards loop (page p shows card p % count, over many
 * rounds); a single card is one page.
 */
public class PlayWithPagerAdapter extends PagerAdapter {

    /**
     * This is the page count offered while looping. With 3 cards, page 19999 shows card 19999 % 3
     * = 1.
     */
    private static final int LOOP_PAGES = 20000;

    /**
     * The cards are copied from the caller's list, so later edits to that list show only after
     * setData.
     */
    private final List<PlayWithCardInfo.ListBean> data = new ArrayList<>();
    private final PlayWithOnClickListener listener;
    private boolean single;

    public PlayWithPagerAdapter(List<PlayWithCardInfo.ListBean> data, PlayWithOnClickListener listener) {
        if (data != null) {
            this.data.addAll(data);
        }
        this.listener = listener;
    }

    /**
     * This returns the internal list itself, not a copy.
     */
    public List<PlayWithCardInfo.ListBean> getData() {
        return data;
    }

    /** One card only: no looping. */
    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setData(List<PlayWithCardInfo.ListBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data.isEmpty()) {
            return 0;
        }
        // An empty list gives 0 pages in both modes, so instantiateItem never takes a modulo by
        // zero.
        return single ? data.size() : LOOP_PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PlayWithItemView item = new PlayWithItemView(container.getContext());
        item.bind(data.get(position % data.size()), listener);
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
        // so pages already built pick up the new cards.
        return POSITION_NONE;
    }
}
