/*
 * Holds the state of the privilege join screen: load fetches page info, and the icons, cost and
 * anchor list are derived from it as LiveData. Each time page info arrives, the anchor list is
 * rebuilt from the uids the helper accepts, and the anchor remembered for this room is marked
 * selected. selectAnchor stores the choice and republishes the list, which updates anchorSelected
 * and joinEnable. join sends the selected anchor with the room ids and posts the outcome to
 * joinResult. Both helpers are read in load and when page info arrives, so set them before calling
 * load.
 */
package com.bralefen.bossclub.privilege.join

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bralefen.bossclub.AnchorHelper
import com.bralefen.bossclub.SimpleAnchorHelper
import com.bralefen.bossclub.main.ClubInfo
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.privilege.PrivilegeParams
import com.bralefen.bossclub.privilege.join.anchor.Anchor
import com.bralefen.kotlin.Failure
import com.bralefen.utils.LivingLog

class PrivilegeViewModel(val clubInfo: ClubInfo, val roomInfo: RoomInfo, application: Application) :
    AndroidViewModel(application) {

    /**
     * When this is null, the list falls back to SimpleAnchorHelper, and load sends an empty uid
     * list.
     */
    var anchorHelper: AnchorHelper? = null
    var selectedAnchorHelper: SelectedAnchorHelper? = null

    /**
     * Blocks a second join while a request is pending; the callback resets it on both success and
     * failure.
     */
    private var joining = false

    private val privilegeUseCase = PrivilegeUseCase()
    private val joinUseCase = JoinUseCase()

    private val pageInfo = MutableLiveData<PrivilegePageInfo>()

    val privileges: LiveData<List<PrivilegeIcon>> = Transformations.map(pageInfo) { it.icons }

    val anchors = MediatorLiveData<List<Anchor>>()

    /**
     * Null when no anchor is flagged, which makes joinEnable false.
     */
    val anchorSelected: LiveData<Anchor?> = Transformations.map(anchors) { it.firstOrNull { it.isSelected } }

    val joinEnable = Transformations.map(anchorSelected) { it != null }

    val cost = Transformations.map(pageInfo) { it?.cost ?: 0L }

    val ruleUrl: String
        get() = pageInfo.value?.ruleUrl.orEmpty()

    val selectedAnchorId: String
        get() = anchorSelected.value?.name.orEmpty()

    init {
        anchors.addSource(pageInfo) {
            val anchorHelper = anchorHelper ?: SimpleAnchorHelper
            val anchorId = selectedAnchorHelper?.getAnchorId(roomInfo.roomId)
            // For example, with two anchors of which only one passes isAnchor, the list holds one
            // Anchor, selected only if its uid equals the stored id.
            anchors.value = it.anchors.asSequence()
                .filter { anchor -> anchorHelper.isAnchor(anchor.uid) }.map { anchor ->
                    Anchor(
                        anchor.uid,
                        anchor.avatar,
                        anchorHelper.getAnchorText(anchor.uid),
                        anchorHelper.isAnchorLive(anchor.uid),
                        anchor.uid == anchorId,
                        anchor.name
                    )
                }.constrainOnce().toList()
        }
    }

    fun load() {
        privilegeUseCase.run(PrivilegeParams(roomInfo.roomId, anchorHelper?.anchorUids.orEmpty())) {
            it.fold({
                LivingLog.e("PrivilegeViewModel", "load failed:$it")
            }, { pageInfo.value = it })
        }
    }

    override fun onCleared() {
        super.onCleared()
        anchorHelper = null
        selectedAnchorHelper = null
    }

    fun join() {
        val anchorId = anchorSelected.value?.uid
        if (anchorId == null) {
            // With no selection, a failure is posted and no request is sent.
            joinResult.value = JoinResult.Fail(Failure.MsgFailure("请选择主播"))
            return
        }

        if (joining) {
            return
        }

        joining = true

        joinUseCase.run(JoinServiceParams(anchorId, roomInfo.roomId, roomInfo.liveId)) {
            joining = false
            it.fold({ fail ->
                joinResult.value = JoinResult.Fail(fail)
            }, { success ->
                joinResult.value = JoinResult.Success(success)
            })
        }
    }

    fun selectAnchor(anchor: Anchor) {
        selectedAnchorHelper?.setAnchorId(roomInfo.roomId, anchor.uid)
        anchors.value?.forEach {
            it.isSelected = it == anchor
        }
        // Items are changed in place, so the same list is reassigned to notify observers and
        // recompute anchorSelected.
        anchors.value = anchors.value
    }

    val joinResult = MutableLiveData<JoinResult>()

    sealed class JoinResult {
        class Success(joinSuccess: JoinSuccess) : JoinResult()
        class Fail(val failure: Failure) : JoinResult()
    }

}
