/*
 * Opens a single explore category on its own screen. onCreate reads the category and a name source
 * from the launching intent, picks a fragment by the category's kind and places it in the
 * container. It finishes instead when the intent, the category or its rank_name is missing, when
 * the category is hot, or when a city category finds no city. City categories resolve a city from
 * a saved preference, then from the device location, then from the default city, and rename the
 * category and title bar after it. The activity stays registered with the event bus for its whole
 * life, keeping the latest NetWorkBean for getNetWorkBean and rebuilding the city fragment when a
 * city-change event arrives.
 */
package com.ixvavan.kuaiya.main.exploretag;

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
import com.bralefen.main.exploretag.ExploreTagFragment;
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

public class PingdaoluodiyeActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver {
    public static final String TAG = PingdaoluodiyeActivity.class.getSimpleName();
    /**
     * Static, so it is shared across instances; here it is only read, giving each created fragment
     * and the category a position of 0.
     */
    private static int tabPosition = 0;
    private NetWorkBean netWorkBean;
    String nameSource;
    private CityIconManager.CityIconBean selectedCity;
    private BaseFragment currentFragment;
    private TopBarView topBarView;

    TitleCategoryBean category;

    /**
     * Returns the city stored as JSON under the selected-city preference if it parses and
     * CityIconManager still knows it; otherwise the preference is removed. Only when no such
     * string was stored (or reading threw before it was set) and auto-location is allowed does it
     * fall back to the city found from the location's province plus city. A stored but invalid
     * string therefore yields null rather than a located city.
     */
    private CityIconManager.CityIconBean loadSelectedCity(){
        CityIconManager.CityIconBean selectedCity = null;
        CityIconManager cityIconManager = CityIconManager.getInstance();
        String selectedCityStr = null;
        try {
            selectedCityStr = PreferenceManagerLite.getString("select_city_preference_key");
            if (!TextUtils.isEmpty(selectedCityStr)) {
                CityIconManager.CityIconBean savedSelectedCity = null;
                savedSelectedCity = JSONUtils.fromJson(CityIconManager.CityIconBean.class, selectedCityStr);
                if (savedSelectedCity != null && cityIconManager.containsCity(savedSelectedCity)) {
                    selectedCity = savedSelectedCity;
                } else {
                    PreferenceManagerLite.remove("select_city_preference_key");
                }
            }
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(selectedCityStr) && !PreferenceManagerLite.isAutoLocateDisabled()) {
            String cityId = Location.getProvince() + Location.getCity();
            selectedCity = cityIconManager.findCity(cityId);
            //保存自动定位的城市
            if (selectedCity != null && !TextUtils.equals(selectedCity.title, PreferenceManagerLite.getLocatedCity())) {

                // Reached only when the located city differs from the last one saved, so an
                // unchanged location does not log or toast again. The locate flag is then set to
                // false.
                PreferenceManagerLite.setLocatedCity(selectedCity.title);
                LivingLog.d(TAG, "PingdaoluodiyeActivity.getSelectedCity##自动定位城市:" + selectedCity.title);
                if (!PreferenceManagerLite.isLocateToastDisabled()) {
                    ToastUtils.showToast(PingdaoluodiyeActivity.this, StringUtils.getString(R.string.w2, selectedCity.title));
                }
                PreferenceManagerLite.setLocateFlag(false);
            }

        }
        return selectedCity;
    }

    /**
     * Resolves a city only if ExploreTagManager lists a city category. Each city category triggers
     * a lookup that falls back to the default city and records it as the located city. The result
     * is therefore null only when no category is a city, which makes onCreate finish.
     */
    private CityIconManager.CityIconBean initCityIconBean() {
        CityIconManager.CityIconBean selectedCity = null;
        for (TitleCategoryBean categoryBean : ExploreTagManager.getCategories()) {
            if (categoryBean.isCity()) {
                selectedCity = loadSelectedCity();
                if (selectedCity == null) {//两个都没有就用默认城市
                    selectedCity = CityIconManager.getDefaultCity();
                    PreferenceManagerLite.setLocatedCity(selectedCity.title);
                    LivingLog.d(TAG, "PingdaoluodiyeActivity.initCityIconBean##自动定位城市:" + selectedCity.title);
                }
            }
        }
        return selectedCity;
    }


