/*
 * Sealed base for the gift and voice holders, each binding one extra.
 */
package com.bralefen.sayhello.send

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class SayHelloExtraViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(extra: SayHelloExtra)
}
