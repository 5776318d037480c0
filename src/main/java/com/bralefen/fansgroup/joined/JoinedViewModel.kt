/*
 * Backs a paged list of the user's joined fan groups and the actions taken on its entries. Pages
 * are fetched by offset, 20 at a time, and each result goes through pageOnResult, which updates
 * items, the expired-groups flag and the next offset. Quit, delete, delete-all, join/recharge and
 * group-chat requests share one busy flag, so only one of them can be in flight at a time. Each
 * result is posted to its own LiveData for the view. On success, quit, delete and chat also
 * rewrite items and publish a DIFF PageList against the list that was current before the change.
 */
package com.bralefen.fansgroup.joined

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.fansgroup.charge.JoinClubParams
import com.bralefen.fansgroup.charge.JoinClubServiceImpl
import com.bralefen.fansgroup.charge.JoinClubUseCase
import com.bralefen.fansgroup.charge.RechargeFailed
import com.bralefen.fansgroup.charge.RechargeStatus
import com.bralefen.fansgroup.charge.RechargeSuccess
import com.bralefen.fansgroup.joined.service.DeleteAllExpireServiceImpl
import com.bralefen.fansgroup.joined.service.DeleteSingleExpireServiceImpl
import com.bralefen.fansgroup.joined.service.GetFansJoinedGroupImpl
import com.bralefen.fansgroup.joined.service.QuitGroupServiceImpl
import com.bralefen.fansgroup.joined.usecase.DeleteAllExpireGroupsUseCase
import com.bralefen.fansgroup.joined.usecase.DeleteParams
import com.bralefen.fansgroup.joined.usecase.DeleteSingleExpireGroupUseCase
import com.bralefen.fansgroup.joined.usecase.GetJoinedFansGroupParams
import com.bralefen.fansgroup.joined.usecase.GetJoinedFansGroupUseCase
import com.bralefen.fansgroup.joined.usecase.QuitFansGroupParams
import com.bralefen.fansgroup.joined.usecase.QuitFansGroupUseCase
import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatResult
import com.bralefen.imchat.group.ApplyGroupChatServiceImpl
import com.bralefen.imchat.group.ApplyGroupChatUseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.applyPageResult

class JoinedViewModel(application: Application) : RlwViewModel<JoinedItem>(application) {

    /**
     * Server-returned position for the next page. Refresh requests from 0, while loadMore, quit
     * and delete send the stored value and then replace it with the offset in the response.
     */
    private var offset = 0

    private val joinedGroupsUseCase =
        GetJoinedFansGroupUseCase(GetFansJoinedGroupImpl)

    private val joinClubUseCase = JoinClubUseCase(JoinClubServiceImpl())

    private val deleteSingleUseCase = DeleteSingleExpireGroupUseCase(DeleteSingleExpireServiceImpl)

    private val deleteAllExpireUseCase = DeleteAllExpireGroupsUseCase(DeleteAllExpireServiceImpl)

    private val quitGroupUseCase = QuitFansGroupUseCase(QuitGroupServiceImpl)

    private val applyGroupChatUseCase = ApplyGroupChatUseCase(ApplyGroupChatServiceImpl())

    val observableActing = MutableLiveData<Boolean>()

    val rechargeStatus = MutableLiveData<RechargeStatus>()

    val deleteGroupStatus = MutableLiveData<DeleteGroupStatus>()

    val quitGroupStatus = MutableLiveData<QuitGroupStatus>()

    val deleteAllExpireStatus =
        MutableLiveData<DeleteAllExpireStatus>()

    val applyGroupChatStatus =
        MutableLiveData<ApplyGroupChatStatus>()

    val hasExpired = MutableLiveData<Boolean>()


    /**
     * The success lambda records is_have_expired and the new offset. It then replaces items on
     * REFRESH, appends to them on APPEND and leaves them alone on DIFF, returning the mapped page
     * in every case. The trailing lambda passes the response's more field to applyPageResult.
     */
    private fun pageOnResult(
        either: Either<Failure, MyJoinedClubListData>,
        type: PageListType
    ) {
        applyPageResult(either, type, { r ->
            hasExpired.value = r.is_have_expired
            offset = r.offset
            val list = toItems(r, type)
            when (type) {
                PageListType.REFRESH -> items = list
                PageListType.APPEND -> items = items + list
                PageListType.DIFF -> Unit
            }
            list
        }) { it.more }
    }

    /**
     * Maps each server entry to a JoinedItem in order and also stores the response offset, so an
     * empty list yields an empty page but still moves the offset.
     */
    fun toItems(r: MyJoinedClubListData, type: PageListType): List<JoinedItem> {
        offset = r.offset
        return r.list.map { mapToJoinedItem(it) }.toMutableList()
    }

    override fun loadMore() {
        joinedGroupsUseCase.execute(GetJoinedFansGroupParams(offset = offset, pageSize = 20)) {
            pageOnResult(it, PageListType.APPEND)
        }
    }

    override fun refresh() {
        joinedGroupsUseCase.execute(GetJoinedFansGroupParams(offset = 0, pageSize = 20)) {
            pageOnResult(it, PageListType.REFRESH)
        }
    }

