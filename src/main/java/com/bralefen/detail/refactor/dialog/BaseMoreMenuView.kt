package com.bralefen.detail.refactor.dialog

import android.view.Window
import com.bralefen.detail.refactor.dialog.WatchMoreDialog.OnWatchMoreClickListener
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView

/**
 * A room's "more" menu panel as the room drives it: which entries show or are disabled, their
 * counts and tips, the games panel (wan view) under the entries and the window the panel sits in.
 */
interface BaseMoreMenuView {
    fun getWanView(): WatchMoreWanView?

    fun setWanView(wanView: WatchMoreWanView?)

    fun setWanPanelVisible(visible: Boolean)

    fun setClickListener(listener: OnWatchMoreClickListener?)

    fun initMenuItems()

    fun updateWindowHeight(extraHeight: Int, window: Window?)

    fun setFansItemVisible(visible: Boolean)

    fun setFansCount(count: Int)

    fun setPrivateMessageCount(counts: Int)

    fun setLinkVisible(visible: Boolean)

    fun setLinkIconState(visible: Boolean)

    fun setLinkTip(tip: Boolean)

    fun setMicOrderVisible(visible: Boolean)

    fun setMicUpVisible(visible: Boolean)

    fun setMicUpIcon(visible: Boolean)

    fun setRecordMode(recordMode: Boolean, isScreenshot: Boolean)

    fun setRecordItemDisabled(visible: Boolean)

    fun setSettingsVisible(visible: Boolean)

    fun setMinimizeVisible(visible: Boolean)

    fun setTaskRedPoint(i: Int)

    fun refreshBlockIcon()
}
