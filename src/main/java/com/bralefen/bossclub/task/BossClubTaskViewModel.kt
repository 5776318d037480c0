/*
 * Loads the task rows for one room and keeps items in step with pageListLiveData. refresh sends a
 * single request and posts either a REFRESH page or a REFRESH failure. The observer then replaces
 * items. There is only one page, so loadMore adds nothing.
 */
package com.bralefen.bossclub.task

import android.app.Application
import androidx.lifecycle.Observer
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel

class BossClubTaskViewModel(private val roomInfo: RoomInfo, application: Application) : RlwViewModel<SealedBossClubTask>(application) {

    private val useCase = BossClubTaskUseCase()
    private val pageObserver = object : Observer<PageList<SealedBossClubTask>> {
        // REFRESH and DIFF replace the list and APPEND concatenates; other types leave items
        // alone. A null page is ignored, and null items count as empty.
        override fun onChanged(t: PageList<SealedBossClubTask>?) {
            if (t == null) {
                return
            }
            val data = t.items ?: emptyList()
            when (t.type) {
                PageListType.REFRESH, PageListType.DIFF -> {
                    this@BossClubTaskViewModel.items = data
                }

                PageListType.APPEND -> {
                    this@BossClubTaskViewModel.items = items + data
                }

                else -> {
                }
            }
        }
    }

    private val roomId
        get() = roomInfo.roomId

    init {
        // observeForever takes no lifecycle owner, so onCleared must remove the observer.
        pageListLiveData.observeForever(pageObserver)
    }

    override fun refresh() {
        useCase.run(TaskServiceParams(roomId)) {
            it.fold(
                {
                    pageFailure.postValue(PageFailure(PageListType.REFRESH, it))
                },
                {
                    // postValue delivers the page on the main thread, whatever thread the use case
                    // calls back on.
                    pageListLiveData.postValue(PageList(it, false, PageListType.REFRESH))
                }
            )
        }
    }

    override fun loadMore() {
        // do nothing
    }

    override fun onCleared() {
        super.onCleared()
        pageListLiveData.removeObserver(pageObserver)
    }

}
