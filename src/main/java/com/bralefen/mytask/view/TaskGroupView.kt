/*
 * Renders a task group: a header with title, subtitle, award text, two icons and a solid or
 * gradient background, then one TaskItemCommonView per mission. updateView fills the header and
 * rebuilds the mission list, forwarding each item's award callbacks to the caller's listener. The
 * group info it stores is read by the header click each constructor sets up, which opens the
 * group's schema and logs an event; before the first updateView that click does nothing. setPage
 * must come before updateView, since the page name is handed to items as they are built.
 */
package com.bralefen.mytask.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.mytask.bean.MissionsGroupBean
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytaskcenter.view.TaskItemCommonView
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils.H5Inner
import com.ixvavan.kuaiya.R
import com.libra.Color
import java.util.HashMap

class TaskGroupView : RelativeLayout {

    private var titleView: TextView? = null

    private var subtitleView: TextView? = null

    private var descView: TextView? = null

    private var iconView: SimpleDraweeView? = null

    private var backgroundLayout: RelativeLayout? = null

    private var awardIconView: SimpleDraweeView? = null

    private var missionContainer: LinearLayout? = null

    private var groupInfo: MissionsGroupBean.GroupBean? = null

    /**
     * Page name handed to every mission item; empty until setPage is called.
     */
    private var page: String = ""

    fun setPage(page: String) {
        this.page = page
    }

    private fun parseColors(colors: Array<String>): IntArray {
        // Output keeps the input's size and order, one parsed colour per string.
        val result = IntArray(colors.size)
        colors.forEachIndexed { index, s ->
            result[index] = Color.parseColor(s)
        }
        return result
    }

    fun updateView(context: Activity, missionGroup: MissionsGroupBean, isBlack: Boolean, iContentItemReceiveAwardListener: IContentItemReceiveAwardListener) {
        // Kept so the header click reads the schema and title of the group bound most recently.
        groupInfo = missionGroup.group_info
        titleView?.text = groupInfo?.title
        subtitleView?.text = groupInfo?.subtitle
        descView?.text = groupInfo?.award_desc
        FrescoImageLoader.getInstance().loadImage(awardIconView, missionGroup.group_info.award_icon, "other")
        val bgColors: Array<String> = missionGroup.group_info.bg_color
        // An empty list leaves the earlier background in place; two or more colours make a
        // gradient with the first at the top, and a single colour makes a solid fill.
        if (bgColors.isNotEmpty()) {
            if (bgColors.size > 1) {
                val colors = parseColors(bgColors)
                val gd = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors)
                backgroundLayout?.background = gd
            } else {
                backgroundLayout?.setBackgroundColor(Color.parseColor(bgColors[0]))
            }
        }
        FrescoImageLoader.getInstance().loadImage(iconView, missionGroup.group_info.icon, "other")

        // Old items are removed first so that rebinding does not add duplicates.
        missionContainer?.removeAllViews()
        missionGroup.mission_list.forEach { mission ->
            val taskItemCommonView = TaskItemCommonView(context, isBlack)
            taskItemCommonView.bind(mission)
            taskItemCommonView.setPageName(page)
            // onAwardGranted maps to onAwardReceived, onAwardFailed to onAwardFailed, and
            // onRewardDialogDismissed to onReceiveAwardClick with the mission captured for this
            // item.
            taskItemCommonView.setAwardListener(object : TaskItemCommonView.IContentItemReceiveAwardListener {
                override fun onAwardGranted() {
                    iContentItemReceiveAwardListener.onAwardReceived()
                }

                override fun onRewardDialogDismissed() {
                    iContentItemReceiveAwardListener.onReceiveAwardClick(mission)

                }

                override fun onAwardFailed() {
                    iContentItemReceiveAwardListener.onAwardFailed()
                }
            })
            missionContainer?.addView(taskItemCommonView)
        }

    }

    /**
     * Host callbacks for award results; onReceiveAwardClick receives the mission whose reward
     * dialog was dismissed.
     */
    interface IContentItemReceiveAwardListener {
        fun onAwardReceived()

        fun onAwardFailed()
        fun onReceiveAwardClick(mission: NewMissionBean)

    }

    constructor(context: Context) : super(context) {
        // All three constructors inflate the same layout attached to this view, look up the same
        // views and set the same header click.
        LayoutInflater.from(context).inflate(R.layout.aj9, this, true)
        titleView = findViewById(R.id.dqg)
        subtitleView = findViewById(R.id.dqf)
        descView = findViewById(R.id.dqc)
        iconView = findViewById(R.id.dqd)
        backgroundLayout = findViewById(R.id.d9c)
        awardIconView = findViewById(R.id.b_f)
        missionContainer = findViewById(R.id.dqe)
        // The click acts only when the schema is non-empty: it opens the schema, then logs the
        // event with the group title as type, or an empty string when the title is null.
        findViewById<RelativeLayout>(R.id.d9d)?.setOnClickListener {
            if (!TextUtils.isEmpty(groupInfo?.schema)) {

                H5Inner.create(groupInfo?.schema).open(context)

                val map = HashMap<String, String>()
                map.put("UID", UserUtilsLite.getUserId())
                map.put("type", groupInfo?.title ?: "")
                EventAgentWrapper.onEvent(context, "task_center_activity_click", map)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.aj9, this, true)
        titleView = findViewById(R.id.dqg)
        subtitleView = findViewById(R.id.dqf)
        descView = findViewById(R.id.dqc)
        iconView = findViewById(R.id.dqd)
        backgroundLayout = findViewById(R.id.d9c)
        awardIconView = findViewById(R.id.b_f)
        missionContainer = findViewById(R.id.dqe)
        findViewById<RelativeLayout>(R.id.d9d)?.setOnClickListener {
            if (!TextUtils.isEmpty(groupInfo?.schema)) {

                H5Inner.create(groupInfo?.schema).open(context)

                val map = HashMap<String, String>()
                map.put("UID", UserUtilsLite.getUserId())
                map.put("type", groupInfo?.title ?: "")
                EventAgentWrapper.onEvent(context, "task_center_activity_click", map)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.aj9, this, true)
        titleView = findViewById(R.id.dqg)
        subtitleView = findViewById(R.id.dqf)
        descView = findViewById(R.id.dqc)
        iconView = findViewById(R.id.dqd)
        backgroundLayout = findViewById(R.id.d9c)
        awardIconView = findViewById(R.id.b_f)
        missionContainer = findViewById(R.id.dqe)

        findViewById<RelativeLayout>(R.id.d9d)?.setOnClickListener {
            if (!TextUtils.isEmpty(groupInfo?.schema)) {

                H5Inner.create(groupInfo?.schema).open(context)

                val map = HashMap<String, String>()
                map.put("UID", UserUtilsLite.getUserId())
                map.put("type", groupInfo?.title ?: "")
                EventAgentWrapper.onEvent(context, "task_center_activity_click", map)
            }
        }
    }
}
