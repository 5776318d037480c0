/*
 * Creates a Builder for the view, applies the init block to it, then builds the holder.
 */
@file:JvmName("ActionListViewHolderKt")

package com.bralefen.home.channels.hot.actionlist

import android.view.View

inline fun actionListViewHolder(
        view: View,
        init: ActionListViewHolder.Builder.() -> Unit = {}): ActionListViewHolder {
    return ActionListViewHolder.Builder(view).also(init).build()
}
