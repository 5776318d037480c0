/*
 * Holds the loaded wish and a countdown derived from it. Each wish emission restarts a one-second
 * CountDownTimer from the wish's leftTime. Every tick posts the remaining milliseconds to
 * timeLiveData. A permanent observer writes that time back into the wish in seconds, so
 * re-emitting the same wish resumes from the current remaining time. onCleared stops the timer and
 * detaches the observer.
 */
package com.bralefen.bossclub.wish.my

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bralefen.bossclub.main.RoomInfo

class BossClubMyWishViewModel(
        private val roomInfo: RoomInfo,
        application: Application
) : AndroidViewModel(application) {

    private var timer: CountDownTimer? = null

    val wishLiveData = MutableLiveData<MyWish>()
    val timeLiveData = MediatorLiveData<Long>()

    /**
     * Keeps the wish's leftTime current, for example a tick of 7300 ms sets it to 7.
     */
    private val timeObserver = Observer<Long> {
        if (it == null) {
            return@Observer
        }
        wishLiveData.value?.leftTime = it / 1000
    }

    init {
        // A null wish starts a zero-length timer, which finishes at once and posts 0.
        timeLiveData.addSource(wishLiveData) {
            startTimer(it?.leftTime ?: 0)
        }
        timeLiveData.observeForever(timeObserver)
    }

    private fun startTimer(leftTime: Long) {
        timer?.cancel()
        timer = object : CountDownTimer(leftTime * 1000, 1000) {
            override fun onFinish() {
                timeLiveData.value = 0
            }

            override fun onTick(millisUntilFinished: Long) {
                timeLiveData.value = millisUntilFinished
            }
        }

        timer?.start()
    }

    /**
     * Re-setting the same object notifies observers again. It also restarts the timer from the
     * leftTime that ticks have updated.
     */
    fun refreshWish() {
        wishLiveData.value = wishLiveData.value
    }

    private val useCase = MyWishUseCase()

    /**
     * Failures are ignored, and the previous wish stays in place.
     */
    fun load() {
        useCase.run(MyWishService.Param(roomInfo.roomId)) { result ->
            result.fold({ }) { wish ->
                wishLiveData.value = wish
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        timer?.cancel()
        timeLiveData.removeObserver(timeObserver)
    }
}
