/*
 * Holds the state of one watch session in WatchesListActivity: the chat push support, data
 * support, player view, render surface and the layout, background and link helpers, and routes
 * chat push callbacks to the activity and the player. The constructor takes the previous session's
 * wrapper and reuses its ChatPushSupport, resuming its dispatch and marking it joined, or builds a
 * new one when there is none. The activity is held only weakly, so each callback reads `activity`
 * again and copes with it being gone. registerChatPushListener should run after `player` is set,
 * because several callbacks dereference it with `!!`.
 */
package com.bralefen.detail

import android.text.TextUtils

import com.bralefen.bar.message.GoodsDueBean
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.chat.KnightGroupBusBeanGetter
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.gift.model.GiftPictorialBean
import com.bralefen.detail.refactor.ChatPushSupport
import com.bralefen.detail.refactor.DataSupport
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper
import com.bralefen.dispatch.CloseActivityEvent
import com.bralefen.giftnew.manager.top.title.GiftTitleManager
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.live.layout.LiveLayoutManager
import com.bralefen.live.layout.bean.LiveMicLayoutBean
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.live.quit.caption.CaptionGroup
import com.bralefen.live.sei.SeiManager
import com.bralefen.manager.EventBusManager
import com.bralefen.pk.LiveBackgroundManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushVirtualUseNotice
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import com.bralefen.utils.Utils
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.views.live.LiveLoadingView
import com.prinono.zego.PlayView
import com.prinono.zego.bean.LinkCompatBean
import com.prinono.zego.bean.LinkPkGetPkInfoBean

import java.lang.ref.WeakReference

/**
 * `wrapper` is the wrapper of the previous session, or null; only its chatPushSupport is read, and
 * the rest of it is dropped.
 */
class SimpleWatchWrapper(activity: WatchesListActivity, wrapper: SimpleWatchWrapper?) {
    @JvmField
    var chatPushSupport: ChatPushSupport? = null
    @JvmField
    var dataSupport: DataSupport? = DataSupport()
    @JvmField
    var player: PlayView? = null
    /**
     * Weak, so this wrapper does not keep a destroyed activity alive; the `activity` getter
     * returns null once it is collected.
     */
    private val activityRef = WeakReference(activity)

    /**
     * 屏幕
     */
    var screenSurface: TargetScreenSurface? = null

    var loadingView: LiveLoadingView? = null
    var seiManager: SeiManager? = null
    val layoutManager = LiveLayoutManager()
    val backgroundManager = LiveBackgroundManager()
    val linkWatchWrapper = LinkWatchWrapper(activity)

    /**
     * With no previous wrapper both safe calls are skipped and `support` stays null; a freshly
     * created ChatPushSupport is neither resumed nor marked joined here.
     */
    init {
        //复用上一个Wrapper的推送支持并恢复分发，没有则新建
        var support = wrapper?.chatPushSupport
        support?.resumeDispatch()
        support?.joined = true

        if (support == null) {
            support = ChatPushSupport(activity)

        }
        chatPushSupport = support
    }

    val activity: WatchesListActivity?
        get() = activityRef.get()

