package com.bralefen.mytask

import android.content.Context
import android.content.Intent

/**
 * The task panel as a room opens it over the live (the game room's task button): the same bottom
 * panel as MyAssignmentActivity.
 */
class MyTaskDialogActivity : MyAssignmentActivity() {

    companion object {
        /** landscape: the room is shown across; the panel then takes half the width, as always there. */
        @JvmStatic
        fun start(context: Context?, anchorTask: Boolean?, liveRoomTask: Boolean?, landscape: Boolean?) {
            context ?: return
            val intent = Intent(context, MyTaskDialogActivity::class.java)
            intent.putExtra(getAnchorLivingTaskKey(), anchorTask)
            intent.putExtra(getLivingRoomTaskKey(), liveRoomTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
