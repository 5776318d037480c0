/*
 * Fetches the mission list and builds one card per mission group into a scrolling column. The
 * anchor and room flags from the arguments become query parameters; a good response is parsed into
 * MissionsGroupBean objects and handed to showGroups, which clears the column and adds the cards.
 * Each card is given a way back to loadMissions, so closing a reward dialog or tapping a claim
 * repeats the whole fetch and rebuild.
 */
package com.bralefen.mytask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.engine.utils.JSONUtils
import com.bralefen.base.BaseFragment
import com.bralefen.mytask.bean.MissionsGroupBean
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.view.TaskGroupView
import com.bralefen.mytask.view.TaskLevelContentView
import com.bralefen.mytaskcenter.view.TaskItemLivenessView
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

/**
 * The "my tasks" panel: the mission groups of the live room or of the anchor's live. A level task
 * shows as its level card, a liveness task (one with week data) as its liveness card, any other group
 * as the group's card with a row per task. A claimed reward's dialog, once closed, reloads the panel.
 */
class MyAssignmentFragment : BaseFragment() {

    companion object {
        fun newInstance(args: Bundle) = MyAssignmentFragment().apply { arguments = args }
    }

    /**
     * The vertical list inside the ScrollView. It is null until onCreateView runs, and showGroups
     * draws nothing while it is null.
     */
    private var container: LinearLayout? = null

    /**
     * Passed to the level and liveness cards. When their result dialog closes, the list is fetched
     * again and rebuilt.
     */
    private val reload = object : TaskLevelContentView.OnResultDialogDismiss {
        override fun onDismiss() {
            loadMissions()
        }
    }

    /**
     * The view is built in code: one vertical LinearLayout inside a ScrollView, so the cards stack
     * and scroll.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        container = list
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts only here, after container is set, so a response can never arrive before
        // there is a list to fill.
        loadMissions()
    }

    /**
     * Missing arguments or a missing key count as not an anchor task, which matches the activity's
     * default.
     */
    private fun isAnchorTask() = arguments?.getBoolean(MyAssignmentActivity.getAnchorLivingTaskKey(), false) ?: false

    private fun loadMissions() {
        // The default is true, which matches MyAssignmentActivity, where absent extras mean a room
        // task.
        val roomTask = arguments?.getBoolean(MyAssignmentActivity.getLivingRoomTaskKey(), true) ?: true
        val request = JsonRequest(0, "https://${HttpConstant.HOST}/mission/list?f=wuye_android", object : JsonRequestListener {
            // On failure nothing changes, and the panel keeps whatever it showed before.
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {}

            override fun onResponse(jsonObj: JSONObject?) {
                // The groups come from data.list. If data or list is missing, or the parse gives
                // null, the call ends with the panel unchanged.
                val list = jsonObj?.optJSONObject("data")?.optJSONArray("list") ?: return
                val groups = JSONUtils.fromJsonArray(Array<MissionsGroupBean>::class.java, list.toString()) ?: return
                showGroups(groups)
            }
        })
        // For example, start(context, true, false) sends anchor_task=1 and room_task=0.
        request.addGetParameter("anchor_task", if (isAnchorTask()) "1" else "0")
        request.addGetParameter("room_task", if (roomTask) "1" else "0")
        HttpClient.addRequest(request)
    }

    private fun showGroups(groups: List<MissionsGroupBean>) {
        // Nothing is drawn if the fragment has no activity, has no list yet, or isInvalid()
        // reports true. This covers responses that arrive after the screen has gone.
        val activity = activity ?: return
        val list = container ?: return
        if (isInvalid()) {
            return
        }
        // the room's pages, where a double reward (a video ad) is not offered
        val page = if (isAnchorTask()) "living_author" else "living_panel"
        // Clearing first makes a reload replace the cards instead of adding a second copy.
        list.removeAllViews()
        groups.forEach { group ->
            val first = group.mission_list?.firstOrNull()
            // Only the group's first mission chooses the card. If mission_list is null or empty,
            // first is null and the group falls through to the plain group card.
            when {
                first?.special == "level" -> list.addView(TaskLevelContentView(activity).apply { bindMission(first, reload) })
                first?.settings?.week_data != null -> list.addView(TaskItemLivenessView(activity).apply {
                    setPage(page)
                    bindMission(first, reload)
                })
                else -> list.addView(TaskGroupView(activity).apply {
                    setPage(page)
                    updateView(activity, group, false, object : TaskGroupView.IContentItemReceiveAwardListener {
                        override fun onAwardReceived() {}

                        override fun onAwardFailed() {}

                        // Tapping to claim a reward reloads the whole list. The other two
                        // callbacks do nothing.
                        override fun onReceiveAwardClick(mission: NewMissionBean) {
                            loadMissions()
                        }
                    })
                })
            }
        }
    }
}
