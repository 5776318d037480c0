/*
 * An open base that by default has no live window source and ignores clicks; subclasses override
 * both for LiveWindowViewModel.
 */
package com.bralefen.home.channels.hot.livewindow

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.bralefen.home.channels.hot.LiveWindow

open class OutLiveWindowViewModel(app: Application):AndroidViewModel(app) {
    open val liveWindowSource: LiveData<LiveWindow>? = null

    open fun onLiveWindowClick(liveWindow: LiveWindow) {
    }

}
