/*
 * Shows the result of a virtual PK battle in a full-screen dialog. The constructor inflates the
 * layout, looks up every view once and wires touch and click handlers that hide the award detail
 * panel. showResult then sizes the scroll area, styles the header by status, shows or hides each
 * stat row, and attaches two adapters. The adapters read the stones and failHints fields when they
 * bind, so those fields must be set before an adapter is attached. Tapping a stone opens the
 * detail panel. Tapping a failure hint may pass its actionType to the listener and always closes
 * the dialog.
 */
package com.bralefen.guard.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.guard.dialog.view.VirtualResultFailHintView
import com.bralefen.guard.dialog.view.VirtualResultShedView
import com.bralefen.guard.view.ArenaAwardDetailView
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils
import com.ixvavan.kuaiya.R

class VirtualPKResultDialog(context: Context) : Dialog(context, com.qihoo.qchatkit.R.style.CustomDialog) {

    /**
     * Gets the actionType of a tapped failure hint, but only when that type is non-empty. When
     * this is null, a tap on a hint only dismisses the dialog.
     */
    var listener: VirtualResultListener? = null
    /**
     * Set only by showResult, and only when the result has a non-empty stone list. shedAdapter
     * reads it at bind time.
     */
    var stones : List<VirtualPKInfo.Stone>? = null
        private set
    /**
     * Replaced only when the result's titleList is non-empty. failHintAdapter reads it at bind
     * time, so the list shown is whatever this holds when rows bind.
     */
    var failHints : ArrayList<VirtualPKInfo.FailHint>? = null
        private set

    private val overlay : RelativeLayout
    /**
     * Its layout params are rebuilt on every showResult call. A height given in the layout file
     * therefore lasts only until the first result is shown.
     */
    val scrollView : ScrollView
    private val titleText : TextView    // 对战结果标题
    private val winTipText : TextView    // 胜利标签
    private val failHintRecycler : RecyclerView
    private val failSplit : View
    // stone
    private val shedRecycler : RecyclerView
    private val shedTipText : TextView

    // 斗法经验
    private val fightExpLayout : LinearLayout
    private val fightExpText : TextView

    // 守护/入侵经验
    private val occupyExpLayout : LinearLayout
    private val occupyExpText : TextView
    private val occupyExpTip : TextView

    // 守护/入侵时长
    private val occupyTimeLayout : LinearLayout
    private val occupyTimeText : TextView
    private val occupyTimeTip : TextView

    // from
    private val fightLevelLayout : LinearLayout
    private val fromText : TextView
    private val toText : TextView

    /**
     * Assigned at the end of init and never cleared afterwards. It stays null while the earlier
     * init steps wire their listeners, and those listeners only touch it later, at event time.
     */
    var detailView : ArenaAwardDetailView? = null
        private set

