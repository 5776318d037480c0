/*
 * Hosts the account screen: a top bar with a back button, and a ViewPager linked to a sliding tab
 * strip. Only the balance page is added to the pager, and it is refreshed on every onResume. The
 * back key and onDestroy check the fields for the second and third tab views before the default
 * handling runs.
 */
package com.ixvavan.kuaiya.profile.me.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.mytask.slidingTabLayout.SlidingTabLayout;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewAccountActivity extends BaseFragmentActivity implements View.OnClickListener{

	public static final String TAG = NewAccountActivity.class.getSimpleName();

	private TopBarView topBar;

	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private ArrayList<View> pageViews;

	private ViewPagerAdapter pagerAdapter;

	private AccountBalanceView balanceView;
	private AccountH5View friendH5View;
	private AccountH5View socialH5View;

	private void initView() {
		topBar = (TopBarView) findViewById(R.id.d5m);
		topBar.titleView.setText("我的账户");
		topBar.backButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.dpn);
		tabLayout = (SlidingTabLayout) findViewById(R.id.cw6);

		pageViews = new ArrayList<View>();

		// Building the balance view inflates its layout and shows the cached pocket balance; live
		// data waits for onResume.
		balanceView = new AccountBalanceView(this);
		pageViews.add(balanceView.getRootView());

		pagerAdapter = new ViewPagerAdapter(pageViews);

		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one attached, so a neighbouring page view is
		// not removed after a single swipe.
		viewPager.setOffscreenPageLimit(1);
		tabLayout.setViewPager(viewPager);
	}

	@Override
	public void onBackPressed() {
		LivingLog.d(TAG, "onBackPressed");
		if(tabLayout != null){
			// Tab index 1 goes with the friend view and index 2 with the social view, in the order
			// of the adapter's titles.
			if (tabLayout.getCurrentTab() == 1) {
				if (friendH5View != null) {
					friendH5View.canGoBack();
					throw null;
				}
			} else if (tabLayout.getCurrentTab() == 2) {
				if (socialH5View != null) {
					socialH5View.canGoBack();
					throw null;
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Only the d5t id finishes the activity; this listener is attached to the top bar's back
		// button.
		if (v.getId() == R.id.d5t) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.db);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (friendH5View != null) {
			friendH5View.close();
			throw null;
		}

		if (socialH5View != null) {
			socialH5View.close();
			throw null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first one right after onCreate, so the first live
		// load happens here and not in initView.
		if(balanceView != null){
			balanceView.refresh();
		}
	}

    /**
     * Serves pre-built views rather than fragments. Each page object is the View itself, which
     * isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private List<String> titles;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.pageViews = views;
            // The three titles are fixed here, while the page count comes from the size of the
            // views list.
            this.titles = Arrays.asList("星河账户", "交友账户", "社交账户");
        }

        /**
         * Keeps titles lookups inside 0..2; any other position gets an empty title.
         */
        private boolean isValidPosition(int position) {
            if (position < 0 || position >= titles.size()) {
                return false;
            }
            return true;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in pageViews, so instantiateItem
            // can add the same instance back later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (!isValidPosition(position)) {
                return "";
            }
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view must not already have a parent, or addView throws; destroyItem removes it
            // before it is added again.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
