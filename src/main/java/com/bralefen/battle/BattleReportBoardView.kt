package com.bralefen.battle

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The battle report board over the live picture: it shows the bound report's name and its text
 * in the report's font colour (white when the colour is missing or unreadable).
 */
class BattleReportBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private val textView = TextView(context)
    var board: BattleReportBoard? = null
        private set

    init {
        textView.gravity = Gravity.CENTER
        textView.textSize = 11f
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun bindBoard(board: BattleReportBoard?) {
        this.board = board
        if (board == null) {
            textView.text = ""
            return
        }
        textView.text = listOfNotNull(board.name, board.content).filter { it.isNotEmpty() }.joinToString("\n")
        textView.setTextColor(try {
            Color.parseColor(board.fontColor)
        } catch (e: Exception) {
            Color.WHITE
        })
    }
}
