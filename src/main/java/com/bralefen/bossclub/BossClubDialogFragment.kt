/*
 * Each page goes into the asx container through the child fragment manager, under one tag. open
 * pushes a page onto the back stack, openHome clears the stack and puts the club's page beneath
 * it, and goBack pops one page or closes the dialog when none is left. The room's details arrive
 * as a parcelled BossClubDialogArgs in the arguments and are read once in onCreate, so build the
 * dialog through show or newInstance.
 */
package com.bralefen.bossclub

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bralefen.bossclub.main.BossClubFragment
import com.bralefen.bossclub.main.ClubInfo
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.privilege.join.BossClubPrivilegeFragment
import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment
import com.bralefen.bossclub.rank.ProomRankFragment
import com.bralefen.bossclub.rank.bossrank.BossRankFragment
import com.bralefen.bossclub.router.BossClubRouter
import com.bralefen.bossclub.wish.my.contribute.BossClubWishContributeFragment
import com.bralefen.bossclub.wish.my.modify.BossClubModifyWishFragment
import com.bralefen.user.UserUtilsLite
import com.ixvavan.kuaiya.R
import kotlinx.android.parcel.Parcelize

/**
 * A live room's boss club, over the room: the club's page (BossClubFragment) and the pages it
 * opens (own privileges, joining, wish contributors, setting the wish, room and boss ranks), each
 * over the last; back returns to the one before, and from the club's page it closes the dialog.
 */
class BossClubDialogFragment : BaseBossClubDialogFragment(), BossClubRouter {

    /**
     * Set in onCreate, so reading it earlier throws.
     */
    lateinit var args: Companion.BossClubDialogArgs

    /**
     * Built anew on each read, with the signed-in uid (empty when there is none) and a null last
     * field.
     */
    private val roomInfo: RoomInfo
        get() = RoomInfo(UserUtilsLite.getUid() ?: "", args.roomId, args.roomName, args.roomIcon, args.liveId, args.isManager, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without newInstance.
        args = requireArguments().getParcelable(KEY_ARGS)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(com.qihoo.qchat.R.id.touch_outside).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // After recreation the child fragment manager restores the pages and their back stack
        // itself, so opening home again would replace the page the user was on.
        if (savedInstanceState == null) {
            openHome()
        }
    }

    private fun open(fragment: Fragment) {
        // addToBackStack is what lets goBack pop this page. commitAllowingStateLoss still commits
        // after the state is saved, but the change may then be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.asx, fragment, TAG_PAGE)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    override fun goBack() {
        // A count of zero means the club's page is showing, because openHome never pushes it.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            dismissAllowingStateLoss()
        }
    }

    /** The club's page, with every page opened over it closed. */
    override fun openHome() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not only the ones above a
        // named one.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Shadows the property into a local so the arguments below read one snapshot.
        val args = args
        // No addToBackStack here, so the club's page sits under the stack and back from it reaches
        // dismiss.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.asx,
                BossClubFragment.newInstance(
                    BossClubFragment.Companion.BossClubArgs(
                        roomInfo.uid, args.roomId, args.roomName, args.roomIcon, args.liveId, args.isManager
                    )
                ),
                TAG_PAGE
            )
            .commitAllowingStateLoss()
    }

    override fun openWishContribute(args: BossClubWishContributeFragment.Companion.WishContributeArgs) =
        open(BossClubWishContributeFragment.newInstance(args))

    override fun openMinePrivilege(args: MinePrivilegeFragment.MinePrivilegeArgs) =
        open(MinePrivilegeFragment.newInstance(args))

    override fun openModifyWish(args: BossClubModifyWishFragment.Companion.ModifyWishArgs) =
        open(BossClubModifyWishFragment.newInstance(args))

    /** The room ranks (day and month) of the rooms' wish tasks. */
    override fun openWishList() = open(ProomRankFragment.newInstance())

    override fun openBossRank(args: BossRankFragment.Companion.BossRankArgs) =
        open(BossRankFragment.newInstance(args))

    /** The privileges of the club and joining it, for a viewer who is not a member. */
    override fun openPrivilegeList() = open(
        BossClubPrivilegeFragment.newInstance(
            BossClubPrivilegeFragment.BossClubPrivilegeArgs(roomInfo, ClubInfo(args.roomName))
        )
    )

    companion object {
        private const val KEY_ARGS = "key_boss_club_dialog"
        // Every page shares this tag, so a lookup by it finds whichever page is on top.
        private const val TAG_PAGE = "BossClubContainer"

        @Parcelize
        data class BossClubDialogArgs(
            val roomId: String,
            val roomName: String,
            val roomIcon: String,
            val liveId: String,
            val isManager: Boolean
        ) : Parcelable

        // JvmStatic lets Java callers write BossClubDialogFragment.show without going through
        // Companion.
        @JvmStatic
        fun show(fm: FragmentManager, args: BossClubDialogArgs) {
            showDialogIfAbsent(fm, "BossClubDialogFragment") { newInstance(args) }
        }

        fun newInstance(args: BossClubDialogArgs) = BossClubDialogFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_ARGS, args) }
        }
    }
}
