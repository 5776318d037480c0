/*
 * Provides two holder kinds for the task list: a header showing ranking avatars, and a row for
 * each club task with an icon, texts and progress. Each kind inflates its layout through create
 * and looks up its views once at construction. The bind methods only push new data into those
 * cached views. The task row keeps the bound task, so the click listener set in init reports
 * whichever task a recycled holder currently shows.
 */
package com.bralefen.bossclub.task

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bossclub.R
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.widget.SimpleProgressBar

sealed class BossClubTaskViewHolder(view: View) : FeedViewHolder(view) {

    class TaskTodayViewHolder(view: View) : BossClubTaskViewHolder(view) {

        companion object {

            /**
             * There are three fixed slots. bindToday fills them in order, so avatars past the
             * third are never shown.
             */
            private val avatarIds = arrayOf(R.id.h, R.id.i, R.id.j)

            fun create(parent: ViewGroup): TaskTodayViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.G, parent, false)
                return TaskTodayViewHolder(view)
            }
        }

        /**
         * Kept in the declared slot order, so index i here matches avatars[i].
         */
        private val avatarViews = avatarIds.map { view.findViewById<SimpleDraweeView>(it) }
        private val imageLoader: FrescoImageLoader = FrescoImageLoader.getInstance()

        fun bindToday(itemEntity: SealedBossClubTask.TaskToday) {
            val avatars = itemEntity.avatars
            val count = avatars.size
            // Avatar views beyond the number of avatars are cleared, so a recycled
            // holder does not show old images.
            avatarViews.forEachIndexed { index, view ->
                if (index < count) {
                    imageLoader.loadImage(view, avatars[index], "boss_club")
                } else {
                    view.setImageURI(null as String?)
                }
            }
        }

    }

    class TaskClubViewHolder(view: View, listener: Listener) : BossClubTaskViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup, listener: Listener): TaskClubViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.F, parent, false)
                return TaskClubViewHolder(view, listener)
            }
        }

        interface Listener {
            fun onTaskClick(task: SealedBossClubTask.TaskClub, view: View)
        }

        private val iconView: SimpleDraweeView = view.findViewById(R.id.i1)
        private val titleView: TextView = view.findViewById(R.id.k1)
        private val descView: TextView = view.findViewById(R.id.g1)
        private val progressBar: SimpleProgressBar = view.findViewById(R.id.j1)
        private val progressText: TextView = view.findViewById(R.id.R0)

        /**
         * Null until the first bind; a click before that is ignored by the let in init.
         */
        var task: SealedBossClubTask.TaskClub? = null
            private set

        init {
            // Registered once per holder and reads task at click time, so rebinding needs no new
            // listener.
            view.findViewById<View>(R.id.h1).setOnClickListener {
                task?.let { task -> listener.onTaskClick(task, it) }
            }
        }

        private val imageLoader: FrescoImageLoader = FrescoImageLoader.getInstance()

        @SuppressLint("SetTextI18n")
        fun bind(itemEntity: SealedBossClubTask.TaskClub) {
            task = itemEntity
            imageLoader.loadImage(iconView, itemEntity.icon, "boss_club")
            titleView.text = itemEntity.title
            descView.text = itemEntity.desc
            val progress = itemEntity.progress
            // For progress 3 and max 10, the text shows "3/10"; both Long values are shown
            // unchanged.
            val current = progress.progress
            val max = progress.max
            progressBar.setProgress(current)
            progressBar.setMax(max)
            progressText.text = "$current/$max"
        }

    }

}
