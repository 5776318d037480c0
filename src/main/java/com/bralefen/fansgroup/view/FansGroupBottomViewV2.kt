/*
 * Builds its row in code: the club name, a quit button and a join button. bindClubInfo stores the
 * page's info and chooses which button shows. Both buttons pass that stored info to the listener,
 * so taps do nothing before the first bindClubInfo or while no listener is set. setClubName can
 * later change the name text without touching the buttons.
 */
package com.bralefen.fansgroup.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.mygroup.PersonalFansGroupInfo

/**
 * Bottom bar of the fans group page: the club name and, for a member, a button to quit the club;
 * for anyone else the join with its price.
 */
class FansGroupBottomViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun quitGroup(personalFansGroupInfo: PersonalFansGroupInfo)

        fun joinGroup(personalFansGroupInfo: PersonalFansGroupInfo)
    }

    private var listener: Listener? = null
    private var clubInfo: PersonalFansGroupInfo? = null
    private val nameView = TextView(context)
    private val quitView = TextView(context)
    private val joinView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The name takes all the spare width (weight 1 on width 0), so the buttons keep their own
        // width at the end of the row.
        addView(nameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        quitView.setText(R.string.fansgroup_quit)
        addView(quitView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        quitView.setOnClickListener {
            clubInfo?.let { info -> listener?.quitGroup(info) }
        }
        // The price text is built once, here; bindClubInfo does not rebuild it.
        val price = FansGroupPriceBean.PRICE_BEAN
        joinView.text = context.getString(R.string.fansgroup_join_price, price.amount, price.day)
        addView(joinView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        joinView.setOnClickListener {
            clubInfo?.let { info -> listener?.joinGroup(info) }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Only a member (joined 1) gets the quit button, anyone else the join. */
    fun bindClubInfo(info: PersonalFansGroupInfo) {
        // Kept so that the click handlers report the info bound last.
        clubInfo = info
        nameView.text = info.cardClass.clubName
        quitView.visibility = if (info.joined == 1) VISIBLE else GONE
        joinView.visibility = if (info.joined == 1) GONE else VISIBLE
    }

    fun setClubName(name: String?) {
        // A null or empty name keeps the current text, e.g. the club name set by bindClubInfo.
        if (name.isNullOrEmpty()) return
        nameView.text = name
    }
}
