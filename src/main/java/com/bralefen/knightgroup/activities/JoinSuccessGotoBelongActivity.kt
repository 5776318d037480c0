package com.bralefen.knightgroup.activities

import android.os.Bundle
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.manager.EventBusManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A knight group screen that a user joins groups from: once he is in a group (JOIN_SUCCESS_EVENT
 * posted by the page that joined him), it opens his group and closes.
 */
open class JoinSuccessGotoBelongActivity : BaseFragmentActivity() {

    /** Posted on the app's event bus when the user has joined a knight group. */
    object JoinSuccessEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusManager.getInstance().eventBus.register(this)
    }

    override fun onDestroy() {
        EventBusManager.getInstance().eventBus.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinSuccess(event: JoinSuccessEvent) {
        KnightGroupBelongsActivity.start(this)
        finish()
    }

    companion object {
        @JvmField
        val JOIN_SUCCESS_EVENT = JoinSuccessEvent
    }
}
