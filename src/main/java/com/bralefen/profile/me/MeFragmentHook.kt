package com.bralefen.profile.me

import android.view.View

/**
 * What a flavour changes on the Me page once its views exist (see MainActivityLiteHook and
 * SettingActivityLiteHook for the other screens). This build is the full app and changes nothing.
 */
class MeFragmentHook {
    fun attach(view: View) {
    }
}
