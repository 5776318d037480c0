/*
 * Shows a starting score and, once a result is in, the final score with the size of the change
 * beside it. It uses an AlphaAnimTextView whose two text views get the same font, right alignment
 * and 12dp size. update stores start and end and shows the start with a "?" change. showResult
 * then shows end with the absolute difference: green with an up icon for a win, red with a down
 * icon for a loss, or plain end in white when not in rank. update must be called before
 * showResult, which reads the stored values.
 */
package com.bralefen.guard.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.resources.textview.AlphaAnimTextView
import com.bralefen.utils.SpannableStringUtils
import com.ixvavan.kuaiya.R

class ArenaPKScoreView(context: Context, attributeSet: AttributeSet):LinearLayout(context, attributeSet) {

    private val icon by lazy{
        view.findViewById<ImageView>(R.id.arenapk_score_icon)
    }

    private val tipView by lazy{
        view.findViewById<TextView>(R.id.arenapk_score_tip)
    }

    private val scoreText by lazy{
        view.findViewById<AlphaAnimTextView>(R.id.arenapk_score_text)
    }

    private var view: View = LayoutInflater.from(context).inflate(R.layout.view_arenapk_score, this, true)
    /**
     * Both default to 0, so calling showResult before any update shows 0 with a change of 0.
     */
    private var start = 0L
    private var end = 0L

    init {
        orientation = HORIZONTAL
        setGravity(Gravity.CENTER_VERTICAL)
        setBackgroundColor(resources.getColor(com.qihoo.qchat.R.color.color_ffffff_alpha10))
        scoreText.outTextView.apply {
            typeface = GlobalFunctionsLite.getCondBlackFont()
            gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
        scoreText.inTextView.apply {
            typeface = GlobalFunctionsLite.getCondBlackFont()
            gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }
    }

    fun showResult(win: Boolean, inRank: Boolean, withAnim: Boolean){
        // For example, start 1200 and end 1185 give 15. The sign is dropped, so only the colour
        // and icon show the direction.
        val score = Math.abs(end - start)
        if(inRank){
            if(win){
                scoreText.showText(buildScoreText("$end", "$score", com.qihoo.qchat.R.color.color_green_1ed66c, R.drawable.arenapk_score_up), withAnim)
            } else {
                scoreText.showText(buildScoreText("$end", "$score", com.qihoo.qchat.R.color.color_red_ff5959, R.drawable.arenapk_score_down), withAnim)
            }
        } else {
            // Plain text carries no colour spans, so the colour is set on the text view directly.
            scoreText.inTextView.setTextColor(Color.WHITE)
            scoreText.showText("$end", withAnim)
        }
    }

    fun update(challenge: Boolean, inRank: Boolean, icon: Int, tip: String, start: Long, end: Long){
        this.start = start
        this.end = end
        this.icon.setImageResource(icon)
        tipView.text = tip
        // Before the outcome is known, a challenge shows green and up, and anything else shows red
        // and down. A challenge outside the ranking shows "--" in place of the start.
        if(challenge){
            val startText = if(inRank) "$start" else "--"
            // false here, then withAnim in showResult; the flag goes straight into
            // AlphaAnimTextView.showText.
            scoreText.showText(buildScoreText(startText, "?", com.qihoo.qchat.R.color.color_green_1ed66c, R.drawable.arenapk_score_up), false)
        } else {
            scoreText.showText(buildScoreText("$start", "?", com.qihoo.qchat.R.color.color_red_ff5959, R.drawable.arenapk_score_down), false)
        }
    }

    // White text followed by " ( ", an icon in place of the placeholder text and the coloured score ")"
    private fun buildScoreText(first: String, second: String, colorId: Int, resId: Int): SpannableStringBuilder{
        val inBuilder = SpannableStringUtils.getBuilder(first)
        inBuilder.setForegroundColor(Color.WHITE)
        inBuilder.append(" ( ")
        inBuilder.setForegroundColor(resources.getColor(colorId))
        inBuilder.append("图片")
        inBuilder.setResourceId(resId)
        inBuilder.setCenterVertical(true)
        inBuilder.append(" $second)")
        inBuilder.setForegroundColor(resources.getColor(colorId))
        return inBuilder.create()
    }

}
