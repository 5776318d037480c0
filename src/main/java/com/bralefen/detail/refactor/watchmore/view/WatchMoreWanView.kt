/*
 * Shows the room's web apps in a four-column grid inside a FrameLayout, with a centred text over
 * it for the loading and empty states. setWebAppData copies the non-null items into a local list
 * that the adapter reads. A tap goes through onItemClicked, which checks the click listener and
 * the item's disable flag, clears the item's red dot and then forwards the tap. Attaching to a
 * window marks the panel shown and notifies the popup observer and the click listener; dismiss
 * reverses that at most once per show, guarded by the shown flag. onDestroy notifies, clears the
 * listeners and detaches the view from its parent.
 */
package com.bralefen.detail.refactor.watchmore.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener
import com.bralefen.detail.refactor.watchmore.WatchMoreWanListener
import com.bralefen.detail.view.ScrollController
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.WebAppData
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.ixvavan.kuaiya.R

/**
 * The "play" panel of the more menu: a grid of the room's web apps (icon, name, red dot). A tap
 * goes to the click listener unless it says the panel is not clickable now; showing and hiding
 * is told to the popup observer and the click listener.
 */
class WatchMoreWanView(context: Context) : FrameLayout(context), WatchMoreWanListener {

    /**
     * isWanClickable is asked before every tap; show and dismiss follow the panel's attach and
     * dismiss.
     */
    interface OnWanClickListener {
        fun onItemClick(v: View, bean: WebAppWatchLiveItemBean?)
        fun isWanClickable(): Boolean
        fun dismiss()
        fun show()
    }

    companion object {
        const val TAG = "WatchMoreWanView"
        /**
         * The same id goes to the observer on both shown and hidden, so the two calls pair up.
         */
        const val POPUP_ID = "watch_more_wan"
        private const val COLUMNS = 4

        /** The key of the claw-machine app, which cannot start during a PK. */
        @JvmStatic
        val dollKey = "doll"

        fun getTAG(): String = TAG

        fun getTag(): String = TAG
    }

    private var clickListener: OnWanClickListener? = null
    private var popupObserver: PopupViewObserver? = null
    private var groupListener: H5WatchGroupListener? = null
    private var scrollController: ScrollController? = null
    private var authorId: String? = null
    private var liveId: String? = null
    /**
     * Readable from outside but written only through updateToken.
     */
    var token: String? = null
        private set
    /**
     * The adapter reads this list directly; setWebAppData replaces its contents.
     */
    private val items = ArrayList<WebAppWatchLiveItemBean>()
    /**
     * Added after the grid, so the state text draws on top of it.
     */
    private val stateView = TextView(context)
    private val grid = RecyclerView(context)
    private var shown = false

