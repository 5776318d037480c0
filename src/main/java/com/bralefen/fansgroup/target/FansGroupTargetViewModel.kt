/*
 * Loads the whole target list in one refresh. It builds GetTargetUseCase params from anchorId, uid
 * and fromTaskGiftDialog, which the fragment sets. It then posts either a REFRESH PageFailure or
 * the returned items as a REFRESH page.
 */
package com.bralefen.fansgroup.target

import android.app.Application
import com.bralefen.fansgroup.target.service.GetTargetServiceImpl
import com.bralefen.fansgroup.target.usecase.GetTargetUseCase
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.utils.LivingLog

class FansGroupTargetViewModel(application: Application) : RlwViewModel<FansGroupTargetItem>(application) {

    /**
     * Both lateinit ids must be set before refresh runs, or reading them throws.
     */
    lateinit var anchorId: String

    lateinit var uid: String

    var fromTaskGiftDialog = false

    private val useCase = GetTargetUseCase(GetTargetServiceImpl)

    override fun refresh() {
        useCase(GetTargetUseCase.Param(anchorId, uid, fromTaskGiftDialog, isTargetFansGroup)) { result ->
            result.fold({ failure ->
                LivingLog.logDebug(
                    "FansGroupTargetViewMode",
                    "GetTargetUseCase fail:$failure"
                )
                pageFailure.postValue(PageFailure(PageListType.REFRESH, failure))
            }, {
                pageListLiveData.postValue(PageList(it.items, false, PageListType.REFRESH))
            })

        }
    }

    /**
     * True when the viewer is someone other than the anchor, e.g. anchorId "a" with uid "b" gives
     * true.
     */
    private val isTargetFansGroup: Boolean get() = anchorId != uid

    override fun onCleared() {}

}
