package com.bralefen.feeds.mvvm

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.BaseFocusFeed

// Callbacks for the feed footer actions (delete, praise)
data class FooterParams constructor(
    val fragmentManager: FragmentManager,
    val recyclerView: RecyclerView?,
    val statisticInfo: FeedStatisticInfo,
    val startDelete: () -> Unit,
    val onDeleteSuccess: (Any?) -> Unit,
    val onDeleteFailure: (Int, String?) -> Unit,
    val onPariseClick: (BaseFocusFeed) -> Unit
)
