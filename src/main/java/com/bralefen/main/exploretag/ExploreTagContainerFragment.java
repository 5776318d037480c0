/*
 * Hosts the explore tab: a ViewPager of category pages built from ExploreTagManager's categories,
 * bound to a PagerSlidingTabStripEx, with a starting page chosen by getDefaultPageIndex. The
 * categories list, currentPosition, loginRequiredPosition and pendingCategory are shared by the
 * tab-click, page-change, activity-result and lifecycle handlers, and their list indices are the
 * pager's page indices. The focus category needs a login, so clicks, swipes and activity results
 * that land on it without a token open the login screen or step to a neighbour page. The view is
 * inflated once and initView runs once; event-bus registration spans onCreateView to
 * onDestroyView, and city and category events rename tabs or replace the list in place.
 */
package com.bralefen.main.exploretag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.rallavel.lib.tabindiactorlib.widget.ExtViewPager;
import com.rallavel.lib.tabindiactorlib.widget.LiveCategoryListAdapter;
import com.astuetz.PagerSlidingTabStripEx;
import com.engine.utils.JSONUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.bralefen.base.BaseFragment;
import com.bralefen.childmode.ChildModeChange;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.live.PopupTips;
import com.bralefen.location.Location;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.exploretag.city.ExploreCityFragment;
import com.bralefen.home.classify.ExploreClassifyFeedFragment;
import com.bralefen.main.exploretag.hot.ExploreHotFragment;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.main.exploretag.manager.ExploreTagManagerActivity;
import com.bralefen.main.exploretag.map.customview.localmenu.MapOptionMenu;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.ui.WorldRedpackageFlyView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.FragmentTracer;
import com.bralefen.statistics.StartupStatisticHelper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.voice.VoicePlayViewCloseEvent;
import com.qihoo.qchatkit.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment of Tab 发现
 */
public class ExploreTagContainerFragment extends BaseFragment {
    /**
     * Inflated only when null and returned again on later onCreateView calls, so views, pager and
     * adapters survive view recreation and onViewCreated skips initView.
     */
    private View rootView;
    private ExploreTagPagerAdapter pagerAdapter;
    private ExtViewPager viewPager;
    private LiveCategoryListAdapter categoryAdapter;
    private PagerSlidingTabStripEx tabStrip;
    /**
     * Package-visible hook with no setter here; page-type changes and red-packet visibility are
     * reported to it, and null means both are dropped.
     */
    PagerListener pagerListener;
    /**
     * Kept as the same list instance: updateCategories clears and refills it instead of replacing
     * it, so adapters that were handed this list see the new entries.
     */
    public List<TitleCategoryBean> categories = new ArrayList<>();
    PopupTips popupTips;
    private WorldRedpackageFlyView redpackageFlyView;
    /**
     * Index last selected by this fragment's own code; onTabClick compares it with the clicked
     * index to turn a second click on the same tab into a reload.
     */
    private int currentPosition;
    /**
     * rank_name taken from the "category" argument; it stays set until selectPendingCategory finds
     * a match, so onResume and onHiddenChanged retry it.
     */
    private String pendingCategory;
    /**
     * Lets onPageScrolled open the login screen only once per drag; onResume resets it.
     */
    boolean loginJumped = false;

    /**
     * Resolves the city in a fixed order: the current location when following location is on,
     * otherwise a city stored as JSON, otherwise the current location when nothing is stored and
     * auto-locate is allowed. May return null.
     */
    public static CityIconManager.CityIconBean getSelectedCity() {
        CityIconManager.CityIconBean result = null;
        String info = "";
        CityIconManager cityIconManager = CityIconManager.getInstance();
        if (PreferenceManagerLite.isFollowLocation()) {
            // The lookup key is province and city joined with no separator.
            return cityIconManager.getCityIconBean(Location.getProvince() + Location.getCity());
        }
        try {
            info = PreferenceManagerLite.getString("select_city_preference_key");
            if (!TextUtils.isEmpty(info)) {
                CityIconManager.CityIconBean item = JSONUtils.fromJson(CityIconManager.CityIconBean.class, info);
                // A null or invalid stored city is removed, but info stays non-empty, so this call
                // returns null and skips the location fallback; only the next call falls through
                // to location.
                if (item != null && cityIconManager.isValidCity(item)) {
                    result = item;
                } else {
                    PreferenceManagerLite.remove("select_city_preference_key");
                }
            }
        } catch (Exception e) {

        }

        // Runs only when nothing was stored, so a stored-but-rejected entry does not reach this
        // branch on the same call.
        if (TextUtils.isEmpty(info) && !PreferenceManagerLite.isAutoLocateDisabled()) {
            result = cityIconManager.getCityIconBean(Location.getProvince() + Location.getCity());
            // Records the located city and clears the first-locate flag only when the title
            // differs from the recorded one, so this logging happens once per change.
            if (result != null && !TextUtils.equals(result.title, PreferenceManagerLite.getLocatedCity())) {
                PreferenceManagerLite.setLocatedCity(result.title);
                LivingLog.logInfo("ExploreTagContainerFragment", "ExploreTagContainerFragment.getSelectedCity##自动定位城市:" + result.title);
                PreferenceManagerLite.isFirstLocate();
                PreferenceManagerLite.setFirstLocate(false);
            }
        }
        return result;
    }

