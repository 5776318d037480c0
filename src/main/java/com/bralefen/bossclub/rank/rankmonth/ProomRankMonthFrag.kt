/*
 * Hosts the monthly room ranking as a paged list screen. The MvvmRlwFragment base class wires
 * together the pieces this class supplies: the view model, the adapter, a vertical layout manager,
 * the layout resource and a divider decoration. The adapter gets rlw as its loading listener, so
 * rlw must already exist when createAdapter is called. The decoration draws a thin line under
 * every visible row except the one at adapter position 0.
 */
package com.bralefen.bossclub.rank.rankmonth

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

class ProomRankMonthFrag :
    MvvmRlwFragment<
            SealedProomRankMonth,
            ProomRankMonthAdapter,
            LinearLayoutManager,
            ProomRankMonthViewModel
            >() {

    companion object {
        @JvmStatic
        fun newInstance(): ProomRankMonthFrag {
            return ProomRankMonthFrag()
        }
    }

    override fun createViewModel(): ProomRankMonthViewModel {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes and keeps its items and offset.
        return ViewModelProviders.of(this).get(ProomRankMonthViewModel::class.java)
    }

    override fun createAdapter(): ProomRankMonthAdapter {
        // context!! throws if the fragment is not attached when the base class asks for the
        // adapter.
        return ProomRankMonthAdapter(rlw, context!!)
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_proom_rank_month
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing the swipe layout's background lets the fragment layout's own background show
        // behind the list.
        rlw.swipeToLoadLayout.background = null
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        val edgeSpace: Int = Resource.dpToPx(18)
        val verticalSpace: Int = Resource.dpToPx(15)

        val paint = Paint()
        // The stroke width of 2 is in pixels, not dp, so the line stays the same pixel thickness
        // on every screen density.
        paint.color = ResourcesCompat.getColor(resources, R.color.proom_rank_divider, null)
        paint.strokeWidth = 2f

        // Lines start 80 dp to the right of each row's left edge. At density 3 this is 240 px, so
        // a row with left = 0 gets a line from x = 240 to the parent's right edge.
        val left: Int = Resource.dpToPx(80)

        return object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                val parentRight = parent.right
                // Only attached children are visited, so lines are drawn just for rows currently
                // laid out on screen.
                for (j in 0 until parent.childCount) {
                    val child = parent.getChildAt(j)
                    val lineLeft = child.left + left
                    val bottom = child.bottom
                    val right = parentRight
                    // getChildAdapterPosition returns NO_POSITION (-1) for a child that is being
                    // removed, which is not 0, so such a child still gets a line.
                    val pos = parent.getChildAdapterPosition(child)
                    // no divider under the first item
                    if (pos != 0) {
                        c.drawLine(
                            lineLeft.toFloat()
                            , bottom.toFloat()
                            , right.toFloat()
                            , bottom.toFloat()
                            , paint
                        )
                    }
                }
            }
        }
    }


    override fun getTitle(): String {
        return "月榜"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
