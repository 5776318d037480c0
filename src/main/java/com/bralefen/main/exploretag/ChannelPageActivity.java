/*
 * Opens one explore channel page for the category carried in the launching intent, choosing a
 * content fragment by category type and placing it in the layout container. For city categories it
 * first resolves a city: a saved choice that still validates, else an auto-located city, else the
 * default city. Each change-city event rebuilds the city fragment. The activity registers with the
 * event bus in onCreate and unregisters in onDestroy, receiving network state and city changes on
 * the main thread. Callers launch it through start, which supplies the extras onCreate reads.
 */
package com.bralefen.main.exploretag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.home.classify.ExploreClassifyFeedFragment;
import com.bralefen.location.Location;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.exploretag.city.ExploreCityFragment;
import com.bralefen.main.exploretag.hotnewfeeds.ExploreHotnewfeedsFragment;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.NetWorkBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelPageActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver {
    public static final String TAG = ChannelPageActivity.class.getSimpleName();
    private TopBarView topBar;

    /**
     * Latest network state from the event bus, returned by getNetWorkBean; null until the first
     * NetWorkBean event arrives.
     */
    private NetWorkBean netWorkBean;
    private BaseFragment contentFragment;
    /**
     * Written into category.position and passed to every fragment; nothing in this class assigns
     * it, so it stays 0.
     */
    private static int initPosition = 0;

    /**
     * City the city fragment is built for; set by initCityIconBean in onCreate and replaced by
     * each change-city event.
     */
    private CityIconManager.CityIconBean selectedCity;

    /**
     * Returns the saved city only if its JSON parses and the manager still accepts it.
     * Auto-location is tried only when nothing was saved and auto-locate is not disabled, so an
     * invalid saved value makes this return null.
     */
    private CityIconManager.CityIconBean getSelectedCity() {
        final CityIconManager manager = CityIconManager.getInstance();
        CityIconManager.CityIconBean cityIconBean = null;
        String cityIconStr = null;
        // Any exception is swallowed; cityIconBean stays null, and cityIconStr keeps whatever was
        // read before the failure, which decides below whether auto-location runs.
        try {
            cityIconStr = PreferenceManagerLite.getString("select_city_preference_key");
            if (!TextUtils.isEmpty(cityIconStr)) {
                CityIconManager.CityIconBean parsed = JSONUtils.fromJson(CityIconManager.CityIconBean.class, cityIconStr);
                if (parsed != null && manager.isValidCity(parsed)) {
                    cityIconBean = parsed;
                } else {
                    // Invalid saved data is removed, so later launches no longer parse it.
                    PreferenceManagerLite.remove("select_city_preference_key");
                }
            }
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(cityIconStr) && !PreferenceManagerLite.isAutoLocateDisabled()) {
            // The lookup key is the province joined directly to the city, with no separator.
            cityIconBean = manager.getCityIconBean(Location.getProvince() + Location.getCity());
            if (cityIconBean != null) {
                // The located city is stored and announced only when it differs from the last
                // stored title, so an unchanged location stays silent.
                if (!TextUtils.equals(cityIconBean.title, PreferenceManagerLite.getLocatedCity())) {
                    PreferenceManagerLite.setLocatedCity(cityIconBean.title);
                    LivingLog.logInfo(TAG, "ChannelPageActivity.getSelectedCity##自动定位城市:"+ cityIconBean.title);
                    if (!PreferenceManagerLite.isLocateToastMuted()) {
                        ToastUtils.showToast(ChannelPageActivity.this, StringUtils.getString(R.string.z4, cityIconBean.title));
                    }
                    // This runs whether or not the toast was muted, as long as the located city
                    // changed.
                    PreferenceManagerLite.setLocateToastFlag(false);
                }
            }
        }

        return cityIconBean;
    }

    /**
     * Resolves a city only when ExploreTagManager's list holds a city category; otherwise it
     * returns null and onCreate finishes. If the lookup finds nothing, it falls back to the
     * default city and stores its title as located. With several city categories the lookup
     * repeats and the last result wins.
     */
    private CityIconManager.CityIconBean initCityIconBean() {
        CityIconManager.CityIconBean cityIconBean = null;
        for (TitleCategoryBean categoryBean : ExploreTagManager.getCategories()) {
            if (categoryBean.isCity()) {
                cityIconBean = getSelectedCity();
                if (cityIconBean == null) {
                    cityIconBean = CityIconManager.getDefaultCity();
                    PreferenceManagerLite.setLocatedCity(cityIconBean.title);
                    LivingLog.logInfo(TAG, "ChannelPageActivity.initCityIconBean##自动定位城市:"+ cityIconBean.title);
                }
            }
        }
        return cityIconBean;
    }

    /**
     * Forwarded to fragments as given; only the classify feed swaps a null or empty value for an
     * empty string.
     */
    private String sourceName;// 来源

    /**
     * Stores the category and source name under the keys onCreate reads; a category with an empty
     * rank_name closes the page at once.
     */
    public static void start(Context mContext, TitleCategoryBean category, String sourceName) {
        Intent mIntent = new Intent(mContext, ChannelPageActivity.class);
        mIntent.putExtra("key_title_category", category);
        mIntent.putExtra("key_name_source", sourceName);
        mContext.startActivity(mIntent);
    }

    /**
     * Category from the intent, shared across methods; createCityFragment overwrites its name and
     * displayName.
     */
    TitleCategoryBean category;

    /**
     * Renames the category and the top-bar title to the city title, using a fixed label when the
     * title is empty. It needs topBar, so it may run only after setContentView.
     */
    private ExploreCityFragment createCityFragment(CityIconManager.CityIconBean cityIconBean, String sourceName) {
        category.name = TextUtils.isEmpty(cityIconBean.title) ? "城市" : cityIconBean.title;
        category.displayName = TextUtils.isEmpty(cityIconBean.title) ? "城市" : cityIconBean.title;
        topBar.titleView.setText(category.name);
        Bundle b = new Bundle();
        b.putParcelable("category", category);
        // Passes the field selectedCity, not the cityIconBean argument; callers set the field to
        // the chosen city before calling here.
        b.putParcelable("selectedCity", selectedCity);

        return ExploreCityFragment.newInstance(b, initPosition, sourceName);
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return netWorkBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any early finish; onDestroy unregisters, so a page that
        // closes at once still cleans up.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        Intent mIntent = getIntent();
        if (mIntent == null) {
            finish();
            return;
        }
        category = (TitleCategoryBean) mIntent.getParcelableExtra("key_title_category");
        // A missing category or an empty rank_name ends the page before any layout is set.
        if (category == null || TextUtils.isEmpty(category.rank_name)) {
            finish();
            return;
        }
        sourceName = mIntent.getStringExtra("key_name_source");
        category.position = initPosition;
        setContentView(R.layout.j7);
        topBar = (TopBarView) findViewById(R.id.xb);
        topBar.titleView.setText(TextUtils.isEmpty(category.name) ? "" : category.name);
        FrameLayout container = (FrameLayout) findViewById(R.id.xa);
        // Only the hot-new-feeds and tag branches use this bundle; the city branch builds its own
        // and the classify feed takes the category directly.
        Bundle b = new Bundle();
        b.putParcelable("category", category);
        // Hot categories are not shown here; the page closes right after its layout is set.
        if (category.isHot()) {
            finish();
            return;
        } else if (category.isCity()) {
            selectedCity = initCityIconBean();
            if (selectedCity == null) {
                finish();
                return;
            }
            contentFragment = createCityFragment(selectedCity, sourceName);
        } else if (category.isHotnewfeeds()) {
            contentFragment = ExploreHotnewfeedsFragment.newInstance(b, initPosition);
        } else if (category.isLatest() || category.isSchool_RankName() || category.isGuessLike()) {
            b.putBoolean("param_is_tag_banner", true);
            contentFragment = ExploreTagFragment.newInstance(b, initPosition, sourceName);
        } else {
            // Every other category falls through to the classify feed.
            contentFragment = ExploreClassifyFeedFragment.createWithArguments(category, initPosition, true, !TextUtils.isEmpty(sourceName) ? sourceName : "");
        }
        // replace leaves only this fragment in the container.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.xa, contentFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread; keeps only the most recent state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean netWorkBean) {
        this.netWorkBean = netWorkBean;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing drops what the superclass saved, fragment state included, so a recreated
        // activity builds its content again from the intent in onCreate.
        outState.clear();
    }

    /**
     * Ignores events without a city, and pages whose category is not a city.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final CityIconManager.ChangeCityIconBean b) {
        if (b == null || b.cityIconBean == null || category == null || !category.isCity()) {
            return;
        }
        // Set before the fragment is built, so the new bundle carries the new city.
        selectedCity = b.cityIconBean;
        final ExploreCityFragment a = createCityFragment(b.cityIconBean, sourceName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.xa, a);
        // This commit differs from the one in onCreate. The new fragment is built with the city;
        // it is given the city again and refreshed after a 500 ms delay.
        transaction.commitAllowingStateLoss();

        // b and a are final, so the anonymous runnable can capture the event's city and the exact
        // fragment instance just committed.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                a.setSelectedCity(b.cityIconBean);
                a.refresh(true);
            }
        }, 500);
    }
}
