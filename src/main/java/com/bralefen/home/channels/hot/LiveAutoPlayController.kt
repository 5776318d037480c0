package com.bralefen.home.channels.hot

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.main.feed.stagged.component.HotFeedGridView

/**
 * Keeps one auto-play cell in a hot list: when the list comes to rest (or checkAutoPlay is called),
 * the first HotFeedGridView shown in full plays and the one before it pauses. A cell that scrolls
 * out or is recycled stops.
 */
class LiveAutoPlayController : RecyclerView.OnScrollListener(), RecyclerView.RecyclerListener,
    RecyclerView.OnChildAttachStateChangeListener {

    private var playing: HotFeedGridView? = null
    private var released = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkAutoPlay(recyclerView)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        stopIfPlaying(holder.itemView)
    }

    override fun onChildViewAttachedToWindow(view: View) {
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        stopIfPlaying(view)
    }

    private fun stopIfPlaying(view: View) {
        if (view === playing) {
            playing?.pause()
            playing = null
        }
    }

    fun checkAutoPlay(recyclerView: RecyclerView?) {
        if (released || recyclerView == null) {
            return
        }
        val rect = Rect()
        var candidate: HotFeedGridView? = null
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (child is HotFeedGridView && child.getLocalVisibleRect(rect)
                && rect.height() == child.height && child.height > 0) {
                candidate = child
                break
            }
        }
        if (candidate === playing) {
            return
        }
        playing?.pause()
        playing = candidate
        candidate?.play()
    }

    /** Forgets the playing cell (the list is about to show new items). */
    fun resetPlayState() {
        playing?.pause()
        playing = null
    }

    fun release() {
        resetPlayState()
        released = true
    }
}
