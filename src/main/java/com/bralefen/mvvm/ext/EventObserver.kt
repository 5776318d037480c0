package com.bralefen.mvvm.ext

import androidx.lifecycle.Observer

/**
 * Observes LiveData of [Event]s and runs [onEventUnhandledContent] once per event.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let { onEventUnhandledContent(it) }
    }
}
