package com.bralefen.mvvm

/**
 * A value sent once through LiveData: the first reader takes it, later readers (after a screen
 * is rebuilt) do not see it again.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /** The value, or null when it was taken already. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
