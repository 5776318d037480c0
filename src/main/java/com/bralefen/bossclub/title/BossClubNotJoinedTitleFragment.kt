/*
 * Shows the club title header for a viewer who has not joined, and hands all view work to a
 * BossClubTitleDelegate. onCreate builds the delegate, wires it to the nearest BossClubRouter and
 * to this fragment's startActivityForResult, and reads the TitleNotJoined that newInstance stored
 * in the arguments. onViewCreated then binds the inflated layout and renders the title, so the
 * delegate and titleInfo must exist before the view does. A result from the edit screen under
 * request code 1001 goes back to the delegate, which applies the new name.
 */
package com.bralefen.bossclub.title

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralefen.base.BaseFragment
import com.bralefen.bossclub.R
import com.bralefen.bossclub.sharedBossClubViewModel
import com.bralefen.bossclub.main.TitleNotJoined
import com.bralefen.bossclub.router.BossClubRouter
import kotlinx.android.parcel.Parcelize

class BossClubNotJoinedTitleFragment : BaseFragment() {

    lateinit var titleInfo: TitleNotJoined
    lateinit var delegate: BossClubTitleDelegate

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with data for request 1001 is forwarded, since 1001 is the code
        // the delegate's startModify lambda launches with; cancels and other requests are ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            delegate.handleModifiedName(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // nearest BossClubRouter among the parent fragments, else the activity
        var parent: Fragment? = parentFragment
        // Walks up the parent chain and stops at the first BossClubRouter. If none is found the
        // activity is tried, so router may end up null, and the delegate checks for that before
        // every use.
        while (parent != null && parent !is BossClubRouter) {
            parent = parent.parentFragment
        }
        val router = parent as? BossClubRouter ?: activity as? BossClubRouter
        delegate = BossClubTitleDelegate(
            router,
            { intent ->
                startActivityForResult(intent, 1001)
            },
            {
                sharedBossClubViewModel()
            }
        )
        // Both !! throw if the fragment was not created through newInstance, because only
        // newInstance stores the args under this key.
        titleInfo = arguments!!.getParcelable<TitleNotJoinedArgs>("key_boss_club_title")!!.title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.I, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate.bindViews(view)
        delegate.showTitle(titleInfo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(args: TitleNotJoinedArgs): BossClubNotJoinedTitleFragment {
            return BossClubNotJoinedTitleFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_boss_club_title", args)
                }
            }
        }

        @Parcelize
        data class TitleNotJoinedArgs(val title: TitleNotJoined) :
            Parcelable
    }
}
