/*
 * Shows the anchor's wish-editing page inside a dialog and keeps a second copy of that dialog from
 * opening. showDialogIfAbsent does the duplicate check by fragment tag. show packs the
 * ModifyWishArgs into the arguments, and onResume reads them back to place
 * BossClubModifyWishFragment in the dialog's container once. Back navigation and a tap outside
 * both dismiss with state loss allowed.
 */
package com.bralefen.bossclub

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bralefen.bossclub.router.BaseBossClubRouter
import com.bralefen.bossclub.wish.my.modify.BossClubModifyWishFragment
import com.ixvavan.kuaiya.R

/**
 * Does nothing when a DialogFragment is already registered under tag, so repeated taps open only
 * one dialog. An IllegalStateException from show is caught, and the dialog is then not shown.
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

/**
 * The anchor's set-a-wish page (BossClubModifyWishFragment) as a dialog of its own, as a web page
 * asks for it (OpenModifyDialog on the event bus); going back from the page closes it.
 */
class BossClubModifyWishDialogFragment : BaseBossClubDialogFragment(), BaseBossClubRouter {

    override fun goBack() {
        dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // The tag check keeps the child from being added again on every resume, or after it was
        // restored with the dialog. The `!!` below needs arguments set through show.
        if (childFragmentManager.findFragmentByTag("BossClubContainer") == null) {
            val args = requireArguments().getParcelable<BossClubModifyWishFragment.Companion.ModifyWishArgs>(KEY_ARGS)!!
            childFragmentManager.beginTransaction().apply {
                replace(R.id.asx, BossClubModifyWishFragment.newInstance(args), "BossClubContainer")
                commitAllowingStateLoss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(com.qihoo.qchat.R.id.touch_outside).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    object OpenModifyDialog {
        @JvmField
        val instance = this
    }

    companion object {
        private const val KEY_ARGS = "key_modify_wish_dialog"

        @JvmStatic
        fun show(fm: FragmentManager, args: BossClubModifyWishFragment.Companion.ModifyWishArgs) {
            showDialogIfAbsent(fm, "BossClubModifyWishDialogFragment") {
                BossClubModifyWishDialogFragment().apply {
                    arguments = Bundle().apply { putParcelable(KEY_ARGS, args) }
                }
            }
        }
    }
}
