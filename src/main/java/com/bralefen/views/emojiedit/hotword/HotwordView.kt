/*
 * Shows a horizontally paged, snapping list of tappable hotword labels, with a dot indicator for
 * the pages. showHotwords passes the list to updatePages. On the UI queue, updatePages calls
 * layoutHotwords to wrap the words into rows by their measured width, groups every five rows into
 * one page and hands the pages to HotwordViewAdapter. The scroll listener set up in the
 * constructor moves the indicator to the first visible page once scrolling stops, using the
 * pageCount that updatePages stored. Tapping a label sends its word to listener.
 */
package com.bralefen.views.emojiedit.hotword

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.ViewPagerDotIndicator
import com.ixvavan.kuaiya.R

class HotwordView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.anl, this).run {
            recyclerView = findViewById(R.id.d02)
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView?.layoutManager = layoutManager
            // PagerSnapHelper makes every fling settle on a single item, so each adapter item
            // behaves as a page and findFirstVisibleItemPosition gives the page index once
            // scrolling is idle.
            PagerSnapHelper().attachToRecyclerView(recyclerView)
            adapter = HotwordViewAdapter()
            recyclerView?.adapter = adapter
            dotIndicator = findViewById(R.id.es4)
            dotIndicator?.setMode(1)
            dotIndicator?.setDotMetrics(DisplayUtils.dpToPx(7f) / 2, DisplayUtils.dpToPx(7f) * 2)
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Only the idle state is handled, so the indicator changes once per settled
                    // page and not during a drag.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val page = layoutManager.findFirstVisibleItemPosition()
                        dotIndicator?.updateIndicator(page, pageCount)
                    }
                }
            })
        }
    }

    var listener: OnHotwordListener? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: HotwordViewAdapter? = null
    private var pageCount = 0
    private var dotIndicator: ViewPagerDotIndicator? = null


    private fun updatePages(hotwords: List<Hotword>?) {
        if (hotwords == null) return
        // This runs later on the UI thread's queue, so pageCount and the adapter pages change only
        // after showHotwords has returned.
        recyclerView?.post {
            val hotLabels = layoutHotwords(hotwords)
            if (hotLabels.isEmpty()) return@post
            val pages = ArrayList<ArrayList<View>>()
            val c = hotLabels.size
            // five rows per page
            pageCount = c / 5 + (if (c % 5 > 0) 1 else 0)
            for (page in 0 until pageCount) {
                val list = ArrayList<View>()
                val from = page * 5
                // Clamps the last page to the row count, so with 12 rows page 2 takes rows 10
                // until 12.
                val end = (from + 5).let { if (it > c) c else it }
                hotLabels.subList(from, end).forEach {
                    list.addAll(it)
                }
                pages.add(list)
            }
            // The indicator is reset to page 0 and shown only when there are two or more pages.
            // INVISIBLE still keeps its space in the layout.
            dotIndicator?.setVisibility(if (pageCount > 1) {
                dotIndicator?.updateIndicator(0, pageCount)
                View.VISIBLE
            } else {
                View.INVISIBLE
            })
            adapter?.setPages(pages)
            // Returns to the first page so the list lines up with an indicator at page 0.
            recyclerView?.scrollToPosition(0)
        }
    }

    private fun createWordView(word: String): TextView {
        // The label is inflated with no parent, so the MarginLayoutParams set here are the ones
        // layoutHotwords reads for margins. A click sends the word itself to listener.
        return (LayoutInflater.from(context).inflate(R.layout.z5, null) as TextView).also {
            val height = context.resources.getDimensionPixelSize(R.dimen.og)
            it.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height).apply {
                this.topMargin = DisplayUtils.dpToPx(20f)
                this.leftMargin = DisplayUtils.dpToPx(10f)
            }
            it.text = word
            it.setOnClickListener {
                listener?.onHotwordSelected(word)
            }
        }
    }

    /**
     * This list is reused across calls: layoutHotwords clears it, refills it and returns this same
     * list.
     */
    private val rows = arrayListOf<ArrayList<View>>()

    fun layoutHotwords(hotwords: List<Hotword>): ArrayList<ArrayList<View>> {
        var currentRow = ArrayList<View>()
        rows.clear()
        val screenWidth = DisplayUtils.getScreenWidth()
        // The usable row width is the screen width minus a fixed dimension. The view's own padding
        // is subtracted again in the comparison below.
        val widthLimit = screenWidth - context.resources.getDimensionPixelSize(R.dimen.oh)
        var rowWidth = 0
        hotwords.forEach {
            // Empty words are skipped and get no label.
            if (TextUtils.isEmpty(it.word)) return@forEach
            val view = createWordView(it.word)
            val layoutParams = view.layoutParams as MarginLayoutParams
            // Measures with an effectively unbounded AT_MOST width, so measuredWidth is the
            // label's natural width.
            view.measure(View.MeasureSpec.makeMeasureSpec(0x3FFFFFFF, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY))
            val width = view.measuredWidth
            // A new row starts only when the current row is not empty and the word plus its
            // margins would pass the limit. For example, with a limit of 300 and a row at 250, a
            // 40-wide word with a 10 margin reaches exactly 300 and stays on the row. A word wider
            // than the limit ends up alone on its own row.
            if (currentRow.isNotEmpty() && rowWidth + width + layoutParams.leftMargin + layoutParams.rightMargin > widthLimit - paddingLeft - paddingRight) {
                rows.add(currentRow)
                currentRow = ArrayList()
                rowWidth = 0
            }
            rowWidth += width + layoutParams.leftMargin + layoutParams.rightMargin
            currentRow.add(view)
        }
        // The row being filled is added after the loop, because inside the loop rows are only
        // added when one overflows.
        rows.add(currentRow)
        return rows
    }

    fun showHotwords(data: List<Hotword>?) = updatePages(data)

}
