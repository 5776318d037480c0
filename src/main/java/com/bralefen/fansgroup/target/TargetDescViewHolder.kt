/*
 * Holder for one description row. create inflates the desc layout without attaching it to the
 * parent, the TextView is looked up once when the holder is built, and bind copies the item's text
 * into it.
 */
package com.bralefen.fansgroup.target

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.fansgroup.R

class TargetDescViewHolder(
    view: View
): TargetViewHolder(view) {

    companion object {
        val layoutId = R.layout.item_fans_group_target_desc

        fun create(parent: ViewGroup): TargetDescViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(layoutId, parent, false)
            return TargetDescViewHolder(view)
        }
    }

    private val descText: TextView = view.findViewById(R.id.desc_text)

    fun bind(desc: FansGroupTargetDesc) {

        descText.text = desc.text

    }

}
