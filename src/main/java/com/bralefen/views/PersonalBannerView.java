/*
 * Builds a ViewPager with a dot indicator laid over its bottom edge and fills it from the list of
 * cards given to setData. setData copies that list into its own field, puts a new adapter on the
 * pager and resets the selected index and the dots. Each page is an image view made on demand and
 * removed when the pager destroys it. The page-change listener keeps the dots and the selected
 * index in step and tells the Listener which card was left and which one is now shown. A tap on a
 * page reports that page's card and index.
 */
package com.bralefen.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.main.home.bean.CardInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture wall at the top of a profile: the user's photos to swipe through, with page dots;
 * a tap reports the photo and its index.
 */
public class PersonalBannerView extends FrameLayout {

    public interface Listener {
        void onItemClick(CardInfo card, int index);

        /** The pager moved from oldCard to currentCard at position; flag is 0 for a swipe. */
        void onSelectedChanged(CardInfo oldCard, int position, CardInfo currentCard, int flag);
    }

    private final ViewPager pager;
    private final ViewPagerDotIndicator indicator;
    private final List<CardInfo> cards = new ArrayList<>();
    private Listener listener;
    /**
     * Index of the page last reported as selected; it is read before being overwritten, so the
     * listener learns which card was left.
     */
    private int selected;

    public PersonalBannerView(Context context) {
        this(context, null);
    }

    public PersonalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new ViewPagerDotIndicator(context);
        // 16 dp in pixels: at density 3 the indicator strip is 48 px high.
        int height = (int) (16 * getResources().getDisplayMetrics().density);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPosition(position, cards.size());
                // The bounds check covers a stale index after setData put in a shorter list; in
                // that case null is passed as the old card.
                CardInfo old = selected < cards.size() ? cards.get(selected) : null;
                selected = position;
                // position is checked against the list too, so the listener is never handed a card
                // past the end.
                if (listener != null && position < cards.size()) {
                    listener.onSelectedChanged(old, position, cards.get(position), 0);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<CardInfo> data) {
        cards.clear();
        if (data != null) {
            cards.addAll(data);
        }
        // A fresh adapter on each call makes the pager drop and rebuild every page from the new
        // list.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final CardInfo card = cards.get(position);
                ImageView page;
                // Without Fresco set up, a plain ImageView with no picture is used, so the banner
                // still lays out and takes taps but shows no photo.
                if (Fresco.hasBeenInitialized()) {
                    SimpleDraweeView image = new SimpleDraweeView(getContext());
                    // An empty image string clears the view instead of parsing an empty URI.
                    image.setImageURI(TextUtils.isEmpty(card.image) ? null : Uri.parse(card.image));
                    page = image;
                } else {
                    page = new ImageView(getContext());
                }
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // card and position are captured for each page, so every page reports the card it
                // was built for.
                page.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(card, position);
                    }
                });
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Reset to page 0, because a new adapter starts at its first item; the dots are redrawn
        // for the new count.
        selected = 0;
        indicator.setCurrentPosition(0, cards.size());
    }
}
