package com.bralefen.detail.refactor.livefeature.proom.dialog.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsGroupBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundsPageBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.DisplayUtils
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.json.JSONObject

/**
 * Pages of the background picker. Each page loads its backgrounds from its request url for the
 * room and shows them as tiles; a tap on a tile chooses it (listener.setBackground) and previews
 * it (listener.onBackgroundSelected). The tile the listener holds as chosen is framed.
 */
class PLiveChooseBackgroundsAdapter(private val listener: PLiveBackgroundListener) : PagerAdapter() {

    private val pages = ArrayList<PRoomBackgroundsPageBean>()
    private val pageViews = HashMap<Int, PageView>()

    fun setPages(list: List<PRoomBackgroundsPageBean>) {
        pages.clear()
        pages.addAll(list)
        notifyDataSetChanged()
    }

    /** Reloads every page for the room. */
    fun refresh(roomId: String) {
        for (page in pages) {
            page.roomId = roomId
        }
        for (view in pageViews.values) {
            view.load()
        }
    }

    fun getPageView(position: Int): PageView? = pageViews[position]

    fun onSelectionChanged() {
        for (view in pageViews.values) {
            view.notifySelection()
        }
    }

    /** The default background was saved: what is on screen is now the saved state. */
    fun onDefaultBackgroundSaved() {
        onSelectionChanged()
    }

    fun onBackgroundSaved() {
        onSelectionChanged()
    }

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].title

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = PageView(container.context, pages[position], listener)
        pageViews[position] = view
        container.addView(view)
        view.load()
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        pageViews.remove(position)
        container.removeView(`object` as View)
    }

    /** One page: a grid of background tiles, or a line telling that there are none or they failed to load. */
    class PageView(context: Context, private val page: PRoomBackgroundsPageBean, private val listener: PLiveBackgroundListener) : FrameLayout(context) {

        private val grid = RecyclerView(context)
        private val stateText = TextView(context)
        private val items = ArrayList<PRoomBackgroundBean>()
        private var loaded = false

        init {
            grid.layoutManager = GridLayoutManager(context, 3)
            grid.adapter = TileAdapter()
            addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            stateText.setTextColor(Color.parseColor("#FF999999"))
            addView(stateText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

        /** The confirm button has nothing to act on while the page shows no backgrounds. */
        fun shouldHideConfirmButton(): Boolean = loaded && items.isEmpty()

        fun notifySelection() {
            grid.adapter?.notifyDataSetChanged()
        }

        fun load() {
            stateText.text = "加载中…"
            stateText.visibility = View.VISIBLE
            val request = JsonRequest(page.requestUrl, object : JsonRequestListener {
                override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {
                    loaded = true
                    items.clear()
                    notifySelection()
                    stateText.text = "加载失败"
                    stateText.visibility = View.VISIBLE
                }

                override fun onResponse(jsonObj: JSONObject?) {
                    loaded = true
                    show(parse(jsonObj))
                }
            })
            request.addGetParameter("roomid", page.roomId)
            HttpClient.addRequest(request)
        }

        private fun show(list: List<PRoomBackgroundBean>) {
            items.clear()
            items.addAll(list)
            notifySelection()
            stateText.text = "暂无背景"
            stateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }

        private inner class TileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val size = parent.width / 3
                val tile = SimpleDraweeView(parent.context)
                tile.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size * 16 / 9 else DisplayUtils.dip2px(160))
                val pad = DisplayUtils.dip2px(4)
                tile.setPadding(pad, pad, pad, pad)
                return object : RecyclerView.ViewHolder(tile) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val bean = items[position]
                val tile = holder.itemView as SimpleDraweeView
                tile.setImageURI(bean.image)
                val chosen = listener.background?.id != null && listener.background?.id == bean.id
                val frame = GradientDrawable()
                frame.setStroke(DisplayUtils.dip2px(2), if (chosen) Color.parseColor("#FFFF2398") else Color.TRANSPARENT)
                tile.background = frame
                tile.setOnClickListener {
                    listener.setBackground(bean)
                    listener.onBackgroundSelected(bean)
                }
            }

            override fun getItemCount(): Int = items.size
        }

        companion object {
            /** The backgrounds of every group in the answer's data ({"groups":[{"title":..,"backgrounds":[..]}]}). */
            fun parse(json: JSONObject?): List<PRoomBackgroundBean> {
                val result = ArrayList<PRoomBackgroundBean>()
                val groups = json?.optJSONObject("data")?.optJSONArray("groups") ?: return result
                for (i in 0 until groups.length()) {
                    val group = JSONUtils.fromJson(PRoomBackgroundsGroupBean::class.java, groups.optJSONObject(i)?.toString() ?: continue)
                    group?.backgrounds?.let { result.addAll(it) }
                }
                return result
            }
        }
    }
}
