/*
 * Keeps the attached view manager and the last category selected. start asks ExploreTagManager to
 * make sure categories are loaded, then shows its current list. A category change selects that
 * page through loadFeed. Calls made before attachView reach no view but still record the category.
 */
package com.bralefen.home

import com.bralefen.main.explore.activity.CityIconManager
import com.bralefen.main.exploretag.manager.ExploreTagManager

/** Categories come from ExploreTagManager (stored list, refreshed from the server at start). */
class HomePresenter : Contract.Presenter {
    private var viewManager: Contract.ViewManager? = null
    private var category: String? = null

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
    }

    override fun start() {
        ExploreTagManager.ensureCategoriesLoaded()
        viewManager?.showCategories(ExploreTagManager.getCategories())
    }

    override fun updateCityIcon(changeCityIconBean: CityIconManager.ChangeCityIconBean) {
        // A change that carries no icon bean is ignored.
        changeCityIconBean.cityIconBean?.let { viewManager?.showCityIcon(it) }
    }

    override fun onCategoryChanged(category: String?, subCategory: String?) {
        if (category != null) {
            showCategory(category, subCategory)
        }
    }

    override fun showCategory(category: String, subCategory: String?) {
        this.category = category
        viewManager?.loadFeed(category, subCategory)
    }

    override fun getCategory(): String? = category
}
