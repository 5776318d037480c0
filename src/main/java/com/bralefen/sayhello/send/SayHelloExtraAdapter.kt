/*
 * Backs a horizontal list of extras, holding at most one extra per concrete class in an immutable
 * list that is replaced on every change. Gifts and voices map to view types 1 and 2, which
 * onCreateViewHolder turns back into their holders, and holder events go to the shared listener.
 * Voice play state reaches bound holders through a VoicePlayPayLoad change notification, and
 * attach and detach events are forwarded to voice holders.
 */
package com.bralefen.sayhello.send

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.utils.LivingLog

class SayHelloExtraAdapter(private val viewListener: SayHelloExtraViewListener)
    : RecyclerView.Adapter<SayHelloExtraViewHolder>() {

    private var extras: List<SayHelloExtra> = emptyList()

    override fun getItemCount() = extras.size

    override fun getItemViewType(position: Int) = when (extras[position]) {
        is SayHelloGift -> 1
        is SayHelloVoice -> 2
    }

    // Replaces the extra of the same type if one exists, otherwise appends it
    fun addOrReplace(item: SayHelloExtra) {
        // Matches by runtime class, not equality, so a second gift replaces the first. With [gift,
        // voice], adding a new gift finds index 0 and calls notifyItemChanged(0). Adding a voice
        // to [gift] appends it at index 1 and calls notifyItemInserted(1).
        val index = extras.indexOfFirst { it.javaClass == item.javaClass }
        if (index > -1) {
            extras = extras.toMutableList().also {
                it[index] = item
            }
            notifyItemChanged(index)
        } else {
            extras += item
            // The first item added to an empty list triggers a full refresh rather than an insert
            // notification.
            if (extras.size == 1) {
                notifyDataSetChanged()
            } else {
                notifyItemInserted(extras.size - 1)
            }
        }
    }

    fun getGiftModel() = extras.filterIsInstance<SayHelloGift>().firstOrNull()?.giftModel

    fun getVoiceInfo() = extras.firstOrNull { it is SayHelloVoice }
        .let { it as? SayHelloVoice }?.voiceInfo

    override fun onBindViewHolder(viewHolder: SayHelloExtraViewHolder, position: Int) {
        viewHolder.bind(extras[position])
    }

    override fun onBindViewHolder(holder: SayHelloExtraViewHolder, position: Int, payloads: MutableList<Any>) {
        // The base implementation performs the full bind first, then each VoicePlayPayLoad updates
        // the voice holder's play indicator.
        super.onBindViewHolder(holder, position, payloads)
        payloads.forEach { item ->
            if (item is VoicePlayPayLoad) {
                (holder as? SayHelloVoiceViewHolder)?.updatePlayState(item.play)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SayHelloExtraViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> {
                SayHelloGiftViewHolder(layoutInflater.inflate(SayHelloGiftViewHolder.layoutId, parent, false), viewListener)
            }
            2 -> {
                SayHelloVoiceViewHolder(layoutInflater.inflate(SayHelloVoiceViewHolder.layoutId, parent, false), viewListener)
            }
            else -> {
                throw RuntimeException("can not process viewType ")
            }
        }
    }

    override fun onViewAttachedToWindow(holder: SayHelloExtraViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? SayHelloVoiceViewHolder)?.onAttached()
        LivingLog.logInfo("SayHelloExtraAdapter", " onViewAttachedToWindow:" + holder.javaClass.name)
    }

    override fun onViewDetachedFromWindow(holder: SayHelloExtraViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? SayHelloVoiceViewHolder)?.onDetached()
        LivingLog.logInfo("SayHelloExtraAdapter", " onViewDetachedToWindow:" + holder.javaClass.name)
    }

    fun removeAt(position: Int) {
        extras = extras.toMutableList().also { it.removeAt(position) }
        notifyDataSetChanged()
    }

    fun setVoicePlaying(voice: SayHelloVoice, playing: Boolean) {
        // Looks up the voice by equality; an unknown voice leaves both its flag and the list
        // untouched.
        val index = extras.indexOfFirst { it == voice }
        if (index > -1) {
            voice.isPlaying = playing
            notifyItemChanged(index, VoicePlayPayLoad(playing))
        }
    }
}
