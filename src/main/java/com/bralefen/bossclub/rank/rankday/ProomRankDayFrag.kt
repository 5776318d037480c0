/*
 * Shows the daily room ranking on top of MvvmRlwFragment, which calls the overridden hooks to get
 * its layout, view model, adapter, layout manager and item decoration. The adapter receives rlw as
 * its loading listener. onViewCreated clears the swipe layout's background after the base has
 * built the view.
 */
package com.bralefen.bossclub.rank.rankday

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.bossclub.R
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.resources.utils.Resource

import kotlin.jvm.JvmStatic

class ProomRankDayFrag : MvvmRlwFragment<SealedProomRankDay, ProomRankDayAdapter, LinearLayoutManager, ProomRankDayViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(): ProomRankDayFrag {
            return ProomRankDayFrag()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_proom_rank_day
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated so that the base's view setup happens first.
        rlw.swipeToLoadLayout.background = null
    }

    /**
     * ViewModelProviders.of(this) scopes the model to this fragment, so it survives configuration
     * changes.
     */
    override fun createViewModel(): ProomRankDayViewModel =
        ViewModelProviders.of(this).get(ProomRankDayViewModel::class.java)

    /**
     * context!! throws if this is called while the fragment is not attached.
     */
    override fun createAdapter(): ProomRankDayAdapter =
        ProomRankDayAdapter(rlw, context!!)

    override fun createLayoutManager(): LinearLayoutManager =
        LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    override fun getTitle(): String {
        return "日榜"
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        val edgePadding = Resource.dpToPx(18)
        Resource.dpToPx(15)
        val dividerPaint = Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.divider_line, null)
            strokeWidth = 2f
        }
        // Each divider starts 80dp to the right of its row's left edge and runs to the parent's
        // right edge; at 3x density that is an inset of 240px.
        val marginLeft = Resource.dpToPx(80)
        // Draws a divider under every item except the first one
        return object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                val childCount = parent.childCount
                for (i in 0 until childCount) {
                    val childView = parent.getChildAt(i)
                    val dividerLeft = childView.left + marginLeft
                    // The line is drawn along the child's bottom edge with a 2px stroke, so it
                    // sits between this row and the next.
                    val dividerTop = childView.bottom
                    val dividerRight = parent.right
                    // Adapter position 0 is the tip header the view model puts first, so it gets
                    // no line beneath it.
                    if (parent.getChildAdapterPosition(childView) != 0) {
                        c.drawLine(dividerLeft.toFloat(), dividerTop.toFloat(), dividerRight.toFloat(), dividerTop.toFloat(), dividerPaint)
                    }
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
