/*
 * Supplies view models that need the room id. BossRankViewModel is built directly, and other
 * classes through a public (String, Application) constructor. Any exception from either path falls
 * back to default AndroidViewModelFactory creation.
 */
package com.bralefen.bossclub.rank.bossrank

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BossRankViewModelFactory(private val roomId: String, private val application: Application) :
    ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return try {
            if (BossRankViewModel::class.java == modelClass) {
                BossRankViewModel(roomId, application) as T
            } else {
                modelClass.getConstructor(String::class.java, Application::class.java)
                    .newInstance(roomId, application)
            }
        } catch (e: Exception) {
            super.create(modelClass)
        }
    }
}
