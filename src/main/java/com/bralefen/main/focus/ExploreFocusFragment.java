/*
 * Hosts the focus tab: a ViewPager whose adapter list holds a single SubFocusFragment, a tab
 * strip, a watch-history entry, and prompts about system notification permission. The page-change
 * listeners update currentPage, and selectPage reads it, so tapping the tab that is already
 * selected also sends a visibility notice to the sub-fragment. The notifyOpenToastShown flag links
 * onResume and checkNotificationState. It drops to false when notifications are off and the in-app
 * tip is posted. The next check that finds notifications on then shows a confirmation toast and
 * logs an event, once.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStripEx;
import com.bralefen.base.BaseFragment;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.immerse.HeightWindowInsets;
import com.bralefen.main.accounttips.AccountTipsManager;
import com.bralefen.main.systemnotify.SystemNotifyManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.watchhistory.MyWatchHistoryActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.voice.VoicePlayViewCloseEvent;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ExploreFocusFragment extends com.bralefen.base.BaseFragment {

	private View rootView;
	private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    
    private SubFocusFragment subFocusFragment;
    
	public BaseFragment currentFragment;
	
	private SystemNotifyManager notifyManager;
	/**
	 * Starts true, so no confirmation toast can appear until a check has first found notifications
	 * off and posted the tip.
	 */
	private boolean notifyOpenToastShown = true;
	
	/**
	 * The adapter keeps this same list instance, so the clear and add in onViewCreated decide what
	 * getItem and getCount return.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
    private int currentPage;

	public static ExploreFocusFragment newInstance() {
		Bundle args = new Bundle();
		ExploreFocusFragment fragment = new ExploreFocusFragment();
		fragment.setArguments(args);
		return fragment;
	}

    public ExploreFocusFragment() {
        currentPage = 0;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused when the view is recreated. No parent is
		// passed, so no layout params come from the container.
		if(rootView == null){
	        rootView = inflater.inflate(R.layout.rh, null);
		}
        // notifyManager stays null when SystemNotifyManager is disabled, and both tip paths check
        // for that. When enabled, it is rebuilt on each onCreateView and attached to the
        // activity's content view.
        if (SystemNotifyManager.isEnabled()) {
			ViewGroup parent = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
			notifyManager = new SystemNotifyManager(getActivity(), parent);
        }
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// When the tab is shown again while a publish is pending, it switches to index 1 and
			// refreshes the sub-fragment.
			if (DynamicPublishManager.getInstance().hasPendingPublish()) {
				scrollToDefaultPage();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing here runs while account tips are shown. checkNotificationState applies that
		// condition only to the tip branch.
		if (!AccountTipsManager.isTipsShown()) {
			Context con = AppEnvLite.getContext();
			if (NotificationsUtils.isNotificationEnabled(con)) {
				// The toast fires only on a transition: notifications are now on, the earlier
				// check had them off (flag false), and SystemNotifyManager is not enabled. Setting
				// the flag first keeps it from repeating.
				if (!notifyOpenToastShown && !SystemNotifyManager.isEnabled()) {
					notifyOpenToastShown = true;
					ToastUtils.showToast(con, "系统通知已打开");
					FragmentActivity act = getActivity();
					if (act != null) {
						EventAgentWrapper.onEvent(act, "push_new_open_", "push_new_open_", "follow");
					}
				}
			} else if (SystemNotifyManager.isEnabled() && notifyManager != null) {
                // In this branch notifications are off, so this normally sets the flag to false,
                // which arms the confirmation toast for the next check.
                notifyOpenToastShown = NotificationsUtils.isNotificationEnabled(con);
				// Posted to the root view's queue so the tip is shown from the UI thread after the
				// current pass.
				rootView.post(new Runnable() {
					@Override
					public void run() {
						notifyManager.showTip("以免错过关注主播的动态", 1);
					}
				});
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		LivingLog.logInfo("ExploreFocusFragment", "onStop");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View meHeaderView = view.findViewById(R.id.cf5);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			meHeaderView.requestApplyInsets();
		}
		// The base top-bar height is handed to HeightWindowInsets. On API 20 and later,
		// requestApplyInsets above asks for insets to be dispatched again to this header.
		int heightHeader = meHeaderView.getContext().getResources().getDimensionPixelOffset(com.qihoo.qchatkit.R.dimen.main_topbar_height_old);
		ViewCompat.setOnApplyWindowInsetsListener(meHeaderView, new HeightWindowInsets(heightHeader));
		
        // onViewCreated runs each time the view is created, so the list is cleared and a new
        // SubFocusFragment replaces the old one. subFocusFragment always points at the current
        // instance.
        fragments.clear();
        subFocusFragment = SubFocusFragment.newInstance();
        fragments.add(subFocusFragment);

        viewPager = (ViewPager) rootView.findViewById(R.id.a9x);
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Index 1 is the position the adapter titles as the follow tab. scrollToDefaultPage
        // returns to the same index.
        viewPager.setCurrentItem(1);
        // 添加tabItem
        PagerSlidingTabStripEx pagerSlidingTabStrip = (PagerSlidingTabStripEx) rootView.findViewById(R.id.an4);
        pagerSlidingTabStrip.setViewPager(viewPager);
        pagerSlidingTabStrip.setShouldExpand(true);
        pagerSlidingTabStrip.setTabBackground(R.drawable.a03);
        pagerSlidingTabStrip.setAllCaps(true);
        pagerSlidingTabStrip.setTabPaddingLeftRight(DisplayUtils.dp2px(20.0f));
        pagerSlidingTabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int i) {
				currentPage = i;
				// Index 0 logs its own event. Any other index logs one event, tagged follow for 1
				// and collect otherwise.
				if (i == 0) {
					//精彩直播页统计
					EventAgentWrapper.onEvent(AppEnvLite.getContext(), "guess_hobby_enter_event");
				} else {
					EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ExploreFocusFragment_follow_change_collect", "tag", i == 1 ? "follow" : "collect");
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
				// Every scroll state change, including the start of a drag, posts
				// VoicePlayViewCloseEvent on the event bus.
				EventBusManager.getInstance().getEventBus().post(new VoicePlayViewCloseEvent());
			}
        });
        // Tab taps go through selectPage, so a re-tap on the current tab is forwarded as a
        // visibility notice.
        pagerSlidingTabStrip.setOnPagerTabClickListener(position -> selectPage(position));
        View personalHistoryEntrence = rootView.findViewById(R.id.bio);
        personalHistoryEntrence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment may already be detached when the click arrives, so the tap does
				// nothing then.
				if(getActivity() == null){
					return;
				}
				Intent intent = new Intent(getActivity(), MyWatchHistoryActivity.class);
				getActivity().startActivity(intent);
				HashMap<String, String> umMap = new HashMap<String, String>();
				umMap.put("uid", UserUtilsLite.getUid());
				EventAgentWrapper.onEvent(getActivity(),  "followpage_my_history_click", umMap);
			}
		});
        // The entry is hidden by a stored preference, but its click listener is still set.
        if (PreferenceManagerLite.isWatchHistoryHidden()) {
        	personalHistoryEntrence.setVisibility(View.GONE);
        }
	}

	/**
	 * The page count comes from the shared fragment list, while titles come from a fixed list of
	 * three. getPageTitle returns an empty title for positions outside that list rather than
	 * throwing.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter{

		private ArrayList<Fragment> fragments;
		private List<String> titles;

		public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
			// Titles are chosen once, when the adapter is built. A later change to the recommend
			// setting takes effect only when onViewCreated builds a new adapter.
			if(UserUtilsLite.isRecommendEnabled()){
				titles=Arrays.asList("猜你喜欢", "关注", "房间");
			}else{
				titles=Arrays.asList("精彩直播", "关注", "房间");

			}

		}

		private boolean isValidPosition(int position) {
			return position >= 0 && position < titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments != null ? fragments.size() : 0;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {

			if (!isValidPosition(position)) {
				return "";
			}
			return titles.get(position);
		}
	}

	/**
	 * Needs onViewCreated to have run first, because viewPager is only assigned there.
	 */
	public void scrollToDefaultPage() {
		int currentPosition = viewPager.getCurrentItem();
		viewPager.setCurrentItem(1);
		if(subFocusFragment != null){
			subFocusFragment.refresh();
		}
	}
	
	/**
	 * Same notification logic as onResume for callers outside the lifecycle. It also checks
	 * rootView for null before posting, since this can run before any view exists.
	 */
	public void checkNotificationState() {
		Context con = AppEnvLite.getContext();
		if (NotificationsUtils.isNotificationEnabled(con)) {
			if (!notifyOpenToastShown  && !SystemNotifyManager.isEnabled()) {
				notifyOpenToastShown = true;
				ToastUtils.showToast(con, "系统通知已打开");
				FragmentActivity act = getActivity();
				if (act != null) {
					EventAgentWrapper.onEvent(act, "push_new_open_", "push_new_open_", "follow");
				}
			}
		} else if (!AccountTipsManager.isTipsShown() && SystemNotifyManager.isEnabled() && notifyManager != null) {
				notifyOpenToastShown = NotificationsUtils.isNotificationEnabled(con);
				if(rootView != null){
					rootView.post(new Runnable() {
						@Override
						public void run() {
							notifyManager.showTip("以免错过关注主播的动态", 1);
						}
					});
				}
		}
	}

    /**
     * A tap on the already current position sends notifyPageVisibility(true) before
     * setCurrentItem. Taps on other positions only switch pages.
     */
    private void selectPage(int position) {
        if (position == currentPage) {
            notifyPageVisibility(true, position);
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Only the focus page at index 0 is forwarded; other positions are ignored.
     */
    public void notifyPageVisibility(boolean onShow, int position) {
        if (position == 0) {
            if (subFocusFragment != null) {
                subFocusFragment.notifyPageVisibility(onShow);
            }
        }
    }
}
