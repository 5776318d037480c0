/*
 * Inflates a layout into a transparent ConstraintLayout, gives two text views a condensed black
 * font, and keeps one HaemalView whose progress is the only thing later calls change.
 * updateProgress sets that progress either from a raw progress/total pair or, in mystery mode,
 * from a percentage out of 100.
 */
package com.bralefen.views.live

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.guard.dialog.view.HaemalView
import com.ixvavan.kuaiya.R

class GruadGiftView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private lateinit var  haemalView:HaemalView

    init {
        View.inflate(context, R.layout.xi,this)
        val userName = findViewById<TextView>(R.id.b05)
        val avatar = findViewById<SimpleDraweeView>(R.id.jj)
        val priceNum = findViewById<TextView>(R.id.b06)
        priceNum.typeface = GlobalFunctionsLite.getCondBlackFont()
        haemalView = findViewById<HaemalView>(R.id.b04)
        haemalView.setBackgroundResource(R.drawable.br6)
        val useAvatar = findViewById<ImageView>(R.id.jn)
        val bonusCounter = findViewById<TextView>(R.id.cab)
        bonusCounter.typeface = GlobalFunctionsLite.getCondBlackFont()
        setBackgroundResource(com.qihoo.qchat.R.color.color_transparent)
    }

    /**
     * When isMystery is true, progress and total are ignored and percent is used with 100 as the
     * total, so percent 40 gives setProgress(40, 100). Otherwise percent is ignored.
     */
    fun updateProgress(progress:Int,total:Int,isMystery:Boolean = false,percent:Int=0) {
        if (isMystery){
            haemalView.setProgress(percent, 100)
        }else{
            haemalView.setProgress(progress, total)
        }
    }

    fun reset() {
        clear()
    }

    fun clear() {
    }
}
