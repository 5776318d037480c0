/*
 * Shows one server feed list, chosen by name, as a two-column grid and pages through it as the
 * user scrolls. onCreate reads the feed name and title, sets up the grid and asks for the first
 * page. loadPage runs again each time the list can no longer scroll down. Each response appends to
 * the feeds list, which the adapter reads for its cells and openFeed reads when a cell is tapped.
 * The offset, more and loading fields carry the paging state from one request to the next, and
 * only one request is out at a time.
 */
package com.ixvavan.kuaiya.topic.twocoloum

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseActivity
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.createFeedGridViewHolder
import com.bralefen.live.WatchesPagerManager
import com.bralefen.manager.ImageUrlManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.NumberUtils
import com.ixvavan.kuaiya.R

/**
 * One named feed list of the server ("feedName": recommend, search_latest, search_trump_anchor...)
 * in two columns under its title ("feedTitle"). The search page's "more" links give both as
 * extras; the bralefen://bralefen.com/goto/feeds scheme gives them as query parameters.
 * Scrolling to the end loads the next page; a live opens its room.
 */
class TwoColumnFeedActivity : BaseActivity() {

    private val feeds = ArrayList<BaseFocusFeed>()
    private var feedName: String = ""
    /**
     * Sent as the "offset" parameter; starts at "0", then becomes the offset the last response
     * returned, or stays as it was when a response carries none.
     */
    private var offset = "0"
    /**
     * Once false, loadPage does nothing for the rest of this screen's life.
     */
    private var more = true
    /**
     * Set before a request goes out and cleared in both onResponse and onFailure, so the many
     * onScrolled calls at the bottom start one request, not one each.
     */
    private var loading = false

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = feeds.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(com.bralefen.home.R.layout.item_hot_feed_grid, parent, false) as ConstraintLayout
            // The holder itself carries nothing; the grid holder that draws the cell is kept on
            // the view's tag, where onBindViewHolder reads it back.
            val holder = object : RecyclerView.ViewHolder(view) {}
            val grid = createFeedGridViewHolder(view) {
                // The position is read at click time, not bind time; if the row is gone it is
                // NO_POSITION (-1), getOrNull gives null and openFeed does nothing.
                setOnClick { openFeed(holder.adapterPosition) }
            }
            view.tag = grid
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val feed = feeds[position]
            (holder.itemView.tag as FeedGridViewHolder).bind(FeedGridViewHolder.FeedGridViewModel(
                cover = ImageUrlManager.getSizedUrl(feed.image, 2, false) ?: "",
                coverMask = feed.corner_full,
                rTopText = feed.rtop ?: "",
                rightCornerText = NumberUtils.formatCount(feed.watches),
                leftCornerText = feed.author?.nickname ?: "",
                leftCornerImage = feed.corner_small,
                leftCornerTextAbove1 = feed.title
            ), false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.two_column_feed_activity)
        // Extras take precedence over the URI query; with neither, feedName stays empty and
        // loadPage never sends a request.
        feedName = intent.getStringExtra("feedName") ?: intent.data?.getQueryParameter("feedName") ?: ""
        val title = intent.getStringExtra("feedTitle") ?: intent.data?.getQueryParameter("feedTitle")
        findViewById<TextView>(R.id.two_column_feed_title).text = title
        findViewById<android.view.View>(R.id.two_column_feed_back).setOnClickListener { finish() }

        val list = findViewById<RecyclerView>(R.id.two_column_feed_list)
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) {
                    loadPage()
                }
            }
        })
        loadPage()
    }

    private fun loadPage() {
        if (loading || !more || TextUtils.isEmpty(feedName)) {
            return
        }
        loading = true
        val request = ModelAdapterRequest<FocusData>(0, HttpConstant.FEED.FEED_LIST,
            object : ModelRequestListener<FocusData> {
                override fun onAsyncResponse(response: FocusData?) {
                }

                override fun onResponse(response: FocusData?) {
                    loading = false
                    // A null response or a closing screen ends paging for good, unlike onFailure,
                    // which leaves more true.
                    if (isFinishing || response == null) {
                        more = false
                        return
                    }
                    val start = feeds.size
                    // Entries that are not BaseFocusFeed are dropped; e.g. with 20 rows held and a
                    // page of 20 holding 2 of another kind, start is 20 and 18 rows are inserted
                    // at 20.
                    response.feeds?.filterIsInstance<BaseFocusFeed>()?.let { feeds.addAll(it) }
                    adapter.notifyItemRangeInserted(start, feeds.size - start)
                    offset = response.offset ?: offset
                    more = response.more
                }

                // Only the flag is reset and offset is unchanged, so the next scroll to the bottom
                // asks for the same page again.
                override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, response: FocusData?) {
                    loading = false
                }
            })
        request.setParser(FocusData.FocusDataParser())
        request.addGetParameter("name", feedName)
        request.addGetParameter("offset", offset)
        request.addGetParameter("num", "20")
        HttpClient.addRequest(request)
    }

    private fun openFeed(position: Int) {
        val feed = feeds.getOrNull(position) as? LiveFeed ?: return
        // The position is recorded on the feed before the whole list is handed to
        // WatchesPagerManager under this feed name.
        feed.positionInList = position
        WatchesPagerManager.getInstance().setFeedList(feedName, feeds)
        ActivityJumpUtils.jumpLiveActivity(this, feed, "two_column_$feedName", feedName, 0, null)
    }
}
