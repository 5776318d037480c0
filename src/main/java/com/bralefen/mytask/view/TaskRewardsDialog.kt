/*
 * Shows a reward-preview dialog. Its layout is inflated and wired once in initViews, then filled
 * by one of three show methods, each of which clears the reward container and adds one
 * GetRewardMultiView per item. showRewardDetail also chooses between a single confirm button and a
 * cancel/use-award pair, and stores the use-award URI and title that the use-award click handler
 * later reads. That handler opens the URI, logs an event with the user ID and title, and finishes
 * the host Activity; isClicked makes it act only once per dialog.
 */
package com.bralefen.mytask.view

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.CustomBaseDialog
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils.H5Inner
import com.bralefen.utils.StringUtils
import com.ixvavan.kuaiya.R
import java.util.HashMap

class TaskRewardsDialog(private val context: Context) : CustomBaseDialog(context) {
    private var contentView: View? = null
    private var rewardsContainer: LinearLayout? = null
    private var closeView: TextView? = null
    private var titleView: TextView? = null
    private var confirmView: TextView? = null
    private var cancelView: TextView? = null
    private var useAwardView: TextView? = null
    private var singleButtonLayout: LinearLayout? = null
    private var doubleButtonLayout: LinearLayout? = null
    /**
     * Only assigned in showRewardDetail when the dialog URI is non-empty, so a later call with an
     * empty URI keeps the earlier value.
     */
    var useAwardUri: String? = null
        private set
    /**
     * Sent as the event "type" on use-award clicks, or as an empty string if showRewardDetail was
     * never called.
     */
    var title: String? = null
        private set
    /**
     * Set to true on the first use-award click, so the guard in the use-award click handler
     * ignores repeated taps.
     */
    var isClicked = false
        private set

    /**
     * Resets the confirm button to its initViews text and dismiss action and hides the close view.
     */
    fun showCompleteButton(isComplete: Boolean, onClickListener: View.OnClickListener?) {
        confirmView?.text = "完成"
        confirmView?.setOnClickListener { dismiss() }
        closeView?.visibility = View.GONE
    }

    fun showRewardDetail(rewardBean: TaskRewardBean, title: String, isComplete: Boolean) {
        this.title = title
        // This formatted title stays visible only when item_list is null; otherwise the dialog's
        // own title below replaces it.
        titleView?.text = Html.fromHtml(StringUtils.getFormattedString(R.string.cfq, title))
        rewardsContainer?.removeAllViews()
        val awards = rewardBean.dialog?.content?.item_list
        // With a null list the container stays empty and both button layouts keep their previous
        // visibility.
        if (awards == null) {
            return
        }
        titleView?.text = rewardBean.dialog?.title
        // A null or empty URI gives the single-button layout, where cancel_txt labels the confirm
        // button; otherwise the cancel and use-award buttons are shown.
        if (TextUtils.isEmpty(rewardBean.dialog?.use_award_uri)) {
            singleButtonLayout?.visibility = View.VISIBLE
            doubleButtonLayout?.visibility = View.GONE
            confirmView?.text = rewardBean.dialog?.cancel_txt
        } else {
            useAwardUri = rewardBean.dialog?.use_award_uri
            singleButtonLayout?.visibility = View.GONE
            doubleButtonLayout?.visibility = View.VISIBLE
            cancelView?.text = rewardBean.dialog?.cancel_txt
            useAwardView?.text = rewardBean.dialog?.use_award_text
        }
        // For example, three items give three rows, in list order.
        if (awards.isNotEmpty()) {
            for (awardItem in awards) {
                val getRewardMultiView = GetRewardMultiView(getContext())
                getRewardMultiView.bindRewardItem(awardItem)
                rewardsContainer?.addView(getRewardMultiView)
            }
        }
    }

    fun showSubAwards(subAwardList: List<NewMissionBean.SubStageItem.SubAwardItem>) {
        titleView?.text = Html.fromHtml(StringUtils.getFormattedString(R.string.cfq, titleView?.text))
        rewardsContainer?.removeAllViews()
        // Preview mode always uses this fixed title and hides the confirm button, and
        // showRewardDetail never makes the confirm button visible again.
        titleView?.text = "奖励预览"
        confirmView?.visibility = View.GONE
        for (item in subAwardList) {
            val getRewardMultiView = GetRewardMultiView(getContext())
            getRewardMultiView.bindSubAwardItem(item)
            rewardsContainer?.addView(getRewardMultiView)
        }
    }

    fun showAwards(awardItemlist: List<NewMissionBean.AwardItem>) {
        titleView?.text = Html.fromHtml(StringUtils.getFormattedString(R.string.cfq, titleView?.text))
        rewardsContainer?.removeAllViews()
        titleView?.text = "奖励预览"
        confirmView?.visibility = View.GONE
        if (awardItemlist.isNotEmpty()) {
            for (awardItem in awardItemlist) {
                val getRewardMultiView = GetRewardMultiView(getContext())
                getRewardMultiView.bindAwardItem(awardItem)
                rewardsContainer?.addView(getRewardMultiView)
            }
        }
    }

    fun initViews() {
        val inflater = LayoutInflater.from(getContext())
        contentView = inflater.inflate(R.layout.q1, null)
        GetRewardSingleView(context)
        setContentView(contentView!!)
        rewardsContainer = contentView?.findViewById(R.id.bmx)
        closeView = contentView?.findViewById(com.qihoo.qchatkit.R.id.iv_close)
        titleView = contentView?.findViewById(R.id.eea)
        closeView?.setOnClickListener { dismiss() }
        confirmView = contentView?.findViewById(R.id.bfr)
        singleButtonLayout = contentView?.findViewById(R.id.c1z)
        doubleButtonLayout = contentView?.findViewById(R.id.c21)
        cancelView = contentView?.findViewById(R.id.bj_)
        useAwardView = contentView?.findViewById(R.id.bja)
        confirmView?.visibility = View.VISIBLE
        // The close view starts hidden, and no method here shows it again.
        closeView?.visibility = View.GONE
        confirmView?.text = "完成"
        confirmView?.setOnClickListener { dismiss() }
        cancelView?.setOnClickListener { dismiss() }
        useAwardView?.setOnClickListener(View.OnClickListener { view: View? ->
            if (isClicked) {
                return@OnClickListener
            }
            isClicked = true
            if (!TextUtils.isEmpty(useAwardUri)) {
                H5Inner.fromUrl(useAwardUri).open(getContext())
            }
            val map = HashMap<String, String>()
            map["UID"] = UserUtilsLite.getUid()
            map["type"] = title ?: ""
            EventAgentWrapper.onEvent(getContext(), "task_center_to_use_click", map)
            // With a non-Activity context, only the URL opening and event logging happen.
            if (getContext() is Activity) {
                (getContext() as Activity).finish()
            }
        })
    }

    /**
     * Placed after all property declarations because Kotlin runs property initializers and init
     * blocks in source order; if it came earlier, the "= null" initializers would overwrite the
     * views that initViews binds.
     */
    init {
        initViews()
    }
}