    init {
        // Four cells per row, e.g. 10 apps fill rows of 4, 4 and 2.
        grid.layoutManager = GridLayoutManager(context, COLUMNS)
        grid.adapter = Adapter()
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        stateView.gravity = Gravity.CENTER
        addView(stateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        stateView.visibility = View.GONE
    }

    override fun setOnWanClickListener(listener: OnWanClickListener?) {
        clickListener = listener
    }

    override fun setPopupViewObserver(observer: PopupViewObserver?) {
        popupObserver = observer
    }

    override fun setGroupListener(groupListener: H5WatchGroupListener?) {
        this.groupListener = groupListener
    }

    override fun setScrollController(scrollController: ScrollController?) {
        this.scrollController = scrollController
    }

    override fun setAuthorId(authorId: String?) {
        this.authorId = authorId
    }

    override fun setLiveId(liveId: String?) {
        this.liveId = liveId
    }

    override fun updateToken(token: String?) {
        this.token = token
    }

    override fun setWebAppData(data: WebAppData?) {
        items.clear()
        // Null data or a null list leaves the grid empty, and null entries are dropped, e.g. [a,
        // null, b] gives two cells.
        data?.webAppEntireList?.filterNotNull()?.let { items.addAll(it) }
        grid.adapter?.notifyDataSetChanged()
        // The empty text also replaces any loading text set by showLoading.
        if (items.isEmpty()) {
            stateView.setText(R.string.watch_more_wan_empty_watch)
            stateView.visibility = View.VISIBLE
        } else {
            stateView.visibility = View.GONE
        }
    }

    /**
     * The grid keeps its old items beneath the loading text until setWebAppData runs.
     */
    override fun showLoading() {
        stateView.setText(R.string.watch_more_wan_loading_watch)
        stateView.visibility = View.VISIBLE
    }

    /**
     * True only after an attach with no dismiss since, and while this view and all its ancestors
     * are visible.
     */
    override fun isShowing(): Boolean = shown && isShown

    /**
     * Each attach counts as a new show, so re-attaching after a dismiss notifies again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shown = true
        popupObserver?.onPopupShown(POPUP_ID)
        clickListener?.show()
    }

    override fun dismiss() {
        // Without this guard, dismiss, onHide and onDestroy together would report a hidden panel
        // several times; a dismiss before any attach does nothing.
        if (!shown) {
            return
        }
        shown = false
        popupObserver?.onPopupHidden(POPUP_ID)
        clickListener?.dismiss()
    }

    /** The more menu closed its panel. */
    fun onHide() {
        dismiss()
    }

    override fun onDestroy() {
        // Runs while the listeners are still set, so the hidden notice reaches them before they
        // are cleared.
        dismiss()
        clickListener = null
        popupObserver = null
        groupListener = null
        scrollController = null
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun onItemClicked(v: View, bean: WebAppWatchLiveItemBean) {
        // With no listener the tap is ignored and the red dot stays.
        val listener = clickListener ?: return
        if (!listener.isWanClickable() || bean.isDisable) {
            return
        }
        // Clears the dot on the bean itself and rebinds its cell before handing off; indexOf uses
        // equality and gives -1 for a bean no longer in the list, which skips the rebind.
        bean.redPoint = 0
        val index = items.indexOf(bean)
        if (index >= 0) grid.adapter?.notifyItemChanged(index)
        listener.onItemClick(v, bean)
    }

    private class Holder(val root: LinearLayout, val icon: SimpleDraweeView, val name: TextView, val dot: View) : RecyclerView.ViewHolder(root)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // 44 dp in pixels, e.g. at density 3 the icon is 132 px and the dot 132 / 5 = 26 px
            // after integer division.
            val size = (44 * resources.displayMetrics.density).toInt()
            val root = LinearLayout(parent.context)
            root.orientation = LinearLayout.VERTICAL
            root.gravity = Gravity.CENTER_HORIZONTAL
            val iconFrame = FrameLayout(parent.context)
            val icon = SimpleDraweeView(parent.context)
            iconFrame.addView(icon, LayoutParams(size, size))
            val dot = View(parent.context)
            dot.setBackgroundResource(R.drawable.watch_red_dot_watch)
            val dotSize = size / 5
            // The red dot sits in the icon frame's top end corner, over the icon.
            iconFrame.addView(dot, LayoutParams(dotSize, dotSize, Gravity.END or Gravity.TOP))
            root.addView(iconFrame)
            val name = TextView(parent.context)
            name.gravity = Gravity.CENTER
            root.addView(name)
            return Holder(root, icon, name, dot)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bean = items[position]
            // A local item with a non-zero resource uses the bundled drawable; any other item
            // loads bean.icon through Fresco.
            if (bean.isLocal && bean.iconRes != 0) {
                holder.icon.setImageResource(bean.iconRes)
            } else {
                FrescoImageLoader.getInstance().loadImage(holder.icon, bean.icon, "watch_more")
            }
            holder.name.text = bean.name
            holder.dot.visibility = if (bean.redPoint > 0) View.VISIBLE else View.GONE
            // Disabled items are dimmed to 40% but still get a click listener; onItemClicked
            // rejects their taps.
            holder.root.alpha = if (bean.isDisable) 0.4f else 1f
            // Reset on every bind, so a recycled holder always clicks through to the bean it
            // currently shows.
            holder.root.setOnClickListener { onItemClicked(it, bean) }
        }

        override fun getItemCount(): Int = items.size
    }
}
