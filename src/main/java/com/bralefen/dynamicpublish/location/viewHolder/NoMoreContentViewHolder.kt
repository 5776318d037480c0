/*
 * Holds a row that shows caller-supplied tip text in a single TextView. Adapters inflate the
 * layout from getLayoutId and pass the resulting view to the constructor.
 */
package com.bralefen.dynamicpublish.location.viewHolder

import android.view.View
import android.widget.TextView
import com.bralefen.dynamicpublish.R

class NoMoreContentViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * This lookup runs once at construction; if the item view lacks this id, assigning to the
     * non-null property throws.
     */
    private val tipsView: TextView = itemView.findViewById<TextView>(R.id.D0)

    fun setContent(noMoreContentStr: String) {
        tipsView.text = noMoreContentStr
    }

    companion object {
        fun getLayoutId(): Int {
            return R.layout.o
        }
    }
}
