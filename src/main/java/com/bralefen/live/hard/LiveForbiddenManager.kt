package com.bralefen.live.hard

import com.bralefen.manager.EventBusManager
import com.bralefen.push.PushLiveForbiddenBean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hands the "live forbidden" push (PushLiveForbiddenBean, push type 298) to the live screen that
 * set itself as the listener. It listens on the event bus only while a listener is set.
 */
class LiveForbiddenManager private constructor() {

    private var listener: LiveForbiddenListener? = null

    companion object {
        private val instance = LiveForbiddenManager()

        fun getInstance(): LiveForbiddenManager = instance
    }

    fun setListener(listener: LiveForbiddenListener?) {
        this.listener = listener
        val bus = EventBusManager.getInstance().getEventBus()
        if (listener != null && !bus.isRegistered(this)) {
            bus.register(this)
        } else if (listener == null && bus.isRegistered(this)) {
            bus.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PushLiveForbiddenBean) {
        listener?.onForbidden(bean)
    }
}
