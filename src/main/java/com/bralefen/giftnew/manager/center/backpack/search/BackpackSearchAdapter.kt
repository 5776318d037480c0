/*
 * Lists each search result as a white text row with the paying user's nickname, and turns a tap
 * into an AuchorBean passed to the search view's callback.
 */
package com.bralefen.giftnew.manager.center.backpack.search

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.BackpackSearchBean
import com.bralefen.utils.DisplayUtils

/**
 * The users the backpack search lists (those items were used for before, or the search hits): a
 * tap picks the user to use the next item for.
 */
class BackpackSearchAdapter(private val searchView: BackpackSearchView) : BaseAdapter() {

    private val data = ArrayList<BackpackSearchBean>()

    /**
     * Returns the live list, not a copy; changes made through it are not shown until the adapter
     * is notified.
     */
    fun getData(): ArrayList<BackpackSearchBean> = data

    fun addData(list: List<BackpackSearchBean>) {
        // Appends to the rows already listed; only clearData empties them.
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Any = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused only if it is a TextView; otherwise a new padded row is built.
        val row = convertView as? TextView ?: TextView(parent.context).apply {
            val padding = DisplayUtils.dpToPx(14f)
            setPadding(padding, padding, padding, padding)
            setTextColor(0xFFFFFFFF.toInt())
            textSize = 15f
        }
        val user = data[position].pay_for_userinfo
        // A row without user info shows no name, and tapping it does nothing.
        row.text = user?.nickname ?: ""
        row.setOnClickListener {
            if (user != null) {
                // Only uid, nickname and avatar are copied into the new AuchorBean.
                val author = AuchorBean()
                author.uid = user.uid
                author.nickname = user.nickname
                author.avatar = user.avatar
                searchView.callBack.onAuthorSelected(author)
            }
        }
        return row
    }
}
