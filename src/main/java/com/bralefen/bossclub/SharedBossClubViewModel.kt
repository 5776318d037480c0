/*
 * Holds state that several screens share through one AndroidViewModel: the current group chat, a
 * successful wish result wrapped in Event, and a message string, each a MutableLiveData that any
 * holder can set.
 */
package com.bralefen.bossclub

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.wish.my.modify.ModifyWishViewModel
import com.bralefen.mvvm.Event

class SharedBossClubViewModel(app: Application) : AndroidViewModel(app) {

    val groupChat = MutableLiveData<GroupChat>()

    val wishResultEvent = MutableLiveData<Event<ModifyWishViewModel.SetWishResult.Success>>()

    val message = MutableLiveData<String>()
}
