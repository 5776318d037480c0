/*
 * Title bar that inflates its layout, shows a live title, and passes taps on the close icon to a
 * listener. The listener may be set at any time or be null. Taps before it is set do nothing.
 */
package com.bralefen.nearby.live.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.nearby.live.R

class NearbySingePageLiveTitleView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var titleText: TextView? = null
    private var closeView: ImageView? = null
    private var listener : NearbySingePageLiveTitleListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.nearby_single_page_live_title_view, this, true)
        titleText = findViewById(R.id.nearby_live_title)
        closeView = findViewById(R.id.nearby_live_title_close)
        closeView?.setOnClickListener(this)
    }

    fun setListener(listener: NearbySingePageLiveTitleListener?) {
        this.listener = listener;
    }

    /**
     * Only the close icon registers this listener in init, so its id is the only one dispatched.
     * The tapped view is passed on as onTitleClick.
     */
    override fun onClick(v: View?) {
        if (v == null) return;
        when (v.id) {
            R.id.nearby_live_title_close -> {
                listener?.onTitleClick(v);
            }
        }
    }

    /**
     * An empty title returns early without hiding anything, so a title shown earlier stays
     * visible.
     */
    fun showLiveTitle(liveTitle: String) {
        if (TextUtils.isEmpty(liveTitle)) return;
        titleText?.setVisibility(View.VISIBLE)
        titleText?.setText(liveTitle)
    }
}
