/*
 * Fetches a fans group's target page over HTTP and turns the answer into list rows. execute turns
 * the use case's Param into query parameters, the GET helper passes the JSON to parse, and the
 * rows come back wrapped in a Result through onResult. The rows are built in a fixed order: one
 * header row, then one row per task object, then the rule row when the rule text is not empty.
 */
package com.bralefen.fansgroup.target.service

import com.bralefen.fansgroup.target.FansGroupTargetDesc
import com.bralefen.fansgroup.target.FansGroupTargetItem
import com.bralefen.fansgroup.target.FansGroupTargetTitle
import com.bralefen.fansgroup.target.FansGroupTask
import com.bralefen.fansgroup.target.TaskProgress
import com.bralefen.fansgroup.target.TaskType
import com.bralefen.fansgroup.target.usecase.GetTargetUseCase
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper
import org.json.JSONObject

interface GetTargetService : GetServiceE<GetTargetUseCase.Param, GetTargetUseCase.Result>

/**
 * Asks for the group's target page. The answer's "data" holds "desc" and "facilitators" for the
 * header, "tasks" for the task rows and "rule" for the closing text row.
 */
object GetTargetServiceImpl : GetTargetService {
    override fun execute(params: GetTargetUseCase.Param, onResult: (Either<Failure, GetTargetUseCase.Result>) -> Unit) {
        val query = ParamsAny().apply {
            this.params["anchor_uid"] = params.anchorId
            this.params["uid"] = params.uid
            // Booleans go to the server as 1 or 0.
            this.params["from_gift_dialog"] = if (params.fromTaskGiftDialog) 1 else 0
            this.params["is_target"] = if (params.isTargetFansGroup) 1 else 0
        }
        // A missing "data" object is parsed as an empty one, so the result still holds a header
        // row with an empty desc and no names.
        HttpGetHelper.get("https://${HttpConstant.HOST}/club/target?f=wuye_android", query, { json ->
            GetTargetUseCase.Result(parse(json.optJSONObject("data") ?: JSONObject()))
        }, onResult)
    }

    fun parse(data: JSONObject): List<FansGroupTargetItem> {
        val items = ArrayList<FansGroupTargetItem>()
        val names = data.optJSONArray("facilitators")
        // names!! cannot throw here: when names is null the range is 0 until 0, so map never runs.
        items.add(FansGroupTargetTitle(data.optString("desc"), (0 until (names?.length() ?: 0)).map { names!!.optString(it) }))
        val tasks = data.optJSONArray("tasks")
        for (i in 0 until (tasks?.length() ?: 0)) {
            // Entries of "tasks" that are not objects are skipped, so there can be fewer task rows
            // than entries.
            val task = tasks!!.optJSONObject(i) ?: continue
            // A missing btn_text becomes null, a missing btn_enable becomes true so only an
            // explicit false turns the button off, and an unknown type code maps to OTHER through
            // TaskType.of.
            items.add(FansGroupTask(
                task.optString("icon"),
                task.optString("desc"),
                TaskProgress(task.optLong("current"), task.optLong("target")),
                task.optBoolean("show_gift_btn"),
                task.optBoolean("show_task_btn"),
                task.optString("btn_text", null),
                TaskType.of(task.optInt("type")),
                task.optBoolean("btn_enable", true)
            ))
        }
        val rule = data.optString("rule")
        // The closing rule row is added only when the text is not empty, so the list may end with
        // the last task.
        if (rule.isNotEmpty()) items.add(FansGroupTargetDesc(rule))
        return items
    }
}
