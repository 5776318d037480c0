package com.bralefen.pk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import com.didiglobal.booster.instrument.ShadowThread
import com.engine.logfile.LogManager
import com.google.gson.JsonObject
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener
import com.bralefen.detail.refactor.livefeature.link.LinkStreamParam
import com.bralefen.env.WidgetZorder
import com.bralefen.live.bean.ItemData
import com.bralefen.live.hd.ChooseBeautyView
import com.bralefen.live.hd.ChooseFaceLayout
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.live.utils.LiveUtils
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.ogre.Ogre3DController
import com.bralefen.pk.bean.MemberBean
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.LiveWidget
import com.bralefen.video_render.widget.LiveWidgetListener
import com.bralefen.video_render.widget.LiveWidgetUpdateFrameListener
import com.lidroid.xutils.BaseBean
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread

/**
 * The multi-link (several hosts on one screen) session of one room: the link engine this user
 * publishes through, and one player widget per other member drawn on the target screen at the
 * member's seat rect. MultiPkGroup drives it and hears its events through MultiPkListener.
 */
class MultiLinkManager(private val context: Context) {

    interface MultiPkListener {
        fun onFirstFrameAvailable(uid: String?, sn: String?, renderType: RenderItemInfo.RenderType?)
        fun onLinkReady()
        fun canLink(): Boolean
        fun onItemDataReceived(data: ItemData?)
        fun onStateCode(code: Int)
        fun onVideoSizeChanged(uid: String?, width: Int, height: Int)
        fun onLinkRoomClosed(linkRoomId: String?)
        fun getMemberUids(): List<String>
        fun onRemoteAvChanged(handled: Boolean, open: Boolean)
        fun onReplay()
        fun onPublishError(message: String?)
        fun getRenderRect(pos: Int, uid: String): Rect?
        fun onStartNormalPublish(linkRoomId: String?)
        fun onLocalAvChanged(handled: Boolean, open: Boolean)
        fun onMembersJoined(uids: List<String>?)
        fun onStopNormalPublish(linkRoomId: String?)
        fun getMyPosition(): Int
        fun onLinkEvent(key: String?, value: String?)
        fun onLinkMessage(key: String?, value: String?)
    }

    /** One other member's player: its stream, seat and the widget drawing it. */
    private class Player(val uid: String, var sn: String?, var pos: Int, var rect: Rect?, val widget: LiveWidget)

    private val handler = Handler(Looper.getMainLooper()) { msg ->
        // 9812: the face layout chose an effect item.
        if (msg.what == MSG_FACE_ITEM) {
            listener?.onItemDataReceived(msg.obj as? ItemData)
            true
        } else {
            false
        }
    }
    private val players = LinkedHashMap<String, Player>()
    private val remoteAudioMuted = HashMap<String, Boolean>()
    private val remoteVideoMuted = HashMap<String, Boolean>()

    private var listener: MultiPkListener? = null
    private var workerThread: WorkerThread? = null
    private var targetScreen: TargetScreenSurface? = null
    private var ogreController: Ogre3DController? = null
    private var updateFrameListener: OnLinkUpdateFrameListener? = null
    private var beautyDialog: Dialog? = null
    private var faceDialog: Dialog? = null

    private var liveId: String? = null
    private var authorId: String? = null
    private var linkRoomId: String? = null
    private var channel: String? = null
    private var usign: String? = null
    private var myPos = 0
    private var myRect: Rect? = null
    private var localAudioMuted = false
    private var localVideoMuted = false
    private var paused = false
    private var destroyed = false

    /** "video", "audio" or "ar": how this user takes part in the link. */
    var currentMode: String = MODE_VIDEO
        private set

    /** True from joining the link channel until leaving it. */
    var isLinking = false
        private set

    /** True while this user's own stream goes out through the link (not the normal publish). */
    var isLinkPublishing = false
        private set

    val hostInEngine: QHLiveCloudHostInEngine?
        get() = workerThread?.hostInEngine

    fun setMultiPkListener(listener: MultiPkListener?) {
        this.listener = listener
    }

    fun setLiveId(liveId: String?) {
        this.liveId = liveId
    }

