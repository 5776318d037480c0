/*
 * Hosts the account screen: a top bar and a ViewPager with a sliding tab strip, whose only page is
 * the AccountBalanceView root. onCreate sets the layout and builds the views. Each onResume calls
 * refresh on the balance view, so the figures reload whenever the screen comes back to the
 * foreground. A private adapter serves the pre-built page views and looks up tab titles by
 * position.
 */
package com.bralefen.profile.me.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.mytask.slidingTabLayout.SlidingTabLayout;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.TopBarView;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 我的账户
 */
public class NewAccountActivity extends BaseFragmentActivity implements View.OnClickListener {
    public final static String TAG = NewAccountActivity.class.getSimpleName();
    private TopBarView topBar;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ArrayList<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    private AccountBalanceView balanceView;

    private void initView() {
        // The top bar ids come from one resource class and the pager and tab ids from another; the
        // left button closes the activity through onClick.
        topBar = (TopBarView)findViewById(R.id.top_bar);
        topBar.titleText.setText("我的账户");
        topBar.leftBtn.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(com.ixvavan.kuaiya.R.id.es3);
        tabLayout = (SlidingTabLayout) findViewById(com.ixvavan.kuaiya.R.id.dny);
        pageViews = new ArrayList<>();
        // Created after setContentView, and the pager shows only the views added to pageViews.
        balanceView = new AccountBalanceView(this);
        pageViews.add(balanceView.getRootView());

        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        // The tab strip is bound after the adapter is set, so it reads the page count and titles
        // from it.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        LivingLog.log(TAG, "onBackPressed");

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.top_bar_left_btn) {
            finish();
        }
    }

    /**
     * Pages are fixed views that are added to and removed from the container but never recreated.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews;
        private List<String> titles;

        public ViewPagerAdapter(ArrayList<View> pageViews) {
            super();
            this.pageViews = pageViews;

            // Titles are matched to pages by index, while getCount follows pageViews.
            titles = Arrays.asList("快呀账户", "交友账户", "社交账户");
        }

        private boolean isValidPosition(int position){
            return position>=0 && position<titles.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)   {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside the title list give an empty title instead of an exception.
            if (!isValidPosition(position)){
                return "";
            }
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 ==arg1;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixvavan.kuaiya.R.layout.ds);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after onCreate.
        if (balanceView != null) {
            balanceView.refresh();
        }
    }
}