    /**
     * Acts only on ACTION_UP, and only when the touched view is a RecyclerView or ScrollView.
     * Other views and other actions are ignored. This closes the detail panel when a finger lifts
     * off any of the scrolling areas.
     */
    fun hideDetailOnTouch(view:View, motionEvent : MotionEvent) {
        when (motionEvent.action) {
            MotionEvent.ACTION_UP -> {
                when (view) {
                    is RecyclerView, is ScrollView  -> {
                        detailView?.visibility = View.GONE
                    }
                }
            }
        }
    }
    /**
     * setContentView must come before the findViewById calls. Before it, Dialog.findViewById
     * returns null, and assigning that to these non-null properties would throw.
     */
    init {
        window?.apply {
            attributes.flags += WindowManager.LayoutParams.FLAG_FULLSCREEN
        }
        setContentView(R.layout.aq3)

        overlay = findViewById(R.id.evh)
        // Tapping the dialog background closes an open stone detail panel without closing the
        // dialog.
        overlay.setOnClickListener {
            detailView?.visibility = View.GONE
        }
        scrollView = findViewById(R.id.evi)
        scrollView.setOnTouchListener { view, motionEvent ->
            hideDetailOnTouch(view,motionEvent)
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls after
            // the detail panel is hidden.
            return@setOnTouchListener false
        }
        titleText = findViewById(R.id.evm)
        winTipText = findViewById(R.id.evo)
        failHintRecycler = findViewById(R.id.ev3)
        failHintRecycler.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        failHintRecycler.setOnTouchListener { view, motionEvent ->
            hideDetailOnTouch(view,motionEvent)
            return@setOnTouchListener false
        }
        failSplit = findViewById(R.id.ev4)
        shedRecycler = findViewById(R.id.evj)
        // Stones are laid out as a single horizontal row, while failure hints stack vertically.
        shedRecycler.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        shedRecycler.setOnTouchListener { view, motionEvent ->
            hideDetailOnTouch(view,motionEvent)
            return@setOnTouchListener false
        }
        shedTipText = findViewById(R.id.evl)

        fightExpLayout = findViewById(R.id.ev1)
        fightExpText = findViewById(R.id.ev0)
        // The number fields share the condensed black font, and the descriptive labels keep the
        // layout default.
        fightExpText.typeface = GlobalFunctionsLite.getCondBlackFont()
        findViewById<TextView>(R.id.ev2)

        occupyExpLayout = findViewById(R.id.evb)
        occupyExpText = findViewById(R.id.eva)
        occupyExpText.typeface = GlobalFunctionsLite.getCondBlackFont()
        occupyExpTip = findViewById(R.id.evc)

        occupyTimeLayout = findViewById(R.id.eve)
        occupyTimeText = findViewById(R.id.evd)
        occupyTimeText.typeface = GlobalFunctionsLite.getCondBlackFont()
        occupyTimeTip = findViewById(R.id.evf)

        fightLevelLayout = findViewById(R.id.ev6)
        val levelLayout = findViewById<LinearLayout>(R.id.ev5)
        findViewById<TextView>(R.id.ev7)
        fromText = findViewById(R.id.ev9)
        fromText.typeface = GlobalFunctionsLite.getCondBlackFont()
        toText = findViewById(R.id.ev_)
        toText.typeface = GlobalFunctionsLite.getCondBlackFont()

        // close
        findViewById<TextView>(R.id.evg).setOnClickListener {
            dismiss()
        }

        val awardDetailView = findViewById<ArenaAwardDetailView>(R.id.evk)
        // Tapping the detail panel itself also hides it, which gives three ways to close it: the
        // panel, the overlay, and a lift on a scrolling area.
        awardDetailView.setOnClickListener {
            awardDetailView.visibility = View.GONE
        }
        detailView = awardDetailView

    }

    /**
     * Creates each row as a VirtualResultFailHintView built in code, so the parent and viewType
     * are unused. It reports 0 items while failHints is null.
     */
    private val failHintAdapter = object : RecyclerView.Adapter<FailHintHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FailHintHolder {
            val hintView = VirtualResultFailHintView(context)
            return FailHintHolder(hintView)
        }

        override fun onBindViewHolder(holder: FailHintHolder, position: Int) {
            failHints?.get(position)?.let {
                holder.bind(it)
            }
        }

