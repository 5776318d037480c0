package com.bralefen.home.channels.hot.livewindow

import androidx.lifecycle.MutableLiveData

/** Whether the hot channel's small live window is on screen (resumed, visible to the user, not hidden). */
object LiveWindowVisible {
    val liveData = MutableLiveData<Boolean>()
}
