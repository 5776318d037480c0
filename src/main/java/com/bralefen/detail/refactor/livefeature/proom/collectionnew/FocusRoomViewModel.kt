/*
 * Drives the paged focus room list. Each request builds a Param from the offset and the current
 * list. After each loaded page, the page's count is stored so that the next request with an offset
 * can send it back.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.app.Application

import com.bralefen.feeds.mvvm.PagedLinearFeedViewModel
import com.bralefen.kotlin.UseCase

class FocusRoomViewModel(app: Application) : PagedLinearFeedViewModel<SealedFocusRoomItemFeed, FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>(app) {

    private var lastCount: String? = null

    private var useCase2: UseCase<FocusRoomUseCase.FocusRoomPageModel, in FocusRoomUseCase.Param>? = FocusRoomUseCase()

    override val useCase: UseCase<FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>?
        get() = useCase2 as UseCase<FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>?

    override fun createParam(offset: String?): FocusRoomUseCase.Param {
        // A null offset means a fresh load, so the stored count is not sent.
        return FocusRoomUseCase.Param(offset, currentList(), if (offset == null) null else lastCount)
    }

    override fun onModelLoaded(model: FocusRoomUseCase.FocusRoomPageModel) {
        super.onModelLoaded(model)
        // A page without a count stores "0", so the next page sends "0" rather than null.
        lastCount = model.getCount() ?: "0"
    }

}
