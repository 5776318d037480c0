package com.bralefen.main.exploretag.city;

import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.exploretag.ExploreTagFragment;
import com.bralefen.main.exploretag.hot.ExploreHotAdapterDataLoader;

/**
 * The city page: the lives of the selected city (its name, e.g. "local_北京市", is the rank name
 * paged). A new city reloads the page.
 */
public class ExploreCityFragment extends ExploreTagFragment {

    private CityIconManager.CityIconBean selectedCity;

    public static ExploreCityFragment newInstance(Bundle bundle, int index) {
        return newInstance(bundle, index, "");
    }

    public static ExploreCityFragment newInstance(Bundle bundle, int index, String sourceName) {
        ExploreCityFragment fragment = new ExploreCityFragment();
        fragment.setArguments(withIndex(bundle, index, sourceName));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && selectedCity == null) {
            selectedCity = getArguments().getParcelable("selectedCity");
        }
    }

    @Override
    protected String getRankName() {
        if (selectedCity != null && !TextUtils.isEmpty(selectedCity.name)) {
            return selectedCity.name;
        }
        return super.getRankName();
    }

    public void setSelectedCity(CityIconManager.CityIconBean city) {
        selectedCity = city;
    }

    /** Reloads the page, from the selected city when it changed. */
    public void refresh(boolean showIndicator) {
        if (adapter == null) {
            return;
        }
        dataLoader = new ExploreHotAdapterDataLoader(getRankName());
        dataLoader.setRefreshAdapter(adapter);
        listWrapper.setupList(listWrapper.getRecyclerView().getLayoutManager(), adapter, dataLoader, null);
        scrollToTopAndRefresh(showIndicator);
    }

    /** The city chosen elsewhere changed (the container tells every city page). */
    public void onCityChanged() {
        CityIconManager.CityIconBean city = getArguments() != null ? (CityIconManager.CityIconBean) getArguments().getParcelable("selectedCity") : null;
        if (city != null) {
            selectedCity = city;
        }
        refresh(true);
    }
}
