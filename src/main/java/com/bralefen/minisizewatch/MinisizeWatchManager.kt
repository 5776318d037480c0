package com.bralefen.minisizewatch

class MinisizeWatchManager private constructor() {

    companion object {
        /**
         * Built on first getInstance call; SYNCHRONIZED makes concurrent first calls share one
         * instance.
         */
        private val lazyInstance =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MinisizeWatchManager() }

        @JvmStatic
        fun getInstance() = lazyInstance.value
    }

    /** What the small window keeps of the watch screen: how it was entered (its entryMode). */
    class State {
        var entryMode: Int = 0
    }

    val state = State()

    /**
     * Accepts a STATE_ code and currently ignores it.
     */
    fun handleState(state: Int) {
    }

}
