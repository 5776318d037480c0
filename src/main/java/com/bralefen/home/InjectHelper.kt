package com.bralefen.home

/** Gives HomeFragment its view manager and presenter. */
object InjectHelper {
    fun inject(fragment: HomeFragment) {
        fragment.presenter = HomePresenter()
        fragment.viewManager = HomeViewManager()
    }
}
