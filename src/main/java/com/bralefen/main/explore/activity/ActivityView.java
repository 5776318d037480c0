/*
 * Shows a looping, self-advancing banner of CardInfo pages in a ViewPager, with a BannerIndicator
 * row of dots kept in step. setBannerData hands the list to ExploreHotBannerAdapter, parks the
 * pager far into its item range and posts a task that calls scrollToNext every few seconds. The
 * page listener maps each pager item back to a card index by modulo and reports the change to the
 * Listener. pagerPosition, currentIndex and previousIndex are shared by the listener, scrollToNext
 * and setBannerData, so swipes and automatic steps continue from the same place.
 */
package com.bralefen.main.explore.activity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.baseui.R;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.utils.LivingLog;

import java.util.List;

public class ActivityView extends RelativeLayout {

    /**
     * Height-to-width ratio of the pager: a 1080 px shorter side gives a height of (int)(1080 ×
     * 0.37662336) = 406 px.
     */
    public static float bannerAspect = 0.37662336F;

    /**
     * Delay between automatic steps in ms; stopAutoScroll sets it to -1 so a task already running
     * does not post itself again.
     */
    private int scrollInterval;

    public interface Listener extends ExploreHotBannerAdapter.Listener{
        void onCardSelected(CardInfo cardInfo, int position, CardInfo previousCardInfo, int prevPosition);
    }

    private ViewPager viewPager;

    private ExploreHotBannerAdapter adapter;

    private BannerIndicator indicator;

    private List<CardInfo> cardInfos;

    /**
     * Stays zero until a non-empty list arrives, which keeps scrollToNext idle.
     */
    private int bannerCount = 0;
    //viewPager position, banner位置取模得到
    private int pagerPosition = 0;

    private int currentIndex = 0;

    private int previousIndex = 0;

    private Listener listener;

    private int screenSize;

    public ActivityView(Context context) {
        this(context, null);
    }

    public ActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_banner_view,this,true);
        LivingLog.logInfo("ActivityView","BANNDER_ASPECT=" + getBannerAspect());
        initView();
    }

    /**
     * True unless the host is a BaseFragmentActivity that reports itself hidden; automatic steps
     * pause while it is hidden.
     */
    private boolean isPageVisible() {
        if (getContext() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity)getContext()).isActivityVisible();
        }
        return true;
    }

    protected float getBannerAspect() {
        return bannerAspect;
    }

    protected boolean isLoopEnabled() {
        return true;
    }

    public CardInfo getCurrentCard() {
        if ((cardInfos != null) && (cardInfos.size() > 0) && (currentIndex < cardInfos.size())) {
            return cardInfos.get(currentIndex);
        }
        return null;
    }

    protected void initView(){
        viewPager = (ViewPager) findViewById(R.id.banner_view_pager);
        // Both sides of the pager derive from the shorter display side, so the banner has one size
        // in portrait and landscape.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        if (width < height){
            screenSize = width;
        }else{
            screenSize = height;
        }
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        if (lp == null) {
            // Inside this RelativeLayout subclass, LayoutParams resolves to
            // RelativeLayout.LayoutParams.
            lp = new LayoutParams(screenSize, (int) (screenSize * getBannerAspect()));
        } else {
            lp.height = (int) (screenSize * getBannerAspect());
            lp.width = screenSize;
        }

        viewPager.setLayoutParams(lp);

        adapter = new ExploreHotBannerAdapter(getContext(), isLoopEnabled());
        viewPager.setAdapter(adapter);

        indicator = (BannerIndicator) findViewById(R.id.banner_indicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                previousIndex = currentIndex;
                // Folds the pager item back to a card, e.g. item 601 with 3 dots gives card 2;
                // setBannerData must have set a non-zero dot count first.
                currentIndex = position % indicator.getCount();
                int[] outLocation = new int[2];
                viewPager.getLocationOnScreen(outLocation);
                if (listener != null && outLocation[0] == 0) {// only report while the pager sits at the left screen edge
                    CardInfo currentCardInfo = adapter.getCardInfo(currentIndex);
                    CardInfo prevCardInfo = adapter.getCardInfo(previousIndex);
                    listener.onCardSelected(currentCardInfo, currentIndex, prevCardInfo, previousIndex);
                }
                indicator.setPosition(currentIndex);
                // Recording the item lets scrollToNext continue from wherever a swipe left the
                // pager.
                pagerPosition = position;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // task will be posted when update cardInfo.
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step on detach; attaching again does not restart it, a later
        // setBannerData does.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void setBannerData(List<CardInfo> infos){
        // Null or empty input keeps the previous cards, position and timer.
        if (infos == null || infos.size() == 0 ){
            return;
        }
        this.cardInfos = infos;
        adapter.setCardInfos(this.cardInfos);
        bannerCount = cardInfos.size();
        indicator.setCount(bannerCount);
        if (viewPager.getCurrentItem() == 0) {
            indicator.setPosition(0);
        }
        // 200 × count always lands on card 0 (600 for 3 cards, 600 % 3 = 0) and leaves room to
        // swipe backward.
        pagerPosition = 200 * bannerCount;
        viewPager.setCurrentItem(pagerPosition);
        startAutoScroll(5 * 1000);
    }

    public void setListener (Listener l){
        this.listener = l;
        adapter.setListener(listener);
    }

    public void setExtraViewVisible(boolean visible) {
        View extraView = findViewById(R.id.extra_view);
        if (extraView != null) {
            if (visible) {
                extraView.setVisibility(View.VISIBLE);
            } else {
                extraView.setVisibility(View.GONE);
            }
        }
    }

    public void scrollToNext() {
        if (!isPageVisible()) {
            return;
        }
        if (viewPager != null && indicator != null && bannerCount > 0) {
            // At item 401 × count − 1 it jumps back to the same card near 200 × count: with 3
            // cards, 1202 resets to 599, the next item is 600, and 1203 % 3 and 600 % 3 are both
            // 0.
            if (pagerPosition == bannerCount * 401 - 1) {
                pagerPosition = bannerCount * 200 - 1;
            }
            viewPager.setCurrentItem(pagerPosition + 1);
            indicator.setPosition((pagerPosition + 1) % bannerCount);
            pagerPosition = pagerPosition + 1;
        }
    }

    public void startAutoScroll(int interval) {
        if (interval <= 0) return;
        scrollInterval = interval;
        // Without a Handler (not yet attached), View.postDelayed queues the task until attachment;
        // removing first keeps a single chain of steps.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, interval);
        } else {
            removeCallbacks(autoScrollTask);
            postDelayed(autoScrollTask, interval);
        }
    }

    public void stopAutoScroll() {
        scrollInterval = -1;
        if (getHandler() != null) {
            getHandler().removeCallbacks(autoScrollTask);
        }
    }

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            // Re-posts while attached and not stopped; a hidden page only skips the step, so the
            // chain keeps polling and resumes once visible.
            if (getHandler() != null && scrollInterval > 0) {
                getHandler().postDelayed(this, scrollInterval);
            }
        }
    };
}
