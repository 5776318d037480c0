/*
 * Builds a tree of dynamic room views from JSON layout descriptions and then lets JSON commands
 * change that tree while it is live. buildRoot resets the manager and computes the root bounds,
 * then createView walks the props tree and picks a concrete view class from each node's viewName.
 * Views are kept in two concurrent maps, one by id and one by seat name. invokeMethod, the seat
 * methods and the notify methods look views up in those maps and forward events to the single
 * ProomLayoutListener. A rootView must be set before invokeMethod or any child-editing call does
 * anything.
 */
package com.bralefen.proom

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import com.engine.logfile.LogManager
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.env.AppEnvLite
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.ProomAudioAnimView
import com.bralefen.proom.virtualview.ProomAvatarFrameView
import com.bralefen.proom.virtualview.ProomBaseView
import com.bralefen.proom.virtualview.ProomCommonViewGroup
import com.bralefen.proom.virtualview.ProomContributorsView
import com.bralefen.proom.virtualview.ProomFollowButton
import com.bralefen.proom.virtualview.ProomGenderView
import com.bralefen.proom.virtualview.ProomImageView
import com.bralefen.proom.virtualview.ProomKeyFrameView
import com.bralefen.proom.virtualview.ProomLabelView
import com.bralefen.proom.virtualview.ProomLottieAnimView
import com.bralefen.proom.virtualview.ProomMuteButton
import com.bralefen.proom.virtualview.ProomRootView
import com.bralefen.proom.virtualview.ProomSeatAudioView
import com.bralefen.proom.virtualview.ProomSeatEmptyView
import com.bralefen.proom.virtualview.ProomSeatVideoView
import com.bralefen.proom.virtualview.ProomSeatView
import com.bralefen.proom.virtualview.ProomSelectBgView
import com.bralefen.proom.virtualview.ProomStampView
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean
import com.bralefen.proom.virtualview.props.ProomDyAvatarFrameProps
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import com.bralefen.proom.virtualview.props.ProomDyContributorsProps
import com.bralefen.proom.virtualview.props.ProomDyFollowButtonProps
import com.bralefen.proom.virtualview.props.ProomDyFrameProps
import com.bralefen.proom.virtualview.props.ProomDyGenderProps
import com.bralefen.proom.virtualview.props.ProomDyImageProps
import com.bralefen.proom.virtualview.props.ProomDyLabelProps
import com.bralefen.proom.virtualview.props.ProomDyLottieAnimProps
import com.bralefen.proom.virtualview.props.ProomDyMuteButtonProps
import com.bralefen.proom.virtualview.props.ProomDyRootProps
import com.bralefen.proom.virtualview.props.ProomDySeatAudioProps
import com.bralefen.proom.virtualview.props.ProomDySeatEmptyProps
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDySeatVideoProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.DisplayUtils
import com.ixvavan.kuaiya.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class ProomLayoutManager private constructor() {

    /**
     * Screen rectangle of the root, set only by layoutRoot and null until a root with a layoutBean
     * has been laid out.
     */
    var bounds: Rect? = null
        private set
    /**
     * Bottom edge of the content area: the root top plus the setting's contentHeight when that is
     * positive, otherwise the root's bottom.
     */
    private var contentBottom = 0
    val dataCenter: ProomDataCenter = ProomDataCenter.create()
    /**
     * Views keyed by their JSON id; invokeMethod and the child-editing helpers find their targets
     * here, and addChildView uses it to reject ids that already exist.
     */
    private val viewMap = ConcurrentHashMap<String, ProomBaseView<out ProomDyBaseViewProps>>()
    /**
     * Seat views keyed by seat name, used by the audio, mute and lookup methods.
     */
    private val seatViews = ConcurrentHashMap<String, ProomSeatView>()
    private var listener: ProomLayoutListener? = null
    var permission: PRoomPermission? = null
    private var rootView: ProomRootView? = null
    /**
     * Keeps its last positive value, because layoutRoot never lowers it back to zero or below.
     */
    private var minGradualLayoutHeight = 0

    /**
     * Drops the view from the id map before releasing it, so later lookups by this id find
     * nothing.
     */
    private fun removeView(uuid: String) {
        val view = viewMap.remove(uuid)
        if (view != null) {
            view.release()
        }
    }

    /**
     * Has an effect only when a root is set and the id names a view group; any other view type
     * ignores the array.
     */
    private fun setChildren(context: Context, uuid: String, array: JSONArray) {
        rootView ?: return
        val view = viewMap[uuid]
        if (view != null) {
            if (view is ProomCommonViewGroup<*>) {
                view.replaceChildrenFromJson(context, array)
            }
        }
    }

    /**
     * Adds one child to a group at the given index. The child JSON must carry a non-empty "id"
     * that is not already registered, otherwise nothing is added.
     */
    private fun addChildView(context: Context, uuid: String, index: Int, jsonObj: JSONObject) {
        rootView ?: return
        val view = viewMap[uuid]
        if (view != null) {
            if (view is ProomCommonViewGroup<*>) {
                val cUuid = jsonObj.optString("id", "")
                // An empty id or one already in viewMap is skipped, so the same child cannot be
                // added twice under one id.
                if (!TextUtils.isEmpty(cUuid) && !viewMap.containsKey(cUuid)) {
                    view.addChildFromJson(context, index, jsonObj)
                }
            }
        }
    }

    /**
     * Unlike addChildView, this passes the whole id map to the group, so the group itself decides
     * how to handle ids that already exist.
     */
    private fun addChildren(context: Context, uuid: String?, array: JSONArray) {
        rootView ?: return
        if (uuid == null) {
            return
        }
        val view = viewMap[uuid]
        if (view != null) {
            if (view is ProomCommonViewGroup<*>) {
                view.addChildrenFromJson(context, array, viewMap)
            }
        }
    }

    /**
     * Refreshes the layout utilities and recalculates the root setting's size. It then updates the
     * root layout and recomputes bounds and contentBottom through layoutRoot, and calls onRelayout
     * last, once those values are current.
     */
    fun relayout() {
        val roomView = rootView ?: return
        ProomLayoutUtils.refresh()
        val bean = roomView.getProps()?.setting
        bean?.reCalcSize()
        roomView.updateLayout()
        layoutRoot(roomView.getProps())
        roomView.onRelayout()
    }

    /**
     * Every registered view gets onReset before both maps and the data center are cleared. Because
     * the listener is dropped, every notify call after this does nothing until setListener is
     * called again.
     */
    fun reset() {
        rootView = null
        listener = null
        for (view in viewMap.values) {
            view.onReset()
        }
        clearViews()
        seatViews.clear()
        dataCenter.clear()
    }

    /**
     * Only detaches a root whose platform view currently has a parent. Only the root gets onReset,
     * and the id and seat maps are left unchanged.
     */
    fun detachRoot() {
        val roomView = rootView
        if (roomView != null) {
            val parent = roomView.getView()?.parent
            if (parent != null) {
                rootView?.onReset()
                rootView = null
            }
        }
    }

    /**
     * Unknown or null seat names are ignored.
     */
    fun setSeatActive(seat: String?, active: Boolean) {
        if (seat != null) {
            val view = seatViews[seat]
            view?.setAudioEnabled(active)
        }
    }

    fun setListener(listener: ProomLayoutListener?) {
        this.listener = listener
    }

    /**
     * Derives bounds, contentBottom and minGradualLayoutHeight from the root props and does
     * nothing when layoutBean is null. Example: top 100, sTopOffset 40 and height 500 give
     * rect.top 140 and rect.bottom 640. A contentHeight of 300 then sets contentBottom to 440,
     * while a contentHeight of 0 sets it to 640.
     */
    fun layoutRoot(rootProps: ProomDyRootProps) {
        val layoutBean = rootProps.layoutBean
        if (layoutBean != null) {
            val rect = Rect()
            // Only the top gets the offset, and bottom is computed from that shifted top, so the
            // whole rectangle moves down by sTopOffset.
            rect.top = layoutBean.getTop() + sTopOffset
            rect.left = layoutBean.getLeft()
            rect.right = rect.left + layoutBean.getWidth()
            rect.bottom = rect.top + layoutBean.getHeight()
            bounds = rect
            if (rootProps.setting != null) {
                // A contentHeight of zero or less falls back to the root's full bottom.
                val contentHeight = rootProps.setting?.contentHeight!!
                if (contentHeight > 0) {
                    contentBottom = rect.top + contentHeight
                } else {
                    contentBottom = rect.bottom
                }
            } else {
                contentBottom = rect.bottom
            }
            if (rootProps.setting != null) {
                // Only a positive minimum replaces the stored value.
                val minHeight = rootProps.setting?.minGradualLayoutHeight!!
                if (minHeight > 0) {
                    minGradualLayoutHeight = minHeight
                }
            }
        }
    }

    fun setRootView(rootView: ProomRootView?) {
        this.rootView = rootView
    }

    /**
     * Errors are caught as one block, so an exception from one view stops the callbacks for the
     * views after it.
     */
    fun onViewsReady() {
        try {
            // Iterates a copy of the values, so views registered or removed during these callbacks
            // do not change the list walked in this pass.
            val views = ArrayList(viewMap.values)
            for (view in views) {
                view.onViewsReady()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A second registration with the same id replaces the first entry without releasing it.
     */
    fun registerView(id: String, childView: ProomBaseView<out ProomDyBaseViewProps>) {
        viewMap[id] = childView
    }

    fun registerSeat(seat: String, childView: ProomSeatView) {
        seatViews[seat] = childView
    }

    fun clearViews() {
        viewMap.clear()
    }

    /**
     * Turns audio off on every registered seat but keeps the seats registered.
     */
    fun clearSeatStates() {
        for (view in seatViews.values) {
            view.setAudioEnabled(false)
        }
    }

    fun getContentBottom(): Int {
        return contentBottom
    }

    /**
     * Returns whatever map the data center hands out for followed state.
     */
    fun getFlagMap(): HashMap<String, Boolean> {
        return dataCenter.getFollowedMap()
    }

    fun getMinGradualLayoutHeight(): Int {
        return minGradualLayoutHeight
    }

    fun getRootView(): ProomRootView? {
        return rootView
    }

    fun getSeatView(seat: String): ProomSeatView? {
        return seatViews[seat]
    }

    fun resetDataCenter() {
        dataCenter.resetSync()
    }

    /**
     * Applies the calls in [jsonObj] (keyed by view id) to the registered views
     * and returns the collected getter results per id.
     */
    fun invokeMethod(context: Context, jsonObj: JSONObject): JSONObject? {
        // Returns null when no root is set. Ids that are not registered are logged and left out of
        // the result.
        rootView ?: return null
        val keys: Iterator<String> = jsonObj.keys()
        val res = JSONObject()
        while (keys.hasNext()) {
            val uuid = keys.next()
            // Ids whose value is not a JSON object are skipped without a log entry.
            val callObj = jsonObj.optJSONObject(uuid) ?: continue
            val view = viewMap[uuid]
            if (view == null) {
                LogManager.getInstance().i("proom-new", "invokeMethod id:$uuid not found")
                continue
            }
            // Every id that is found gets an entry in the result, even an empty one when no getter
            // was asked for.
            val callRes = JSONObject()
            res.put(uuid, callRes)
            val setter = callObj.optJSONObject("setter")
            if (setter != null) {
                val rView = rootView
                if (rView != null) {
                    view.applyJson(rView, setter)
                }
            }
            // Getters run after the setter, so the values they return reflect changes made in the
            // same call.
            val getter = callObj.optJSONArray("getter")
            if (getter != null) {
                val getterRes = view.getValues(getter)
                if (getterRes != null) {
                    callRes.put("getter", getterRes)
                }
            }
            val addChild = callObj.optJSONObject("addChild")
            if (addChild != null) {
                addChildView(context, uuid, -1, addChild)
            }
            val insertChild = callObj.optJSONObject("insertChildAtIdx")
            if (insertChild != null) {
                val idx = insertChild.optInt("idx", -1)
                val child = insertChild.optJSONObject("child")
                if (child != null) {
                    addChildView(context, uuid, idx, child)
                }
            }
            // Removal happens before setChildren and addChildren, so those two find no view for
            // this id afterwards. bindDatas still reaches the removed view through the local
            // reference.
            if (callObj.optJSONObject("removeFromSuper") != null) {
                removeView(uuid)
            }
            val setChildren = callObj.optJSONArray("setChildren")
            if (setChildren != null) {
                setChildren(context, uuid, setChildren)
            }
            val addChildren = callObj.optJSONArray("addChildren")
            if (addChildren != null) {
                addChildren(context, uuid, addChildren)
            }
            // Data binding runs last, after all structural changes for this id.
            val bindDatas = callObj.optJSONObject("bindDatas")
            if (bindDatas != null) {
                view.bindData(bindDatas)
            }
        }
        return res
    }

    /**
     * Each notify method forwards its arguments unchanged to the listener method it calls, and
     * does nothing while no listener is set.
     */
    fun notifyStream(name: String?, streamBean: ProomDyStreamBean?) {
        listener?.onDyStream(name, streamBean)
    }

    fun notifyUidChanged(uid: String) {
        listener?.onShowRanks(uid)
    }

    fun notifyUidRemoved(uid: String) {
        listener?.onFollow(uid)
    }

    fun notifyUserRect(puser: ProomUser, rect: Rect) {
        listener?.onUserClicked(puser, rect)
    }

    fun notifyLayoutState(state: Int, ready: Boolean, resize: Boolean) {
        listener?.onLinkAction(state, ready, resize)
    }

    fun notifyLinkControl(controlBean: LinkControlBean) {
        listener?.onLinkControl(controlBean)
    }

    fun notifyUserUpdate(user: ProomUser?) {
        listener?.onGiftClicked(user)
    }

    /**
     * The data center returns the flag that is applied to the mute state of the user's seat. If
     * the user has no seat, or the seat is not registered, only the data center changes.
     */
    fun updateSeatForUid(uid: String, value: Boolean) {
        val flag = dataCenter.updateFollowState(uid, value)
        val seatName = dataCenter.getSeatOf(uid)
        if (seatName != null) {
            val seatView = seatViews[seatName]
            seatView?.setMuted(flag)
        }
    }

    /** An empty seat was tapped: the screen asks for a link on it. */
    fun onEmptySeatClick(seat: Int, asHost: Boolean, asGuest: Boolean) {
        listener?.onLinkAction(seat, asHost, asGuest)
    }

    fun notifyLayoutEvent(callId: String?) {
        listener?.onOpenH5(callId)
    }

    companion object {

        // Vertical offset added to the top of the root layout
        private val sTopOffset = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.a38)

        /**
         * The offset is read once from a dimension resource through the application context, when
         * the companion is first used.
         */
        fun getTopOffset() : Int {
            return sTopOffset
        }

        /**
         * Does nothing unless attaching is requested and both parent and view exist. The platform
         * view is added only when there is one, but the view is always recorded as a logical child
         * of the parent.
         */
        private fun attachView(
            attach: Boolean, parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?,
            view: ProomBaseView<out ProomDyBaseViewProps>?
        ) {
            if (view != null && parent != null && attach) {
                val tView = view.getView()
                if (tView != null) {
                    parent.addView2(tView)
                }
                parent.addChild(view)
            }
        }

       fun create(): ProomLayoutManager {
            return ProomLayoutManager()
        }

        /**
         * Clears the data center and the id map and computes bounds before building the tree, then
         * builds the root without attaching it to any parent. The returned root is the manager's
         * current rootView, which only the "root" branch of createView sets.
         */
        fun buildRoot(context: Context, json: JSONObject, layoutManager: ProomLayoutManager): ProomRootView? {
            layoutManager.dataCenter.clear()
            layoutManager.clearViews()
            val props = ProomDyRootProps.create(json)
            layoutManager.layoutRoot(props)
            createView(false, context, layoutManager, props, null)
            return layoutManager.getRootView()
        }

        /**
         * Recursively builds a view for each props node. Group props choose among group classes
         * and then build their children with attach set to true under the new group. Leaf props
         * choose among leaf classes. An empty or unknown viewName produces null.
         */
        fun createView(
            attach: Boolean,
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyBaseViewProps,
            parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomBaseView<out ProomDyBaseViewProps>? {
            if (props is ProomDyViewGroupProps) {
                if (TextUtils.isEmpty(props.viewName)) {
                    return null
                }
                // For an unknown group name this stays null. The children are still built, but
                // with a null parent, so attachView attaches none of them.
                var rootView: ProomCommonViewGroup<out ProomDyViewGroupProps>? = null
                when(props.viewName) {
                    "root" -> {
                        val root = ProomRootView.create(context, layoutManager, props as ProomDyRootProps)
                        rootView = root
                        layoutManager.setRootView(root)
                    }
                    "view" -> {
                        rootView = ProomCommonViewGroup.create(context, layoutManager, props, parent)
                    }
                    "videoView" -> {
                        rootView = ProomSeatVideoView.create(context, layoutManager, props as ProomDySeatVideoProps, parent)
                    }
                    "audioView" -> {
                        rootView = ProomSeatAudioView.create(context, layoutManager, props as ProomDySeatAudioProps, parent)
                    }
                    "emptyView" -> {
                        rootView = ProomSeatEmptyView.create(context, layoutManager, props as ProomDySeatEmptyProps, parent)
                    }
                    "seatView" -> {
                        rootView = ProomSeatView.create(context, layoutManager, props as ProomDySeatProps, parent)
                    }
                    "selectBgView" -> {
                        rootView = ProomSelectBgView.create(context, layoutManager, props, parent)
                    }
                    else -> {
                    }
                }
                // The root call passes attach as false, so only nodes below the root are attached.
                attachView(attach, parent, rootView)
                val children = props.children
                for (i in children.indices) {
                    createView(attach = true, context, layoutManager, children[i], rootView)
                }
                return rootView
            } else {
                if (TextUtils.isEmpty(props.viewName)) {
                    return null
                }
                var rootView: ProomBaseView<out ProomDyBaseViewProps>? = null
                when(props.viewName) {
                    "image" -> {
                        rootView = ProomImageView.create(context, layoutManager, props as ProomDyImageProps, parent)
                    }
                    "label" -> {
                        rootView = ProomLabelView.create(context, layoutManager, props as ProomDyLabelProps, parent)
                    }
                    "genderView" -> {
                        rootView = ProomGenderView.create(context, layoutManager, props as ProomDyGenderProps, parent)
                    }
                    "contributeView" -> {
                        rootView = ProomContributorsView.create(context, layoutManager, props as ProomDyContributorsProps, parent)
                    }
                    "lottie" -> {
                        rootView = ProomLottieAnimView.create(context, layoutManager, props as ProomDyLottieAnimProps, parent)
                    }
                    "audioAnim" -> {
                        rootView = ProomAudioAnimView.create(context, layoutManager, props as ProomDyLottieAnimProps, parent)
                    }
                    "keyframe" -> {
                        rootView = ProomKeyFrameView.create(context, layoutManager, props as ProomDyFrameProps, parent)
                    }
                    "muteButton" -> {
                        rootView = ProomMuteButton.create(context, layoutManager, props as ProomDyMuteButtonProps, parent)
                    }
                    "keyframePro" -> {
                        rootView = ProomAvatarFrameView.create(context, layoutManager, props as ProomDyAvatarFrameProps, parent)
                    }
                    "followButton" -> {
                        rootView = ProomFollowButton.create(context, layoutManager, props as ProomDyFollowButtonProps, parent)
                    }
                    "stampView" -> {
                        rootView = ProomStampView.create(context, layoutManager, props as ProomDyImageProps, parent)
                    }
                    else -> {
                    }
                }
                attachView(attach, parent, rootView)
                return rootView
            }
        }

        /**
         * Maps a JSON "name" to its props type for child JSON. "lottie" and "audioAnim" share one
         * props type, "stampView" reuses the image props, and "selectBgView" and "view" both give
         * plain group props. "root", "videoView", "audioView", "emptyView" and every other name
         * give null.
         */
        fun parseProps(json: JSONObject): ProomDyBaseViewProps? {
            return when(json.optString("name")) {
                "image" -> {
                    ProomDyImageProps.create(json)
                }
                "label" -> {
                    ProomDyLabelProps.create(json)
                }
                "genderView" -> {
                    ProomDyGenderProps.create(json)
                }
                "contributeView" -> {
                    ProomDyContributorsProps.create(json)
                }
                "lottie",
                "audioAnim" -> {
                    ProomDyLottieAnimProps.create(json)
                }
                "keyframe" -> {
                    ProomDyFrameProps.create(json)
                }
                "stampView" -> {
                    ProomDyImageProps.create(json)
                }
                "muteButton" -> {
                    ProomDyMuteButtonProps.create(json)
                }
                "keyframePro" -> {
                    ProomDyAvatarFrameProps.create(json)
                }
                "followButton" -> {
                    ProomDyFollowButtonProps.create(json)
                }
                "selectBgView",
                "view" -> {
                    ProomDyViewGroupProps.create(json)
                }
                "seatView" -> {
                    ProomDySeatProps.create(json)
                }
                else -> null
            }
        }
    }
}
