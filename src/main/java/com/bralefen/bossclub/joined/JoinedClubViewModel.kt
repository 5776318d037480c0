/*
 * Backs the joined-clubs list. refresh and loadMore fetch pages of 50 clubs, and handlePageResult
 * turns each response into items that either replace or extend the list, then reports the page
 * through onPageResult. pageOffset and hasMore are taken from the latest response, so loadMore
 * continues where the previous page ended. applyGroupChat and deleteGroup each act on one club.
 * Each finds the club again by roomId once its request completes, then republishes the list. Join
 * failures are posted to failureLiveData.
 */
package com.bralefen.bossclub.joined

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralefen.bossclub.InjectHelper
import com.bralefen.bossclub.joined.usercase.DelBossClubUseCase
import com.bralefen.bossclub.joined.usercase.MyBossClubDelParams
import com.bralefen.bossclub.joined.usercase.MyJoinedClubListData
import com.bralefen.bossclub.title.GroupChatJoinSuccess
import com.bralefen.bossclub.title.GroupChatParams
import com.bralefen.bossclub.title.JoinGroupChatUseCase
import com.bralefen.bossclub.usercase.GetBossClubUseCase
import com.bralefen.bossclub.usercase.GetJoinedBossClubParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.onPageResult
import com.bralefen.utils.LivingLog

class JoinedClubViewModel(application: Application) : RlwViewModel<JoinedItem>(application) {
    private val getBossClubUseCase = GetBossClubUseCase()
    /**
     * Null when InjectHelper gives no implementation; applyGroupChat then sends no request and
     * posts nothing.
     */
    private val joinGroupChatUseCase: JoinGroupChatUseCase? =
        InjectHelper.getImplementation()?.getJoinGroupChatUseCase()

    private val delBossClubUseCase = DelBossClubUseCase()

    /**
     * Only group chat join requests post here; delete failures are not reported.
     */
    val failureLiveData = MutableLiveData<Failure>()
    val joinSuccessLiveData = MutableLiveData<GroupChatJoinSuccess>()

    private var hasMore = true
    /**
     * Set from each response and used as the start offset of the next loadMore.
     */
    private var pageOffset = 0

    private fun handlePageResult(
        either: Either<Failure, MyJoinedClubListData>,
        type: PageListType
    ) {
        // On success, the response's offset and more flag are stored first. REFRESH then replaces
        // the items, and APPEND adds them to a copy of the current items. Any other type leaves
        // the items unchanged. The second lambda passes the more flag to onPageResult.
        onPageResult(this, either, type, { response ->// success
            pageOffset = response.offset
            hasMore = response.more
            mapToItems(response, type).also { items ->
                when (type) {
                    PageListType.REFRESH -> {
                        setItems(items)
                    }
                    PageListType.APPEND -> {
                        val newItems = getItems().toList() + items
                        setItems(newItems)
                    }
                    else -> {
                    }
                }
            }
        }, { response ->// hasMore
            response.more
        })
    }

    /**
     * position must be a valid index of oldList, because removeAt throws otherwise; deleteGroup
     * only calls this after finding index >= 0.
     */
    private fun removeItemAt(oldList: List<JoinedItem>, position: Int) {
        val list = oldList.toMutableList()
        list.removeAt(position)
        // Keeps the more flag of the page already published, or false if no page has been
        // published yet.
        val hasMore = getPageListLiveData().value?.hasMore ?: false
        setItems(list)
        // Posted as DIFF, carrying both the shortened list and the list before removal.
        val entity = PageList(
            list, hasMore, PageListType.DIFF, oldList
        )
        getPageListLiveData().postValue(entity)
    }

    fun mapToItems( response: MyJoinedClubListData, type: PageListType): List<JoinedItem> {
        pageOffset = response.offset
        // A null list is replaced on the response itself, so a page without a list yields no items
        // instead of failing at the !!.
        if (response.list == null) {
            response.list = emptyList()
        }
        return response.list!!.map { it.toJoinedBossClub() }.toMutableList()
    }

    override fun loadMore() {
        // Example: after a response with offset 50, the next request asks for 50 clubs starting at
        // 50.
        getBossClubUseCase.execute(GetJoinedBossClubParams(pageOffset, 50)) {
            handlePageResult(it, PageListType.APPEND)
        }
    }

    override fun refresh() {
        // Always starts over from offset 0, whatever pageOffset holds.
        getBossClubUseCase.execute(GetJoinedBossClubParams(0, 50)) {
            handlePageResult(it, PageListType.REFRESH)
        }
    }

    fun applyGroupChat(bossClub: JoinedBossClub) {
        joinGroupChatUseCase?.execute(GroupChatParams(bossClub.groupChat.gid)) {
            it.fold({
                failureLiveData.postValue(it)
            }, { joinSuccess ->
                val index = getItems().indexOfFirst {
                    (it as? JoinedBossClub)?.roomId == bossClub.roomId
                }
                if (index >= 0) {
                    // Status 3 when the join reports success, 2 otherwise.
                    val groupChatStatus = if (joinSuccess.isSuccess) {
                        3
                    } else {
                        2
                    }
                    val list = getItems().toMutableList()
                    list[index] = bossClub.copy(
                        groupChat = bossClub.groupChat.copy(status = groupChatStatus)
                    )
                    setItems(list)
                    // The whole list is reposted as REFRESH with the stored hasMore;
                    // joinSuccessLiveData fires only if the club was still in the list.
                    getPageListLiveData().postValue(
                        PageList(getItems(), hasMore, PageListType.REFRESH)
                    )
                    joinSuccessLiveData.postValue(joinSuccess)
                }
            })
        }
    }

    fun deleteGroup(position: Int) {
        val oldList: List<JoinedItem> = getItems()
        // Example: position 3 on a three-item list returns here without sending a request.
        if (position < 0 || oldList.size <= position) return
        val bossClub = oldList[position] as? JoinedBossClub ?: return
        delBossClubUseCase.execute(MyBossClubDelParams(bossClub.roomId)) {
            // A failed delete is dropped and the item stays in the list.
            it.fold({

            }) {
                LivingLog.logInfo("BossClubJoinedFragment", it.errmsg)
                // Removes the club by its room id from the list as it stands when the request
                // completes.
                val currentList: List<JoinedItem> = getItems()
                val index = currentList.indexOfFirst {
                    (it as? JoinedBossClub)?.roomId == bossClub.roomId
                }
                if (index >= 0) removeItemAt(currentList, index)
            }
        }
    }
}
