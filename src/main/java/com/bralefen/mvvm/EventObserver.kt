package com.bralefen.mvvm

import androidx.lifecycle.Observer

/**
 * Calls the callback only when getContentIfNotHandled returns non-null content; null events are
 * ignored.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
