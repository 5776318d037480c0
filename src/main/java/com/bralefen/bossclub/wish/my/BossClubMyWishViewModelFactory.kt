/*
 * Builds BossClubMyWishViewModel with its room and application, which the default factory cannot
 * supply. Any other class falls back to AndroidViewModelFactory's standard creation.
 */
package com.bralefen.bossclub.wish.my

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bralefen.bossclub.main.RoomInfo

class BossClubMyWishViewModelFactory(
        private val roomInfo: RoomInfo,
        private val application: Application
) : ViewModelProvider.AndroidViewModelFactory(application) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass == BossClubMyWishViewModel::class.java) {
            return BossClubMyWishViewModel(roomInfo, application) as T
        }
        return super.create(modelClass)
    }
}
