package com.bralefen.main.startup.action

import android.app.Activity
import com.bralefen.main.startup.bean.StartUpActionBean

/**
 * A step of the start-up chain. MainStartUpImpl hands it a listener through setRunListener, which
 * runs it. A step that opened its screen (status 1) reports the start when that screen shows and
 * the finish when it is closed; a skipped step hands on with next().
 */
abstract class StartUpAction(val bean: StartUpActionBean) {

    companion object {
        const val STATUS_WAITING = 0
        const val STATUS_STARTED = 1
        const val STATUS_SHOWING = 2
        const val STATUS_FINISHED = 3
        const val STATUS_SKIPPED = 4
    }

    var priority: Int = 0
    val scheme: String
        get() = bean.schema ?: ""

    private var listener: ActionRunListener? = null
    private var state = STATUS_WAITING
    private var targetName: String? = null

    fun setRunListener(listener: ActionRunListener) {
        execute(listener)
    }

    open fun execute(listener: ActionRunListener) {
        this.listener = listener
        targetName = bean.activityName
    }

    fun setStatus(status: Int) {
        state = status
    }

    fun getStatus(): Int = state

    fun skip() {
        state = STATUS_SKIPPED
    }

    fun next() {
        listener?.next()
    }

    /** The first screen shown after the step started is taken as its screen, unless the bean names one. */
    open fun onActivityResumed(activity: Activity) {
        if (state != STATUS_STARTED) {
            return
        }
        val name = activity.javaClass.name
        if (targetName == null) {
            targetName = name
        }
        if (name == targetName) {
            state = STATUS_SHOWING
            listener?.onActionStart(true)
        }
    }

    open fun onActivityDestroyed(activity: Activity) {
        if (state == STATUS_SHOWING && activity.javaClass.name == targetName) {
            state = STATUS_FINISHED
            listener?.onActionFinish(true)
        }
    }
}
