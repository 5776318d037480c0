package com.bralefen.bossclub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.bralefen.bean.AuchorBean
import com.bralefen.bossclub.bean.BossClubIsMemberResultBean
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo
import com.bralefen.bossclub.myboss.bean.BossClubMyBossResultBean
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishResultBean
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostJsonContentTypeModelRequest
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.qihoo.qchatkit.activity.PepperGroupChatActivity
import com.qihoo.qchatkit.utils.GlobalUtils
import java.util.HashMap

/**
 * Holds membership state for one room; each instance comes from createManager, and callback
 * supplies the current room, anchors and owner.
 */
class BossClubManager private constructor() {

    private val listeners = arrayListOf<LightStatusListener?>()

    private val stateListeners = arrayListOf<IsClubAuchorState?>()

    private var memberResult: BossClubIsMemberResultBean? = null

    internal var callback: BossClubManagerCallback? = null

    /**
     * Anchor takes precedence over member: a user reported as both is counted as "Anchor". Before
     * any membership result arrives, everyone counts as "UserNotJoin".
     */
    fun reportBossGroupEntrance() {
        val params = hashMapOf<String,String>()
        if (isAuthor()) {
            params["identity"] = "Anchor"
        } else if (isMember()) {
            params["identity"] = "UserJoined"
        } else {
            params["identity"] = "UserNotJoin"
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ChatRoomPage_BossGroupEntrance", params)
    }

    /**
     * Anchors with a null uid are dropped, so three anchors where one has no uid give a string
     * like "12,34". With no callback the result is "".
     */
    fun getAnchorUids() = callback?.getAnchors()?.mapNotNull { it?.uid }?.joinToString(",") ?: ""

    fun getAnchors() = callback?.getAnchors()

    fun checkMembership(liveId: String?, roomId: String?) {
        // With an empty roomId nothing is requested, so cached state and listeners stay as they
        // are.
        if (TextUtils.isEmpty(roomId)) return
        requestMemberStatus(UserUtilsLite.getUid(), liveId, roomId, object : ModelRequestListener<BossClubIsMemberResultBean> {
            override fun onResponse(bean: BossClubIsMemberResultBean?) {
                bean ?: run {
                    // A null body is passed to onFailure, which does nothing, so the previous
                    // memberResult is kept.
                    onFailure(null, -1, "", null)
                    return
                }

                // the result belongs to a room that is no longer the current one
                if (!TextUtils.equals(roomId, callback?.getRoomId())) {
                    return
                }

                // Cached only after the room check, so a late reply for an old room never
                // overwrites the current room's state.
                memberResult = bean

                listeners.forEach {
                    // Null flags on the bean are reported to listeners as false.
                    it?.onLightStatusChanged(bean.isMember == true, bean.isLightOn(), bean.isAuthor == true)
                }
                stateListeners.toList().forEach {
                    it?.onStateChanged(bean.isAuthor == true, bean.isLightOn(), bean.isMember == true)
                }
                callback?.onMemberResult(bean)
            }

            override fun onAsyncResponse(bean: BossClubIsMemberResultBean?) {
            }

            override fun onFailure(error: HttpError?, httpCode: Int, s: String?, baseProtocol: BossClubIsMemberResultBean?) {
            }
        })
    }

    fun getRoomId() = callback?.getRoomId()

    fun getProomUsers() = callback?.getProomUsers()

    /**
     * -1 is returned when no callback is set.
     */
    fun getOwnerId() = callback?.getOwnerId() ?: -1

    fun isAuthor() = memberResult?.isAuthor == true

    fun isMember() = memberResult?.isMember == true

    fun isLightOn() = memberResult?.isLightOn() == true

    fun refreshMembership(liveId: String?, roomId: String?) {
        checkMembership(liveId, roomId)
    }

    fun addLightStatusListener(listener: LightStatusListener?) {
        listeners.add(listener)
    }

    /**
     * Listeners are dropped along with the cached result, so views must register again after this.
     */
    fun clearState() {
        memberResult = null
        listeners.clear()
        stateListeners.clear()
    }

    fun canSubmitWish(entity: BossClubAnchorWishBean?) = callback?.canSubmitWish(entity) == true

    /**
     * These setters do nothing until a membership result has been cached.
     */
    fun setMember(isMember: Boolean) {
        memberResult?.isMember = isMember
    }

    fun setStatus(status: Int?) {
        memberResult?.status = status
    }

    fun refreshCallback() {
        callback?.refresh()
    }

    fun removeLightStatusListener(listener: LightStatusListener?) {
        listeners.remove(listener)
    }

    fun addStateListener(listener: IsClubAuchorState?) {
        stateListeners.add(listener)
    }

    fun removeStateListener(listener: IsClubAuchorState?) {
        stateListeners.remove(listener)
    }

    companion object {
        fun createManager() = BossClubManager()

        /**
         * Groups opened from here always use group_type 3 and type 2. A null context opens
         * nothing.
         */
        fun startGroupChat(context: Context?, chatId: Long, from: String? = "BossClub") {
            context ?: return
            val intent = Intent(context, PepperGroupChatActivity::class.java).apply {
                putExtra("chat_id", chatId)
                putExtra("group_type", 3)
                putExtra("type", 2)
                putExtra("from", from)
            }
            context.startActivity(intent)
            if (context is Activity) {
                GlobalUtils.goActivity(context)
            }
        }

        /**
         * Matches on the second path segment only, so "/x/bossclubdialog" matches but
         * "/bossclubdialog" does not.
         */
        fun isBossClubDialogUri(uri: String?): Boolean {
            if (TextUtils.isEmpty(uri)) {
                return false
            }
            val uriBean = Uri.parse(uri)
            val list = uriBean?.pathSegments ?: return false
            if (list.size < 2) return false
            return TextUtils.equals("bossclubdialog", list[1])
        }

        fun isBossClubLightOnUri(uri: String?): Boolean {
            if (TextUtils.isEmpty(uri)) {
                return false
            }
            val uriBean = Uri.parse(uri)
            val list = uriBean?.pathSegments ?: return false
            if (list.size < 2) return false
            return TextUtils.equals("bossclublighton", list[1])
        }

        fun requestMemberStatus(
            uid: String?,
            liveId: String?,
            roomId: String?,
            listener: ModelRequestListener<BossClubIsMemberResultBean>
        ) {
            val paramMap = HashMap<String, String>()
            // Each boss club request carries the same "f" query value.
            paramMap["f"] = "wuye_android"
            val baseUrl = HttpUtils.buildUrl(HttpConstant.BossClub.IS_MEMBER, paramMap)
            // The member-status request sends the caller's uid, while requestMyBossList sends the
            // login token instead.
            val request = SecurityPostJsonContentTypeModelRequest(1, baseUrl, listener)
            request.run {
                addHeader("Accept", "application/octet-stream")
                addSecurityPostParameter("uid", uid)
                addSecurityPostParameter("liveId", liveId)
                addSecurityPostParameter("roomId", roomId)
                HttpClient.send(this)
            }
        }

        fun requestAnchorWish(
            roomId: String?,
            uids: String?,
            listener: ModelRequestListener<BossClubAnchorWishResultBean>
        ) {
            val paramMap = HashMap<String, String>()
            paramMap["f"] = "wuye_android"
            val baseUrl = HttpUtils.buildUrl(HttpConstant.BossClub.ANCHOR_WISH, paramMap)
            val request = SecurityPostJsonContentTypeModelRequest(1, baseUrl, listener)
            request.run {
                addSecurityPostParameter("roomId", roomId)
                addSecurityPostParameter("uids", uids)
                addHeader("Accept", "application/octet-stream")
                HttpClient.send(this)
            }
        }

        fun requestMyBossList(
            roomId: String?, status: Int,
            offset: Int, limit: Int,
            listener: ModelRequestListener<BossClubMyBossResultBean>
        ) {
            val paramMap = HashMap<String, String>()
            paramMap["f"] = "wuye_android"
            val baseUrl = HttpUtils.buildUrl(HttpConstant.BossClub.MY_BOSS, paramMap)
            val request = SecurityPostJsonContentTypeModelRequest(1, baseUrl, listener)
            request.run {
                addHeader("Accept", "application/octet-stream")
                addSecurityPostParameter("token", UserUtilsLite.getToken())
                addSecurityPostParameter("roomId",roomId)
                addSecurityPostParameter("status",status)
                addSecurityPostParameter("offset", offset)
                addSecurityPostParameter("limit", limit)
                HttpClient.send(this)
            }

        }

        /**
         * Only avatar, equipments, nickname and uid are copied; every other AuchorBean field keeps
         * its default.
         */
        fun convertToAnchor(bean: BossClubUserInfo?): AuchorBean? {
            bean ?: return null
            val anchorBean = AuchorBean().apply {
                this.avatar = bean.avatar
                this.equipments = bean.equipments
                this.nickname = bean.nickname
                this.uid = bean.uid
            }
            return anchorBean
        }

        fun openChatActivity(anchorBean: AuchorBean?) {
            anchorBean?: return
            ARouter.getInstance().build("/activity/imchatactivity").apply {
                withInt("showType", 0)
                withString("from","BossClub")
                withParcelable("mAuchorBean", anchorBean)
                navigation()
            }
        }

        /**
         * Cuts to the first 8 chars plus "...": "abcdefghij" becomes "abcdefgh...", and an 8-char
         * text comes back unchanged.
         */
        fun abbreviate(text: String?): String {
            text ?: return ""
            return if (text.length > 8) {
                text.substring(0, 8) + "..."
            } else {
                text
            }
        }
    }
}
