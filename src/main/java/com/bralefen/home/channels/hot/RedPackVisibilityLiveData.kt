package com.bralefen.home.channels.hot

import androidx.lifecycle.MutableLiveData

/** Whether the floating red packet shows over the hot channel; the page keeps more bottom space while it does. */
object RedPackVisibilityLiveData : MutableLiveData<Boolean>()
