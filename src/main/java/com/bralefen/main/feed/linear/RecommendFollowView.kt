/*
 * A vertical layout that shows a title over a horizontal list of recommended users filled by
 * RecommendFollowAdapter. setListener only stores the listener, which reaches the adapter at the
 * next bind, so it must be set before bind to take effect. bind passes the listener, title, users,
 * row position and follow count down to the adapter.
 */
package com.bralefen.main.feed.linear

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.RecommendUser
import com.ixvavan.kuaiya.R

class RecommendFollowView : LinearLayout {

    interface Listener {

        fun onUserClick(uid: String?, v: View)

        fun onFollow(user: RecommendUser, view: View)
    }

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private val adapter: RecommendFollowAdapter

    private var listener: Listener? = null

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                              defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.a35, this, true)
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        titleView = view.findViewById(R.id.eh2)
        recyclerView = view.findViewById(com.qihoo.qchatkit.R.id.rv)
        // Horizontal and not reversed, so cards scroll sideways in list order.
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = RecommendFollowAdapter()
        recyclerView?.adapter = adapter
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun bind(recommend: RecommendFollowFeed, positionInList: Int) {
        adapter.setListener(listener)
        titleView?.text = recommend.name
        // The recommends list must be an ArrayList at runtime, or this cast throws.
        adapter.setRecommends(recommend.recommends as ArrayList<RecommendUser>, positionInList, recommend.followCount)
    }
}
