package com.bralefen.main.message.dynamic;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.mytask.slidingTabLayout.OnTabSelectListener;
import com.bralefen.mytask.slidingTabLayout.SlidingTabLayout;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicActivity extends BaseFragmentActivity {

    private TopBarView topBarView = null;
    private MyPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private final String[] tabTitles = { "评论", "喜欢", "转发" };
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private int initialPosition;
    private int currentPosition;

    /**
     * Each tab position reports its own message type (0 to 24, 1 to 22, 2 to 23), the same numbers
     * the badge counts and push events use. Any other position only clears that tab's badge.
     */
    private void reportTabSelected(int position) {
        switch(position) {
            case 0:
                MessageUtils.markTypeRead(24);
                break;
            case 1:
                MessageUtils.markTypeRead(22);
                break;
            case 2:
                MessageUtils.markTypeRead(23);
                break;
        }
        if (slidingTabLayout != null) {
            // The tab being reported is the one the user is looking at, so its badge is cleared
            // here.
            slidingTabLayout.hideMsg(position);
        }
    }
    private void initView() {
        topBarView = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBarView.mCenter.setText(StringUtils.getString(R.string.be8));
        viewPager = (ViewPager)findViewById(R.id.epk);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        slidingTabLayout = (SlidingTabLayout)findViewById(R.id.dny);
        // The badge refresh and the first report are deferred until after layout, so the tab views
        // exist when their badges are set or cleared.
        slidingTabLayout.post(new Runnable() { // 在UI线程上运行你的代码

            @Override
            public void run() {
                refreshBadges();
                reportTabSelected(initialPosition);
            }
        });
        slidingTabLayout.setViewPager(viewPager);
        // The initial tab is selected before currentPosition is set, and the page-change listener
        // is not attached yet, so this selection is never reported by it; the posted runnable
        // reports it instead.
        slidingTabLayout.setCurrentTab(initialPosition);
        currentPosition = initialPosition;
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                reportTabSelected(currentPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        topBarView.showBottomLine(false);
    }

    /**
     * A badge is shown only for a positive count on a tab other than the current one. A zero or
     * negative count, or the visible tab, clears the badge.
     */
    private void updateTabBadge(int count, int position) {
        if (count > 0 && position != currentPosition) {
            slidingTabLayout.showMsg(position, count, 4, 7);
        } else {
            slidingTabLayout.hideMsg(position);
        }
    }

    /**
     * The current tab is reported first, so its badge is cleared and its count is not shown as
     * unread. Tab 0 takes its count from l(), which is narrowed from a wider type to int, while
     * tabs 1 and 2 use s() with their message type.
     */
    private void refreshBadges() {
        reportTabSelected(currentPosition);
        int like = PushDataManager.getInstance().getUnreadCount(24);
        updateTabBadge(like, 0);
        int liked = PushDataManager.getInstance().getUnreadCount(22);
        updateTabBadge(liked, 1);
        int forward = PushDataManager.getInstance().getUnreadCount(23);
        updateTabBadge(forward, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ba);
        // Defaults to tab 1 when the extra is missing. The value is used as a tab index with no
        // range check, so it must be 0 to 2.
        initialPosition = getIntent().getIntExtra("dynamicTypePosition", 1);
        // The fragment order has to match tabTitles and the position cases in reportTabSelected
        // and refreshBadges.
        fragments.add(CommentFragment.newInstance(tabTitles[0]));
        fragments.add(PraiseFragment.newInstance(tabTitles[1]));
        fragments.add(ForwardFragment.newInstance(tabTitles[2]));
        initView();
        // The activity is registered only once even if it is created again, and it is unregistered
        // in onDestroy.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage msg) {
        // Only the three types shown as tabs trigger a badge refresh. Every other push type is
        // ignored here.
        switch (msg.mType) {
            case 22:
            case 23:
            case 24:
                refreshBadges();
                break;
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