    fun registerChatPushListener() {
        // Local copy of the mutable field lets the null check smart-cast; when it is null no
        // listener is set and no push reaches this wrapper.
        val chatPushSupport = chatPushSupport
        if (chatPushSupport != null) {
            chatPushSupport.setListener(object : ChatPushSupport.ChatPushSupportListener {
                override fun onPenaltyStart(model: GiftEffectModel, rightList: Int) {
                    activity?.faceuController?.scheduleGift(model, rightList)
                }

                override fun onPenaltyEnd() {
                    activity?.faceuController?.resetPenalty()
                }

                override fun onPushMessage(pushMessage: BasePushMessage) {
                    player?.h5Group?.handlePushMessage(pushMessage)
                }

                override fun onPictorialUpdate(giftid: String, giftPictorialBean: GiftPictorialBean) {
                    val m = GiftTitleManager.getInstance()
                    // Uses `player!!`, so a pictorial push must not arrive before `player` is
                    // assigned.
                    m.pushTitleUpdate(giftid, giftPictorialBean, player!!.giftEventSubject)
                }

                override fun onSyncUpdate(chatSyncBean: ChatSyncBean) {
                    // A sync push without syncData is ignored; otherwise the activity gets the
                    // data first, then the "compat" entry picks the branch.
                    val syncPullBean = chatSyncBean.syncData
                    if (syncPullBean != null) {
                        activity?.updateSyncData(syncPullBean)
                        val compat = syncPullBean.getValue("compat")
                        // No "compat" entry means an ordinary multi-sync: the PK group and the
                        // current mode dispatch get the data. With it, the push asks to switch the
                        // combined stream.
                        if (compat == null) {
                            // The work is posted, so `player` and `activity` are read again when
                            // it runs, because either may have changed or been released in
                            // between.
                            ThreadUtils.post(Runnable {
                                val watchActivity = activity
                                if (player != null && player!!.multiPkGroup != null && watchActivity != null) {
                                    player!!.multiPkGroup.handleSyncData(syncPullBean, watchActivity)
                                }

                                if (activity?.modeDispatch != null) {
                                    activity?.modeDispatch?.getCurrentDispatch()?.onMultiSync(syncPullBean)
                                }
                            })
                        } else {
                            // Game live rooms and public rooms only log the request and return; no
                            // stream switch happens there.
                            if ((activity != null && activity!!.isGameLive()) || (activity != null && activity!!.isPublicRoom())) {
                                if (activity != null && activity!!.isGameLive()) {
                                    LivingLog.logDebug("updateSyncpullCompat", "收到切合流push消息--当前直播间是游戏直播间")
                                } else if (activity != null && activity!!.isPublicRoom()) {
                                    LivingLog.logDebug("updateSyncpullCompat", "收到切合流push消息--当前直播间是公共房")
                                }
                                return
                            }
                            val compatBean = compat.toBean(LinkCompatBean::class.java)
                            // The role check only picks the log text; both link anchors and
                            // viewers go on to the switch below.
                            if (activity?.linkWatchManager != null && activity?.linkWatchManager?.isLinkAnchor() == true) {
                                LivingLog.logDebug(
                                    "updateSyncpullCompat",
                                    "收到切合流push消息--我是连麦主播"
                                )
                            } else {
                                LivingLog.logDebug("updateSyncpullCompat", "收到切合流push消息--我是看播")
                            }
                            // A compat value that does not parse to a bean with data, or has no
                            // combineSn, is dropped silently.
                            if (compatBean != null && compatBean.data != null) {
                                val combineSn = compatBean.data.combineSn
                                if (combineSn != null) {
                                    // The check runs before posting, comparing combineSn.android
                                    // with the fixed string; its Boolean goes to
                                    // switchCombineStream together with sn, usign, channel and the
                                    // sync bean's roomId.
                                    val versionMatched = Utils.checkVersion(combineSn.android, "8.1.9.1029")
                                    ThreadUtils.post(Runnable {
                                        if (activity != null) {
                                            activity!!.switchCombineStream(
                                                versionMatched, compatBean.data.combineSn.sn,
                                                compatBean.data.combineSn.usign, compatBean.data.combineSn.channel, chatSyncBean.roomId
                                            )
                                        }
                                    })
                                }
                            }
                        }
                    }
                }

                // Dereferences `player` directly, like onPictorialUpdate.
                override fun <T : KnightGroupBusBeanGetter?> onKnightGroupUpdate(knightGroup: T) {
                    player!!.updateKnightGroup(knightGroup)
                }

                override fun onRecordVideoState(record: Boolean) {
                    activity?.updateRecordVideoState(record)
                }

                override fun onProomLinkIntercept(link: LiveMicLayoutBean): Boolean {
                    // When the activity is gone this answers false, so the link is not reported as
                    // intercepted.
                    return activity?.switchToPublicRoom(link) ?: false
                }

                override fun onPkInfo(pkInfoBean: LinkPkGetPkInfoBean) {
                    // A paused activity drops PK info, as does a push whose dialog text is null or
                    // empty; only then does the confirm dialog show.
                    if (activity != null && activity!!.paused) {
                        return
                    }
                    if (TextUtils.isEmpty(pkInfoBean.dialog)) {
                        return
                    }
                    activity?.pkViewsGroup?.showConfirmDialog(pkInfoBean.dialog)
                }

                override fun onGoodsDue(goodsDueBean: GoodsDueBean) {
                    // Acts only when the push targets this room and the current user: a push whose
                    // relateId equals roomId but whose uid is another user's is ignored.
                    if (TextUtils.equals(goodsDueBean.relateId, activity?.roomId) && TextUtils.equals(
                            goodsDueBean.uid,
                            UserUtilsLite.getUserId()
                        )
                    ) {
                        // Nothing shows without tipsPlay. Type 1 always shows a tip, type 2 a
                        // notice, type 3 a dialog, and any other type is ignored.
                        if (player?.tipsPlay != null) {
                            when (goodsDueBean.type) {
                                1 -> {
                                    player!!.tipsPlay?.showGoodsDueTip(player, goodsDueBean.text)
                                }
                                2 -> {
                                    // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so the
                                    // type 2 notice is skipped in landscape and also in
                                    // full-screen mode.
                                    if (activity != null && activity!!.resources != null && activity!!.resources.configuration != null && activity!!.resources.configuration.orientation == 2) {
                                        return
                                    }
                                    if (activity != null && activity!!.isFullScreenMode()) {
                                        return
                                    }
                                    player!!.tipsPlay?.showGoodsDueNotice(player, goodsDueBean.text)
                                }
                                3 -> {
                                    // The type 3 dialog is the most guarded: it is skipped in PK
                                    // mode, without a mode dispatch, while the dispatch is busy,
                                    // without a player, while the player has user list items or is
                                    // in the background, and for a special feed.
                                    if (activity?.isPKMode() == true) {
                                        return
                                    }

                                    if (activity?.modeDispatch == null) {
                                        return
                                    }
                                    val busy = activity?.modeDispatch?.isBusy() ?: false
                                    if (busy) {
                                        return
                                    }

                                    if (player == null || player!!.hasUserListItems() || player!!.isInBackground) {
                                        return
                                    }

                                    if (activity?.liveFeed != null && activity?.liveFeed!!.isSpecial) {
                                        return
                                    }
                                    // The dialog is shown from the task's onComplete on the UI
                                    // thread, and the activity is checked again there because it
                                    // may be gone by then.
                                    JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
                                        override fun onComplete(result: Any?) {
                                            if (activity != null) {
                                                activity!!.showGoodsDueDialog(goodsDueBean.text)
                                            }
                                        }
                                    })
                                }
                            }
                        }
                    }
                }

                override fun onProomLinkMismatch(link: LiveMicLayoutBean) {
                    activity?.handleProomLinkMismatch(link)
                }

                override fun onRoomRefresh() {
                    // The extra-gift update event goes out only when the player has a gift event
                    // subject; `player` itself is still dereferenced with `!!`.
                    if (player!!.giftEventSubject != null) {
                        player!!.giftEventSubject.notifyEvent(
                            GiftEvent.create(
                                GiftEvent.TYPE.UPDATE_GIFT_EXTRA,
                                "watchesListActivity-updateGiftExtra"
                            )
                        )
                    }
                }

                override fun onVirtualUseNotice(notice: PushVirtualUseNotice?) {
                    // Forwarded only to the current mode dispatch; with no dispatch the notice is
                    // lost.
                    if (activity?.modeDispatch != null) {
                        activity?.modeDispatch?.getCurrentDispatch()?.onVirtualUseNotice(notice)
                    }
                }

                //直播字幕
                override fun onCaptionGroups(captionGroupList: MutableList<CaptionGroup>) {
                    // The same tag is used for lookup and for the add below, so a second caption
                    // push is ignored while a caption fragment is attached.
                    val fragment = activity?.supportFragmentManager?.findFragmentByTag("CaptionFragment");
                    // Captions need a live feed with a non-empty relateid; otherwise the push is
                    // ignored.
                    if (fragment == null && activity?.liveFeed != null) {
                        val liveId = activity?.liveFeed?.relateid;
                        if (!TextUtils.isEmpty(liveId)) {
                            // A CloseActivityEvent(true) goes out on the event bus before the
                            // captions open.
                            EventBusManager.getInstance().getEventBus().post(CloseActivityEvent(true))
                            if (player != null) {
                                val watchActivity = activity
                                if (watchActivity != null) {
                                    // Locks orientation using whether the activity is in
                                    // full-screen mode right now.
                                    player!!.lockOrientation(watchActivity.isFullScreenMode())
                                }
                            }
                            // relateid is read again here; if it has become null, no fragment is
                            // built and nothing is added.
                            val captionFragment = activity?.liveFeed?.relateid?.let {
                                CaptionFragment.newInstance(
                                    it,
                                    captionGroupList,
                                    true,
                                    true,
                                    false
                                )
                            }
                            // The fragment is added under the tag with no container view, in a
                            // transaction taken from the activity's supportFragmentManager.
                            if (captionFragment != null) {
                                val transaction = activity?.supportFragmentManager?.i();
                                transaction?.add(captionFragment, "CaptionFragment");
                                transaction?.j();
                            }
                        }
                    }
                }

            })
        }
    }
}
