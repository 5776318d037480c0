/*
 * Supplies PrivilegeViewModel with the club and room info it needs. Requests for any other class
 * go to the default AndroidViewModelFactory behaviour.
 */
package com.bralefen.bossclub.privilege.join

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bralefen.bossclub.main.ClubInfo
import com.bralefen.bossclub.main.RoomInfo

class PrivilegeFactory(
    private val clubInfo: ClubInfo,
    private val roomInfo: RoomInfo,
    private val application: Application
) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when (modelClass) {
            // The unchecked cast holds because this branch matches only PrivilegeViewModel's
            // class.
            PrivilegeViewModel::class.java -> PrivilegeViewModel(clubInfo, roomInfo, application) as T
            else -> super.create(modelClass)
        }
    }
}
