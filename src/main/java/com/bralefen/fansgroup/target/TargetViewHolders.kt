/*
 * Binds the two kinds of row in the fans group target list: a header row and task rows. Each
 * holder is inflated from its own layout by its companion create and filled by bind. The task row
 * does not act on taps itself; it hands the button and the bound task to the Listener it was built
 * with, so the list's owner decides what a tap does.
 */
package com.bralefen.fansgroup.target

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.FeedViewHolder

/** A row of the fans group target list. */
abstract class TargetViewHolder(view: View) : FeedViewHolder(view)

/** The header row: the target's description and the names of those who helped reach it. */
class TargetTitleViewHolder(view: View) : TargetViewHolder(view) {
    companion object {
        /**
         * attachToRoot is false because the RecyclerView adds the row to the parent itself.
         */
        fun create(parent: ViewGroup) = TargetTitleViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_fans_group_target_title, parent, false)
        )
    }

    private val descText: TextView = view.findViewById(R.id.title_desc)
    private val namesText: TextView = view.findViewById(R.id.title_names)

    fun bind(title: FansGroupTargetTitle) {
        descText.text = title.desc
        // Names are joined with two spaces, e.g. ["A", "B"] shows "A  B".
        namesText.text = title.facilitators.joinToString("  ")
        // With no facilitators the names line is hidden rather than left as an empty gap.
        namesText.visibility = if (title.facilitators.isEmpty()) View.GONE else View.VISIBLE
    }
}

/** A task row: icon, description, progress and, when the task allows it, its button. */
class TargetTaskViewHolder(view: View, private val listener: Listener) : TargetViewHolder(view) {

    interface Listener {
        fun onTaskClick(v: View, task: FansGroupTask)
    }

    companion object {
        fun create(parent: ViewGroup, listener: Listener) = TargetTaskViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_fans_group_target_task, parent, false),
            listener
        )
    }

    private val icon: SimpleDraweeView = view.findViewById(R.id.task_icon)
    private val descText: TextView = view.findViewById(R.id.task_desc)
    private val progressText: TextView = view.findViewById(R.id.task_progress)
    private val button: TextView = view.findViewById(R.id.task_btn)

    fun bind(task: FansGroupTask) {
        FrescoImageLoader.getInstance().loadImage(icon, task.icon, "fans_group")
        descText.text = task.desc
        // Shows the raw numbers, e.g. current 3 and target 10 give "3/10"; current is not capped
        // at target here.
        progressText.text = "${task.taskProgress.current}/${task.taskProgress.target}"
        button.visibility = if (task.isTaskBtnVisible) View.VISIBLE else View.GONE
        button.text = task.btnText
        button.isEnabled = task.isBtnEnabled
        // The click listener is set again on every bind, so a recycled row always reports the task
        // bound to it last.
        button.setOnClickListener { listener.onTaskClick(it, task) }
    }
}
