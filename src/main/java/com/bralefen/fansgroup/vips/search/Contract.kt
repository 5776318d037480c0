package com.bralefen.fansgroup.vips.search

import android.content.Context
import android.view.View
import com.bralefen.fansgroup.vips.FansGroupVipMember
import com.bralefen.fansgroup.vips.NoMemberPlaceHolder

/**
 * The VIP search dialog: a view manager that draws the search box and results, a presenter that
 * searches the group's members and fills the seat, and the fans group page it reports to.
 */
interface Contract {

    /** The fans group page: told when a seat got a member or was emptied, and asked to close the dialog. */
    interface Interaction {
        fun updateVipMember(position: Int, member: FansGroupVipMember)

        fun resetVipMember(position: Int, noVipMember: NoMemberPlaceHolder)

        fun dismissVipSearch()
    }

    interface ViewManager {
        fun bindPresenter(presenter: Presenter)

        fun onAttach(context: Context)

        fun setInteraction(interaction: Interaction?)

        fun getLayoutId(): Int

        fun onViewCreated(view: View)

        fun onDestroy()

        /** Search results arrived; more is true while further pages exist. */
        fun showResults(results: List<MemberSearchResult>, append: Boolean, more: Boolean)

        fun showMessage(message: String)

        fun onSeatFilled(position: Int, member: FansGroupVipMember)

        fun onSeatEmptied(position: Int, noMember: NoMemberPlaceHolder)
    }

    interface Presenter {
        fun bindViewManager(viewManager: ViewManager)

        fun initialize(position: Int, anchorId: String, member: FansGroupVipMember?, noMember: NoMemberPlaceHolder?)

        fun search(key: String)

        fun loadMore()

        fun choose(result: MemberSearchResult)

        /** Empties the seat of its current member. */
        fun unset()

        /** The seat's current member, null while it is open. */
        fun currentMember(): FansGroupVipMember?

        fun onPause()

        fun onResume()
    }
}

/** One member found by the search. */
data class MemberSearchResult(val uid: String, val nickname: String, val avatar: String)
