/*
 * Shows BossRankFragment inside a dialog that closes on back navigation or a tap outside.
 * Arguments go from show through newInstance into the bundle under "key_boss_rank_dialog". They
 * are read into args in onCreate, and the later onResume hands them to the child fragment.
 */
package com.bralefen.bossclub

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.bralefen.bossclub.rank.bossrank.BossRankFragment
import com.bralefen.bossclub.router.BaseBossClubRouter
import com.ixvavan.kuaiya.R

class BossRankDialogFragment : BaseBossClubDialogFragment(), BaseBossClubRouter {

    override fun goBack() {
        dismissAllowingStateLoss()
    }

    /**
     * This is set in onCreate, and reading it before then throws.
     */
    lateinit var args: BossRankFragment.Companion.BossRankArgs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both `!!` assume the fragment was built by newInstance; any other construction throws
        // here.
        args = arguments!!.getParcelable("key_boss_rank_dialog")!!
    }

    /**
     * A new BossRankFragment is made on resume when none exists yet, under the fixed "BossClubContainer" tag.
     */
    override fun onResume() {
        super.onResume()
        if (childFragmentManager.findFragmentByTag("BossClubContainer") != null) return
        val fragment = BossRankFragment.newInstance(args)
        childFragmentManager.beginTransaction().apply {
            replace(R.id.asx, fragment, "BossClubContainer")
            commitAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(com.qihoo.qchat.R.id.touch_outside).run {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * A marker object, reachable from Java as OpenBossRankDialogFragment.instance.
     */
    object OpenBossRankDialogFragment {
        @JvmField
        val instance = this
    }

    companion object {

        @JvmStatic
        fun show(fm: FragmentManager, args: BossRankFragment.Companion.BossRankArgs) {
            showDialogIfAbsent(fm, "BossRankDialogFragment") {
                newInstance(args)
            }
        }

        fun newInstance(args: BossRankFragment.Companion.BossRankArgs) =
            BossRankDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_boss_rank_dialog", args)
                }
            }
    }
}
