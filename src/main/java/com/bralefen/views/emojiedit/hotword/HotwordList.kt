package com.bralefen.views.emojiedit.hotword

import com.lidroid.xutils.BaseBean

/**
 * The hot words of a live room and its riddle, as the hot word request answers them.
 */
class HotwordList : BaseBean() {
    var list: MutableList<Hotword>? = null
    var riddle: RiddleInfo? = null
}