    fun setAuthorId(authorId: String?) {
        this.authorId = authorId
    }

    fun setOgreController(controller: Ogre3DController?) {
        ogreController = controller
    }

    fun setUpdateFrameListener(listener: OnLinkUpdateFrameListener?) {
        updateFrameListener = listener
        for (player in players.values) {
            player.widget.updateFrameListener = frameListenerOf(listener)
        }
    }

    /** Moves every member's player onto the new screen. */
    fun setTargetScreen(screen: TargetScreenSurface?) {
        if (targetScreen === screen) {
            return
        }
        targetScreen = screen
        for (player in players.values) {
            VideoRenderEngine.instance.removeWidget(player.widget, true)
            attach(player)
        }
    }

    /**
     * Joins the link channel of the stream sn as uid, sitting at pos with the given rect. The
     * local audio and video start muted as asked. Nothing happens when the listener refuses the
     * link or the manager is destroyed.
     */
    fun joinRoom(pos: Int, channel: String?, sn: String?, usign: String?, uid: String?, rect: Rect?, muteAudio: Boolean, muteVideo: Boolean) {
        if (destroyed || TextUtils.isEmpty(sn) || listener?.canLink() == false) {
            return
        }
        LogManager.getInstance().i(TAG, "joinRoom pos=$pos sn=$sn uid=$uid")
        this.channel = channel
        this.usign = usign
        linkRoomId = sn
        myPos = pos
        myRect = rect
        localAudioMuted = muteAudio
        localVideoMuted = muteVideo
        val worker = ensureWorkerThread()
        val param = LinkStreamParam.instance
        worker.configEngineEx(LINK_ENGINE_MODE, param.width, param.height, param.fps, param.rate, false)
        HostInCallback.getInstance().addCallBack(hostInCallback)
        VideoRenderEngine.instance.setHostInEngine(worker.hostInEngine)
        worker.joinChannel(sn, uid ?: UserUtilsLite.getUid(), 1)
    }

