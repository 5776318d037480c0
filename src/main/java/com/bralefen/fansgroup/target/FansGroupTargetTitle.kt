/*
 * Header row holding description text and the facilitator names.
 */
package com.bralefen.fansgroup.target

data class FansGroupTargetTitle(
  val desc: String,
  val facilitators: List<String>
) : FansGroupTargetItem()
