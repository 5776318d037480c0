/*
 * Drives the recent-search panel, which has a clear button and a list of past search words with
 * drawn dividers. Words are loaded from the RecentSearches store each time show is called and held
 * by the inner adapter, whose view holders report clicks back through viewHolderListener. Clearing
 * all words, or deleting the last word after a long-press confirmation, removes them from both the
 * store and the adapter and then calls onClearAll on the outer Listener. A click on a non-blank
 * word goes to onWordClick.
 */
package com.bralefen.fansgroup.vips.search.recent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.dialog.CustomDialogConfirm
import com.bralefen.fansgroup.R
import com.bralefen.search.RecentSearches
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite

class RecentSearchViewManager(
    private val view: View,
    val listener: Listener,
    val recentSearches: RecentSearches
) {
    val adapter = RecentSearchAdapter()

    init {
        // The store is cleared first, then the adapter, so the stored words and the shown list
        // agree before the listener reacts.
        view.findViewById<View>(R.id.recent_search_clear).setOnClickListener {
            recentSearches.clear()
            adapter.clear()
            listener.onClearAll()
        }

        view.findViewById<RecyclerView>(R.id.recent_search_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified name selects this manager's adapter field rather than the
            // RecyclerView's own adapter property, which is in scope inside apply.
            adapter = this@RecentSearchViewManager.adapter
        }.run {
            val res = context.resources
            val spacing = res.getDimensionPixelOffset(R.dimen.recent_search_item_spacing)
            val horizontalInset = res.getDimensionPixelOffset(R.dimen.recent_search_divider_inset)
            val color = res.getColor(R.color.recent_search_divider)
            addItemDecoration(SearchHistoryDecoration(spacing, horizontalInset, color))
        }
    }

    val context: Context
        get() = view.context

    fun isVisible() = view.visibility == View.VISIBLE

    fun show() {
        view.visibility = View.VISIBLE
        // The word list is reloaded on every show, so words stored since the last display appear
        // without any extra call.
        adapter.setWords(recentSearches.recentWords())
    }

    fun hide() {
        view.visibility = View.GONE
    }

    /**
     * This listener is shared by every view holder the adapter creates and is read only in
     * onCreateViewHolder.
     */
    val viewHolderListener: RecentSearchViewHolder.Listener = object : RecentSearchViewHolder.Listener {
        override fun onItemLongClick(viewHolder: RecentSearchViewHolder) {
            CustomDialogConfirm(context).run {
                setMessage(StringUtilsLite.getString(R.string.recent_search_delete_confirm, context))
                setDismissListener(object : CustomDialogConfirm.DismissListener {
                    override fun onResult(obj: Any?) = Unit
                    override fun onCancel() = Unit

                    override fun onConfirm() {
                        // The word is removed from the store and the row at the holder's current
                        // adapter position from the list; when that was the last row, the listener
                        // is told as if everything had been cleared.
                        recentSearches.remove(viewHolder.word ?: "")
                        adapter.removeItem(viewHolder.adapterPosition)
                        if (adapter.itemCount == 0) {
                            listener.onClearAll()
                        }
                    }
                })
                show()
            }
        }

        override fun onItemClick(viewHolder: RecentSearchViewHolder) {
            // Null, empty and whitespace-only words are ignored, so the listener only receives
            // words with visible text.
            viewHolder.word?.takeIf(String::isNotBlank)?.let(listener::onWordClick)
        }
    }

    inner class RecentSearchAdapter : RecyclerView.Adapter<RecentSearchViewHolder>() {
        private var words = listOf<String>()

        override fun getItemCount() = words.size

        override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) = holder.bindWord(words[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(RecentSearchViewHolder.getLayoutId(), parent, false)
            return RecentSearchViewHolder(view, viewHolderListener)
        }

        fun setWords(words: List<String>) {
            this.words = words
            notifyDataSetChanged()
        }

        fun removeItem(position: Int) {
            // This builds a new list without the given index, e.g. removing 1 from [a, b, c] gives
            // [a, c]; notifyItemRemoved then updates just that row instead of rebinding the whole
            // list.
            words = words.filterIndexed { index, _ -> index != position }
            notifyItemRemoved(position)
        }

        fun clear() {
            words = emptyList()
            notifyDataSetChanged()
        }
    }

    class RecentSearchViewHolder(
        private val view: View,
        listener: Listener
    ) : RecyclerView.ViewHolder(view) {
        var word: String? = null
            private set

        init {
            view.setOnLongClickListener {
                listener.onItemLongClick(this)
                // Returning true marks the long-press as consumed, so the click listener does not
                // fire for the same touch.
                true
            }
            view.setOnClickListener {
                listener.onItemClick(this)
            }
        }

        fun bindWord(word: String) {
            (view as? TextView)?.text = word
            // The text is set only when the item's root view is a TextView, but the word is kept
            // either way for the click handlers.
            this.word = word
        }

        interface Listener {
            fun onItemLongClick(viewHolder: RecentSearchViewHolder)
            fun onItemClick(viewHolder: RecentSearchViewHolder)
        }

        companion object {
            private val layoutId = R.layout.item_recent_search

            fun getLayoutId() = layoutId
        }
    }

    class SearchHistoryDecoration(
        private val spacing: Int,
        private val horizontalInset: Int,
        private val color: Int
    ) : RecyclerView.ItemDecoration() {
        private var dividerPaint = Paint().apply {
            color = this@SearchHistoryDecoration.color
        }

        /**
         * The first row gets spacing above and below, and every other row only below, so each gap
         * is spacing pixels tall; with spacing 8 the first row is offset 8 at the top and 8 at the
         * bottom.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.set(0, spacing, 0, spacing)
            } else {
                outRect.set(0, 0, 0, spacing)
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(canvas, parent, state)
            val childCount = parent.childCount

            // This full-width strip fills the gap above the first row; the loop then paints the
            // gap below each visible row, inset by horizontalInset on both sides.
            canvas.drawRect(0F, 0F, parent.right.toFloat(), spacing.toFloat(), dividerPaint)
            for (index in 0 until childCount) {
                val itemView = parent.getChildAt(index)
                val params = itemView.layoutParams as RecyclerView.LayoutParams
                // Each strip starts at the row's bottom edge plus its margin and extends down by
                // spacing, which matches the bottom offset from getItemOffsets.
                val childBottom = itemView.bottom + params.bottomMargin
                val topPosition = childBottom + spacing
                canvas.drawRect(
                    (parent.left + horizontalInset).toFloat(),
                    childBottom.toFloat(),
                    (parent.right - horizontalInset).toFloat(),
                    topPosition.toFloat(),
                    dividerPaint
                )
            }
        }

        companion object {
            private val DIVIDE_HEIGHT = DisplayUtils.dpToPx(0.3f)
            private val TEXT_PADDING = DisplayUtils.dpToPx(12f)
        }
    }

    interface Listener {
        fun onClearAll()
        fun onWordClick(word: String)
    }
}
