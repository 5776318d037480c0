/*
 * Binds a LiveFeed to a NearbyGridView card, filling the cover image, the corner badge, the
 * distance or location label, the author name and the entry view. The constructor sends cover taps
 * to the listener. When showAuthor is true, it also rewrites the card's constraints once so the
 * name sits on the bottom row, left of the distance label. bindFeed runs on every bind and stores
 * the feed for getFeed. Each of its branches sets visibility or content explicitly, so a reused
 * card keeps nothing from the feed it showed before.
 */
package com.bralefen.nearby.live

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feed.list.formatDistance
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.manager.ImageUrlManager
import com.bralefen.nearby.live.views.NearbyGridView
import com.bralefen.utils.DisplayUtils

class NearbyGridLiveViewHolder @JvmOverloads constructor(
    listener: NearbyGridLiveListener?,
    private val gridView: NearbyGridView,
    tag: String?,
    private val showAuthor: Boolean = true
) : FeedViewHolder(gridView, tag) {
    /**
     * Holds the last feed given to bindFeed; it stays null until the first bind.
     */
    private var feed: BaseFeed? = null
    private val titleMargin: Int
    private val startMargin: Int
    private val itemSpacing: Int
    init {
        // adapterPosition is read when the tap happens, not here, so the reported position follows
        // whatever row the holder is bound to at that moment.
        gridView.cover?.setOnClickListener {
            listener?.onItemClick(it, adapterPosition);
        }
        val context = gridView.context
        GlobalFunctionsLite.GetGlobalGridFont(context)
        titleMargin = DisplayUtils.getDimensionPixelSize(context, R.dimen.nearby_grid_title_margin)
        startMargin = DisplayUtils.getDimensionPixelSize(context, R.dimen.nearby_grid_start_margin)
        itemSpacing = DisplayUtils.getDimensionPixelSize(context, R.dimen.nearby_grid_item_spacing)

        if (showAuthor) {
            // Move the name label to the bottom row, in front of the distance label
            var set = ConstraintSet()
            // Cloning copies the container's current constraints, so only the anchors changed
            // below differ from the inflated layout.
            set.clone(gridView.container)
            // The old start, end and top anchors are cleared first so they cannot fight the new
            // bottom-row anchors set next.
            set.clear(R.id.nearby_grid_name, ConstraintSet.START)
            set.clear(R.id.nearby_grid_name, ConstraintSet.END)
            set.clear(R.id.nearby_grid_name, ConstraintSet.TOP)
            set.connect(R.id.nearby_grid_name, ConstraintSet.BOTTOM, R.id.nearby_grid_distance, ConstraintSet.BOTTOM, 0)
            // Both the left/right pair and the start/end pair get the same itemSpacing gap to the
            // distance label.
            set.connect(R.id.nearby_grid_name, ConstraintSet.RIGHT, R.id.nearby_grid_distance, ConstraintSet.LEFT, itemSpacing)
            set.connect(R.id.nearby_grid_name, ConstraintSet.END, R.id.nearby_grid_distance, ConstraintSet.START, itemSpacing)
            set.connect(R.id.nearby_grid_name, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, startMargin)
            // With MATCH_CONSTRAINT, the name's width runs from parent start plus startMargin to
            // the distance label's start minus itemSpacing, so a long name stays inside that span.
            set.constrainWidth(R.id.nearby_grid_name, ConstraintSet.MATCH_CONSTRAINT)

            gridView.nameText?.apply {
                setPadding(0, 0, 0, 0)
                setTextColor(Color.WHITE)
            }

            // The corner badge is pinned to the top at titleMargin, and its bottom anchor is
            // dropped so it no longer stretches down.
            set.connect(R.id.nearby_grid_corner_text, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, titleMargin)
            set.clear(R.id.nearby_grid_corner_text, ConstraintSet.BOTTOM)

            // The distance label loses its start anchor and wraps its content, so its text sets
            // its width and the name gets the rest of the row.
            set.clear(R.id.nearby_grid_distance, ConstraintSet.START)
            set.constrainWidth(R.id.nearby_grid_distance, ConstraintSet.WRAP_CONTENT)
            set.applyTo(gridView.container)
        }
    }

    fun getFeed(): BaseFeed? {
        return feed
    }

    fun bindFeed(feed: LiveFeed, lat: Double) {
        this.feed = feed
        // An empty image clears the drawable, so a reused cover does not keep showing the previous
        // feed's picture.
        if (!TextUtils.isEmpty(feed.image)) {
            FrescoImageLoader.getInstance().loadImage(gridView.cover, ImageUrlManager.buildImageUrl(feed.image, 3, true), "fujin")
        } else {
            gridView.cover?.setImageDrawable(null)
        }
        if (!TextUtils.isEmpty(feed.corner_text)) {
            gridView.cornerText?.setVisibility(View.VISIBLE);
            gridView.cornerText?.setText(feed.corner_text);
        } else {
            gridView.cornerText?.setVisibility(View.GONE);
        }

        gridView.distanceText?.apply {
            var dis = feed.distance
            // A distance under 0.001 counts as missing: for 0.0 the location text is shown at 10sp
            // in the default typeface, while 1.5 goes through formatDistance at 14sp. Resetting
            // typeface to null matters because a reused label may still hold the number typeface.
            if (dis < 0.001) {
                text = feed.location
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                typeface = null
            } else {
                text = formatDistance(dis, lat)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                typeface = GlobalFunctionsLite.getNumberTypeface()
            }
        }

        gridView.nameText?.apply {
            var name = feed.author?.verifiedName;
            // A null author gives a null name, so the label is hidden just as it is for an empty
            // name or when showAuthor is false.
            if (showAuthor && !name.isNullOrEmpty()) {
                setText(name)
                setVisibility(View.VISIBLE)
            } else {
                setVisibility(View.GONE)
            }
        }

        // TextUtils.equals accepts a null relateid, so the entry view shows only for an exact
        // match.
        if (TextUtils.equals(feed.relateid, "xiehou_relateid")) {
            gridView.enterView?.setVisibility(View.VISIBLE)
        } else {
            gridView.enterView?.setVisibility(View.GONE)
        }
    }
}
