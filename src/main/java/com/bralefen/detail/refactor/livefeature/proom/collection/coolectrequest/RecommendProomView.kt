/*
 * A vertical block with a title and a horizontal RecyclerView backed by one
 * RecommendFollowAdapter, built once in init. setListener only stores the listener; bind passes it
 * to the adapter, sets the title and loads the feed's users.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.RecommendUser
import com.bralefen.main.feed.linear.RecommendFollowView
import com.ixvavan.kuaiya.R

class RecommendProomView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(
        context, attrs, defStyleAttr
) {

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private val adapter = RecommendFollowAdapter()
    private var listener: RecommendFollowView.Listener? = null

    init {
        // Attaching to this view adds the layout's children to the LinearLayout itself.
        val view = LayoutInflater.from(context).inflate(R.layout.a35, this, true)
        orientation = VERTICAL
        // Replaces whatever layout params the view was given, so it always fills the width and
        // wraps its content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        titleView = view.findViewById(R.id.eh2)
        recyclerView = view.findViewById(com.qihoo.qchatkit.R.id.rv)

        recyclerView?.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = adapter
    }

    /**
     * Takes effect only at the next bind, which hands it to the adapter.
     */
    fun setListener(listener: RecommendFollowView.Listener) {
        this.listener = listener
    }

    fun bind(recommend: RecommendFollowFeed, positionInList: Int) {
        adapter.setListener(listener)
        titleView?.text = recommend.name
        // recommend.recommends must be an ArrayList at runtime, or this cast throws.
        adapter.setData(recommend.recommends as ArrayList<RecommendUser>, positionInList,recommend.followCount)
    }
}
