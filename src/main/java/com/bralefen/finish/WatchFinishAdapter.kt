/*
 * Fills a RecyclerView on a watch-finish screen from a mixed list. MomentItemBean entries become
 * cover-and-duration tiles. Any other entry becomes a live tile, which is filled in only when it
 * is a BaseFocusFeed. getItemViewType picks the layout for each item, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder hands the holder its data. setRelateid should be
 * called before rows are bound, because relateid is read at bind time and held by each moment
 * tile's click listener. GridItemDecoration spaces the first three positions as a three-column row
 * and exposes the tile width left over.
 */
package com.bralefen.finish

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feed.list.buildPopularitySpan
import com.bralefen.moment.bean.MomentItemBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.utils.ViewUtils
import com.ixvavan.kuaiya.R
import com.bralefen.video.utils.VideoUtil

class WatchFinishAdapter :RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    private val liveViewType = 1
    /**
     * The value 0 marks moment rows and 1 marks live rows; onCreateViewHolder treats every type
     * other than momentViewType as live.
     */
    private var momentViewType = 0

    /**
     * Holds MomentItemBean or any other object. setDatas stores the caller's list reference
     * instead of copying it.
     */
    private var datas = ArrayList<Any>()
    private var relateid: String = ""

    fun clear() {
        datas.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = datas.size

    override fun getItemViewType(position: Int): Int {
        val data = datas[position]
        // Every non-moment item maps to the live type, even one that is not a BaseFocusFeed.
        return if (data is MomentItemBean) momentViewType else liveViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MomentViewHolder) {
            val momentItemBean = datas[position] as MomentItemBean
            // The moment items of the list go to the detail screen as its playlist; other items
            // are left out.
            holder.updateView(momentItemBean, ArrayList(datas.filterIsInstance<MomentItemBean>()), relateid)
        } else if (holder is LiveViewHolder) {
            // A live holder whose item is not a BaseFocusFeed is left unbound, so a recycled
            // holder keeps the text, image and click target of the item it showed before.
            if (datas[position] is BaseFocusFeed) {
                holder.updateView(datas[position] as BaseFocusFeed)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == momentViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ap0, parent, false)
            holder = MomentViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.aoz, parent, false)
            holder = LiveViewHolder(view)
        }
        return holder
    }

    /**
     * Replaces the list and redraws every row, so no per-item change animation runs.
     */
    fun setDatas(datas: ArrayList<Any>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    /**
     * Does not notify, so only rows bound after this call pick up the new id.
     */
    fun setRelateid(relateid: String) {
        this.relateid = relateid
    }

    class MomentViewHolder : RecyclerView.ViewHolder {

        private val coverView: SimpleDraweeView?
        private val durationView: TextView?

        constructor(itemView: View) : super(itemView) {
            coverView = itemView.findViewById<SimpleDraweeView>(R.id.dbl)
            durationView = itemView.findViewById<TextView>(R.id.egw)
            durationView?.typeface = GlobalFunctionsLite.getTypeface()
        }

        /**
         * With a null item the views keep their old content, but the click listener is still set
         * and opens the detail with an empty video id.
         */
        fun updateView(momentItemBean: MomentItemBean?, momentItemBeans: ArrayList<MomentItemBean>?, relateid: String) {
            if (momentItemBean != null) {
                FrescoImageLoader.getInstance().loadImage(coverView, momentItemBean.cover, "live_finish");
                durationView?.text = TimeUtils.formatDuration(momentItemBean.duration)
            }
            itemView.setOnClickListener {
                val context = it.context
                // The detail screen opens and the play event is logged only when the view's
                // context is an Activity; otherwise the tap does nothing.
                if (context is Activity) {
                    VideoUtil.openMomentVideoDetail(context, "", relateid, momentItemBean?.videoid
                        ?: "", "", momentItemBeans)
                    EventAgentWrapper.onEvent(context, "wonderful_cut_play")
                }

            }
        }
    }

    class GridItemDecoration : RecyclerView.ItemDecoration() {
        private val sideSpacing: Int = DisplayUtils.dp2px(5.0f)
        private val edgeSpacing: Int = DisplayUtils.dp2px(10.0f)
        /**
         * Leaves room for two edge gaps and two side gaps across the screen. For example, with a
         * 720 px screen, 20 px edges and 10 px sides, the width is (720-40-20)/3 = 220.
         */
        private val itemWidth = (DisplayUtils.screenWidth - edgeSpacing * 2 - sideSpacing * 2) / 3

        fun getItemWidth(): Int {
            return itemWidth
        }

        // Three columns: the outer columns get the edge spacing, the middle one gets spacing on both sides.
        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The cast requires a GridLayoutManager; under any other layout manager it throws
            // ClassCastException.
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            val position: Int = layoutParams.viewLayoutPosition
            // The gaps add up to the 2 edge + 2 side spacing used in itemWidth. Positions past 2
            // keep the zero offsets set by the super call.
            when (position) {
                0 -> {
                    outRect.set(edgeSpacing, 0, 0, 0)
                }
                1 -> outRect.set(sideSpacing, 0, sideSpacing, 0)
                2 -> outRect.set(0, 0, edgeSpacing, 0)
            }
        }
    }

    class LiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        private val titleView: TextView?
        private val coverView: SimpleDraweeView?
        private val authorView: TextView?
        private val heatView: TextView?

        init {
            titleView = itemView.findViewById<TextView>(R.id.e_j)
            coverView = itemView.findViewById<SimpleDraweeView>(R.id.dbl)
            authorView = itemView.findViewById<TextView>(R.id.eaw)
            heatView = itemView.findViewById<TextView>(R.id.eii)
            heatView?.typeface = GlobalFunctionsLite.getTypeface()
        }

        /**
         * With a null bean the views keep their old content, and a tap still calls jumpFocuse with
         * null.
         */
        fun updateView(bean: BaseFocusFeed?) {
            if (bean != null) {
                ViewUtils.setRtopText(titleView, bean)
                heatView?.text = buildPopularitySpan(bean.current_heat)
                FrescoImageLoader.getInstance().loadImage(coverView, bean.image, "live_finish");
                authorView?.text = bean.author?.verifiedName
            }
            itemView.setOnClickListener {
                val context = it.context
                if (context != null) {
                    ActivityJumpUtils.jumpFocuse(bean, context, "watch_finish", "watch_finish", -1, null)
                }
            }
        }
    }
}
