package com.bralefen.main.startup

import com.bralefen.main.startup.bean.StartUpActionBean

/**
 * The main screen's start-up chain: screens queued before the main screen is ready (active
 * dialogs sent while the app was starting) open one after another once start() runs
 * (MainActivity, after the child-mode check). The chain stops when the user changes, when the
 * main screen goes away and when another dialog (share link) takes the screen.
 */
class MainStartUp private constructor() {

    companion object {
        private const val MODE_RUN_NOW = "runnow"
        private val instance = MainStartUp()

        @JvmStatic
        fun getInstance(): MainStartUp = instance
    }

    private val impl = MainStartUpImpl()
    private val pending = ArrayList<StartUpActionBean>()
    private var ready = false

    @Synchronized
    fun start() {
        ready = true
        if (impl.isStarted()) {
            return
        }
        val beans = ArrayList<StartUpActionBean?>(pending)
        pending.clear()
        impl.initActions(beans)
    }

    @Synchronized
    fun clear() {
        ready = false
        pending.clear()
        impl.destroy()
    }

    fun reload() {
        clear()
        start()
    }

    fun onUserChanged() {
        clear()
    }

    /** Another dialog now owns the screen: the running chain ends. */
    fun onDialogShow() {
        impl.destroy()
    }

    /**
     * Takes an active dialog into the chain while the main screen is not ready yet, so it opens
     * after the start; returns false when the caller must show it itself (ready, or "runnow").
     */
    @Synchronized
    fun handleActiveDialog(mode: String?, scheme: String?, endtime: Long): Boolean {
        if (ready || impl.isStarted() || mode == MODE_RUN_NOW || scheme.isNullOrEmpty()) {
            return false
        }
        if (endtime > 0 && endtime < System.currentTimeMillis() / 1000) {
            return false
        }
        val bean = StartUpActionBean(scheme)
        if (endtime > 0) {
            bean.endTime = endtime
        }
        pending.add(bean)
        return true
    }
}
