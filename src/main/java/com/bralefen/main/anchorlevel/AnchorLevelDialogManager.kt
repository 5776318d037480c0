package com.bralefen.main.anchorlevel

/**
 * Anchor level-up dialogs; BaseApplication asks it to drop expired ones when the app comes to the
 * foreground. Nothing in the first commit queues such a dialog (no producer, no dialog class), so
 * there is nothing to expire yet.
 */
class AnchorLevelDialogManager private constructor() {

    companion object {
        private val instance = AnchorLevelDialogManager()

        fun getInstance(): AnchorLevelDialogManager = instance
    }

    fun checkDialogExpire() {
    }
}
