/*
 * Task row whose action button shows only when showTaskBtn is set and btnText isn't empty. The
 * task must also be either a gift-related task with showGiftBtn set or a join-club task.
 */
package com.bralefen.fansgroup.target

data class FansGroupTask(
  val icon: String,
  val desc: String,
  val taskProgress: TaskProgress,
  val showGiftBtn: Boolean,
  val showTaskBtn: Boolean,
  val btnText: String?,
  val type: TaskType,
  val btnEnable: Boolean
) : FansGroupTargetItem() {

    private fun isGiftBtnVisible() = showGiftBtn && type.isGiftRelated

    private fun isJoinClubTask() = type == TaskType.JOIN_CLUB

    val isTaskBtnVisible: Boolean
        get() = showTaskBtn && !btnText.isNullOrEmpty()
                && (isGiftBtnVisible() || isJoinClubTask())

    val isBtnEnabled get() = btnEnable

}
