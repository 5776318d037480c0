/*
 * Backs the HotwordView pager: each item is one page, a FlowLayout filled with the prebuilt label
 * views for that page. setPages swaps in the lists built by HotwordView and refreshes every item.
 * onBindViewHolder moves that page's labels into the holder's layout.
 */
package com.bralefen.views.emojiedit.hotword

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.view.FlowLayout
import com.ixvavan.kuaiya.R

class HotwordViewAdapter : RecyclerView.Adapter<HotwordViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindPage(data: List<View>) {
            (itemView as FlowLayout).run {
                removeAllViews()
                // After recycling, a label may still belong to another holder's layout, and
                // addView rejects a child that already has a parent, so each label is detached
                // first.
                data.forEach {
                    (it.parent as? ViewGroup)?.removeView(it)
                    addView(it)
                }
            }
        }
    }

    private var pages = ArrayList<ArrayList<View>>()

    override fun getItemCount() = pages.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        pages[position].let {
            holder.bindPage(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.z6, parent, false))

    fun setPages(data: ArrayList<ArrayList<View>>?) {
        data?.let {
            // Null or empty input leaves the current pages in place. Otherwise the given list
            // itself becomes pages, without a copy.
            if (it.isNotEmpty()) {
                pages.clear()
                pages = it
                notifyDataSetChanged()
            }
        }
    }
}
