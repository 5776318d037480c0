/*
 * Sealed root for the list rows, plus a gift-task check on TaskType.
 */
package com.bralefen.fansgroup.target

sealed class FansGroupTargetItem


val TaskType.isGiftRelated: Boolean
    get() = this == TaskType.GIFT || this == TaskType.GIFT_USER_COUNT
