package com.bralefen.home

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean
import com.bralefen.main.explore.activity.CityIconManager
import com.bralefen.main.message.ChatUnReadDotAndNumBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.staggeredfeed.RequestCheckOverlap

/** The home tab (HomeFragment): a pager of category pages under a tab strip. */
interface Contract {

    interface ViewManager : SwipeTrigger, SwipeRefreshTrigger {
        fun setPresenter(presenter: Presenter)
        fun onAttach(context: Context)
        fun setupPage(viewPagerMarginBottom: Int, secondFloorListener: HomeFragment.OnSecondFloorScrollListener?, overlapRequester: RequestCheckOverlap?)
        fun getLayoutResId(): Int
        fun initViews(view: View, fragmentManager: FragmentManager)
        fun showCategories(categories: List<TitleCategoryBean>)
        fun showCityIcon(cityIcon: CityIconManager.CityIconBean)
        /** Selects the page of the category (rank name). */
        fun loadFeed(category: String?, subCategory: String?)
        fun getCurrentFragment(): Fragment?
        fun setPageVisible(visible: Boolean)
        fun onHiddenChanged(hidden: Boolean)
        fun onStart()
        fun onResume()
        fun onPause()
        fun onPushMessage(message: BasePushMessage)
        fun onUnreadChanged(bean: ChatUnReadDotAndNumBean)
    }

    interface Presenter {
        fun attachView(viewManager: ViewManager)
        /** Shows the stored categories and asks the server for fresh ones. */
        fun start()
        fun updateCityIcon(changeCityIconBean: CityIconManager.ChangeCityIconBean)
        /** The category asked for by the host (arguments); null keeps the current page. */
        fun onCategoryChanged(category: String?, subCategory: String?)
        fun showCategory(category: String, subCategory: String?)
        fun getCategory(): String?
    }
}
