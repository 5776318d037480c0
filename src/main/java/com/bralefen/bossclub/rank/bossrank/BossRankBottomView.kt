/*
 * Shows one boss ranking entry as a ConstraintLayout row: rank, avatar, name, score and
 * member-level label. init inflates the layout into this view and looks up the child views once.
 * bindData then fills them from a BossRankData and forwards clicks on the container to the given
 * MineItemListener, together with this view's context. Each child is nullable and touched through
 * safe calls, so a missing id leaves that part unchanged.
 */
package com.bralefen.bossclub.rank.bossrank

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R
import com.bralefen.bossclub.label.BossClubLabelView

class BossRankBottomView @JvmOverloads constructor(context:Context,
                                                   attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    interface MineItemListener{
        fun onItemClick(context: Context,data: SealedBossRank.BossRankData)
    }

    private var rankText: TextView? = null
    private var avatar: SimpleDraweeView?=null
    private var nameText: TextView? =null
    private var scoreText: TextView?=null
    private var labelView:BossClubLabelView?=null
    private var imageLoader:FrescoImageLoader?=null
    private var container:ConstraintLayout?=null

    companion object{
        // Top three ranks show a drawable instead of the number
        private val rankDrawables = mapOf(
                Pair(1, R.drawable.s),
                Pair(2, R.drawable.t),
                Pair(3, R.drawable.u)
        )
    }

    init {
        View.inflate(context, R.layout.x,this)
        rankText = findViewById(R.id.B1)
        avatar = findViewById(R.id.g)
        nameText = findViewById(R.id.A1)
        scoreText = findViewById(R.id.u1)
        labelView = findViewById(R.id.q0)
        container = findViewById(R.id.G)
        imageLoader = FrescoImageLoader.getInstance()
    }

    @SuppressLint("SetTextI18n")
    fun bindData(bossRankData: SealedBossRank.BossRankData, listener:MineItemListener){
        // Indexes 1 to 3 find a drawable; any other index, including 0 or a negative one, gives
        // null.
        val rankDrawable = rankDrawables[bossRankData.index]
        if(rankDrawable==null){
            // Clears any medal background left by an earlier bind before showing a plain number.
            rankText?.background = null
            // For example, index 42 shows "42", while 150 shows "99+".
            rankText?.text = if(bossRankData.index<=99) bossRankData.index.toString() else "99+"
            rankText?.typeface = GlobalFunctionsLite.getNumberTypeface()
        }else{
            rankText?.setBackgroundResource(rankDrawable)
            // Empty text leaves only the medal drawable visible.
            rankText?.text = ""
        }
        imageLoader?.loadImage(avatar, bossRankData.avatar, "boss_club")
        // Names longer than 8 UTF-16 units are cut to their first 8 plus "...": "ABCDEFGHIJ"
        // becomes "ABCDEFGH...", and a name of exactly 8 stays whole.
        nameText?.text = if(bossRankData.name.length<=8) bossRankData.name else bossRankData.name.substring(0,8)+"..."
        scoreText?.text = "老板积分："+bossRankData.score.toString()
        // The label takes the member level's number and name, with its first flag always true.
        labelView?.bindLabel(BossClubLabelView.BossClubLabel(true,bossRankData.memberLevelData.level,bossRankData.memberLevelData.name))
        // Each bind replaces the listener, so a click reports the most recently bound data.
        container?.setOnClickListener{
            listener.onItemClick(context,bossRankData)
        }
    }
}
