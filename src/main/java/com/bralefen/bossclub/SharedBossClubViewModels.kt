package com.bralefen.bossclub

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * The view model that the boss club pages of one screen share (the group chat, wish results, the
 * club's new name): kept by the hosting activity, so every page of the screen sees the same one.
 * Null while the fragment is not attached.
 */
fun Fragment.sharedBossClubViewModel(): SharedBossClubViewModel? {
    val activity = activity ?: return null
    return ViewModelProvider(activity, SharedBossClubViewModelFactory(activity.application))
        .get(SharedBossClubViewModel::class.java)
}
