package com.bralefen.minisizewatch

class MinisizeWatchManager private constructor() {

    companion object {
        /**
         * Built on first getInstance call; SYNCHRONIZED makes concurrent first calls share one
         * instance.
         */
        private val lazyInstance =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MinisizeWatchManager() }

        fun getInstance() = lazyInstance.value
    }

    /**
     * Accepts a STATE_ code and currently ignores it.
     */
    fun handleState(state: Int) {
    }

}
