package com.bralefen.dylayout

import android.content.Context
import android.graphics.Rect
import com.bralefen.pk.bean.MemberBean

/** Link player side of the layout: where a member's video goes and what a tap on it does. */
interface LinkVideoController {
    fun onRectUpdated(pos: Int, uid: String?, rect: Rect)

    fun onVideoClick(bean: MemberBean?, context: Context?)
}
