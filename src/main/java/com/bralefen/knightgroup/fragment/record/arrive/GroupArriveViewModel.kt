/*
 * Drives a paged list of group-arrive records: refresh replaces the items with a first page, and
 * loadMore appends the next page. Both call the same use case, publish a PageFailure tagged
 * REFRESH or APPEND on failure, and on success store the returned offset and more flag before
 * posting a PageList holding only the new page.
 */
package com.bralefen.knightgroup.fragment.record.arrive

import android.app.Application
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel

class GroupArriveViewModel(application: Application) : RlwViewModel<SealedGroupArrive>(application) {

    var hasMore = false

    private val recordUseCase = GetGroupArriveRecordUseCase()

    /**
     * Offset from the last successful load, which loadMore sends so the next page continues after
     * it; refresh uses the Params defaults instead.
     */
    var cursor = ""

    override fun loadMore() {
        recordUseCase.invoke(GetGroupArriveRecordUseCase.Params(offset = cursor, current = items)) {
            it.either({ failure ->
                pageFailure.setValue(PageFailure(PageListType.APPEND, failure))
            }, { result ->
                cursor = result.offset
                hasMore = result.more
                // Appends here, while refresh replaces the whole list.
                items = items + result.groupArrive
                pageListLiveData.setValue(PageList(result.groupArrive, result.more, PageListType.APPEND))
            })
        }
    }

    override fun refresh() {
        recordUseCase.invoke(GetGroupArriveRecordUseCase.Params()) {
            it.either({ failure ->
                pageFailure.setValue(PageFailure(PageListType.REFRESH, failure))
            }, { result ->
                cursor = result.offset
                hasMore = result.more
                items = result.groupArrive
                pageListLiveData.setValue(PageList(result.groupArrive, result.more, PageListType.REFRESH))
            })
        }
    }
}
