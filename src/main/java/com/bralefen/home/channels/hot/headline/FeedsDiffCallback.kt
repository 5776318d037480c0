/*
 * Gives DiffUtil the old and new HotItem lists and compares entries with equals for both identity
 * and contents. An item whose fields changed therefore counts as different in both checks, and the
 * diff reports it as a removal and an insertion rather than an in-place change.
 */
package com.bralefen.home.channels.hot.headline

import androidx.recyclerview.widget.DiffUtil
import com.bralefen.home.channels.hot.HotItem

class FeedsDiffCallback : DiffUtil.Callback {

    constructor(oldList: List<HotItem>, newList: List<HotItem>) : super() {
        mOldList = oldList
        mNewList = newList
    }


    private val mOldList: List<HotItem>
    private val mNewList: List<HotItem>


    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition] == mNewList[newItemPosition]
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }
}
