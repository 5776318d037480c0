/*
 * Builds the club's view models with the room they belong to. The two known classes are
 * constructed directly. Any other class needs a (RoomInfo, Application) constructor, found by
 * reflection; if lookup or construction throws, creation falls back to AndroidViewModelFactory's
 * own create.
 */
package com.bralefen.bossclub

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bralefen.bossclub.main.BossClubPageViewModel
import com.bralefen.bossclub.main.RoomInfo
import com.bralefen.bossclub.task.BossClubTaskViewModel

class BossClubViewModelFactory(
    private val roomInfo: RoomInfo,
    private val application: Application
) : ViewModelProvider.AndroidViewModelFactory(application) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            when (modelClass) {
                BossClubPageViewModel::class.java -> BossClubPageViewModel(roomInfo, application) as T
                BossClubTaskViewModel::class.java -> BossClubTaskViewModel(roomInfo, application) as T
                else -> modelClass.getConstructor(RoomInfo::class.java, Application::class.java).newInstance(roomInfo, application)
            }
        } catch (e: Exception) {
            super.create(modelClass)
        }
    }
}
