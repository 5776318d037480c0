/*
 * A level-up card for the current user. bindPushVipClub fills the level, message text, gold border
 * and name from a push bean and the logged-in user, and toggleNameMask then swaps the name between
 * its shown form and a fixed mask. getContainer hands out the inner info layout.
 */
package com.bralefen.vipclub

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bralefen.GlobalFunctionsLite
import com.bralefen.push.bean.PushVipClubBean
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.GoldBorderRoundedView
import com.ixvavan.kuaiya.R

class VIPClubLevelUpUserInfoView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?, defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var levelView: TextView? = null
    private var contentView: TextView? = null
    private var borderView: GoldBorderRoundedView? = null
    private var nameView: TextView? = null
    private var container: LinearLayout? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_vip_club_level_up_user_info, this, true)
        levelView = findViewById(R.id.vip_level_view)
        contentView = findViewById(R.id.up_content_view)
        borderView = findViewById(R.id.gold_border_view)
        nameView = findViewById(R.id.user_name_view)
        container = findViewById(R.id.info_container)
    }

    /**
     * XML inflation calls this two-argument form, which passes defStyleAttr 0.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun getDisplayName(): String {
        var name = UserUtilsLite.getRealnameOrNickname()
        // Names longer than 12 characters keep their first 12 plus "...", so a 15-character name
        // becomes 12 letters and three dots.
        if (name.length > 12) {
            name = name.substring(0, 12) + "..."
        }
        return name
    }

    fun getContainer(): LinearLayout? {
        return container
    }

    fun bindPushVipClub(pushVipClub: PushVipClubBean?) {
        levelView?.setTypeface(GlobalFunctionsLite.getTypeface())

        // A null bean or vip_club falls back to level 0, and a missing up_content falls back to an
        // empty string.
        val vipLevel = pushVipClub?.vip_club?.vip_level ?: 0
        levelView?.setText(vipLevel.toString())

        val upContent = pushVipClub?.up_content ?: ""
        contentView?.setText(upContent)

        borderView?.setAuthor(UserUtils.getCurrentUser(), true)

        nameView?.setText(getDisplayName())
    }

    fun toggleNameMask() {
        val name = getDisplayName()
        // Recomputing the display name lets the comparison match what bindPushVipClub set: if the
        // name is shown it is masked, otherwise the name is restored.
        val maskName = if (TextUtils.equals(nameView?.getText(), name)) "********" else name
        nameView?.setText(maskName)
    }
}
