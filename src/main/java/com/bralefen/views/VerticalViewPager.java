package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.detail.view.ScrollController;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager that pages up and down (the live and video detail pages): the pages are laid out
 * vertically by a page transformer and the touch axes are swapped before ViewPager sees them.
 * Swiping can be switched off (the several set*Enabled/setLocked names all do that). A view added
 * with addIgnoredView (the room's play view beside the pager) gets the touches that land on it, and
 * the pager takes the gesture from it once it turns into a vertical swipe, unless that view's own
 * drag stops the pager meanwhile (setScrollEnabled, requestDisallowInterceptTouchEvent); the finish
 * view keeps its touches. The shared page view (the player over the pages) follows the scroll and
 * shows only once its page is ready.
 */
public class VerticalViewPager extends ViewPager implements ScrollController {

    private boolean scrollEnabled = true;
    private boolean landscape;
    private View pageView;
    private View finishView;
    private final List<View> ignoredViews = new ArrayList<>();
    /** The ignored view that has the current gesture, until the pager takes it as a swipe. */
    private View passedTo;
    private boolean disallowed;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, (page, position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageView != null) {
                    int offset = (position - getCurrentItem()) * getHeight() + Math.round(positionOffset * getHeight());
                    pageView.setTranslationY(-offset);
                }
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = height == 0 ? 0 : (ev.getY() / height) * width;
        float newY = width == 0 ? 0 : (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    private boolean touchAllowed(MotionEvent ev) {
        return scrollEnabled && !landscape && getAdapter() != null && !isUnder(finishView, ev);
    }

    private static boolean isUnder(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /** The ignored view under a touch gets the gesture as a child would; a swipe is taken from it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            passedTo = null;
            disallowed = false;
            for (View view : ignoredViews) {
                if (passedTo == null && !isUnder(finishView, ev) && isUnder(view, ev)) {
                    passedTo = view;
                }
            }
        }
        if (passedTo != null && (disallowed || !onInterceptTouchEvent(ev))) {
            passOn(ev, ev.getAction());
            return true;
        }
        if (passedTo != null) {
            passOn(ev, MotionEvent.ACTION_CANCEL);
            passedTo = null;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void passOn(MotionEvent ev, int action) {
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationOnScreen(mine);
        passedTo.getLocationOnScreen(theirs);
        MotionEvent event = MotionEvent.obtain(ev);
        event.setAction(action);
        event.offsetLocation(mine[0] - theirs[0], mine[1] - theirs[1]);
        passedTo.dispatchTouchEvent(event);
        event.recycle();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        disallowed = disallow;
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchAllowed(ev)) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchAllowed(ev)) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void setCanScroll(boolean enabled) {
        setScrollEnabled(enabled);
    }

    public void setPagingEnabled(boolean enabled) {
        setScrollEnabled(enabled);
    }

    public void setScrollable(boolean enabled) {
        setScrollEnabled(enabled);
    }

    public void setSlideEnabled(boolean enabled) {
        setScrollEnabled(enabled);
    }

    public void setLocked(boolean locked) {
        setScrollEnabled(!locked);
    }

    /** In landscape the pages don't move. */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void setPageView(View view) {
        this.pageView = view;
    }

    /** The shared page view shows only while the current page is ready (playing). */
    public void setPageReady(boolean ready) {
        if (pageView != null) {
            pageView.setTranslationY(0);
            pageView.setVisibility(ready ? VISIBLE : INVISIBLE);
        }
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }

    public void setCurrentPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void jumpTo(int item) {
        setCurrentItem(item, false);
    }

    public boolean getCanScroll() {
        return scrollEnabled;
    }

    /**
     * Pages to item; ViewPager keeps its forcing and velocity arguments to itself, so the page
     * moves with ViewPager's own settling speed.
     */
    public void scrollToItem(int item, boolean smoothScroll, boolean always, int velocity) {
        if (always || item != getCurrentItem()) {
            setCurrentItem(item, smoothScroll);
        }
    }

    /** The finished-room view over the pages keeps its touches; null when the room plays again. */
    public void setFinishView(View view) {
        finishView = view;
    }
}
