package com.bralefen.battle

/**
 * One activity in the anchor's battle list: its id picks the report to load, and the list keeps
 * which one the board shows (selected).
 */
class BattleItem(
        private val id: String?,
        val name: String?,
        val icon: String?,
        val recommend: Boolean
) {
    private var selected = false

    fun getId(): String? = id

    /** The id the battle report is asked for by; "" when the server gave none. */
    fun getBattleId(): String = id ?: ""

    fun isSelected(): Boolean = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
