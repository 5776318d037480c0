package com.bralefen.guard

import android.os.Handler
import android.os.Looper

/**
 * One clock for the expedition list's countdowns: while any row listens, each second every
 * listener (by its row position) is told to tick on the main thread.
 */
class OccupiedTimerManager private constructor() {

    interface OnTickListener {
        fun onTick()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashMap<Int, OnTickListener>()
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            listeners.values.toList().forEach { it.onTick() }
            if (listeners.isEmpty()) {
                running = false
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    fun startTimer() {
        if (!running) {
            running = true
            handler.postDelayed(tick, 1000L)
        }
    }

    fun addTickListener(position: Int, listener: OnTickListener) {
        listeners[position] = listener
        startTimer()
    }

    fun removeTickListener(position: Int) {
        listeners.remove(position)
    }

    companion object {
        private val instance = OccupiedTimerManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
