/*
 * Supplies a ViewPager with one page fragment per tab category, choosing the fragment type from
 * the category's flags and titling each tab from its names. The constructor copies the given
 * categories into its own list, and updateCategories later replaces that list wholesale before
 * calling notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, that call makes the
 * pager discard every existing page and rebuild pages from the new list. The city icon from
 * setCityIcon is read only when a city page is built.
 */
package com.bralefen.main.exploretag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.exploretag.city.ExploreCityFragment;
import com.bralefen.home.classify.ExploreClassifyFeedFragment;
import com.bralefen.main.exploretag.hot.ExploreHotFragment;
import com.bralefen.main.exploretag.hotnewfeeds.ExploreHotnewfeedsFragment;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class ExploreTagPagerAdapter extends FragmentStatePagerAdapter {

    private CityIconManager.CityIconBean cityIcon;

    /**
     * Holds this adapter's own copy of the categories, so later changes to the caller's list do
     * not alter the tabs.
     */
    private List<TitleCategoryBean> categories = new ArrayList<>();

    public ExploreTagPagerAdapter(FragmentManager fm, List<TitleCategoryBean> data) {
        super(fm);
        if (data != null) {
            categories.addAll(data);
        }
    }

    @Override
    public Fragment getItem(int i) {
        LivingLog.logInfo("wzt-explore", "ExploreTagPagerAdapter getItem:" + i);
        // An index outside the list yields no fragment rather than an exception.
        if (i < 0 || i >= categories.size()) {
            return null;
        }
        TitleCategoryBean category = categories.get(i);
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        // The checks run in order and the first matching flag wins, so a category flagged both hot
        // and city gets the hot page.
        if (category.isHot()) {
            return ExploreHotFragment.newInstance(bundle, i);
        } else if (category.isCity()) {
            // Passes null if setCityIcon has not been called yet.
            bundle.putParcelable("selectedCity", cityIcon);
            return ExploreCityFragment.newInstance(bundle, i);
        } else if (category.isHotnewfeeds()) {
            return ExploreHotnewfeedsFragment.newInstance(bundle, i);
        } else if (category.isLatest() || category.isSchool_RankName() || category.isGuessLike()) {
            //最新、学区帮、猜你喜欢
            return ExploreTagFragment.newInstance(bundle, i);
        } else {//一级分类页面
            // This fallback handles any category that matches none of the flags above.
            return ExploreClassifyFeedFragment.createWithArguments(category, i);
        }

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * tablayout指示器顶部标题
     */
    @Override
    public CharSequence getPageTitle(int i) {

        if (categories != null) {
            TitleCategoryBean bean = categories.get(i);
            if (bean != null) {
                // Prefers displayName and falls back to name when displayName is null or empty.
                if (!TextUtils.isEmpty(bean.displayName)) {
                    return bean.displayName;
                } else {
                    return bean.name;
                }
            }
        }
        return "";
    }

    public void updateCategories(List<TitleCategoryBean> lists) {
        // A null or empty list is ignored, so the previous tabs stay in place.
        if (lists != null && lists.size() > 0) {
            LivingLog.logInfo("wzt-explore", "old size:" + categories.size() + ", new Size:" + lists.size());
            categories.clear();
            categories.addAll(lists);
            notifyDataSetChanged();
        }
    }

    public void setCityIcon(CityIconManager.CityIconBean cityIcon) {
        // An already created city page keeps its old value; only pages built after this call
        // receive the new icon.
        this.cityIcon = cityIcon;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LivingLog.logInfo("wzt-explore", "destroyItem, position:" + position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every page as stale, so each one is recreated after a data change instead of
        // being reused at its old index.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LivingLog.logInfo("wzt-explore", "instantiateItem, position:" + position);
        return super.instantiateItem(container, position);
    }
}