    /**
     * 是否正在操作中
     */
    private fun isActing(): Boolean {
        // An unset value counts as not busy, so the first action after creation is allowed.
        return observableActing.value ?: false
    }

    private fun setActing(value: Boolean) {
        observableActing.value = value
    }

    /**
     * Looks up the group by equality in the current items and returns with no change if it is no
     * longer there, for example after a refresh. Otherwise only that entry is swapped for a copy
     * built by withApplyStatus. The current page's hasMore is carried over, or false if no page
     * exists yet.
     */
    private fun replaceGroupAfterChat(applyResult: ApplyGroupChatResult, group: JoinedFansGroup) {
        val list = items
        val index = list.indexOf(group)

        if (index < 0) {
            return
        }
        val newList = list.toMutableList()
        newList[index] = group.withApplyStatus(3)
        val hasMore = pages.value?.hasMore ?: false
        items = newList
        pages.value = PageList(newList, hasMore, PageListType.DIFF, list)
    }

    fun quitGroup(position: Int) {
        if (isActing()) {
            return
        }
        // The removal is applied to this snapshot once the request returns, so the position keeps
        // referring to the entry the user picked.
        val oldList = items
        // Out-of-range positions are ignored: with five items, position 5 or -1 returns without
        // starting a request.
        if (position < 0 || oldList.size <= position) {
            return
        }

        val group = oldList[position]
        // Items that are not a JoinedFansGroup are skipped without setting the busy flag.
        if (group is JoinedFansGroup) {
            setActing(true)
            quitGroupUseCase.execute(QuitFansGroupParams(group.clubId, offset)) {
                it.fold({ failure ->
                    quitGroupStatus.value = QuitFailed(failure)
                }, { result ->
                    offset = result.offset
                    // Passing null leaves hasExpired as it was.
                    removeAt(oldList, position, null)
                    quitGroupStatus.value = QuitSuccess(result)
                })
                // Runs after both success and failure, so a failed request still frees the view
                // model for the next action.
                setActing(false)
            }
        }
    }

    fun applyGroupChat(group: JoinedFansGroup) {
        if (isActing()) {
            return
        }
        val chat = group.groupChat
        // A group without a group chat gets no request and no status update.
        if (chat != null) {
            setActing(true)
            applyGroupChatUseCase.execute(ApplyGroupChatParams(group.clubId, chat.groupId.toString())) {
                it.fold({ failure ->
                    applyGroupChatStatus.value = ApplyGroupChatFailed(failure)
                }, { applyResult ->
                    applyGroupChatStatus.value = ApplyGroupChatSuccess(applyResult)
                    replaceGroupAfterChat(applyResult, group)
                })
                setActing(false)
            }
        }
    }

    fun joinOrRecharge(group: JoinedFansGroup) {
        if (isActing()) {
            return
        }
        setActing(true)
        // Only rechargeStatus is posted here; the list is not changed.
        joinClubUseCase.execute(JoinClubParams(group.clubId, group.anchorUid)) {
            it.fold({ failure ->
                rechargeStatus.value = RechargeFailed(failure)
            }, { joinClubBean ->
                rechargeStatus.value = RechargeSuccess(joinClubBean)
            })
            setActing(false)
        }
    }

    fun deleteAllExpire() {
        if (isActing()) {
            return
        }
        setActing(true)
        // As with join, only the status is posted and items stay as they are.
        deleteAllExpireUseCase.execute(DeleteParams()) {
            it.fold({ failure ->
                deleteAllExpireStatus.value = DeleteAllExpireFailed(failure)
            }, { deleteResult ->
                deleteAllExpireStatus.value = DeleteAllExpireSuccess(deleteResult)
            })
            setActing(false)
        }
    }

    fun deleteGroup(position: Int) {
        if (isActing()) {
            return
        }
        val oldList = items
        if (position < 0 || oldList.size <= position) {
            return
        }
        val group = oldList[position]
        if (group is JoinedFansGroup) {
            setActing(true)
            deleteSingleUseCase.execute(DeleteSingleExpireGroupUseCase.Params(group.clubId, offset)) {
                it.fold({ failure ->
                    deleteGroupStatus.value = DeleteFailed(failure)
                }, { deleteResult ->
                    offset = deleteResult.offset
                    // Unlike a quit, the response's hasOtherExpire is passed on so that hasExpired
                    // is updated.
                    removeAt(oldList, position, deleteResult.hasOtherExpire)
                    deleteGroupStatus.value = DeleteSuccess(deleteResult)
                })
                setActing(false)
            }
        }
    }

    /**
     * Removes the index from the given snapshot, not from the current items. For example, removing
     * position 2 from a five-item snapshot publishes a four-item list, with the snapshot as the
     * previous list. hasMore is copied from the current page, or is false if there is none.
     */
    private fun removeAt(oldList: List<JoinedItem>, index: Int, hasOtherExpire: Boolean?) {
        val newList = oldList.toMutableList()
        newList.removeAt(index)
        hasOtherExpire?.let {
            hasExpired.value = it
        }
        val hasMore = pages.value?.hasMore ?: false
        items = newList
        pages.value = PageList(newList, hasMore, PageListType.DIFF, oldList)
    }

}
