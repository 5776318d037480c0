package com.bralefen.bossclub

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Showing under a tag that is already present does nothing, so repeated taps open one dialog. An
 * IllegalStateException from show is swallowed, and no dialog appears.
 */
fun showDialogIfAbsent(fm: FragmentManager, tag: String,
                       createFun: () -> DialogFragment) {
    val existFragment = fm.findFragmentByTag(tag) as? DialogFragment
    if (existFragment == null) {
        try {
            val dialogFragment = createFun() as DialogFragment
            dialogFragment.show(fm, tag)
        } catch (e: IllegalStateException) {
        }
    }
}
