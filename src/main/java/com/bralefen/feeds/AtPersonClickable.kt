package com.bralefen.feeds

import android.text.style.ClickableSpan
import android.view.View

/** The "@someone" links in feed texts. */
object AtPersonClickable {

    /** Handles a click on an "@someone" link. */
    interface OnClickSpan {
        fun onClick(widget: View?, atPersonClickSpan: AtPersonClickSpan?)
    }

    /** The span over an "@someone" text; a click goes to the handler with the user's id. */
    class AtPersonClickSpan(private val userId: String, private val onClickSpan: OnClickSpan?) : ClickableSpan() {

        fun getUserId(): String = userId

        override fun onClick(widget: View) {
            onClickSpan?.onClick(widget, this)
        }
    }
}
