/*
 * Holds the state of the wish-setting screen: the loaded WishItem list, the selected entry and the
 * requested count. Setting wishItems updates wishSelected, which feeds isXinyuanSelected and
 * resets wishCount to the selected item's selectedCount. The count buttons change wishCount and
 * then call validateCount, which clamps the count to the selected item's min..max and posts a
 * ValidateInfo. submitWish sends the wish only when the count was already in range. roomId must be
 * assigned before submitting, because buildSetWishParams reads it.
 */
package com.bralefen.bossclub.wish.my.modify

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.bralefen.kotlin.Failure
import com.bralefen.utils.LivingLog

/**
 * 设置心愿
 */
class ModifyWishViewModel(app: Application) : AndroidViewModel(app) {
    lateinit var roomId: String
    val wishItems = MutableLiveData<List<WishItem>>()

    private val getWishUseCase = GetWishUseCase()
    private val setWishUseCase = SetWishUseCase()

    val validateInfo = MutableLiveData<ValidateInfo>()

    /**
     * Passed as currentGiftId when loading, so it decides which entry starts out selected.
     */
    var giftId: String = "0"

    private val currentWishItems
        get() = wishItems.value

    /**
     * This is the first entry with selected set. It is null when the list is empty or no entry is
     * selected, and every caller returns early in that case.
     */
    private val wishSelected: LiveData<WishItem?> = Transformations.map(wishItems) {
        it?.firstOrNull { it.selected }
    }
    val isXinyuanSelected: LiveData<Boolean> = Transformations.map(wishSelected) {
        it?.isHeartBeat ?: false
    }


    private val wishCount: MediatorLiveData<Long> = MediatorLiveData()
    val wishCountDistinct: LiveData<Long> = DistinctUntilChanged.distinctUntilChanged(wishCount)

    sealed class SetWishResult {
        object Success : SetWishResult()
        data class Fail(val failure: Failure) : SetWishResult()
    }

    val setWishResult = MutableLiveData<SetWishResult>()

    private fun doSetWish() {
        buildSetWishParams()?.let {
            setWishUseCase.execute(it) {
                // On failure, the list is reloaded with forceRefresh before the Fail result is
                // posted.
                it.fold({
                    //失败loadWishes刷新
                    loadWishes(true)
                    setWishResult.value = SetWishResult.Fail(it)
                }, {
                    setWishResult.value = SetWishResult.Success
                })
            }
        }
    }

    private fun buildSetWishParams(): SetWishService.Params? {
        // With nothing selected, null is returned and doSetWish sends nothing.
        val wishSelected = wishSelected.value ?: return null
        val isXinyuanSelect = isXinyuanSelected.value ?: false

        // If no count has been set yet, 500 is sent.
        val count = wishCount.value ?: 500L
        val type = if (isXinyuanSelect) "amount" else "giftNum"
        return SetWishService.Params(
            roomId,
            type,
            wishSelected.giftId,
            count,
            wishSelected.desc,
            wishSelected.icon
        )


    }

    fun loadWishes(forceRefresh: Boolean = false) {
        // A failed load is ignored and leaves wishItems as it was.
        getWishUseCase.execute(GetWishUseCase.Param(giftId, forceRefresh)) { result ->
            result.fold({

            }, {
                wishItems.value = it

            })
        }
    }


    data class ValidateInfo(val validate: Boolean, val finalValue: Long, val validateToast: String)


    private val wishCountObserver = Observer<Long> {
        val consumed = it ?: return@Observer
        wishSelected.value ?: return@Observer
    }

    init {
        // Each change of selection, including every reassignment of wishItems, overwrites any
        // count the user entered with the item's selectedCount.
        wishCount.addSource(wishSelected, {
            val newItem = it ?: return@addSource
            wishCount.value = newItem.selectedCount
        })
        // A MediatorLiveData only listens to its sources while it is active, so this permanent
        // observer keeps the selection-to-count link working even before the UI observes it.
        wishCount.observeForever(wishCountObserver)
    }

    fun onCountChanged2(count: Long?) {
        LivingLog.logInfo("WishViewModel", "onCountChanged() called with: count = $count")
        wishCount.value = count
    }

    override fun onCleared() {
        super.onCleared()
        // Observers added with observeForever are not tied to a lifecycle, so this one has to be
        // removed by hand.
        wishCount.removeObserver(wishCountObserver)
    }

    fun selectWish(selected: WishItem) {
        val items = currentWishItems ?: return
        items.forEach {
            // Items are changed in place, and the same list is then set again so that wishSelected
            // and the count are recomputed.
            it.selected = it == selected
        }
        wishItems.value = items
    }

    fun submitWish() {
        // An out-of-range count is clamped and reported here, but it is not submitted; the user
        // has to press submit again with the corrected value.
        val finalValidate: Boolean = validateCount()
        if (finalValidate) {
            doSetWish()
        }
    }

    fun decreaseCount() {
        val step = wishSelected.value?.step ?: return
        val currentCount = wishCount.value ?: return
        // The result may fall outside the range; for example, with min 1, step 1 and count 1, the
        // count becomes 0, validateCount then sets it back to 1, and the report is invalid with
        // the "cannot be fewer" toast.
        onCountChanged2(currentCount - step)
        validateCount()
    }

    fun increaseCount() {
        val step = wishSelected.value?.step ?: return
        val currentCount = wishCount.value ?: return
        onCountChanged2(currentCount + step)
        validateCount()
    }

    fun validateCount(): Boolean {
        val originCount = wishCount.value ?: return false
        val selected = wishSelected.value ?: return false
        val finalCount = when {
            originCount > selected.max -> selected.max
            originCount < selected.min -> selected.min
            else -> originCount
        }
        val finalValidate = finalCount == originCount
        wishCount.value = finalCount
        // The toast text only matters when validation fails: a count raised to min gets the
        // "cannot be fewer" text, and any other case gets the "maximum reached" text.
        val validateToast = if (finalCount > originCount) {
            "已经不能更少了"
        } else {
            "已经到最大了"
        }
        validateInfo.value = ValidateInfo(finalValidate, finalCount, validateToast)
        return finalValidate
    }


}
