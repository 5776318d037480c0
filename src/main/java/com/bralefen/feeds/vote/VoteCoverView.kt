/*
 * Renders a vote feed as a card that starts collapsed and can be expanded, with either a
 * two-option layout or a multi-option layout. bind resets per-feed state, picks the background and
 * cover image, and calls bindVote, which inflates the matching ViewStub sections and fills them
 * either with selectable rows or with results. onMeasure works out a collapsed height (cover,
 * first two option rows, padding and footer) and stores it in totalHeight. onLayout clips
 * contentView to that height and pins expandView as a footer. Tapping starts a ValueAnimator that
 * grows animatedHeight and requests layout until the full content shows. The bound VoteFeed's
 * isShowMore flag records the expanded state that measuring, layout and clicks all read.
 */
package com.bralefen.feeds.vote

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.feeds.R
import com.bralefen.feeds.image.ImageCoverView
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LogUtils
import com.bralefen.utils.ToastUtils
import java.text.SimpleDateFormat

/**
 * A ViewGroup with two children placed by hand: contentView, which holds the vote body, and
 * expandView, the footer that is shown while the card is collapsed.
 */
class VoteCoverView(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {
    private val smallPadding = DisplayUtils.getDimensionPixelSize(context, R.dimen.n)
    private val largePadding = DisplayUtils.getDimensionPixelSize(context, R.dimen.o)
    /**
     * Taken from the bound feed's relateid and passed as the last argument of every
     * onVoteOptionClick call.
     */
    var relateId: String? = ""
        private set
    private var contentView: View? = null
    var expandView: View? = null
        private set
    private var imageCover: ImageCoverView? = null
    /**
     * Uses the default locale and time zone, and formats end times already converted to
     * milliseconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    private var listener: Listener? = null
    /**
     * Ids of the options currently checked in the multi-option layout. bind clears it, row
     * building restores it from isSelected, row taps edit it, and joinSelectedIds serialises it
     * for the vote callback.
     */
    val selectedOptionIds = ArrayList<Int>()
    /**
     * Collapsed height computed in onMeasure, and also the bottom edge onLayout uses to place the
     * footer.
     */
    private var totalHeight = 0
    /**
     * Current animator value, reset to 0 on bind; it is added to the collapsed height while
     * expanding.
     */
    private var animatedHeight = 0
    private var expandAnimator: ValueAnimator? = null
    private var topLayout: LinearLayout? = null
    private var priorityButton: TextView? = null
    var voteButton: TextView? = null
        private set
    var optionsLayout: LinearLayout? = null
        private set
    private var resultLayout: LinearLayout? = null

    private var twoOptionLayout: LinearLayout? = null
    private var twoOptionVoteLayout: LinearLayout? = null
    private var shareButton: TextView? = null
    private var progressLayout: FrameLayout? = null
    var voteFeed: VoteFeed? = null
        private set
    /**
     * Wall-clock milliseconds stamped by bindVote; comparing it with the vote end time decides
     * whether the share or priority button is offered.
     */
    private var lastUpdateTime = 0L
    /**
     * Quoted text of the voted options, handed to onPriorityClick.
     */
    var voteSummary = ""
        private set
    private val locationColor = context.resources.getColor(R.color.e)
    private val defaultColor = context.resources.getColor(R.color.f)
    private val coverPadding = context.resources.getDimensionPixelOffset(R.dimen.h)

    init {
        val lp = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Inflated without a parent so that the params given to addView are the ones used when
        // measuring.
        contentView = LayoutInflater.from(context).inflate(R.layout.f, null)
        addView(contentView, lp)

        // Added after contentView, so it draws over the clipped bottom of the content.
        expandView = LayoutInflater.from(context).inflate(R.layout.i, null)
        addView(expandView, lp)

        expandView?.setOnClickListener { expand() }

        // bind replaces this with a listener that tests expandView's visibility instead of
        // isShowMore.
        setOnClickListener {
            if (voteFeed?.isShowMore == false) {
                expand()
            }
        }

        imageCover = contentView?.findViewById(R.id.H)
    }

    /**
     * Appends each id followed by a comma, then drops the last comma. For example [3, 7] gives
     * "3,7", and an empty list gives "".
     */
    private fun joinSelectedIds(): String {
        val sb = StringBuilder()
        selectedOptionIds.forEachIndexed { index, _ ->
            sb.append(selectedOptionIds[index]).append(",")
        }
        return if (sb.isNotEmpty()) {
            sb.substring(0, sb.length - 1)
        } else {
            ""
        }
    }

    /**
     * ViewStub.inflate replaces the stub. On a rebind findViewById therefore returns null and the
     * safe call skips inflating a second time.
     */
    private fun bindMultiVote(vote: VoteFeed?) {
        twoOptionLayout?.visibility = View.GONE
        contentView?.findViewById<ViewStub>(R.id.R1)?.inflate()
        topLayout = contentView?.findViewById(R.id.a0)
        topLayout?.visibility = View.VISIBLE
        priorityButton = contentView?.findViewById(R.id.B1)
        voteButton = contentView?.findViewById(R.id.A1)
        // Disabled until at least one option is selected; it is re-evaluated after the rows are
        // built and after every tap.
        voteButton?.isEnabled = false
        optionsLayout = contentView?.findViewById(R.id.c0)
        resultLayout = contentView?.findViewById(R.id.b0)
        // endtime is in seconds and is scaled to milliseconds for formatting and for the open-vote
        // check; a missing value becomes 0. For example, 1500 becomes 1_500_000.
        val endtime = (vote?.endtime ?: 0L) * 1000
        contentView?.findViewById<TextView>(R.id.h1)?.let { right ->
            right.text = "${if (vote?.multi == 1) "单" else "多"}选，截止时间: ${dateFormat.format(endtime)}"
        }
        val people = contentView?.findViewById<TextView>(R.id.i1)
        val checkedDrawable = resources.getDrawable(R.drawable.m)
        val unCheckDrawable = resources.getDrawable(R.drawable.l)
        // Votable votes get tappable option rows and a vote button. Otherwise the participant
        // count and result bars are shown.
        if (vote?.canvote == true) {
            voteButton?.visibility = View.VISIBLE
            resultLayout?.visibility = View.GONE
            optionsLayout?.visibility = View.VISIBLE
            people?.visibility = View.GONE
            priorityButton?.visibility = View.GONE
            // Inside this branch vote is smart-cast to non-null, because canvote == true cannot
            // hold for a null vote.
            voteButton?.setOnClickListener {
                listener?.onVoteOptionClick(it, vote.relateid, joinSelectedIds(), relateId ?: "")
            }
            // Clearing first keeps rebinding from duplicating rows. Row index equals option index,
            // which the single-choice reset further down relies on.
            optionsLayout?.removeAllViews()
            val count = vote?.options?.size ?: 0
            (0 until count).forEach { index ->
                val optionView = LayoutInflater.from(getContext()).inflate(R.layout.h, null)
                val text = optionView.findViewById<TextView>(R.id.j1)
                val right = optionView.findViewById<TextView>(R.id.k1)
                text.text = vote?.options?.get(index)?.text ?: ""
                optionsLayout?.addView(optionView)
                // Options already flagged isSelected are checked again and put back into
                // selectedOptionIds, so the button can start enabled.
                if (vote?.options?.get(index)?.isSelected == true) {
                    right.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null)
                    selectedOptionIds.add(vote.options?.get(index)?.id ?: 0)
                } else {
                    right.setCompoundDrawablesWithIntrinsicBounds(unCheckDrawable, null, null, null)
                }
                optionView.setOnClickListener {
                    // While the card is collapsed, the first tap on a row only expands it and
                    // changes no selection.
                    if (expandView?.visibility == View.VISIBLE && !isAnimating()) {
                        expand()
                        return@setOnClickListener
                    }
                    // multi is the selection limit; when it is missing, the row behaves as single
                    // choice.
                    val canSelectedSize = vote?.multi ?: 1
                    val isSelected = vote?.options?.get(index)?.isSelected ?: false
                    val optionId = vote?.options?.get(index)?.id ?: 0
                    // A tap is accepted when it deselects, when the count is below the limit, or
                    // in single-choice mode, where the old pick is replaced. For example, with
                    // multi = 3 and three picked, tapping a fourth row shows the toast, while
                    // tapping a picked row unchecks it.
                    if (isSelected || selectedOptionIds.size < canSelectedSize || canSelectedSize == 1) {
                        if (vote?.options?.get(index)?.isSelected == true) {
                            (vote?.options?.get(index))?.isSelected = false
                            right.setCompoundDrawablesWithIntrinsicBounds(unCheckDrawable, null, null, null)
                            // Kotlin's remove on a MutableList<Int> takes the element, so this
                            // removes by id value and not by position.
                            selectedOptionIds.remove(optionId)
                        } else {
                            // Single choice: clear the previously selected option first
                            if (canSelectedSize == 1 && selectedOptionIds.size > 0) {
                                // Looks up the earlier pick's row by its id. Rows and options
                                // share indexes, so the same index reaches both the model and the
                                // view.
                                val endIndex = vote?.getOptionIndexById(selectedOptionIds[0]) ?: 0
                                vote?.options?.get(endIndex)?.isSelected = false
                                optionsLayout?.getChildAt(endIndex)
                                        ?.findViewById<TextView>(R.id.k1)
                                        ?.setCompoundDrawablesWithIntrinsicBounds(unCheckDrawable, null, null, null)
                                selectedOptionIds.clear()
                            }
                            (vote?.options?.get(index))?.isSelected = true
                            right.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null)
                            selectedOptionIds.add(optionId)
                        }
                    } else {
                        ToastUtils.showToast(context, "最多选择${canSelectedSize}项")
                    }

                    voteButton?.isEnabled = selectedOptionIds.size > 0
                }
            }
            voteButton?.isEnabled = selectedOptionIds.size > 0
        } else {
            // Not votable: show how many took part and the result bars in place of the selectable
            // rows.
            people?.visibility = View.VISIBLE
            people?.text = "${vote?.people}人参与"
            // Shown only to users with a token, and only while the end time lies after the moment
            // of binding.
            if (UserUtilsLite.hasToken() && endtime > lastUpdateTime) {
                priorityButton?.visibility = View.VISIBLE
                LogUtils.log("wbb", "tvVoteMoreShare------111111111${vote?.author?.nickname}-----endTime:$endtime---currentTimeMillis:$lastUpdateTime")
            } else {
                priorityButton?.visibility = View.GONE
                LogUtils.log("wbb", "tvVoteMoreShare------000000000${vote?.author?.nickname}-----endTime:$endtime---currentTimeMillis:$lastUpdateTime")
            }
            // The first voted option replaces any old summary; later ones are appended with a
            // separator. If none is voted for, the summary is empty.
            voteSummary = ""
            // Despite its name, isFirst turns true once a voted option has been found. For
            // example, if A and C are voted, the summary becomes "A" followed by the separator and
            // "C", each in quotes.
            var isFirst = false
            (0 until (vote?.options?.size ?: 0)).forEach {
                val option = vote?.options?.get(it)
                if (option?.voted == true) {
                    if (isFirst) {
                        voteSummary += " 、\"${option?.text}\""
                    } else {
                        voteSummary = "\"${option?.text}\""
                        isFirst = true
                    }
                }
            }
            priorityButton?.setOnClickListener {
                listener?.onPriorityClick(vote!!, it, voteSummary)
                EventAgentWrapper.onEvent(context, "bralefen_vote_priority_button_click")
            }
            bindResultList(vote)
        }
    }

    /**
     * The left and right sides read the first and second options directly; bindVote only routes
     * here when optionnum is 2.
     */
    private fun bindTwoOptionVote(vote: VoteFeed?) {
        topLayout?.visibility = View.GONE
        contentView?.findViewById<ViewStub>(R.id.S1)?.inflate()
        shareButton = contentView?.findViewById(R.id.H1)
        twoOptionLayout = contentView?.findViewById(R.id.e0)
        twoOptionLayout?.visibility = View.VISIBLE
        val leftTextView = contentView?.findViewById<TextView>(R.id.l1)
        val rightTextView = contentView?.findViewById<TextView>(R.id.m1)
        val endtime = (vote?.endtime ?: 0L) * 1000
        contentView?.findViewById<TextView>(R.id.d1)?.let { right ->
            right.text = "${if (vote?.multi == 1) "单" else "多"}选，截止时间: ${dateFormat.format(endtime)}"
        }
        val people = contentView?.findViewById<TextView>(R.id.z1)
        val leftOption = vote?.options?.get(0)
        val rightOption = vote?.options?.get(1)
        // The voted side gets a highlight drawable; resource 0 clears the background on the other
        // side.
        leftTextView?.setBackgroundResource(if (leftOption?.voted == true) R.drawable.q else 0)
        rightTextView?.setBackgroundResource(if (rightOption?.voted == true) R.drawable.r else 0)
        setOptionText(leftTextView, leftOption?.text)
        setOptionText(rightTextView, rightOption?.text)
        if (vote?.canvote == true) {
            progressLayout?.visibility = View.GONE
            shareButton?.visibility = View.GONE
            people?.visibility = View.GONE
            // The voting-button stub is inflated only for votable votes, and the progress stub
            // only for results.
            contentView?.findViewById<ViewStub>(R.id.U1)?.inflate()
            twoOptionVoteLayout = contentView?.findViewById(R.id.d0)
            twoOptionVoteLayout?.visibility = View.VISIBLE
            contentView?.findViewById<TextView>(R.id.C1)?.setOnClickListener {
                // The single option id is sent as a string in the same slot that the multi-option
                // layout fills with a comma-joined list.
                listener?.onVoteOptionClick(it, vote.relateid, leftOption?.id.toString(), relateId ?: "")
            }

            contentView?.findViewById<TextView>(R.id.F1)?.setOnClickListener {
                listener?.onVoteOptionClick(it, vote.relateid, rightOption?.id.toString(), relateId ?: "")
            }
        } else {
            people?.visibility = View.VISIBLE
            people?.text = "${vote?.people}人参与"
            if (UserUtilsLite.hasToken() && endtime > lastUpdateTime) {
                shareButton?.visibility = View.VISIBLE
                LogUtils.log("wbb", "tvVoteTwoShare------111111111${vote?.author?.nickname}-----endTime:$endtime---currentTimeMillis:$lastUpdateTime")
            } else {
                shareButton?.visibility = View.GONE
                LogUtils.log("wbb", "tvVoteTwoShare------000000000${vote?.author?.nickname}-----endTime:$endtime---currentTimeMillis:$lastUpdateTime")
            }
            // Takes the left text when the left option was voted; otherwise it takes the right
            // option's text whenever a right option exists.
            voteSummary = when {
                leftOption?.voted == true -> leftOption.text ?: ""
                rightOption != null -> rightOption.text ?: ""
                else -> ""
            }
            shareButton?.setOnClickListener {
                // The summary is wrapped in quotes only when it is not empty, so Yes is sent as
                // "Yes" in quotes, and nothing gives "".
                listener?.onPriorityClick(vote!!, it, if (TextUtils.isEmpty(voteSummary)) "" else "\"$voteSummary"+"\"")
                EventAgentWrapper.onEvent(context, "bralefen_vote_priority_button_click")
            }
            bindTwoOptionProgress(vote)
        }
    }

    private fun setOptionText(tv: TextView?, content: String?) {
        // Labels longer than 24 characters drop to 10sp. For example, a 25-character label is
        // shown at 10 and a 24-character one at 14.
        tv?.textSize = if ((content?.length ?: 0) > 24) 10f else 14f
        tv?.text = content ?: ""
    }

    /**
     * Builds one result row per option, with the percent as the bar value, the vote count, and a
     * check mark plus a different bar drawable on the voted options.
     */
    private fun bindResultList(vote: VoteFeed?) {
        voteButton?.visibility = View.GONE
        optionsLayout?.visibility = View.GONE
        resultLayout?.visibility = View.VISIBLE

        resultLayout?.removeAllViews()
        (0 until (vote?.options?.size ?: 0)).forEach {
            val resultView = LayoutInflater.from(context).inflate(R.layout.g, null)
            val option = vote?.options?.get(it)
            val progressBar = resultView.findViewById<ProgressBar>(R.id.m0)
            val selectImageView = resultView.findViewById<ImageView>(R.id.O)
            // The percent is used as-is against the bar's max, which is not set here.
            progressBar.progress = option?.percent ?: 0
            if (option?.voted == true) {
                progressBar.progressDrawable = resources.getDrawable(R.drawable.i)
                selectImageView.visibility = View.VISIBLE
            } else {
                progressBar.progressDrawable = resources.getDrawable(R.drawable.j)
                selectImageView.visibility = View.GONE
            }
            resultView.findViewById<TextView>(R.id.j1).text = option?.text ?: ""
            resultView.findViewById<TextView>(R.id.E1).text = "${option?.num ?: 0}票"
            resultLayout?.addView(resultView)
        }
    }

    private fun bindTwoOptionProgress(vote: VoteFeed?) {
        twoOptionVoteLayout?.visibility = View.GONE
        contentView?.findViewById<ViewStub>(R.id.T1)?.inflate()
        progressLayout = contentView?.findViewById(R.id.w)
        progressLayout?.visibility = View.VISIBLE
        val progressBar = contentView?.findViewById<ProgressBar>(R.id.m0)
        // The offset and the max set here give bars like these: left 70 and right 30 set progress
        // to 100 and secondaryProgress to 60, while 40 against 40 sets both to 80.
        progressBar?.max = 162

        val leftPercent = vote?.options?.get(0)?.percent ?: 0
        val rightPercent = vote?.options?.get(1)?.percent ?: 0
        val leftNum = vote?.options?.get(0)?.num ?: 0
        val rightNum = vote?.options?.get(1)?.num ?: 0

        // Each side is offset by 30 so both always show; equal percents split at 50
        progressBar?.progress = 30 + if (leftPercent == rightPercent) 50 else leftPercent
        progressBar?.secondaryProgress = 30 + if (leftPercent == rightPercent) 50 else rightPercent

        contentView?.findViewById<TextView>(R.id.D1)?.text = "${leftNum}票"
        contentView?.findViewById<TextView>(R.id.G1)?.text = "${rightNum}票"
    }

    /**
     * Both the footer click and the card click go through here.
     */
    private fun expand() {
        animateExpand()
    }

    private fun animateExpand() {
        // The animation runs from 0 to the hidden part plus the footer. Example: content 600,
        // current height 300, footer 40 gives 0..340. At the end onMeasure returns 340 + (300 -
        // 40) = 600, the full content.
        val viewHeight = contentView?.measuredHeight ?: 0
        val footerHeight = expandView?.measuredHeight ?: 0
        val cycleOffset = measuredHeight

        // If everything already fits, the method returns without animating and isShowMore stays
        // unchanged.
        if (cycleOffset >= viewHeight) {
            return
        }
        setAnimating(true)
        // Set before start, so the very first frame's measure and layout already take the expanded
        // branch.
        voteFeed?.isShowMore = true

        val animator = ValueAnimator.ofInt(0, viewHeight - (cycleOffset - footerHeight))
        expandAnimator = animator
        animator.duration = 200
        animator.addUpdateListener {
            setAnimatedHeight(it.animatedValue as Int)
            // Each frame triggers a new onMeasure and onLayout pass with the updated
            // animatedHeight.
            requestLayout()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            // ValueAnimator also calls this after onAnimationCancel, so the cancel in bind clears
            // the flag too. Later passes then use contentView's full height and keep the footer
            // hidden.
            override fun onAnimationEnd(animation: Animator?) {
                setAnimating(false)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        animator.start()
    }

    /**
     * Read by onMeasure, onLayout and the row click guard.
     */
    fun isAnimating() = animating

    private var animating = false

    fun setAnimating(value: Boolean) {
        animating = value
    }

    fun getListener(): Listener? = listener

    /**
     * Forwards the same listener to the cover image, so clicks on the cover reach the same object.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
        imageCover?.setListener(listener)
    }

    fun setAnimatedHeight(value: Int) {
        animatedHeight = value
    }

    /**
     * Three cases. Collapsed with content taller than totalHeight clips the content to totalHeight
     * minus the footer and puts the footer in the last strip. Expanding slides the footer's top
     * down by animatedHeight until that exceeds the footer height, then hides it. Expanded at rest
     * hides the footer and gives the content its full height.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var viewHeight = contentView?.measuredHeight ?: 0
        val footerHeight = expandView?.measuredHeight ?: 0
        if (voteFeed?.isShowMore ?: false) {
            if (animating) {
                if (animatedHeight > footerHeight) {
                    expandView?.visibility = View.GONE
                } else {
                    expandView?.visibility = View.VISIBLE
                    // Example: with a footer of 40 and animatedHeight 10, the footer spans from
                    // totalHeight - 30 to totalHeight.
                    expandView?.layout(0, totalHeight - footerHeight + animatedHeight, measuredWidth, totalHeight)
                }
            } else {
                expandView?.visibility = View.GONE
            }
        } else {
            if (viewHeight > totalHeight) {
                viewHeight = animatedHeight + (totalHeight - footerHeight)
                expandView?.visibility = View.VISIBLE
                expandView?.layout(0, totalHeight - footerHeight, measuredWidth, totalHeight)
            }
        }
        // The content always starts at the top; only its bottom edge moves, and that is what
        // produces the clipping.
        contentView?.layout(0, 0, contentView?.measuredWidth ?: 0, viewHeight)
    }

    /**
     * The height comes from one of three sources: the growing animated height while expanding,
     * contentView's measured height once expanded, or totalHeight while collapsed.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec)
        measureChild(expandView, widthMeasureSpec, heightMeasureSpec)
        var imgHeight = 0
        // These views sit inside contentView and are measured again with this view's specs, so
        // that their heights are available for the collapsed sum below.
        if (imageCover != null && imageCover?.visibility == View.VISIBLE) {
            measureChild(imageCover, widthMeasureSpec, heightMeasureSpec)
            imgHeight = imageCover?.measuredHeight ?: 0
        }
        if (topLayout != null && topLayout?.visibility == View.VISIBLE) {
            measureChild(topLayout, widthMeasureSpec, heightMeasureSpec)
        }
        if (optionsLayout != null && optionsLayout?.visibility == View.VISIBLE) {
            measureChild(optionsLayout, widthMeasureSpec, heightMeasureSpec)
        }
        if (resultLayout != null && resultLayout?.visibility == View.VISIBLE) {
            measureChild(resultLayout, widthMeasureSpec, heightMeasureSpec)
        }
        var height = contentView?.measuredHeight ?: 0
        val footerHeight = expandView?.measuredHeight ?: 0
        if (voteFeed?.isShowMore == true) {
            if (animating) {
                height = if (animatedHeight > (expandView?.measuredHeight ?: 0)) {
                    animatedHeight + (totalHeight - (expandView?.measuredHeight ?: 0))
                } else {
                    totalHeight
                }
            }
        } else {
            // Two-option votes are never collapsed: totalHeight equals the full content, so
            // onLayout never shows the footer.
            if (voteFeed?.options?.size == 2) {
                totalHeight = height
            } else {
                // Collapsed height shows only the first two option rows
                val padding: Int
                val first1: View?
                val second1: View?
                if (resultLayout != null && resultLayout?.visibility == View.VISIBLE) {
                    first1 = resultLayout?.getChildAt(0)
                    second1 = resultLayout?.getChildAt(1)
                } else {
                    first1 = optionsLayout?.getChildAt(0)
                    second1 = optionsLayout?.getChildAt(1)
                }
                padding = if (voteFeed?.canvote == true) {
                    (if (first1 == null) 0 else smallPadding) + (if (second1 == null) 0 else smallPadding)
                } else {
                    largePadding
                }
                // Example: cover 200, rows of 60 and 60, a votable vote (twice smallPadding) and
                // footer 40 give 360 + 2 × smallPadding. A finished vote adds largePadding once,
                // whatever the row count.
                totalHeight = imgHeight + (first1?.measuredHeight ?: 0) + (second1?.measuredHeight ?: 0) + padding + footerHeight
            }
            height = totalHeight
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    /**
     * Clears the animation, heights and selections first, so nothing from a previously bound feed
     * carries over.
     */
    fun bind(feed: BaseFocusFeed?, type: Int) {
        if (feed == null) return
        expandAnimator?.cancel()
        expandAnimator = null
        animatedHeight = 0
        expandView?.visibility = GONE
        totalHeight = 0
        selectedOptionIds.clear()
        relateId = feed.relateid
        // realFeed must be a VoteFeed; otherwise the cast throws ClassCastException.
        voteFeed = feed.realFeed as VoteFeed
        // Type 0 uses the default color and zero left padding on the cover. Other types take the
        // location color or a drawable background, and coverPadding on the left.
        if (type == 0) {
            setBackgroundColor(defaultColor)
            imageCover?.setPadding(0, imageCover?.paddingTop ?: 0, imageCover?.paddingRight
                    ?: 0, imageCover?.paddingBottom ?: 0)
        } else {
            if (feed.hasLocation()) {
                setBackgroundColor(locationColor)
            } else {
                setBackgroundResource(R.drawable.n)
            }
            imageCover?.setPadding(coverPadding, imageCover?.paddingTop ?: 0,
                    imageCover?.paddingRight ?: 0, imageCover?.paddingBottom ?: 0)
        }
        // The cover is shown only when the vote has images.
        val voteSize = voteFeed?.vote_images?.size ?: 0
        if (voteSize > 0) {
            imageCover?.visibility = View.VISIBLE
            imageCover?.setVoteFeed(feed)
        } else {
            imageCover?.visibility = View.GONE
        }
        bindVote(voteFeed)
        // For forwarded feeds, a tap on a fully shown card opens the feed, and a tap on a
        // collapsed card expands it first.
        if (feed is ForwardFeed) {
            setOnClickListener {
                if (expandView != null && expandView?.visibility == VISIBLE) {
                    expand()
                } else {
                    listener?.onFeedClick(feed, it)
                }
            }
        } else {
            setOnClickListener {
                if (expandView != null && expandView?.visibility == VISIBLE) {
                    expand()
                }
            }
        }
    }

    /**
     * Stamps lastUpdateTime first, because both layouts compare the end time with it. optionnum 2
     * goes to the two-option layout; anything else, including a null vote, goes to the
     * multi-option one.
     */
    fun bindVote(vote: VoteFeed?) {
        lastUpdateTime = System.currentTimeMillis()
        if (vote?.optionnum == 2) {
            bindTwoOptionVote(vote)
        } else {
            bindMultiVote(vote)
        }
    }

    /**
     * Extends the cover's listener, so a single object handles cover clicks, option votes and
     * priority clicks.
     */
    interface Listener : ImageCoverView.Listener {
        override fun onFeedClick(feed: BaseFocusFeed, view: View)
        /**
         * voteId is the vote's relateid. optionId is a comma-joined id list or a single id, and
         * relateId comes from the bound feed.
         */
        fun onVoteOptionClick(view: View, voteId: String, optionId: String, relateId: String)
        fun onPriorityClick(voteFeed: BaseFocusFeed, view: View, voteSummary: String)
    }
}
