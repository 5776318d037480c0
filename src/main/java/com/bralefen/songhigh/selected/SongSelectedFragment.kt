/*
 * Shows the song-selected list as a two-column vertical staggered grid. The grid is driven by the
 * wrapper inherited from RlwFragment. The create methods supply a SongVideoAdapter, a
 * SongSelectedDataLoader, the grid layout manager and a spacing decoration. On item click, the
 * fragment casts the adapter and loader back to read the offset, loaded feeds and hasMore for the
 * detail screen. Spacing is read in onAttach and then applied by the decoration, and the login
 * state toggles whether the wrapper is interceptable.
 */
package com.bralefen.songhigh.selected

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.RlwFragment
import com.bralefen.profile.me.MeFragmentListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.video.utils.VideoUtil
import com.ixvavan.kuaiya.R

class SongSelectedFragment : RlwFragment<AbstractSongVideo>(), MeFragmentListener {

    override fun onRefresh() {
        rlw.doRefresh(false, false)
    }

    override fun onLoginStateChanged(login: Boolean) {
        // interceptable is true exactly while logged in.
        rlw.interceptable = login
    }

    override fun onResume2() {
        // Jumps back to the top on resume. This only acts when the layout manager is a
        // StaggeredGridLayoutManager, which createLayoutManager provides.
        layoutManager.let {
            when(it) {
                is StaggeredGridLayoutManager -> {
                    it.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): SongSelectedFragment = SongSelectedFragment()

    }

    private val itemListener = object : SongVideoAdapter.Listener {
        override fun onItemClick(view: View, position: Int, songVideo: SongVideo) {
            // These casts rely on createRefreshAdapter and createRefreshListener returning exactly
            // these types.
            val songVideoAdapter = refreshAdapter as SongVideoAdapter
            val songDataLoader = refreshListener as SongSelectedDataLoader
            // Passes a mutable copy of all loaded feeds with the current offset and hasMore, so
            // the detail screen does not hold the loader's own list.
            VideoUtil.openSelectVideoDetail(activity, songVideo.videoFeed, "video_tag", 19, position, songDataLoader.offset, songDataLoader.videoFeeds.toMutableList(), songVideoAdapter.hasMore)
        }

    }

    /**
     * Half of the dimension value. For example, 12px gives 6px on the inner side of each column,
     * so the gap between columns totals 12px.
     */
    var horizontalSpacing: Int = 0
        private set
    /**
     * Gap left under every item in both columns.
     */
    var bottomSpacing: Int = 0
        private set

    /**
     * The spacing is read here, so it is set before the decoration first measures any item.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        horizontalSpacing = context.resources.getDimensionPixelOffset(R.dimen.song_selected_item_spacing) / 2
        bottomSpacing = context.resources.getDimensionPixelOffset(R.dimen.song_selected_item_bottom_spacing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rlw.setBackgroundColor(context!!.resources.getColor(R.color.color_gray_F6F8F9))
        rlw.swipeToLoadLayout.background = null
        // Only the top padding changes, to 10dp; the other sides keep their current values.
        rlw.recyclerView.setPadding(rlw.recyclerView.paddingLeft, DisplayUtils.dpToPx(10f), rlw.recyclerView.paddingRight, rlw.recyclerView.paddingBottom)
        rlw.applyViewState(DisplayUtils.dpToPx(65f))
        activity.let {
            // The activity is handed to the swipe layout only if it implements OutRefreshControll;
            // otherwise nothing is set.
            if (it is SwipeToLoadLayout.OutRefreshControll) {
                rlw.swipeToLoadLayout.setOutRefreshControl(it as SwipeToLoadLayout.OutRefreshControll)
            }
        }
    }

    override fun createRefreshAdapter(): RecyclerListViewWrapper.RefreshAdapter<List<AbstractSongVideo>, List<AbstractSongVideo>>  = SongVideoAdapter(itemListener, rlw, activity!!)

    override fun createRefreshListener(): RecyclerListViewWrapper.RefreshListener<List<AbstractSongVideo>, List<AbstractSongVideo>> = SongSelectedDataLoader()

    override fun createItemDecoration(): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // This cast holds only with the staggered grid manager created below.
            val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            // 左列只留右侧间距，右列只留左侧间距
            if (lp.spanIndex == 0) {
                outRect.set(0, 0, horizontalSpacing, bottomSpacing)
            } else {
                outRect.set(horizontalSpacing, 0, 0, bottomSpacing)
            }
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
}
