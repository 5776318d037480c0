/*
 * Holds the rows of the anchor-family screen and confirms an agent of the shown family. refresh
 * serves the list given through setFamilies as one finished page when it is non-empty, and
 * otherwise falls back to the inherited paging refresh. anchorFamily follows each posted page and
 * exposes its first Family row. confirmAgent reads the family id from the loaded items and sends
 * one confirm request at a time, guarded by confirming. It posts a Success or Failed result to
 * confirmResult.
 */
package com.bralefen.me.anchor.family

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bralefen.kotlin.merge
import com.bralefen.main.feed.rlw.NoMoreViewModel
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.me.anchor.family.ConfirmFamilyAgentUseCase.ConfirmResult
import com.bralefen.user.UserUtils

class AnchorFamilyViewModel(app: Application) :
    NoMoreViewModel<SealedAnchorFamily, GetJoinFamilyService.Param>(app) {

    /**
     * Gives null when a page has no items or no Family row; e.g. a page [Tips, Family(f1), Agent]
     * maps to Family(f1).
     */
    private val anchorFamily: LiveData<SealedAnchorFamily.Family> = Transformations.map(pages) { pl ->
        pl.items?.filterIsInstance<SealedAnchorFamily.Family>()?.firstOrNull()
    }

    private val confirmAgentUseCase = ConfirmFamilyAgentUseCase()
    private val confirmResult = MutableLiveData<ConfirmResult>()
    /**
     * Set true before the request and cleared in its callback, so taps made while a request is
     * pending are dropped.
     */
    private var confirming = false
    /**
     * A null or empty value sends refresh down the inherited network path.
     */
    private var families: List<SealedAnchorFamily>? = null

    fun getAnchorFamily(): LiveData<SealedAnchorFamily.Family> {
        return anchorFamily
    }

    fun getConfirmResult(): MutableLiveData<ConfirmResult> {
        return confirmResult
    }

    fun setConfirming(confirming: Boolean) {
        this.confirming = confirming
    }

    fun setFamilies(families: List<SealedAnchorFamily>?) {
        this.families = families
    }

    override fun refresh() {
        val list = this.families
        if (!list.isNullOrEmpty()) {
            // Kept as the loaded rows too, so confirmAgent finds the Family shown.
            items = list
            // hasMore = false marks the supplied list as the complete result of this refresh.
            pages.postValue(PageList(list, hasMore = false, type = PageListType.REFRESH))
        } else {
            super.refresh()
        }
    }

    fun confirmAgent(agent: SealedAnchorFamily.Agent) {
        if (confirming) return
        // With no Family loaded no request is sent and the guard stays down.
        findFamilyId()?.let { familyId ->
            confirming = true
            confirmAgentUseCase.run(
                ConfirmFamilyAgentService.Param(familyId, agent.uid)
            ) { either ->
                setConfirming(false)
                // merge folds both sides of the Either into one ConfirmResult; only the success
                // branch calls setAuthorType(2).
                confirmResult.postValue(either.merge({ entity ->
                    UserUtils.setAuthorType(2)
                    ConfirmResult.Success(entity.uid)
                }, { failure ->
                    ConfirmResult.Failed(failure)
                }))
            }
        }
    }

    private fun findFamilyId(): String? {
        // Searches allItems rather than the latest page; an empty list gives null.
        return allItems.filterIsInstance<SealedAnchorFamily.Family>().firstOrNull()?.familyId
    }
}
