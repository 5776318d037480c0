/*
 * Runs a queue of startup actions built from beans one at a time, using a main-looper handler and
 * a per-action timeout. initActions builds the actions through createAction, registers activity
 * lifecycle callbacks and starts the first one. startNextAction polls the queue on a coroutine,
 * waits out the bean's delay, arms a 5000 ms timeout and attaches a listener whose callbacks post
 * messages back to the handler. Activity created, resumed and destroyed events are forwarded to
 * the current action. Once the queue is empty, tryDestroyIfEmpty calls initOppoPush and then
 * destroy.
 */
package com.bralefen.main.startup

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Message
import com.engine.logfile.LogManager
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.env.AppEnvLite
import com.bralefen.main.startup.action.ActionRunListener
import com.bralefen.main.startup.action.LiveAction
import com.bralefen.main.startup.action.SchemeAction
import com.bralefen.main.startup.action.StartUpAction
import com.bralefen.main.startup.bean.StartUpActionBean
import com.bralefen.push.core.BralefenPushUtils
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainStartUpImpl {
    /**
     * Set true by initActions only after callbacks are registered, and reset by destroy; read only
     * through isStarted.
     */
    private val started: AtomicBoolean = AtomicBoolean(false)
    /**
     * Time an action has, after its bean delay, to report a start or finish before handleMessage
     * moves on.
     */
    private val delayMillis = 5000L

    private val timeoutMessage = 1
    private val nextMessage = 2

    /**
     * Filled by initActions and drained from the coroutine in startNextAction, so it is touched
     * from more than one thread.
     */
    private val queue = LinkedBlockingQueue<StartUpAction>()
    /**
     * Written inside the GlobalScope coroutine and read from lifecycle callbacks on the main
     * thread.
     */
    @Volatile
    private var currentAction: StartUpAction? = null

    private val handlerCallback = object : WeakHandler.IHandler {
        override fun handleMessage(msg: Message?) {
            // A timeout advances only if actions remain, otherwise it tears everything down;
            // nextMessage advances without that check. A null message matches neither branch.
            when (msg?.what) {
                timeoutMessage -> {
                    if (!tryDestroyIfEmpty()) {
                        startNextAction()
                    }
                }
                nextMessage -> {
                    startNextAction()
                }
            }
        }
    }

    /**
     * All timeout and next messages, including those sent from the listener, are handled on the
     * main thread.
     */
    private val handler = WeakHandler(handlerCallback, Looper.getMainLooper())

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            handleActivityDestroyed(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {


        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            notifyActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            notifyActivity(activity)
        }
    }

    /**
     * Used for both created and resumed, so both reach the action as onActivityResumed.
     */
    private fun notifyActivity(activity: Activity?) {
        activity?.run {
            currentAction?.onActivityResumed(this)
        }
    }

    private var job: Job? = null

    /**
     * Returns true after teardown so callers can stop before posting nextMessage.
     */
    private fun tryDestroyIfEmpty(): Boolean {
        if (queue.isEmpty()) {
            BralefenPushUtils.initOppoPush()
            destroy()
            return true
        }
        return false
    }

    private fun createAction(bean: StartUpActionBean): StartUpAction? {
        LogManager.getInstance().i("startup", "createAction = ${bean.getSchema()}")
        return bean.run {
            bean.schema?.let {
                Uri.parse(it)
            }
        }?.run {
            val route = scheme + "://" + host + path
            StartUpConfigKt.getRouteActivities()[route]?.let {
                bean.activityName = it
                when (route) {
                    "bralefen://bralefen.com/goto/live" -> {
                        LiveAction(bean)
                    }
                    else ->
                        SchemeAction(bean)
                }
            }
        }
    }

    private fun startNextAction() {
        if (!queue.isEmpty()) {
            job = GlobalScope.launch {
                currentAction = queue.poll()
                LogManager.getInstance().i("startup", "poll residue workerqueue size : ${queue.size}")
                // The started action takes the priority of the action now at the head of the
                // queue.
                if (!queue.isEmpty()) {
                    val peek = queue.peek()
                    currentAction?.priority = peek.priority
                }
                LogManager.getInstance().i("startup", "action start delay:${currentAction?.bean?.delay}")
                // A null bean or delay means no wait.
                delay(currentAction?.bean?.delay ?: 0L)
                // Armed only after the bean's own delay elapses, so that delay never counts toward
                // the 5000 ms timeout. If it fires, handleMessage advances or tears down; otherwise
                // it is cleared by the listener callbacks or by destroy.
                handler.sendEmptyMessageDelayed(timeoutMessage, delayMillis)
                currentAction?.setRunListener(object : ActionRunListener {
                    override fun onActionStart(isSucess: Boolean) {
                        LogManager.getInstance().i("startup", "action start = $isSucess")
                        handler.removeMessages(timeoutMessage)
                        // A failed start moves on right away. A successful start waits for
                        // onActionFinish, next or the timeout.
                        if (!isSucess) {
                            handler.sendEmptyMessage(nextMessage)
                        }
                    }

                    override fun onActionFinish(isSucess: Boolean) {
                        handler.removeMessages(timeoutMessage)
                        LogManager.getInstance().i("startup", "action end = $isSucess")
                        // When the queue is already empty, finishing tears everything down before
                        // any next message is sent. Otherwise the next action is started whether
                        // or not this one succeeded.
                        if (tryDestroyIfEmpty()) return
                        handler.sendEmptyMessage(nextMessage)
                    }

                    override fun next() {
                        handler.removeMessages(timeoutMessage)
                        if (tryDestroyIfEmpty()) return
                        LogManager.getInstance().i("startup", "prepareStart next")
                        handler.sendEmptyMessage(nextMessage)
                    }
                })
            }
        } else {
            // Reached when nothing is queued; unlike tryDestroyIfEmpty, this path does not call
            // destroy.
            BralefenPushUtils.initOppoPush()
        }
    }

    private fun registerLifecycleCallbacks() {
        // Callbacks are registered only when the context is an Application; otherwise no activity
        // events reach the actions.
        if (AppEnvLite.getContext() is Application) {
            val application = AppEnvLite.getContext() as Application
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }
    }

    private fun handleActivityDestroyed(activity: Activity?) {
        activity?.run {
            // checkPending runs before the current action sees the destroyed activity.
            DialogDisturbWatcher.getInstance().checkPending()
            currentAction?.onActivityDestroyed(this)
        }
    }

    private fun unregisterLifecycleCallbacks() {
        if (AppEnvLite.getContext() is Application) {
            val application = AppEnvLite.getContext() as Application
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        }
    }

    fun isStarted(): Boolean {
        return started.get()
    }

    /**
     * Cancelling the job also abandons a pending bean delay before its timeout is armed.
     * removeCallbacksAndMessages(null) drops both pending timeout and next messages.
     */
    fun destroy() {
        LogManager.getInstance().i("startup", "mainstartup destroy")
        job?.let {
            it.cancel()
        }
        started.set(false)
        handler.removeCallbacksAndMessages(null)
        queue.clear()
        unregisterLifecycleCallbacks()
    }

    /**
     * Null beans and beans without a route are skipped. If none remain, only initOppoPush runs,
     * and started stays false.
     */
    fun initActions(list: List<StartUpActionBean?>) {
        list.forEach {
            it?.run {
                createAction(it)?.let {
                    queue.add(it)
                }
            }
        }
        LogManager.getInstance().i("startup", "init workerqueue size : ${queue.size}")
        if (queue.isEmpty()) {
            BralefenPushUtils.initOppoPush()
            return
        }
        registerLifecycleCallbacks()
        started.set(true)
        startNextAction()
    }
}
