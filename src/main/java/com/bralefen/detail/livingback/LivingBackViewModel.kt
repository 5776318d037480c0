/*
 * Keeps a back context and shows it through contextLiveData only while the landscape, clear-screen
 * and recording flags are all false. A change to any flag rebuilds an Env and attaches or detaches
 * the stored context as a source of the visible mediator. The first time the observer passes on a
 * context whose isShown() is false, it stamps showTime and starts a 60-second timer that clears
 * the stored context if it is still the same object. delayPassedLiveData turns true once the
 * visible context's showTime is at least 4000 ms old, scheduling a recheck for the remaining time.
 */
package com.bralefen.detail.livingback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LivingBackViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Stored context, kept even while hidden; setBackContext fills it, and takeBackContext or the
     * 60-second timer clears it.
     */
    private val backContextLiveData = MutableLiveData<LivingBackContext>()
    private val visibleContextMediator = MediatorLiveData<LivingBackContext>()

    val contextLiveData: LiveData<LivingBackContext> = visibleContextMediator
    private val delayPassedMediator = MediatorLiveData<Boolean>()
    val delayPassedLiveData: LiveData<Boolean> = delayPassedMediator

    private val landState = MutableLiveData<Boolean>().apply {
        value = false
    }
    private val clearState = MutableLiveData<Boolean>().apply {
        value = false
    }
    private val recordState = MutableLiveData<Boolean>().apply {
        value = false
    }

    init {
        Transformations.map(backContextLiveData, HasBackContext)
        // Becomes true once the visible context has been shown for at least 4 seconds
        delayPassedMediator.addSource(contextLiveData) {
            if (it == null) {
                delayPassedMediator.value = false
            } else {
                val now = System.currentTimeMillis()
                // Example: showTime 1000 and now 2500 give 1500 ms, so the flag is false and a
                // recheck runs 2500 ms later.
                val delay = now - it.showTime
                if (delay >= 4000L) {
                    delayPassedMediator.value = true
                } else {
                    delayPassedMediator.value = false
                    startSmallDelay(4000L - delay)
                }
            }
        }
        visibleContextMediator.addSource(landState) {
            // Each flag source rebuilds Env from its own new value and the current values of the
            // other two flags, reading null as false.
            updateVisibility(Env(it, clearState.value ?: false, recordState.value ?: false))
        }
        visibleContextMediator.addSource(clearState) {
            updateVisibility(Env(landState.value ?: false, it, recordState.value ?: false))
        }
        visibleContextMediator.addSource(recordState) {
            updateVisibility(Env(landState.value ?: false, clearState.value ?: false, it))
        }
    }

    private fun updateVisibility(env: Env) {
        if (env.isIdle()) {
            // MediatorLiveData accepts the same source being added again with the same observer,
            // so repeated idle updates do not throw.
            visibleContextMediator.addSource(backContextLiveData, contextObserver)
        } else {
            visibleContextMediator.removeSource(backContextLiveData)
            // Hiding publishes null but leaves backContextLiveData untouched, so the context
            // reappears when all flags turn false again.
            visibleContextMediator.value = null
        }
    }

    // The back context is only shown when not in landscape, clear-screen or recording mode
    private data class Env(
        private val isLand: Boolean,
        private val isClear: Boolean,
        private val isRecord: Boolean
    ) {
        private val idle = !isLand && !isClear && !isRecord

        fun isIdle() = idle
    }

    fun setClearState(clear: Boolean) {
        clearState.value = clear
    }

    fun setLandState(isLand: Boolean) {
        landState.value = isLand
    }

    fun setRecordState(record: Boolean) {
        recordState.value = record
    }

    /**
     * Returns the stored context and clears it, which also clears the visible context while the
     * source is attached.
     */
    fun takeBackContext(): LivingBackContext? {
        val c = backContextLiveData.value
        backContextLiveData.value = null
        return c
    }

    fun setBackContext(livingBackContext: LivingBackContext) {
        backContextLiveData.value = livingBackContext
    }

    /**
     * Although declared after init, it is first read from updateVisibility, which a flag source
     * only triggers once the mediator is active.
     */
    private val contextObserver = Observer<LivingBackContext> {
        if (it != null) {
            if (landState.value == true) {
                visibleContextMediator.value = null
            } else {
                if (!it.isShown()) {
                    // The show time is set only once, so a context hidden and later reshown keeps
                    // its original timestamp and timer.
                    it.showTime = System.currentTimeMillis()
                    startDisappearDelay(60000)
                }
                visibleContextMediator.value = it
            }
        } else {
            visibleContextMediator.value = null
        }
    }

    fun startSmallDelay(delay: Long) {
        viewModelScope.launch {
            val old = visibleContextMediator.value
            delay(delay)
            // Identity check: if the visible context was replaced, cleared or hidden during the wait,
            // the flag is not raised.
            if (old === visibleContextMediator.value) {
                delayPassedMediator.value = true
            }
        }
    }

    private fun startDisappearDelay(delay: Long) {
        viewModelScope.launch {
            // If the context was replaced or taken during the 60 s wait, this timer leaves the new
            // state alone.
            val old = backContextLiveData.value
            delay(delay)
            if (old === backContextLiveData.value) {
                backContextLiveData.value = null
            }
        }
    }
}
