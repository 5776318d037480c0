/*
 * Adapts a list of SealedBossClubTask items for the feed ListAdapter base, with loading more
 * turned off. Each item subtype maps to a view type number (TaskToday → 1, TaskClub → 2).
 * onCreateDataViewHolder turns that number back into a holder, and onBindDataViewHolder binds an
 * item only when the holder's class matches the item's subtype. Only club holders receive the
 * listener, which the fragment implements.
 */
package com.bralefen.bossclub.task

import android.content.Context
import android.view.ViewGroup
import com.bralefen.bossclub.task.BossClubTaskViewHolder.TaskClubViewHolder
import com.bralefen.bossclub.task.BossClubTaskViewHolder.TaskTodayViewHolder
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class BossClubTaskAdapter constructor(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<SealedBossClubTask>(loadingClickListener, context) {
    /**
     * Adds nothing to the club holder's listener; it gives the fragment a single type to implement
     * and pass in.
     */
    interface Listener: BossClubTaskViewHolder.TaskClubViewHolder.Listener {
    }

    init {
        setLoadMoreEnabled(false)
    }

    /**
     * The when covers every case of the sealed class, so a new subtype needs a new number here and
     * a matching branch in onCreateDataViewHolder.
     */
    override fun getDataItemViewType(position: Int): Int {
        return when (getItems()[position]) {
            is SealedBossClubTask.TaskToday -> 1
            is SealedBossClubTask.TaskClub -> 2
        }
    }

    /**
     * If a holder's type does not match its item, the item is left unbound.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        when (val item = getItems()[position]) {
            is SealedBossClubTask.TaskToday -> {
                if (holder is TaskTodayViewHolder) {
                    holder.bindToday(item)
                }
            }
            is SealedBossClubTask.TaskClub -> {
                if (holder is TaskClubViewHolder) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            1 -> {
                TaskTodayViewHolder.create(parent)
            }
            2 -> {
                TaskClubViewHolder.create(parent, listener)
            }
            else -> {
                TaskClubViewHolder.create(parent, listener)
            }
        }
    }
}
