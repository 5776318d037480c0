/*
 * Opens PersonalActivity for the clicked mention span's user id, started from the clicked widget's
 * context.
 */
package com.bralefen.feeds

import android.view.View
import com.bralefen.profile.ta.PersonalActivity

object OnClickSpanImpl : AtPersonClickable.OnClickSpan {
    override fun onClick(widget: View?, atPersonClickSpan: AtPersonClickable.AtPersonClickSpan?) {
        PersonalActivity.start(widget!!.context, atPersonClickSpan!!.getUserId(), "", 0)
    }
}