    /**
     * Builds the page set and the tab strip, reports startup statistics, wires the red packet
     * view, applies the "category" argument and, in child mode, overlays a separate feed fragment.
     */
    private void initView() {
        View back = rootView.findViewById(com.ixvavan.kuaiya.R.id.dea);
        List<TitleCategoryBean> temp = ExploreTagManager.getCategories();
        // Appends to the shared list; initView runs only while viewPager is null, so this fills
        // the list once per fragment instance.
        categories.addAll(temp);
        CityIconManager.CityIconBean currentCity = null;
        // Every city category gets the resolved city's title; with no city category currentCity
        // stays null and the adapter receives null.
        for (TitleCategoryBean catagory : categories) {
            if (catagory.isCity()) {
                currentCity = getSelectedCity();
                if (currentCity == null) {
                    // No selected or located city: the default city is used and recorded as the
                    // located city.
                    currentCity = CityIconManager.getDefaultCity();
                    PreferenceManagerLite.setLocatedCity(currentCity.title);
                    LivingLog.logInfo("ExploreTagContainerFragment", "ExploreTagContainerFragment.initView##自动定位城市:" + currentCity.title);
                }
                catagory.displayName = currentCity.title;
            }
        }

        viewPager = (ExtViewPager) rootView.findViewById(R.id.live_pager);
        pagerAdapter = new ExploreTagPagerAdapter(getChildFragmentManager(), categories);
        pagerAdapter.setCityIcon(currentCity);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // getDefaultPageIndex also sets loginRequiredPosition, so the login gate is known before
        // the first selection.
        currentPosition = getDefaultPageIndex();
        viewPager.setCurrentItem(currentPosition);

        final int position = currentPosition;
        // Only page 0 is reported here; temp holds the same entries as the start of categories at
        // this point.
        if (position == 0) {
            TitleCategoryBean mTitleCategoryBean = temp.get(position);
            EventAgentWrapper.onEvent(getActivity(), "square_tab_show", "rank_name", mTitleCategoryBean.rank_name, "tag_name", mTitleCategoryBean.name);
        }

        // Bounds check covers an empty category list; the startup report is sent unless the
        // starting page is the hot tab.
        if (position >= 0 && position < categories.size() && !categories.get(position).isHot()) {
            StartupStatisticHelper.reportStartup();
        }
        categoryAdapter = new CategoryListAdapter(getActivity());

        tabStrip = (PagerSlidingTabStripEx) rootView.findViewById(com.ixvavan.kuaiya.R.id.cm1);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabBackground(com.ixvavan.kuaiya.R.drawable.af1);
        tabStrip.setOnPagerTabClickListener(tabClickListener);

        ViewGroup view = (ViewGroup) rootView.findViewById(com.ixvavan.kuaiya.R.id.dq4);

        redpackageFlyView = (WorldRedpackageFlyView) rootView.findViewById(com.ixvavan.kuaiya.R.id.f15);
        // Red packet visibility is forwarded to pagerListener when one is set.
        redpackageFlyView.setVisibleListener(new WorldRedpackageFlyView.WorldRedPackageVisibleListener() {
            @Override
            public void onVisible() {
                if (pagerListener != null) {
                    pagerListener.onRedPackageVisible();
                }
            }
        });
        boolean status = WorldRedPackageManager.enabled;
        redpackageFlyView.update();
        Bundle bundle = getArguments();
        // The argument is applied immediately; if no category matches, it stays pending for
        // onResume and onHiddenChanged.
        if (bundle != null) {
            pendingCategory = bundle.getString("category");

            selectPendingCategory();
        }

        // Child mode shows the stub overlay, labels it with the display uid or the uid when that
        // is empty, and opens the mode dialog on click.
        if (PreferenceManagerLite.isChildMode()) {
            ((ViewStub)rootView.findViewById(com.ixvavan.kuaiya.R.id.exx)).inflate();
            if (UserUtilsLite.hasToken()) {
                String hid = UserUtilsLite.getDisplayUid();
                if (TextUtils.isEmpty(hid)) {
                    hid = UserUtilsLite.getUid();
                }
                TextView tv = (TextView) rootView.findViewById(com.ixvavan.kuaiya.R.id.e89);
                tv.setText(StringUtils.getString(R.string.bralefen_number, hid));
            }
            rootView.findViewById(com.ixvavan.kuaiya.R.id.pq).setOnClickListener(v -> onChildModeClick(v));
            final TitleCategoryBean item = new TitleCategoryBean();
            item.rank_name = "tag_青少年";
            ExploreClassifyFeedFragment exploreClassifyFeedFragment = ExploreClassifyFeedFragment.createWithArguments(item, 0);
            // The feed fragment goes into the activity's fragment manager, not the child manager,
            // tagged with this class's simple name; commitAllowingStateLoss lets the commit run
            // even after state is saved.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(com.ixvavan.kuaiya.R.id.aqu,
                    exploreClassifyFeedFragment, ExploreTagContainerFragment.class.getSimpleName());
            ft.commitAllowingStateLoss();
        }
        AppBarLayout appBarLayout =  (AppBarLayout) rootView.findViewById(com.ixvavan.kuaiya.R.id.gj);

    }

    /**
     * Creates the child-mode dialog helper for the hosting activity and asks it to apply a
     * ChildModeChange built with both flags false.
     */
    private void onChildModeClick(View v) {
        ChildModeDialogHelper.Companion companion = ChildModeDialogHelper.Companion;
        ChildModeDialogHelper helper = companion.create(getActivity());
        ChildModeChange childModeChange = new ChildModeChange(false, false);
        helper.changeMode(childModeChange);
    }

    final float topOffset =  DisplayUtils.dip2px(50.0F);

    /**
     * Adapter for the category list; onBindItem is empty, so items get no extra binding from this
     * subclass.
     */
    class CategoryListAdapter extends LiveCategoryListAdapter {
        Context context;

        public CategoryListAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onBindItem(int position, int rowId, TitleCategoryBean mTitleCategoryBean, LiveCategoryListAdapter.LiveCategoryHolder holder) {
        }
    }

    /**
     * Linear search by rank_name; the first match wins and clears the pending value. No match
     * leaves it set. When the value is non-empty, viewPager must already exist.
     */
    private void selectPendingCategory() {
        if (TextUtils.isEmpty(pendingCategory)) {
            return;
        }

        for (int i = 0; i < categories.size(); ++i) {
            if (categories.get(i).rank_name.equals(pendingCategory)) {
                viewPager.setCurrentItem(i);
                currentPosition = i;

                pendingCategory = null;

                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // viewPager is null only before the first initView, so a recreated view reuses the
        // existing setup.
        if (getActivity() != null && !getActivity().isFinishing() &&viewPager == null){
            initView();
        }
    }

    /**
     * Index of the first focus category, or -1 when there is none.
     */
    private int findFocusedIndex() {
        for (int i = 0; i < categories.size(); ++i) {
            if (categories.get(i).isFocuse()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Index of the first hot category, or -1 when there is none.
     */
    private int findHotIndex() {
        for (int i = 0; i < categories.size(); ++i) {
            if (categories.get(i).isHot()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the hot page unless it coincides with the focus page. Example: [focus, hot, city]
     * gives hot 1, focus 0, so 1; with no hot tag and focus at 0, hot becomes 0, equals focus, and
     * with 3 categories the result is 1.
     */
    private int getDefaultPageIndex() {
        if (!TextUtils.isEmpty("")) {
            for (int i = 0; i < categories.size(); ++i) {
                if ("".equals(categories.get(i).rank_name)) {
                    return i;
                }
            }
        }

        int hotIndex = findHotIndex();
        int focusIndex = findFocusedIndex();
        // Side effect: sets the login gate used by tab clicks, swipes and activity results.
        loginRequiredPosition = focusIndex;

        if (hotIndex == -1) {
            hotIndex = 0;
        }

        // hotIndex is never -1 here, so equality means the focus page is the hot page; only when
        // both are 0 and another page exists is index 1 chosen to skip it.
        if (hotIndex == focusIndex) {
            if (hotIndex == 0 && categories.size() > 1) {
                return 1;
            }
        } else {
            return hotIndex;
        }

        return 0;
    }

    /**
     * Like getSelectedCity, but falls back to the default city and records its title as the
     * located city.
     */
    public static final CityIconManager.CityIconBean getCurrentCity() {
        CityIconManager.CityIconBean result = getSelectedCity();
        if (result == null) {
            result = CityIconManager.getDefaultCity();
            PreferenceManagerLite.setLocatedCity(result.title);
        }
        return result;
    }

    /**
     * Asks the adapter for the page at the current index and casts it; the cast throws
     * ClassCastException if that page does not implement TabFragListener.
     */
    public TabFragListener getCurrentListener() {
        if (viewPager != null && pagerAdapter != null) {
            TabFragListener listener = (TabFragListener) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (listener != null) {
                return listener;
            }
        }

        return null;
    }

    /**
     * Despite its name, it calls onLeave on the current page when that page is a hot or tag
     * fragment; other page types are left alone.
     */
    public void refreshCurrentTab() {
        TabFragListener tabFrag = getCurrentListener();
        if (tabFrag instanceof ExploreHotFragment) {
            ((ExploreHotFragment)tabFrag).onLeave();
        } else if (tabFrag instanceof ExploreTagFragment) {
            ((ExploreTagFragment)tabFrag).onLeave();
        }
    }

    public boolean isHotTabSelected() {
        TabFragListener tabFrag = getCurrentListener();
        return tabFrag instanceof ExploreHotFragment;
    }

    /**
     * Null or empty input is ignored. The list is refilled in place and the login gate is
     * recomputed, but currentPosition is not adjusted to the new entries.
     */
    public void updateCategories(List<TitleCategoryBean> categories) {
        if (categories != null && categories.size() > 0) {
            this.categories.clear();
            this.categories.addAll(categories);
            loginRequiredPosition = findFocusedIndex();

            if (categoryAdapter != null) {
                categoryAdapter.setCategories(this.categories);
            }

            if (pagerAdapter != null) {
                LivingLog.logInfo("liuwei", "resetData");
                pagerAdapter.updateCategories(this.categories);
            }
        }
    }

    /**
     * Asks the current page to load; isTop is passed through unchanged.
     */
    public void setCurrentTabLoading(final boolean isTop) {
        if (viewPager != null && pagerAdapter != null) {
            TabFragListener tabFrag = getCurrentListener();
            if (tabFrag != null) {
                tabFrag.loadData(isTop);
            }
        }
    }

    /**
     * Without a token, a click on the login tab opens login and leaves the page unchanged. A
     * repeat click on the current tab reloads it with isTop true. refreshCurrentTab runs in both
     * branches, on whichever page is current afterwards.
     */
    private PagerSlidingTabStripEx.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnPagerTabClickListener() {
        @Override
        public void onTabClick(int position) {
            if (loginRequiredPosition != -1 && loginRequiredPosition == position && !UserUtilsLite.hasToken()) {
                ActivityJumpUtils.jumpLoginActivity(getActivity());
            } else {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                    if (currentPosition == position) {
                        setCurrentTabLoading(true);
                    }

                    currentPosition = position;
                }
            }
            refreshCurrentTab();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Each scroll state change posts VoicePlayViewCloseEvent, so listening voice views
            // close as soon as paging starts or stops.
            EventBusManager.getInstance().getEventBus().post(new VoicePlayViewCloseEvent());

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Dragging over the login tab without a token opens login once and moves off the tab.
            // Example: with 4 pages and the tab at 3, i is 2; with a single page at 0, i is -1 and
            // nothing moves.
            if (loginRequiredPosition != -1 && loginRequiredPosition == position && !UserUtilsLite.hasToken() &&!loginJumped) {
                ActivityJumpUtils.jumpLoginActivity(getActivity());
                {
                    int i = position + 1 < pagerAdapter.getCount() ? position + 1 : position - 1;
                    // Moves past the login tab to the next index, or to the previous one when
                    // the login tab is the last.
                    if (i >= 0) {
                        viewPager.setCurrentItem(i);
                        currentPosition  = i;
                    }
                }
                // Blocks repeat jumps during the same visit until onResume clears it.
                loginJumped = true;
            }

        }

        @Override
        public void onPageSelected(int position) {
            // Swiping onto the focus tab without a token skips ahead one page, or back one when
            // it is the last. That selection fires this listener again for the new index.
            if (position == loginRequiredPosition && !UserUtilsLite.hasToken()) {
                // Example: with 3 pages and the focus tab at index 2, i is 1.
                int i = position + 1 < pagerAdapter.getCount() ? position + 1 : position - 1;
                if (i >= 0) {
                    viewPager.setCurrentItem(i);
                    currentPosition = i;
                }
            } else {
                // Trace key is the fragment class plus "_" and the rank_name; the hide and resume
                // paths use "," instead.
                Object fragment = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment != null) {
                    FragmentTracer.onPageStart(getActivity(), String.valueOf(fragment.getClass()) + "_" + categories.get(position).rank_name);
                }

                TitleCategoryBean mTitleCategoryBean = categories.get(position);
                EventAgentWrapper.onEvent(getActivity(), "square_tab_show", "rank_name", mTitleCategoryBean.rank_name, "tag_name", mTitleCategoryBean.name);


                TabFragListener listener = getCurrentListener();

                // Selecting the hot page refreshes UrgentActivityManager with false.
                if (listener instanceof ExploreHotFragment) {
                    UrgentActivityManager.getInstance().refresh(false);
                }

                if (listener != null) {
                    // An empty page loads only when the network is connected; otherwise it stays
                    // empty until a later selection or click.
                    if (listener.getCount() == 0) {
                        if (NetworkUtils.isNetworkConnected(getActivity())) {
                            listener.loadData(false);
                        }
                    }
                }

                listener.onTabSelected();


            }

            // Runs for the redirect branch too, using the incoming position. The hot page sends
            // type 1 with its header view, any other page sends 0 and null; the cast assumes the
            // current hot page is an ExploreHotFragment.
            if (pagerListener != null) {
                if (categories != null && categories.get(position).isHot()) {
                    ExploreHotFragment listener = (ExploreHotFragment) getCurrentListener();
                    pagerListener.onPageTypeChanged(1, listener.getHeaderView());
                } else {
                    pagerListener.onPageTypeChanged(0,  null);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 returns the picked category; it is matched by rank_name and blocked by the
        // same login gate. Any exception, for example when the intent has no such extra, ends the
        // handling without selecting a page.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            try {
                TitleCategoryBean titleCategoryBean = data.getParcelableExtra("category");
                for (int i = 0; i < categories.size(); ++i) {
                    if (categories.get(i).rank_name.equals(titleCategoryBean.rank_name)) {
                        if (loginRequiredPosition != -1 && loginRequiredPosition == i && !UserUtilsLite.hasToken()) {
                            ActivityJumpUtils.jumpLoginActivity(getActivity());
                        } else {
                            viewPager.setCurrentItem(i);
                            currentPosition = i;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                
            }
        }

        // The superclass is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Index of the focus category, which needs a login. It is -1 when there is none;
     * getDefaultPageIndex and updateCategories set it.
     */
    int loginRequiredPosition = -1;

    /**
     * Category loading is ensured before initView reads them. The isRegistered check matters
     * because EventBus throws when the same subscriber registers twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        MapOptionMenu.refresh();
        ExploreTagManager.ensureCategoriesLoaded();
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        if (rootView == null) {
            rootView = inflater.inflate(com.ixvavan.kuaiya.R.layout.rf, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * When shown, the current page is told, a pending category is applied and a trace page starts.
     * When hidden, the trace page ends, popupTips is shown and onLeave runs. Both paths index
     * categories with the pager's current item.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TabFragListener currentFrag = getCurrentListener();
        int position = viewPager.getCurrentItem();
        if (!hidden) {
            if (currentFrag != null) {
                currentFrag.onParentHiddenChanged(false);
            }
            selectPendingCategory();
            FragmentTracer.onPageStart(getActivity(), String.valueOf(currentFrag.getClass()) + "," + categories.get(position).rank_name);
        } else {
            FragmentTracer.onPageEnd(getActivity(), String.valueOf(currentFrag.getClass()) + "," + categories.get(position).rank_name);
            if (popupTips != null) {
                popupTips.show();
            }
            refreshCurrentTab();
        }
    }

    /**
     * Records the pause for the current page class and runs onLeave on it.
     */
    @Override
    public void onPause() {
        super.onPause();
        TabFragListener listener = getCurrentListener();
        if (listener != null) {
            FragmentTracer.onFragmentPause(getActivity(), listener.getClass());
        }
        refreshCurrentTab();
    }

    /**
     * Skips the menu refreshes on the first resume, since onCreateView has just refreshed
     * MapOptionMenu.
     */
    boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the one-time login jump in onPageScrolled for this visit.
        loginJumped = false;
        TabFragListener currentFrag = getCurrentListener();
        int position = viewPager.getCurrentItem();
        if (currentFrag != null) {
            FragmentTracer.onPageStart(getActivity(), String.valueOf(currentFrag.getClass()) + "," + categories.get(position).rank_name);
        }

        if (!firstResume) {
            HotOptionMenu.refresh();
            // MapOptionMenu refreshes once per nearby category, so two nearby categories refresh
            // it twice.
            for (TitleCategoryBean itemBean : categories) {
                if (itemBean.isNearby()) {
                    MapOptionMenu.refresh();
                }
            }
        }
        firstResume = false;

        selectPendingCategory();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the feed fragments' shared RecycledViewPool on each stop.
        ExploreClassifyFeedFragment.clearRecycledViewPool();
    }

    /**
     * An explicit city change renames every city tab and refreshes both adapters. The posted
     * Runnable runs after these updates on the main thread and calls onCityChanged when the
     * current page is an ExploreCityFragment; any exception there is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CityIconManager.ChangeCityIconBean changeCityIconBean) {
        if (changeCityIconBean != null && changeCityIconBean.cityIconBean != null) {
            for (TitleCategoryBean catagory : categories) {
                if (catagory.isCity()) {
                    catagory.displayName = changeCityIconBean.cityIconBean.title;
                    pagerAdapter.setCityIcon(changeCityIconBean.cityIconBean);
                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();
                    tabStrip.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                                if (fragment instanceof ExploreCityFragment) {
                                    ((ExploreCityFragment) fragment).onCityChanged();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * An auto-located city is applied only when auto-locate is allowed, the title differs from the
     * recorded one and no manual city is stored. Tabs are matched by a "local_" rank_name, not by
     * isCity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CityIconManager.CityIconBean cityIconBean) {
        if (cityIconBean != null
                && !PreferenceManagerLite.isAutoLocateDisabled()
                && !TextUtils.equals(cityIconBean.title, PreferenceManagerLite.getLocatedCity())
                && TextUtils.isEmpty(PreferenceManagerLite.getString("select_city_preference_key"))) {
            for (TitleCategoryBean catagory : categories) {
                if (catagory.rank_name.contains("local_")) {
                    catagory.displayName = cityIconBean.title;
                    pagerAdapter.setCityIcon(cityIconBean);
                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();
                    tabStrip.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                                if (fragment instanceof ExploreCityFragment) {
                                    ((ExploreCityFragment) fragment).onCityChanged();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    // Recording the title makes a later event with the same city fail the filter
                    // above.
                    PreferenceManagerLite.setLocatedCity(cityIconBean.title);
                    LivingLog.logInfo("ExploreTagContainerFragment", "ExploreTagContainerFragment.onEventMainThread##自动定位城市:" + cityIconBean.title);
                    // No toast on the first location; setFirstLocate(false) then allows it for
                    // later changes.
                    if (!PreferenceManagerLite.isFirstLocate()) {
                        ToastUtils.showToast(getActivity(), StringUtils.getString(com.ixvavan.kuaiya.R.string.z4, cityIconBean.title));
                    }
                    PreferenceManagerLite.setFirstLocate(false);
                }
            }
        }
    }

    /**
     * Category edits from ExploreTagManagerActivity replace the list through updateCategories,
     * which ignores null or empty lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExploreTagManagerActivity.TitleCategoryChangeBean changeBean) {
        if (changeBean != null) {
            updateCategories(changeBean.newCategories);
        }
    }

    /**
     * Callback for the host: onPageTypeChanged receives 1 and the hot header view for the hot
     * page, 0 and null otherwise. onRedPackageVisible defaults to doing nothing.
     */
    public interface PagerListener{
        void onPageTypeChanged(int direction, View view);
        default void onRedPackageVisible() {
        }
    }

}
