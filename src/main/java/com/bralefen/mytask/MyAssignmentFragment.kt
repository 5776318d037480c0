package com.bralefen.mytask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.utils.JSONUtils
import com.bralefen.base.BaseFragment
import com.bralefen.mytask.bean.MissionsGroupBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

/**
 * The "my tasks" panel: the mission groups of the live room or of the anchor's live, each group's
 * title followed by its missions.
 */
class MyAssignmentFragment : BaseFragment() {

    companion object {
        fun newInstance(args: Bundle) = MyAssignmentFragment().apply { arguments = args }
    }

    private val rows = ArrayList<String>()
    private val adapter = RowAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@MyAssignmentFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val anchorTask = arguments?.getBoolean(MyAssignmentActivity.getAnchorLivingTaskKey(), false) ?: false
        val roomTask = arguments?.getBoolean(MyAssignmentActivity.getLivingRoomTaskKey(), true) ?: true
        val request = JsonRequest(0, "https://${HttpConstant.HOST}/mission/list?f=wuye_android", object : JsonRequestListener {
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {}

            override fun onResponse(jsonObj: JSONObject?) {
                val list = jsonObj?.optJSONObject("data")?.optJSONArray("list") ?: return
                val groups = JSONUtils.fromJsonArray(Array<MissionsGroupBean>::class.java, list.toString()) ?: return
                rows.clear()
                groups.forEach { group ->
                    group.group_info?.title?.let { rows.add(it) }
                    group.mission_list?.forEach { mission ->
                        rows.add(listOfNotNull(mission.title, mission.award_desc).joinToString("  "))
                    }
                }
                adapter.notifyDataSetChanged()
            }
        })
        request.addGetParameter("anchor_task", if (anchorTask) "1" else "0")
        request.addGetParameter("room_task", if (roomTask) "1" else "0")
        HttpClient.addRequest(request)
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            val pad = (12 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(pad, pad, pad, pad)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = rows[position]
        }
    }
}
