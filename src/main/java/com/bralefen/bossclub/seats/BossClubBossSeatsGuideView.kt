/*
 * A guide view for the boss seats page that takes its layout from the CustomConstraint base and
 * listens to two image buttons itself. Taps are routed by view id: the tips icon opens a popup
 * anchored on this view, and the join icon logs an event and then forwards to an optional
 * callback.
 */
package com.bralefen.bossclub.seats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bralefen.base.CustomConstraint
import com.bralefen.bossclub.R
import com.bralefen.env.AppEnvLite
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtilsLite

class BossClubBossSeatsGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr), View.OnClickListener {
    
    /**
     * Implemented by the host to react to the join-group tap; this view only forwards the tap to
     * it.
     */
    interface BossSeatsGuideCallback {
        fun onJoinGroupClick()
    }
    
    /**
     * Can be replaced or cleared through setCallback; when it is null, a join tap still logs the
     * event but does nothing else.
     */
    private var callback: BossSeatsGuideCallback? = null
    
    override fun getLayoutId(): Int {
        return R.layout.view_boss_club_boss_seats_guide
    }
    
    override fun initView() {
        findViewById<ImageView>(R.id.iv_seats_guide_tips).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_join_boss_group).setOnClickListener(this)
    }
    
    fun setCallback(callback: BossSeatsGuideCallback?) {
        this.callback = callback
    }
    
    /**
     * A null view gives a null viewId, so neither branch runs.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.iv_seats_guide_tips) {
            showTips()
        } else if (viewId == R.id.iv_join_boss_group) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "BossSeatPage_JoinBossGroup")
            callback?.onJoinGroupClick()
        }
    }

    /**
     * Created on the first tips tap and reused afterwards, so repeated taps show the same popup
     * instance.
     */
    private var popup: PopupBossSeatsGuideTips? = null
    private fun showTips() {
        if (popup == null) {
            popup = PopupBossSeatsGuideTips(context)
        }
        popup?.show(this, StringUtilsLite.getString(R.string.boss_seats_guide_tips))
    }
}
