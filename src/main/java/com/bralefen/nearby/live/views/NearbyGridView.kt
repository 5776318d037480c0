/*
 * Card that inflates the grid item layout into itself, takes its corner radius and elevation from
 * dimension resources, and caches the child views the view holder fills. The properties can be
 * read from outside but are set only in init. Each is nullable because findViewById yields null
 * when the layout lacks that id.
 */
package com.bralefen.nearby.live.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.nearby.live.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.xiehou.view.XiehouEnterView

class NearbyGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(
    context, attrs, defStyleAttr) {
    var container: ConstraintLayout? = null
        private set
    var cover: SimpleDraweeView? = null
        private set
    var cornerText: TextView? = null
        private set
    var distanceText: TextView? = null
        private set
    var nameText: TextView? = null
        private set
    var enterView: XiehouEnterView? = null
        private set

    init {
        // Both values are read as whole pixel sizes and then widened to the floats CardView
        // expects.
        radius =
            DisplayUtils.getDimensionPixelSize(context, R.dimen.nearby_grid_radius)
                .toFloat()
        cardElevation =
            DisplayUtils.getDimensionPixelSize(context, R.dimen.nearby_grid_elevation)
                .toFloat()
        // Inflating with this as the root attaches the children here, so this call must come
        // before the findViewById lookups.
        inflate(context, R.layout.nearby_grid_view, this)
        container = findViewById(R.id.nearby_grid_container)
        cover = findViewById(R.id.nearby_grid_cover)
        cornerText = findViewById(R.id.nearby_grid_corner_text)
        distanceText = findViewById(R.id.nearby_grid_distance)
        nameText = findViewById(R.id.nearby_grid_name)
        enterView = findViewById(R.id.nearby_grid_xiehou_enter)
    }

}
