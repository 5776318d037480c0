package com.bralefen.home.channels.hot.livewindow

import androidx.lifecycle.ViewModelStoreOwner

/** A parent fragment or the activity whose store keeps the live window's shared view model, so sibling windows share it. */
interface OutLiveWindowViewModelStoreOwner : ViewModelStoreOwner
