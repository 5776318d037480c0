/*
 * Shows MyAssignmentFragment in a window anchored to the bottom of the screen, two thirds of the
 * display tall. `start` puts two task flags in the intent under the companion keys, and `onCreate`
 * reads them back (anchor defaults to false, room to true) into the fragment's arguments. The
 * window is configured before `super.onCreate`. While open, the activity listens on the event bus
 * and finishes when a close-type TaskEventBean arrives.
 */
package com.bralefen.mytask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean
import com.bralefen.mytask.MyAssignmentFragment
import com.bralefen.utils.DisplayUtils
import com.ixvavan.kuaiya.R
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//我的任务，详情
open class MyAssignmentActivity : BaseFragmentActivity() {

    /**
     * Multiplies the display height, so a 2000 px tall display gives a 1340 px window.
     */
    private val windowHeightRatio = 0.67F

    // Shows the activity as a bottom panel; the width is halved in landscape
    private fun configureWindow() {
        setDefaultWindowStyle(false)
        val window = window
        val metrics = DisplayMetrics()
        // Fills `metrics` with the display size that the width, height and landscape check below
        // use.
        windowManager.defaultDisplay.getMetrics(metrics)
        val params = window.attributes
        params.width = metrics.widthPixels
        params.height = (metrics.heightPixels * windowHeightRatio).toInt()
        // The check gets the full display width, so halving happens only after it.
        if (DisplayUtils.isLandscape(params.width, metrics.heightPixels)) {
            params.width /= 2
        }
        params.gravity = Gravity.BOTTOM
        window.attributes = params
        overridePendingTransition(R.anim.b_, R.anim.ba)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before `super.onCreate` and `setContentView`, so the window attributes are already
        // set when the content view is created.
        configureWindow()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lu)
        val args = Bundle()
        var isAnchorTask = false
        // If an extra is absent, `getBooleanExtra` returns these same defaults, so a plain launch
        // becomes a room task.
        var isRoomTask = true
        intent?.let {
            isAnchorTask = it.getBooleanExtra(getAnchorLivingTaskKey(), false)
            isRoomTask = it.getBooleanExtra(getLivingRoomTaskKey(), true)
        }
        args.putBoolean(getLivingRoomTaskKey(), isRoomTask)
        args.putBoolean(getAnchorLivingTaskKey(), isAnchorTask)
        val currentFragment = MyAssignmentFragment.newInstance(args)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Replaces whatever fragment the container already holds, so the container keeps one
        // fragment.
        fragmentTransaction.replace(R.id.a2j, currentFragment)
        fragmentTransaction.commit()
    }

    // Registered on the event bus, so that the end of the live (TaskEventBean) reaches the panel.
    override fun useEventBus(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(taskEventBean: TaskEventBean?) {
        // Null events and events of any other type are ignored.
        if (taskEventBean != null && taskEventBean.type == TaskEventBean.getCloseType()) {
            finish()
        }
    }

    companion object {

        /**
         * Shared by `start` and `onCreate`, so the writer and the reader of the extras use the
         * same keys.
         */
        private var livingRoomTaskKey = "living_room_task"
        fun getLivingRoomTaskKey() : String = livingRoomTaskKey

        private var anchorLivingTaskKey = "anchor_living_task"
        fun getAnchorLivingTaskKey() : String = anchorLivingTaskKey

        @JvmStatic
        fun start(context: Context?, anchorTask: Boolean?, liveRoomTask: Boolean?) {
            val intent = Intent(
                context, MyAssignmentActivity::class.java
            )
            intent.putExtra(getAnchorLivingTaskKey(), anchorTask)
            intent.putExtra(getLivingRoomTaskKey(), liveRoomTask)
            // Needed because `context` may not be an Activity, and Android requires this flag to
            // start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A null context starts nothing.
            context?.startActivity(intent)
        }
    }

}
