package com.bralefen.home.channels.hot

/** The row of action icons (at most five), view type 4. */
data class HotActionList(val icons: List<HotActionIcon>) : HotItem()

/** One action icon: its image and the page it opens. */
data class HotActionIcon(val icon: String?, val url: String?)
