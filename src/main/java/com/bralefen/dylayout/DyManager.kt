/*
 * Builds a dynamic layout from JSON and shows it inside an attached FrameLayout. The parser turns
 * JSON into virtual views held in dyContext, and render turns those into Android views. The usual
 * order is: attachContainer supplies the container and Context, createRootView parses the root,
 * and showView displays it. After that, parseAsync and renderUpdates refresh only the changed
 * views. showView, renderUpdates and the completion step of parseAsync all return without doing
 * anything until a Context and a container are attached. The started and pendingUpdate flags are
 * atomics that the methods below share.
 */
package com.bralefen.dylayout

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.utils.PKJobWorker
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.DyViewListener
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.pk.bean.MemberBean
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.utils.JobWorker
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyManager {

    val parser = DyParser()
    val render = DyRender()
    val dyContext = DyContext()
    /**
     * Set to true only after parseRoot succeeds in createRootView, and cleared by stopRunning.
     */
    private val started = AtomicBoolean(false)
    /**
     * Consumed by the next renderUpdates call that reaches rendering. For example, markNeedUpdate
     * followed by two renderUpdates calls passes true and then false.
     */
    private val pendingUpdate = AtomicBoolean(false)

    private var context: Context? = null
    private var containerLayout: FrameLayout? = null
    private val linkRender = DyDefaultLinkRender()

    private var currentUid: String? = null
    fun getCurrentUid(): String? = currentUid

    fun getMultiLink(): MultiLinkBean? {
        return dyContext.getMultiLink()
    }

    fun isStarted(): Boolean {
        return started.get()
    }

    fun markNeedUpdate() {
        pendingUpdate.set(true)
    }

    fun stopRunning() {
        started.set(false)
        dyContext.stop()
    }

    /**
     * With useView set, this only toggles the loading indicator on the uid's render view, and does
     * nothing if that uid has no view.
     */
    fun setUserMuted(uid: String, muted: Boolean, useView: Boolean) {
        if (useView) {
            dyContext.getRenderView(uid)?.setLoadingVisible(muted)
        } else {
            muteUid(uid, muted)
        }
    }

    private fun muteUid(uid: String, muted: Boolean) {
    }

    fun setLiveId(liveId: String?) {
        dyContext.setLiveId(liveId)
    }

    fun renderUpdates(updateChildren: java.util.ArrayList<DyBaseView>) {
        val ctx = context ?: return
        containerLayout ?: return
        // getAndSet runs after the early returns, so a call made before a container is attached
        // leaves the pending flag set for a later call.
        val isFirstStable = pendingUpdate.getAndSet(false)
        render.updateViews(ctx, updateChildren, isFirstStable)
    }

    fun setViewState(uid: String, state: Int, flag: Boolean) {
        dyContext.setViewState(uid, state, flag)
    }

    fun setCurrentUid(uid: String?) {
        applyCurrentUid(uid, false)
    }

    /**
     * force is passed to dyContext, and the local copy is updated in every case.
     */
    fun applyCurrentUid(uid: String?, force: Boolean) {
        dyContext.setCurrentUid(uid, force)
        this.currentUid = uid
    }

    fun resetContext() {
        dyContext.reset()
    }

    fun getViewRect(uid: String): Rect {
        // Returns an empty Rect with all sides zero when the link render has no rect for this uid.
        return linkRender.getRect(uid) ?: Rect()
    }

    fun getMember(uid: String?): MemberBean? {
        uid ?: return null
        return dyContext.getMember(uid)
    }

    fun prepare() {

    }

    fun bindMembers(members: List<MemberBean>, liveId: String?) {
    }

    fun setupIds(authorId: String, liveid: String, defaultId: String) {
        dyContext.setupIds(authorId, liveid, defaultId)
    }

    fun bindLinkController(context: Context, controller: LinkVideoController?) {
    }

    /**
     * Parsing runs in doInBackground through PKJobWorker. An exception is logged and turned into
     * null, so onComplete renders nothing. This path always passes isFirstStable as false and
     * never touches pendingUpdate.
     */
    fun parseAsync(data: JSONObject) {
        val job = object : JobWorker.Task<ParseH5Result>() {
            override fun doInBackground(): ParseH5Result? {
                return try {
                    parser.parseUpdate(dyContext, data)
                } catch (e: Exception) {
                    Log.e("dy_layout", "error", e)
                    null
                }
            }

            override fun onComplete(result: ParseH5Result?) {
                val ctx = context
                if (result == null || ctx == null || containerLayout == null) {
                    return
                }
                render.updateViews(ctx, result.updateChildren, false)
            }
        }
        PKJobWorker.Companion.submit(job)
    }

    /**
     * Reads data.prop.layout.w. A missing level, or a w that optDouble cannot read as a number,
     * leaves the global width unchanged. For example, {"prop":{"layout":{"w":375}}} sets 375f.
     */
    private fun applyLayoutWidth(data: JSONObject?) {
        data ?: return
        val prop = data.optJSONObject("prop") ?: return
        val layout = prop.optJSONObject("layout") ?: return
        val w = layout.optDouble("w", Double.NaN)
        if (w.isNaN()) return
        DyUtils.Companion.setLayoutWidth(w.toFloat())
    }

    fun onRelease() {
    }

    fun destroyContext() {
        dyContext.release()
    }

    fun createRootView(data: JSONObject): DyRootView? {
        try {
            // This runs before parseRoot, so the width is already set when parsing starts.
            applyLayoutWidth(data)
            val result = parser.parseRoot(dyContext, data)
            // If parseRoot throws, this line is skipped, null is returned, and started keeps its
            // previous value.
            started.set(true)
            return result
        } catch (e: Exception) {
            Log.e("dy_layout", "error", e)
        }
        return null
    }

    fun destroy() {
        // Stops dyContext before emptying the container, and destroys the context last.
        stopRunning()
        clearContainer()
        onRelease()
        dyContext.destroy()
    }

    /**
     * Hides the container as well as emptying it, and showView makes it visible again.
     */
    fun clearContainer() {
        val e = containerLayout
        if (e != null) {
            e.removeAllViews()
            e.visibility = View.GONE
        }
    }

    fun showView(view: DyRootView?) {
        val ctx = context
        if (view == null || ctx == null) {
            return
        }
        // Rendering needs a view, a Context and a container, and returns silently if any of them
        // is missing.
        val e = containerLayout ?: return
        e?.let {
            it.visibility = View.VISIBLE
        }
        render.renderRoot(ctx, e, view)
    }

    fun attachContainer(containerView: FrameLayout?, layout: FrameLayout?, context: Context?) {
        this.containerLayout = containerView
        this.context = context
    }

    fun setDataListener(dataListener: DyDataListener) {
        dyContext.setDataListener(dataListener)
    }

    fun setViewListener(viewListener: DyViewListener) {
        dyContext.setViewListener(viewListener)
    }

    /**
     * data is passed through unchanged, even when it is null.
     */
    fun updateData(data: JSONObject?) {
        dyContext.getDataStore().applyJson(data)
    }
}