    /**
     * Plays a member at rect (the listener's rect for its seat when rect is null). The local user
     * is not played; its rect is kept instead. A member already playing the same stream only
     * moves, unless force asks for a new player.
     */
    fun startPlay(member: MemberBean?, rect: Rect?, force: Boolean) {
        val uid = member?.uid ?: return
        if (destroyed) {
            return
        }
        val area = rect ?: listener?.getRenderRect(member.pos, uid)
        if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
            myPos = member.pos
            myRect = area
            return
        }
        val old = players[uid]
        if (old != null && !force && TextUtils.equals(old.sn, member.sn)) {
            old.pos = member.pos
            setRect(old, area)
            return
        }
        if (old != null) {
            stopPlay(uid)
        }
        val info = RenderItemInfo()
        info.renderType = if (isLinking) RenderItemInfo.RenderType.PlayerLink else RenderItemInfo.RenderType.Player360
        info.uid = uid
        info.sn = member.sn
        info.usign = usign
        info.channel = channel
        val widget = LiveWidgetFactory.getLiveWidget(info, WidgetZorder.normal_video.ordinal)
        widget.listener = object : LiveWidgetListener {
            override fun onInfo(what: Int, extra: Long) {
                listener?.onStateCode(what)
            }

            override fun onSizeChanged(width: Int, height: Int) {
                listener?.onVideoSizeChanged(uid, width, height)
            }

            override fun onFirstFrame(uid: String?, sn: String?, renderType: RenderItemInfo.RenderType?) {
                listener?.onFirstFrameAvailable(uid, sn, renderType)
            }
        }
        widget.updateFrameListener = frameListenerOf(updateFrameListener)
        val player = Player(uid, member.sn, member.pos, area, widget)
        players[uid] = player
        attach(player)
        applyRemoteMutes(uid)
    }

    fun stopPlay(uid: String?) {
        val player = players.remove(uid ?: return) ?: return
        player.widget.listener = null
        player.widget.updateFrameListener = null
        VideoRenderEngine.instance.removeWidget(player.widget, true)
    }

    /** Puts every player back at its current rect, after the seats changed. */
    fun refreshLinks() {
        val screen = targetScreen ?: return
        for (player in players.values) {
            val rect = player.rect
            if (rect != null && !rect.isEmpty) {
                VideoRenderEngine.instance.updateWidgetRect(player.widget, rect, screen, DisplayMode.CLIP)
            }
        }
    }

    /** The rect of the member uid at seat pos; for the local user it is the own seat. */
    fun setViewLayout(pos: Int, uid: String?, rect: Rect?) {
        if (uid == null || TextUtils.equals(uid, UserUtilsLite.getUid())) {
            myPos = pos
            myRect = rect
            return
        }
        val player = players[uid] ?: return
        player.pos = pos
        setRect(player, rect)
    }

    fun muteLocalAudio(mute: Boolean) {
        localAudioMuted = mute
        hostInEngine?.muteLocalAudioStream(mute)
    }

    fun muteLocalVideo(mute: Boolean) {
        localVideoMuted = mute
        hostInEngine?.muteLocalVideoStream(mute)
    }

    fun muteRemoteAudio(uid: String?, mute: Boolean) {
        uid ?: return
        remoteAudioMuted[uid] = mute
        applyRemoteMutes(uid)
    }

    fun muteRemoteVideo(uid: String?, mute: Boolean) {
        uid ?: return
        remoteVideoMuted[uid] = mute
        applyRemoteMutes(uid)
    }

    /**
     * The host switched this user's video (isVideo) or audio off (muted) or on. The listener hears
     * whether the state really changed (handled is true when it already was so): audio through
     * onLocalAvChanged, video through onRemoteAvChanged.
     */
    fun changeAvFlags(isVideo: Boolean, muted: Boolean) {
        if (isVideo) {
            val unchanged = localVideoMuted == muted
            muteLocalVideo(muted)
            listener?.onRemoteAvChanged(unchanged, !muted)
        } else {
            val unchanged = localAudioMuted == muted
            muteLocalAudio(muted)
            listener?.onLocalAvChanged(unchanged, !muted)
        }
    }

    /** Takes part as "video", "audio" (camera off) or "ar" (the avatar instead of the camera). */
    fun changeMultiLinkMode(mode: String, setting: JsonObject?) {
        LogManager.getInstance().i(TAG, "changeMultiLinkMode $currentMode -> $mode setting=$setting")
        currentMode = mode
        val engine = hostInEngine
        when (mode) {
            MODE_AUDIO -> {
                engine?.enableLocalVideo(false)
                ogreController?.setImageEnabled(false)
            }
            MODE_AR -> {
                engine?.enableLocalVideo(true)
                ogreController?.setImageEnabled(true)
            }
            else -> {
                engine?.enableLocalVideo(true)
                ogreController?.setImageEnabled(false)
            }
        }
    }

    /** Shows the avatar picked in the select dialog. */
    fun changeVirtualImage() {
        ogreController?.setImageEnabled(true)
    }

    /** The avatar was confirmed: the room is asked to take this user in "ar" mode. */
    fun changeVirtual() {
        ogreController?.setImageEnabled(true)
        LiveUtils.changeMode(liveId, linkRoomId, MODE_AR)
    }

    /** Encodes with the layout's stream quality. */
    fun setFps(info: FpsInfo) {
        workerThread?.changeVideoInfo(info.width, info.height, info.fps, info.rate, false)
    }

    fun resetFps() {
        val param = LinkStreamParam.instance
        workerThread?.changeVideoInfo(param.width, param.height, param.fps, param.rate, false)
    }

    fun showBeautyDialog() {
        val activity = context as? Activity ?: return
        if (activity.isFinishing) {
            return
        }
        val dialog = beautyDialog ?: bottomDialog(activity).also {
            val view = ChooseBeautyView(activity)
            view.setBeautyListener { it.dismiss() }
            it.setContentView(view)
            beautyDialog = it
        }
        dialog.show()
    }

    /** The effect picked in the face layout reaches the listener as onItemDataReceived. */
    fun showFaceDialog() {
        val activity = context as? Activity ?: return
        if (activity.isFinishing) {
            return
        }
        val dialog = faceDialog ?: bottomDialog(activity).also {
            val layout = ChooseFaceLayout(activity)
            layout.setGameHandler(handler)
            it.setContentView(layout)
            faceDialog = it
        }
        dialog.show()
    }

    /** Back in the foreground: the local stream resumes as it was and the members play again. */
    fun onStart() {
        if (!paused || destroyed) {
            return
        }
        paused = false
        val engine = hostInEngine
        if (isLinking && engine != null) {
            engine.startPreview()
            engine.muteLocalAudioStream(localAudioMuted)
            engine.muteLocalVideoStream(localVideoMuted)
        }
        listener?.onReplay()
    }

    /** In the background the camera and the members' players stop; the link itself stays. */
    fun onStop() {
        paused = true
        if (isLinking) {
            hostInEngine?.stopPreview()
        }
        for (uid in ArrayList(players.keys)) {
            stopPlay(uid)
        }
    }

    /** The normal publish stopped (active) so the stream goes out through the link, or not. */
    fun onStopNormalPublishResult(active: Boolean) {
        isLinkPublishing = active && isLinking
        if (isLinkPublishing) {
            hostInEngine?.muteLocalAudioStream(localAudioMuted)
            hostInEngine?.muteLocalVideoStream(localVideoMuted)
        }
    }

    /** Before going back to the normal publish the link stream falls silent (mute). */
    fun onPrepareNormalPublishResult(mute: Boolean) {
        hostInEngine?.muteLocalAudioStream(mute || localAudioMuted)
        hostInEngine?.muteLocalVideoStream(mute || localVideoMuted)
        if (mute) {
            isLinkPublishing = false
        }
    }

    /** Leaves the link channel without telling the server (the room ended or the page goes). */
    fun autoDisconnectLink() {
        if (!isLinking) {
            return
        }
        workerThread?.leaveChannel(linkRoomId)
    }

    /** This user asks to leave the link; the channel is left once the server agreed. */
    fun requestEnd() {
        val request = ModelRequest<BaseBean>(1, URL_QUIT, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {}

            override fun onResponse(result: BaseBean?) {
                autoDisconnectLink()
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, bean: BaseBean?) {
                ToastUtils.showToast(context, errmsg)
            }
        })
        request.addPostParameter("liveid", liveId)
        request.addPostParameter("roomid", linkRoomId)
        HttpClient.addRequest(request)
    }

    fun destroy() {
        if (destroyed) {
            return
        }
        destroyed = true
        for (uid in ArrayList(players.keys)) {
            stopPlay(uid)
        }
        beautyDialog?.dismiss()
        faceDialog?.dismiss()
        handler.removeCallbacksAndMessages(null)
        HostInCallback.getInstance().removeCallBack(hostInCallback)
        val worker = workerThread
        workerThread = null
        if (worker != null) {
            if (isLinking) {
                worker.leaveChannel(linkRoomId)
            }
            worker.exit(true)
        }
        isLinking = false
        isLinkPublishing = false
        listener = null
    }

    private fun ensureWorkerThread(): WorkerThread {
        var worker = workerThread
        if (worker == null) {
            val capture = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) HostInConstant.VideoCapture.RECORD_GPU else HostInConstant.VideoCapture.RECORD_ONPREVIEWFRAME
            worker = WorkerThread(capture, false)
            workerThread = worker
        }
        if (!worker.isReady) {
            ShadowThread.setThreadName(worker, "\u200bcom.bralefen.pk.MultiLinkManager")
            worker.start()
            worker.waitForReady()
        }
        return worker
    }

    private fun attach(player: Player) {
        val screen = targetScreen ?: return
        val rect = player.rect
        if (rect != null && !rect.isEmpty) {
            VideoRenderEngine.instance.addWidget(player.widget, screen, rect, DisplayMode.CLIP)
        }
    }

    private fun setRect(player: Player, rect: Rect?) {
        val wasShown = player.rect?.isEmpty == false
        player.rect = rect
        if (!wasShown) {
            attach(player)
        } else if (rect != null && !rect.isEmpty) {
            VideoRenderEngine.instance.updateWidgetRect(player.widget, rect, targetScreen, DisplayMode.CLIP)
        }
    }

    /** The viewer's own mutes of a member, on the link stream or on its player. */
    private fun applyRemoteMutes(uid: String) {
        val audio = remoteAudioMuted[uid] ?: false
        val video = remoteVideoMuted[uid] ?: false
        val engine = hostInEngine
        if (isLinking && engine != null) {
            engine.muteRemoteAudioStream(uid, audio)
            engine.muteRemoteVideoStream(uid, video)
        }
        players[uid]?.widget?.setMute(audio)
    }

    private fun frameListenerOf(listener: OnLinkUpdateFrameListener?): LiveWidgetUpdateFrameListener? {
        listener ?: return null
        return LiveWidgetUpdateFrameListener { listener.onUpdateFrame() }
    }

    private fun bottomDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity, com.qihoo.qchatkit.R.style.UserMiniDialog)
        dialog.setCanceledOnTouchOutside(true)
        val win = dialog.window
        if (win != null) {
            win.decorView.setPadding(0, 0, 0, 0)
            win.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            win.setDimAmount(0f)
            val lp = win.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            win.attributes = lp
        }
        return dialog
    }

    /** Engine events arrive on the main thread through HostInCallback. */
    private val hostInCallback = object : HostInCallBackEvent {
        override fun onJoinChannelSuccess(channel: String?, uid: String?, elapsed: Int) {
            LogManager.getInstance().i(TAG, "onJoinChannelSuccess channel=$channel uid=$uid")
            isLinking = true
            hostInEngine?.muteLocalAudioStream(localAudioMuted)
            hostInEngine?.muteLocalVideoStream(localVideoMuted)
            listener?.onLinkReady()
            listener?.onStopNormalPublish(linkRoomId)
        }

        override fun onLeaveChannel(stats: QHLiveCloudEngineEventHandler.RtcStats?) {
            LogManager.getInstance().i(TAG, "onLeaveChannel room=$linkRoomId")
            val wasLinking = isLinking
            isLinking = false
            isLinkPublishing = false
            val members = listener?.getMemberUids()
            if (members != null) {
                for (uid in members) {
                    stopPlay(uid)
                }
            }
            if (wasLinking) {
                listener?.onStartNormalPublish(linkRoomId)
            }
        }

        override fun onFirstRemoteVideoFrame(uid: String?, width: Int, height: Int, elapsed: Int) {
            uid ?: return
            listener?.onVideoSizeChanged(uid, width, height)
            // A member whose stream reaches the link before it has a player is played now.
            if (players[uid] == null) {
                listener?.onMembersJoined(listOf(uid))
            }
        }

        // The room's author going away closes the link room for everyone in it.
        override fun onUserOffline(uid: String?, reason: Int) {
            stopPlay(uid)
            if (uid != null && TextUtils.equals(uid, authorId) && !TextUtils.equals(uid, UserUtilsLite.getUid())) {
                listener?.onLinkRoomClosed(linkRoomId)
                autoDisconnectLink()
            }
        }

        override fun onError(err: Int, code: Int) {
            listener?.onStateCode(code)
            if (!isLinking) {
                listener?.onPublishError("link error $err/$code")
            }
        }

        override fun onConnectionLost(elapsed: Int) {
            listener?.onStateCode(STATE_CONNECTION_LOST)
        }

        override fun onAudioVolumeIndication(speakers: Array<out QHLiveCloudEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {}

        override fun onLocalVideoStats(stats: QHLiveCloudEngineEventHandler.LocalVideoStats?) {}

        override fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {}

        override fun onRemoteVideoStats(stats: QHLiveCloudEngineEventHandler.RemoteVideoStats?) {}

        override fun onRtcStats(stats: QHLiveCloudEngineEventHandler.RtcStats?) {}
    }

    companion object {
        private const val TAG = "dy_layout"
        private const val MSG_FACE_ITEM = 9812
        // The engine mode the link watch side also configures.
        private const val LINK_ENGINE_MODE = 8
        private const val STATE_CONNECTION_LOST = -1
        const val MODE_VIDEO = "video"
        const val MODE_AUDIO = "audio"
        const val MODE_AR = "ar"
        private val URL_QUIT = "https://" + HttpConstant.HOST + "/multilink/quit"
    }
}
