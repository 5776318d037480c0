/*
 * Provides an empty open RecyclerView.ViewHolder that this package's holders extend.
 */
package com.bralefen.dynamicpublish.location.viewHolder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView:View): RecyclerView.ViewHolder(itemView) {
}
