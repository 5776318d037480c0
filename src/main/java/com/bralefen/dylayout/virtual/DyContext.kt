package com.bralefen.dylayout.virtual

import com.bralefen.dylayout.DyDataCenter
import com.bralefen.dylayout.DyDataListener
import com.bralefen.dylayout.render.DyMediaRenderView
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.live.layout.bean.FpsInfo
import android.graphics.Rect
import com.bralefen.pk.bean.MemberBean
import com.bralefen.pk.bean.MultiLinkBean
import java.util.concurrent.ConcurrentHashMap

/**
 * State shared by one layout: its data center, the current root, the ids the layout refers to,
 * the listeners and the follow states of the link members.
 */
class DyContext {

    val dataCenter = DyDataCenter()

    @Volatile
    private var running = false
    @Volatile
    private var rootView: DyRootView? = null
    private var currentUid: String? = null
    private var viewListener: DyViewListener? = null
    private var dataListener: DyDataListener? = null
    private val followedMap = ConcurrentHashMap<String, Boolean>()
    private val mediaViews = ConcurrentHashMap<String, DyMediaRenderView>()

    fun getRootView(): DyRootView? = rootView

    fun setRootView(root: DyRootView?) {
        rootView = root
        running = root != null
    }

    fun isRunning(): Boolean = running

    fun stop() {
        running = false
    }

    fun getMultiLink(): MultiLinkBean? {
        return dataCenter.getMultiLink()
    }

    fun getMember(uid: String): MemberBean? {
        return dataCenter.findMember(uid)
    }

    fun setLiveId(liveId: String?) {
        dataCenter.setLiveId(liveId)
    }

    fun setupIds(authorId: String, liveId: String, defaultId: String) {
        dataCenter.setAuthorId(authorId)
        dataCenter.setLiveId(liveId)
        dataCenter.setDefaultId(defaultId)
    }

    /** Records a member's mute (state 1) or camera-off (state 2) flag. */
    fun setViewState(uid: String, state: Int, flag: Boolean) {
        dataCenter.updateMemberForbid(uid, state, flag)
    }

    /**
     * The uid whose view the layout treats as the current one; the same uid is set again only
     * when forced, and a change lets the bound views read the data again.
     */
    fun setCurrentUid(uid: String?, force: Boolean) {
        if (!force && uid == currentUid) {
            return
        }
        currentUid = uid
        dataCenter.notifyObservers()
    }

    fun getCurrentUid(): String? = currentUid

    /** Keeps the render view of a media seat under the seat id; a seat registered again is replaced. */
    fun registerMediaView(mediaId: String, view: DyMediaRenderView) {
        mediaViews[mediaId] = view
    }

    fun unregisterMediaView(mediaId: String, view: DyMediaRenderView) {
        mediaViews.remove(mediaId, view)
    }

    /** The media seat render view showing [uid], if any. */
    fun getRenderView(uid: String): DyMediaRenderView? {
        return mediaViews.values.firstOrNull { it.getDyView().getUid() == uid }
    }

    /** A media seat's on-screen rect: the data center stores it and tells the listener where to draw the stream. */
    fun reportMediaRect(mediaId: String, rect: Rect, mediaType: Int, uid: String?, hasSurface: Boolean) {
        dataCenter.updateSeatRect(mediaId, rect, mediaType, uid, hasSurface)
    }

    fun getAvatarUrl(uid: String?): String? = dataCenter.getAvatar(uid)

    /** The stream setting the member publishes, null for a uid that is no member. */
    fun getStream(uid: String): FpsInfo? = dataCenter.getStreamSetting(uid)

    /** Passes the stream size and rate a seat asks for to the host screen. */
    fun updateStream(uid: String, config: FpsInfo?) {
        viewListener?.onFpsInfo(uid, config)
    }

    fun getFollowedMap(): HashMap<String, Boolean> {
        return HashMap(followedMap)
    }

    fun setFollowed(uid: String, followed: Boolean) {
        followedMap[uid] = followed
    }

    /** Has every rendered node re-apply itself after the seats' rects moved. */
    fun notifyRectChanged() {
        dataCenter.notifyObservers()
    }

    fun setDataListener(listener: DyDataListener) {
        dataListener = listener
        dataCenter.setListener(listener)
    }

    fun setViewListener(listener: DyViewListener) {
        viewListener = listener
    }

    fun getViewListener(): DyViewListener? = viewListener

    fun getDataStore(): DyDataCenter = dataCenter

    /** Drops the layout and the seats, keeping the ids and listeners. */
    fun reset() {
        running = false
        rootView = null
        mediaViews.clear()
        dataCenter.clearSeats()
    }

    /** Drops all data, ids included. */
    fun release() {
        reset()
        dataCenter.clearAll()
        followedMap.clear()
    }

    fun destroy() {
        release()
        dataCenter.release()
        viewListener = null
        dataListener = null
    }
}
