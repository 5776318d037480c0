package com.bralefen.home.channels.hot.livewindow

import androidx.lifecycle.ViewModelProvider

/** A parent fragment or the activity that builds the live window's shared view model (OutLiveWindowViewModel). */
interface OutLiveWindowViewModelFactory : ViewModelProvider.Factory
