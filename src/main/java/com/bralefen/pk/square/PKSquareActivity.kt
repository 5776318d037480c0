/*
 * Pages through PK feeds and pairs each left feed with the right feed at the same index, showing
 * each pair as a "left VS right" text row. load passes the stored offset, the pair count and more
 * to PKUseCase, and a page result updates offset, more and the two parallel lists. The loading and
 * more flags gate every request, whether it comes from onCreate or from scrolling to the bottom.
 */
package com.bralefen.pk.square

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.bralefen.base.BaseActivity
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.staggeredfeed.sub.pk.PKUseCase
import com.bralefen.staggeredfeed.sub.pk.PKUseCaseParams
import com.bralefen.staggeredfeed.sub.pk.splitPkFeeds
import com.bralefen.utils.ActivityJumpUtils
import com.ixvavan.kuaiya.R

/**
 * The PK square: the PKs going on now, one row per PK (its two anchors' lives), page by page as the
 * list scrolls; a tap opens the left anchor's live. Started from the H5 dispatch ("pksquare",
 * "pk_square" with the page it came from as "from").
 */
class PKSquareActivity : BaseActivity() {

    private val useCase = PKUseCase()
    /**
     * Holds one pair per adapter row in the same order, so a clicked row's position indexes its
     * pair. The right side is null when a page had fewer right feeds than left ones.
     */
    private val pairs = ArrayList<Pair<BaseFeed, BaseFeed?>>()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var emptyView: TextView
    /**
     * Empty for the first page, then the offset the last page returned.
     */
    private var offset = ""
    private var more = true
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pk_square)
        val list: ListView = findViewById(R.id.pk_square_list)
        emptyView = findViewById(R.id.pk_square_empty)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        list.adapter = adapter
        list.emptyView = emptyView
        list.setOnItemClickListener { _, _, position, _ ->
            val feed = pairs[position].first
            ActivityJumpUtils.jumpFocuse(feed, this, intent.getStringExtra("from") ?: "pk_square", "pk_square", position, "")
        }
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

            override fun onScroll(view: AbsListView?, first: Int, visible: Int, total: Int) {
                // Loads once the last row is visible: with 20 rows, first 12 and 8 visible gives
                // 20 >= 20. The total > 0 check keeps an empty list from starting loads here.
                if (total > 0 && first + visible >= total) {
                    load()
                }
            }
        })
        load()
    }

    private fun load() {
        // onScroll fires many times at the bottom, so this skips while a request is out and after
        // the last page or onDestroy.
        if (loading || !more) {
            return
        }
        loading = true
        emptyView.setText(R.string.pk_square_loading)
        useCase(PKUseCaseParams(offset, pairs.size, more)) { result ->
            loading = false
            if (!isFinishing) {
                // On failure, offset and more keep their values, so the next scroll to the end
                // asks for the same page again.
                result.fold({ emptyView.setText(R.string.pk_square_failed) }) { page ->
                    offset = page.offset ?: ""
                    more = page.more
                    val (left, right) = splitPkFeeds(page.feeds ?: emptyList())
                    left.forEachIndexed { i, feed ->
                        pairs.add(Pair(feed, right.getOrNull(i)))
                        adapter.add(nameOf(feed) + " VS " + nameOf(right.getOrNull(i)))
                    }
                    emptyView.setText(R.string.pk_square_empty)
                }
            }
        }
    }

    /**
     * Shows "?" when the feed is missing, is not a focus feed, or has no author nickname.
     */
    private fun nameOf(feed: BaseFeed?): String = (feed as? BaseFocusFeed)?.author?.nickname ?: "?"

    override fun onDestroy() {
        super.onDestroy()
        more = false
    }
}
