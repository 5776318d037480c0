/*
 * Pairs a grid holder with a title TextView found in the same layout. The Builder stores an init
 * block through setInitializer and, in build, applies it to a fresh grid Builder. setInitializer
 * must therefore run before build. bind fills the grid first and then sets the title.
 */
package com.bralefen.feeds.grid

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.feeds.R

class FeedGridViewHolderWithTitle private constructor(
        val gridHolder: FeedGridViewHolder, private val titleView: TextView, private val showTitle: Boolean) {

    fun bind(viewModel: FeedGridViewHolder.FeedGridViewModel, title: CharSequence?) {
        gridHolder.bind(viewModel, false)
        // For a null or empty title, showTitle decides between keeping a blank visible title and
        // removing the view with GONE.
        if (!title.isNullOrEmpty()) {
            titleView.text = title
            titleView.visibility = View.VISIBLE
        } else {
            if (showTitle) {
                titleView.text = ""
                titleView.visibility = View.VISIBLE
            } else {
                titleView.visibility = View.GONE
            }
        }
    }

    /**
     * Holds only the layout, showTitle and the stored init block until build.
     */
    class Builder(private val view: ConstraintLayout, private val showTitle: Boolean) {

        private var initializer: (FeedGridViewHolder.Builder.() -> Unit)? = null

        fun build(): FeedGridViewHolderWithTitle {
            // The grid builder always gets false as its second argument, whatever showTitle is.
            val builder = FeedGridViewHolder.Builder(view, false)
            initializer!!(builder)
            return FeedGridViewHolderWithTitle(
                    builder.build(), view.findViewById(R.id.title_text), showTitle)
        }

        fun setInitializer(feedGridViewHolder: FeedGridViewHolder.Builder.() -> Unit) {
            initializer = feedGridViewHolder
        }
    }
}
