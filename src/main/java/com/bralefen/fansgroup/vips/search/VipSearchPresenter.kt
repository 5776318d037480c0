/*
 * Searches one fans group's members for a single VIP seat, page by page, and fills or empties that
 * seat through three services. initialize records the seat's position, the anchor and the seat's
 * name, which every later request uses. search starts a fresh query at offset zero, and loadMore
 * asks for the next page while more is set. choose and unset report success to the view manager,
 * which passes it on to the page. A generation counter makes an answer to a superseded query start
 * the current one instead of being shown.
 */
package com.bralefen.fansgroup.vips.search

import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.fansgroup.vips.FansGroupVipMember
import com.bralefen.fansgroup.vips.NoMemberPlaceHolder
import com.bralefen.fansgroup.vips.search.service.MemberSearchServiceImpl
import com.bralefen.fansgroup.vips.search.service.SetVipMemberServiceImpl
import com.bralefen.fansgroup.vips.search.service.UnsetVipServiceImpl
import com.bralefen.kotlin.Failure
import com.bralefen.user.UserUtilsLite

/**
 * Searches the group's members page by page and fills or empties the one seat the dialog was
 * opened for.
 */
class VipSearchPresenter : Contract.Presenter {

    private var viewManager: Contract.ViewManager? = null
    private var position = -1
    private var anchorId = ""
    private var member: FansGroupVipMember? = null
    /**
     * Kept from initialize so the seat keeps its name both when filled and when emptied.
     */
    private var seatName = ""
    private var key = ""
    /**
     * Offset of the next page, advanced by the size of each page shown: a first page of 20 moves
     * it to 20.
     */
    private var start = 0
    private var more = false
    /**
     * Set while a search request is in flight; a second request is refused until the answer
     * arrives.
     */
    private var searching = false
    /**
     * Bumped by each search so an answer can tell whether its query is still the current one.
     */
    private var generation = 0

    override fun bindViewManager(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
    }

    override fun initialize(position: Int, anchorId: String, member: FansGroupVipMember?, noMember: NoMemberPlaceHolder?) {
        this.position = position
        this.anchorId = anchorId
        this.member = member
        // The current member's seat name wins, then the placeholder's, and an empty name if
        // neither was given.
        seatName = member?.vipName ?: noMember?.vipName ?: ""
    }

    override fun currentMember() = member

    override fun search(key: String) {
        // Surrounding spaces are dropped, so "  ann " and "ann" search the same key.
        this.key = key.trim()
        start = 0
        generation++
        if (this.key.isEmpty()) {
            // An empty key clears the list without calling the service, and start stays at zero.
            viewManager?.showResults(emptyList(), false, false)
            return
        }
        request(false)
    }

    override fun loadMore() {
        // Without a further page the call does nothing; request also refuses while a search is in
        // flight.
        if (more) request(true)
    }

    private fun request(append: Boolean) {
        if (searching) return
        searching = true
        // Captures which query this request belongs to, for the check when its answer comes back.
        val requested = generation
        val params = MemberSearchServiceParams(UserUtilsLite.getToken() ?: "", anchorId, key, position, start)
        MemberSearchServiceImpl.execute(params, { either ->
            searching = false
            // A search typed while this one was in flight was refused by the searching flag; its
            // answer is dropped, paging is stopped, and the newest key is requested from offset
            // zero.
            if (requested != generation) {
                more = false
                if (key.isNotEmpty()) request(false)
                return@execute
            }
            either.fold({ showFailure(it) }) { results ->
                start += results.size
                viewManager?.showResults(results, append, more) ?: Unit
            }
        }) { page: FansMemberListBean ->
            more = page.more
            page.list.orEmpty().mapNotNull { info ->
                val user = info.user_info ?: return@mapNotNull null
                MemberSearchResult(user.uid ?: "", user.verifiedName ?: "", user.avatar ?: "")
            }
        }
    }

    override fun choose(result: MemberSearchResult) {
        SetVipMemberServiceImpl.execute(SetVipMemberServiceParams(result.uid, position, anchorId), { either ->
            either.fold({ showFailure(it) }) { toast ->
                if (toast.isNotEmpty()) viewManager?.showMessage(toast)
                // The new member is built locally from the chosen result and the kept seat name.
                val filled = FansGroupVipMember(position, seatName, result.uid, result.nickname, result.avatar)
                member = filled
                viewManager?.onSeatFilled(position, filled) ?: Unit
            }
        }) { it.toast }
    }

    override fun unset() {
        UnsetVipServiceImpl.execute(UnsetVipParams(position, anchorId), { either ->
            either.fold({ showFailure(it) }) { toast ->
                if (toast.isNotEmpty()) viewManager?.showMessage(toast)
                // Cleared before reporting, so currentMember reads null once the seat is emptied.
                member = null
                viewManager?.onSeatEmptied(position, NoMemberPlaceHolder(position, seatName)) ?: Unit
            }
        }) { it.toast }
    }

    /**
     * Only a message failure with a non-null message is shown; any other failure passes without a
     * toast.
     */
    private fun showFailure(failure: Failure) {
        (failure as? Failure.MsgFailure)?.message?.let { viewManager?.showMessage(it) }
    }

    // A search answer that comes while paused still fills the list, so nothing is held here.
    override fun onPause() {}

    override fun onResume() {}
}
