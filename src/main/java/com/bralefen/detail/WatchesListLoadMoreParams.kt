package com.bralefen.detail

//params下一页需要的参数
sealed class WatchesListLoadMoreParams(
    more: Boolean,
)