    public static void start(Context context, TitleCategoryBean category, String nameSource) {
        Intent intent = new Intent(context, PingdaoluodiyeActivity.class);
        intent.putExtra("key_title_category", category);
        intent.putExtra("key_name_source", nameSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the intent checks, so even instances that finish early are
        // registered and rely on onDestroy to unregister.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        category = intent.getParcelableExtra("key_title_category");
        if (category == null || TextUtils.isEmpty(category.rank_name)) {
            finish();
            return;
        }
        nameSource = intent.getStringExtra("key_name_source");
        category.position = tabPosition;
        setContentView(R.layout.gv);

        // topBarView must be set before any city fragment is created, because createCityFragment
        // writes the title into it.
        topBarView = (TopBarView) findViewById(R.id.rz);
        topBarView.titleView.setText(TextUtils.isEmpty(category.name) ? "" : category.name);

        FrameLayout flContainer = (FrameLayout) findViewById(R.id.ry);

        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);

        // Hot categories close the screen. City, hot-new-feeds, and the latest, school and
        // guess-like kinds each get a dedicated fragment, with the tag-banner flag set for the
        // last group. Anything else falls back to the classify feed, with an empty string for a
        // missing name source.
        if (category.isHot()) {
            finish();
            return;
        } else if (category.isCity()) {
            selectedCity = initCityIconBean();
            if (selectedCity == null) {
                finish();
                return;
            }
            currentFragment = createCityFragment(selectedCity, nameSource);
        } else if (category.isHotnewfeeds()) {
            currentFragment = ExploreHotnewfeedsFragment.newInstance(bundle, tabPosition);
        } else if (category.isLatest() || category.isSchool_RankName() || category.isGuessLike()) {
            bundle.putBoolean("param_is_tag_banner", true);
            currentFragment = ExploreTagFragment.newInstance(bundle, tabPosition, nameSource);
        } else {
            currentFragment = ExploreClassifyFeedFragment.newInstance(category, tabPosition, true,
                    TextUtils.isEmpty(nameSource) ? "" : nameSource);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ry, currentFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean bean) {
        netWorkBean = bean;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything the superclass saved, so a recreated activity does not restore old
        // fragments and builds its content again in onCreate.
        outState.clear();
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return netWorkBean;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final CityIconManager.ChangeCityIconBean event) {
        // Ignores the event unless this screen shows a city category.
        if (event == null || event.cityIconBean == null || category == null || !category.isCity()) return;

        final ExploreCityFragment cityFragment = createCityFragment(event.cityIconBean, nameSource);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ry, cityFragment);
        // commitAllowingStateLoss lets the swap go ahead even when the event arrives after state
        // has been saved.
        transaction.commitAllowingStateLoss();
        // After 500 ms the new fragment receives the event's city and refreshes. The bundle built
        // in createCityFragment holds the activity's selectedCity field, which this handler does
        // not change.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                cityFragment.updateCity(event.cityIconBean);
                cityFragment.refresh(true);
            }
        }, 500);
    }

    /**
     * Renames the shared category and the bar title to the city's title, or "城市" when the title is
     * empty. It then builds the city fragment with the category and the activity's selectedCity
     * field.
     */
    private ExploreCityFragment createCityFragment(CityIconManager.CityIconBean bean, String name) {
        category.name = TextUtils.isEmpty(bean.title) ? "城市" : bean.title;
        category.displayName = TextUtils.isEmpty(bean.title) ? "城市" : bean.title;
        topBarView.titleView.setText(category.name);

        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        bundle.putParcelable("selectedCity", selectedCity);
        ExploreCityFragment cityFragment = ExploreCityFragment.newInstance(bundle, tabPosition, name);
        return cityFragment;
    }
}
