/*
 * Shows the user's watch history as a one-page tabbed pager, with a top bar whose right button
 * clears the whole history after a confirmation dialog. The hosted PeopleFragment reports through
 * onDeleteChanged whether there is anything to delete, which enables the right button. That state
 * is also kept in deleteEnabled so the button can be restored when page 0 is selected again.
 * Clearing goes to WatchHistoryManager first and then tells the fragment to refresh its own view.
 */
package com.bralefen.profile.watchhistory;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.mytask.slidingTabLayout.SlidingTabLayout;
import com.bralefen.profile.watchhistory.fragment.PeopleFragment;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

/**
 * Receives delete-availability changes from PeopleFragment and keeps the top bar's right button in
 * step with them.
 */
public class MyWatchHistoryActivity extends BaseFragmentActivity implements PeopleFragment.OnDynamicDeleteListener {
    /**
     * Tab titles, indexed by the same position as fragments; both hold one entry here, so the
     * pager has a single page.
     */
    private final String[] titles = {"\u76f4\u64ad"};
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private WatchAdapter adapter;
    private ViewPager viewPager;
    private TopBarView topBar;
    private PeopleFragment peopleFragment;
    private SlidingTabLayout tabLayout;
    /**
     * Index of the page currently shown; it picks the dialog text and whether confirming clears
     * history.
     */
    private int selectedPage;
    /**
     * Last value reported by the fragment, remembered so that reselecting page 0 restores the
     * button instead of guessing.
     */
    private boolean deleteEnabled;

    @Override
    public void onDeleteChanged(boolean isEnable) {
        // Stored before touching the button so that onPageSelected can reapply the same state
        // later.
        deleteEnabled = isEnable;
        topBar.rightButton.setEnabled(isEnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dp);
        peopleFragment = PeopleFragment.newInstance(titles[0], "");
        fragments.add(peopleFragment);
        adapter = new WatchAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.do2);
        tabLayout = (SlidingTabLayout) findViewById(R.id.dny);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        topBar = (TopBarView) findViewById(R.id.cek);


        topBar.titleView.setText(StringUtils.getString(R.string.bvt));
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.rightButton.setText(StringUtils.getString(R.string.ox));
        // Starts disabled until the fragment reports there is something to delete.
        topBar.rightButton.setEnabled(false);
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BindDialogManager dialogManager = new BindDialogManager(MyWatchHistoryActivity.this);
                dialogManager.showDialog(BindDialogManager.BindType.UnBindFail,
                        StringUtils.getString(selectedPage == 0 ? R.string.p2 : R.string.oy),
                        "", new BindDialogManager.ButtonClickListener() {
                            @Override
                            public void onCancelClick() {
                                dialogManager.dismissDialog();
                            }

                            @Override
                            public void onConfirmClick() {
                                // Only page 0 has a clear action; confirming on any other index
                                // only closes nothing and does no work.
                                if (selectedPage == 0) {
                                    WatchHistoryManager.getInstance().clearAll();
                                    // The fragment is notified only while attached, so a detached
                                    // instance is not asked to update views it no longer has.
                                    if (peopleFragment != null && peopleFragment.isAdded()) {
                                        peopleFragment.onHistoryCleared();
                                    }
                                    topBar.rightButton.setEnabled(false);
                                    // Reset together with the button, otherwise returning to page
                                    // 0 would re-enable clearing on an empty history.
                                    deleteEnabled = false;
                                    EventAgentWrapper.onEvent(MyWatchHistoryActivity.this.getApplicationContext(), "empty_history_success");

                                }

                            }
                        });
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                if (selectedPage == 0) {
                    // Page 0 follows the fragment's reported state; other pages always allow the
                    // button.
                    topBar.rightButton.setEnabled(deleteEnabled);
                } else {
                    topBar.rightButton.setEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Serves the pages straight from the fragments list, with titles looked up by the same
     * position, so the two arrays must stay the same length.
     */
    private class WatchAdapter extends FragmentPagerAdapter {

        public WatchAdapter(@NonNull FragmentManager fm) {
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
            return titles[position];
        }
    }
}
