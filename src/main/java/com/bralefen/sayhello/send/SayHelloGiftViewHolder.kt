/*
 * Binds one gift extra of a greeting to its row, showing the gift's icon (or none when the icon is
 * empty) and its name.
 */
package com.bralefen.sayhello.send

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bralefen.sayhello.R
import com.facebook.drawee.view.SimpleDraweeView

/** A greeting's gift: its picture and name, a tap opens the gift panel, the cross takes it off. */
class SayHelloGiftViewHolder(view: View, private val listener: SayHelloExtraViewListener) : SayHelloExtraViewHolder(view) {
    private val iconView: SimpleDraweeView = view.findViewById(R.id.say_hello_extra_gift_icon)
    private val nameView: TextView = view.findViewById(R.id.say_hello_extra_gift_name)
    private var gift: SayHelloGift? = null

    init {
        // Both clicks do nothing until bind has set a gift, and adapterPosition is read at click
        // time, so the listener gets the row's current place.
        view.setOnClickListener { gift?.let { listener.onExtraDetached(adapterPosition, it) } }
        view.findViewById<View>(R.id.say_hello_extra_delete).setOnClickListener {
            gift?.let { listener.onExtraAttached(adapterPosition, it) }
        }
    }

    override fun bind(extra: SayHelloExtra) {
        // Any other kind of extra fails this cast, so only gift extras may be bound here.
        gift = extra as SayHelloGift
        val icon = extra.giftModel.icon
        iconView.setImageURI(if (TextUtils.isEmpty(icon)) null else Uri.parse(icon))
        nameView.text = extra.giftModel.giftname
    }

    companion object {
        val layoutId = R.layout.say_hello_extra_gift
    }
}
