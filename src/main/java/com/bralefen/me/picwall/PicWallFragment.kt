/*
 * A fragment that shows a user's picture wall as a three-column grid of PicWallItem cells held in
 * items. The avatar cell sits at index 0 once setWallDetails or updateAvatar has put it there.
 * Arguments set select mode and the starting random-cover flag, and can preload wall pictures. In
 * select mode, pick toggles a single selected picture, clears the random flag and reports the
 * choice to the parent fragment or activity. setRandomSelected and applyCover let the host change
 * those marks from outside. Every change rebinds the whole grid through notifyDataSetChanged.
 */
package com.bralefen.me.picwall

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.WallDetail
import com.bralefen.utils.DisplayUtils
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The picture wall of a user: the avatar first, then the wall's pictures, three to a row. In
 * select mode (choosing a live cover) a tap picks one picture, marked by a frame, and tells the
 * parent (OnRandomPicSelectListener); "random cover" clears the pick.
 */
class PicWallFragment : Fragment() {

    /** The parent that hears which picture was picked as the cover. */
    interface OnRandomPicSelectListener {
        fun onRandomPicSelected(item: PicWallItem?)
    }

    /**
     * Holds the cells in display order. The adapter reads this list directly, so any change must
     * be followed by a notify.
     */
    private val items = ArrayList<PicWallItem>()
    private var selectMode = false
    private var randomSelected = false
    /**
     * The picked picture, or null; it is shown marked only while randomSelected is false.
     */
    private var selected: PicWallItem? = null
    private var adapter: WallAdapter? = null

    companion object {
        private const val ARG_UID = "uid"
        private const val ARG_DETAILS = "details"
        private const val ARG_SELECT = "select_mode"
        private const val ARG_RANDOM = "random"
        private const val COLUMNS = 3

        /** The wall of a user, filled later through setWallDetails. */
        @JvmStatic
        fun newInstance(uid: String?, selectMode: Boolean, randomSelected: Boolean) = PicWallFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_UID, uid)
                putBoolean(ARG_SELECT, selectMode)
                putBoolean(ARG_RANDOM, randomSelected)
            }
        }

        /** A wall of known pictures. */
        @JvmStatic
        fun newInstance(details: List<WallDetail>, selectMode: Boolean, randomSelected: Boolean) = PicWallFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(ARG_DETAILS, ArrayList(details))
                putBoolean(ARG_SELECT, selectMode)
                putBoolean(ARG_RANDOM, randomSelected)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            selectMode = args.getBoolean(ARG_SELECT, false)
            randomSelected = args.getBoolean(ARG_RANDOM, false)
            // Preloaded pictures go in without an avatar cell; setWallDetails or updateAvatar adds
            // one later.
            args.getParcelableArrayList<WallDetail>(ARG_DETAILS)?.forEach { items.add(PicWallItem.Picture(it)) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = GridLayoutManager(inflater.context, COLUMNS)
        adapter = WallAdapter()
        list.adapter = adapter
        return list
    }

    /** Shows these pictures after the avatar; avatarPending marks the avatar as under review. */
    fun setWallDetails(details: List<WallDetail>?, selectMode: Boolean, avatarPending: Boolean) {
        this.selectMode = selectMode
        // The current avatar URL is kept across the rebuild while its pending flag is replaced;
        // before any avatar exists, the new cell has a null URL.
        val avatar = items.firstOrNull { it is PicWallItem.Avatar } as? PicWallItem.Avatar
        items.clear()
        items.add(PicWallItem.Avatar(avatar?.url, avatarPending))
        details?.forEach { items.add(PicWallItem.Picture(it)) }
        adapter?.notifyDataSetChanged()
    }

    fun updateAvatar(url: String?) {
        // Replaces the avatar cell in place and keeps its pending flag, or inserts one at the
        // front when none exists yet.
        val index = items.indexOfFirst { it is PicWallItem.Avatar }
        if (index >= 0) {
            val old = items[index] as PicWallItem.Avatar
            items[index] = PicWallItem.Avatar(url, old.pending)
        } else {
            items.add(0, PicWallItem.Avatar(url, false))
        }
        adapter?.notifyDataSetChanged()
    }

    /** Random cover on: no single picture stays picked. */
    fun setRandomSelected(random: Boolean) {
        randomSelected = random
        if (random) {
            selected = null
        }
        adapter?.notifyDataSetChanged()
    }

    /** The cover was chosen (0 none, 1 a picture, 2 random): the marks follow the choice. */
    fun applyCover(random: Boolean, coverType: Int) {
        randomSelected = random
        // Only type 1 keeps the picked picture; 0 and 2 clear it.
        if (coverType != 1) {
            selected = null
        }
        adapter?.notifyDataSetChanged()
    }

    private fun pick(item: PicWallItem) {
        // Taps do nothing outside select mode and on the avatar cell.
        if (!selectMode || item !is PicWallItem.Picture) {
            return
        }
        // Tapping the picked picture again clears the pick (data-class equality), and the parent
        // then receives null.
        selected = if (selected == item) null else item
        // Any tap on a picture turns random cover off. The parent fragment is asked first, and the
        // activity only when the parent does not implement the listener.
        randomSelected = false
        adapter?.notifyDataSetChanged()
        (parentFragment as? OnRandomPicSelectListener ?: activity as? OnRandomPicSelectListener)?.onRandomPicSelected(selected)
    }

    private inner class WallAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are squares a third of the screen width wide; for example, 1080 pixels give
            // 360-pixel cells. The 2dp padding leaves room for a frame around the image.
            val size = parent.resources.displayMetrics.widthPixels / COLUMNS
            val cell = FrameLayout(parent.context)
            cell.layoutParams = RecyclerView.LayoutParams(size, size)
            val pad = DisplayUtils.dpToPx(2)
            cell.setPadding(pad, pad, pad, pad)
            cell.addView(SimpleDraweeView(parent.context), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val cell = holder.itemView as FrameLayout
            val image = cell.getChildAt(0) as SimpleDraweeView
            val url = when (item) {
                is PicWallItem.Avatar -> item.url
                is PicWallItem.Picture -> item.detail.img
            }
            if (!url.isNullOrEmpty()) {
                FrescoImageLoader.getInstance().loadImage(image, url, "picwall")
            } else {
                // Clearing the controller keeps a recycled cell from still showing the image it
                // held before.
                image.controller = null
            }
            // The background shows only in the padding, so it draws the pick frame; no frame is
            // drawn while random cover is on.
            cell.setBackgroundColor(if (item == selected && !randomSelected) Color.parseColor("#FFFF4A6A") else Color.TRANSPARENT)
            cell.setOnClickListener { pick(item) }
        }
    }
}
