package com.bralefen.home.channels.hot

import com.bralefen.manager.PreferenceManagerLite

/** The hot list's tab guide (on the second grid) is shown once per install. */
private const val KEY_TAB_GUIDE_SHOWN = "hot_tab_guide_shown"

fun isHighlightEnabled(): Boolean = !PreferenceManagerLite.getBoolean(KEY_TAB_GUIDE_SHOWN, false)

fun onTabGuideShown() {
    PreferenceManagerLite.setBoolean(KEY_TAB_GUIDE_SHOWN, true)
}