        override fun getItemCount(): Int {
            return failHints?.size ?: 0
        }
    }

    /**
     * Mirrors failHintAdapter for stones. It has a single view type, and its item count follows
     * the current size of stones.
     */
    private val shedAdapter = object : RecyclerView.Adapter<ShedHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShedHolder {
            val shedView = VirtualResultShedView(context)
            return ShedHolder(shedView)
        }
        override fun onBindViewHolder(holder: ShedHolder, position: Int) {
            stones?.get(position)?.let { holder.bind(it) }
        }
        override fun getItemCount(): Int {
            return stones?.size ?: 0
        }
    }

    /**
     * bind replaces the click listener every time. This is needed because holders are recycled,
     * and a stale listener would open the detail panel for a stone shown earlier in that slot.
     */
    inner class ShedHolder(private val shedView : VirtualResultShedView) : RecyclerView.ViewHolder(shedView) {
        fun bind(shed : VirtualPKInfo.Stone) {
            shedView.setStone(shed)
            shedView.setOnClickListener {
                // The icon, name and message come from the stone bound to this holder, so each tap
                // shows the details of the stone the user touched.
                detailView?.setAwardInfo(shed.icon, shed.name, shed.message)
                detailView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A tap closes the dialog in every case. Before closing, it calls the listener only when the
     * hint has a non-empty actionType.
     */
    inner class FailHintHolder(private val failHintView: VirtualResultFailHintView) : RecyclerView.ViewHolder(failHintView) {
        fun bind(data: VirtualPKInfo.FailHint) {
            failHintView.setFailHint(data)
            failHintView.setOnClickListener {
                if(!data.actionType.isNullOrEmpty()) {
                    listener?.onResult(data.actionType)
                }
                dismiss()
            }
        }
    }

    /**
     * Can be called again on an open dialog. Each call resizes the scroll area, hides the detail
     * panel, restyles the header, and shows or hides each section based on the new data.
     */
    fun showResult(resultData: VirtualPKInfo.Result) {
        // On tablets the scroll area is fixed at 130dp so long content scrolls inside it. On
        // phones it wraps its content. Both cases anchor it below the same view.
        if (DisplayUtils.isTablet()) {
            val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                            Resource.dpToPx(130)
            )
            layoutParams.addRule(RelativeLayout.BELOW, R.id.evn)
            scrollView.layoutParams = layoutParams

        } else {
            val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.BELOW, R.id.evn)
            scrollView.layoutParams = layoutParams
        }
        // Hides a detail panel left open by an earlier result before the new one is drawn.
        detailView?.visibility = View.GONE

        // A null or empty titleList leaves both failHints and the adapter as they were. Status
        // decides whether the list is visible.
        if (resultData.titleList != null && resultData.titleList.isNotEmpty()) {
            this.failHints = resultData.titleList
            failHintRecycler.adapter = failHintAdapter
        }

        //样式根据战斗结果改变
        when (resultData.status) {
            // Statuses 1, 2, 4, 5 and 7 use the gold border and yellow title. Statuses 3 and 6 use
            // the grey-blue border and show the failure hint list with its divider. Statuses 1 to
            // 4 use the guard wording for the experience and time labels, and 5 to 7 use the
            // invasion wording. Any other value leaves the previous styling in place.
            1 -> {
                // Status 1 is the only win style that also hides the win tag.
                overlay.setBackgroundResource(com.qihoo.qchat.R.drawable.shape_round2_0c0e15_stroke_d4be8d)
                winTipText.visibility = View.GONE
                titleText.setTextColor(context.resources.getColor(com.qihoo.qchat.R.color.color_yellow_f8e5b2))
                titleText.text = "恭喜您持续守护直播间"
                occupyExpTip.text = "守护经验"
                occupyTimeTip.text = "守护时长"
                failHintRecycler.visibility = View.GONE
                failSplit.visibility = View.GONE
            }
            2 -> {
                overlay.setBackgroundResource(com.qihoo.qchat.R.drawable.shape_round2_0c0e15_stroke_d4be8d)
                winTipText.visibility = View.VISIBLE
                winTipText.text = "成功守护直播间"
                titleText.setTextColor(context.resources.getColor(com.qihoo.qchat.R.color.color_yellow_f8e5b2))
                titleText.text = "恭喜您击败对手"
                occupyExpTip.text = "守护经验"
                occupyTimeTip.text = "守护时长"
                failHintRecycler.visibility = View.GONE
                failSplit.visibility = View.GONE
            }
            3 -> {
                overlay.setBackgroundResource(com.qihoo.qchat.R.drawable.shape_round2_0c0e15_stroke_979caf)
                winTipText.visibility = View.GONE
                titleText.setTextColor(context.resources.getColor(com.qihoo.qchat.R.color.color_blue_9fadb9))
                titleText.text = "很遗憾 您本次挑战失败！"
                occupyExpTip.text = "守护经验"
                occupyTimeTip.text = "守护时长"
                failHintRecycler.visibility = View.VISIBLE
                failSplit.visibility = View.VISIBLE
            }
            4 -> {
                overlay.setBackgroundResource(com.qihoo.qchat.R.drawable.shape_round2_0c0e15_stroke_d4be8d)
                winTipText.visibility = View.VISIBLE
                winTipText.text = "成功守护直播间"
                titleText.setTextColor(context.resources.getColor(com.qihoo.qchat.R.color.color_yellow_f8e5b2))
                titleText.text = "恭喜您击败对手"
                occupyExpTip.text = "守护经验"
                occupyTimeTip.text = "守护时长"
                failHintRecycler.visibility = View.GONE
                failSplit.visibility = View.GONE
            }
            5 -> {
                overlay.setBackgroundResource(com.qihoo.qchat.R.drawable.shape_round2_0c0e15_stroke_d4be8d)
                winTipText.visibility = View.VISIBLE
                winTipText.text = "成功入侵直播间"
                titleText.setTextColor(context.resources.getColor(com.qihoo.qchat.R.color.color_yellow_f8e5b2))
                titleText.text = "恭喜本次入侵战斗获胜"
                occupyExpTip.text = "入侵经验"
                occupyTimeTip.text = "入侵时长"
                failHintRecycler.visibility = View.GONE
                failSplit.visibility = View.GONE
            }
            6 -> {
                overlay.setBackgroundResource(com.qihoo.qchat.R.drawable.shape_round2_0c0e15_stroke_979caf)
                winTipText.visibility = View.GONE
                titleText.setTextColor(context.resources.getColor(com.qihoo.qchat.R.color.color_blue_9fadb9))
                titleText.text = "很遗憾 本次入侵战斗失败"
                occupyExpTip.text = "入侵经验"
                occupyTimeTip.text = "入侵时长"
                failHintRecycler.visibility = View.VISIBLE
                failSplit.visibility = View.VISIBLE
            }
            7 -> {
                overlay.setBackgroundResource(com.qihoo.qchat.R.drawable.shape_round2_0c0e15_stroke_d4be8d)
                winTipText.visibility = View.VISIBLE
                winTipText.text = "成功入侵直播间"
                titleText.setTextColor(context.resources.getColor(com.qihoo.qchat.R.color.color_yellow_f8e5b2))
                titleText.text = "恭喜本次入侵战斗获胜"
                occupyExpTip.text = "入侵经验"
                occupyTimeTip.text = "入侵时长"
                failHintRecycler.visibility = View.GONE
                failSplit.visibility = View.GONE
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing value hides the whole row,
        // label included.
        if (!TextUtils.isEmpty(resultData.fightExp)) {
            fightExpLayout.visibility = View.VISIBLE
            fightExpText.text = resultData.fightExp
        } else {
            fightExpLayout.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(resultData.occupyExp)) {
            occupyExpLayout.visibility = View.VISIBLE
            occupyExpText.text = resultData.occupyExp
        } else {
            occupyExpLayout.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(resultData.occupyTime)) {
            occupyTimeLayout.visibility = View.VISIBLE
            occupyTimeText.text = resultData.occupyTime
        } else {
            occupyTimeLayout.visibility = View.GONE
        }
        // The level row needs both from and to. For example, a from of "3" with an empty to hides
        // the row.
        if (!TextUtils.isEmpty(resultData.from) && !TextUtils.isEmpty(resultData.to)) {
            fightLevelLayout.visibility = View.VISIBLE
            fromText.text = resultData.from.toString()
            toText.text = resultData.to.toString()
        } else {
            fightLevelLayout.visibility = View.GONE
        }

        // A null or empty stone list hides the stones row and its tip. stones keeps its old value,
        // but the hidden recycler means nothing stale is shown.
        if (resultData.stoneList != null && resultData.stoneList.isNotEmpty()) {
            shedTipText.visibility = View.VISIBLE
            shedRecycler.visibility = View.VISIBLE
            this.stones = resultData.stoneList
            shedRecycler.adapter = shedAdapter
        } else {
            shedTipText.visibility = View.GONE
            shedRecycler.visibility = View.GONE
        }

        // Posting runs the reset after the new content is laid out. A dialog scrolled down on an
        // earlier result then opens at the top for the next one.
        scrollView.post {
            scrollView.scrollTo(0,0) //重置
        }

    }
}
