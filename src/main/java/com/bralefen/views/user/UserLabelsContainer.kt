/*
 * A group of user badges inflated from a layout: init looks up each child label once, and bindUser
 * fills them from an AuchorBean. bindUser sets every label to VISIBLE or GONE in both branches of
 * its check, so binding a new bean fully replaces what an earlier bean showed. A null bean skips
 * all of this and leaves the previous labels in place.
 */
package com.bralefen.views.user

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.baseui.R
import com.bralefen.bean.AuchorBean
import com.bralefen.lashou.manager.LaShouMedalManager
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.HostLevelView
import com.bralefen.views.SexAgeView
import com.bralefen.views.TitleCardView
import com.bralefen.knightgroup.view.UserLevelView

class UserLabelsContainer @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var sexAgeView: SexAgeView? = null
    private var astroView: TextView? = null
    private var userLevelView: UserLevelView? = null
    private var hostLevelView: HostLevelView? = null
    private var medalView: ImageView? = null
    private var titleCardView: TitleCardView? = null

    init {
        inflate(context, R.layout.view_user_labels_container, this)
        sexAgeView = findViewById(R.id.sex_age_view)
        sexAgeView?.setSize(9)
        astroView = findViewById(R.id.astro_view)
        userLevelView = findViewById(R.id.user_level_view)
        hostLevelView = findViewById(R.id.host_level_view)
        medalView = findViewById(R.id.medal_view)
        titleCardView = findViewById(R.id.title_card_view)
    }

    fun bindUser(auchorBean: AuchorBean?) {
        if (auchorBean != null) {
            // The birthday is read with the yyyy-MM-dd pattern to get the age text shown beside
            // the gender.
            val birthdayStr = NumberUtils.getAge("yyyy-MM-dd", auchorBean.birthday)
            sexAgeView?.setSexAge(auchorBean.gender, birthdayStr)

            val astro = StringUtilsLite.formatAstro(auchorBean.getAstro())
            // TextUtils.isEmpty is true for both null and an empty string, so either one hides the
            // zodiac label instead of leaving old text in it.
            if (TextUtils.isEmpty(astro)) {
                astroView?.visibility = View.GONE
            } else {
                astroView?.visibility = View.VISIBLE
                astroView?.text = astro
            }

            val showLevel = auchorBean.getShowLevel()
            // Official accounts always show the level view, even at level 0; others show it only
            // when showLevel is above 0, so a non-official bean with level 0 hides it.
            if (auchorBean.isOfficial()) {
                userLevelView?.visibility = View.VISIBLE
                userLevelView?.setOfficialLevel(showLevel, true, auchorBean.isVIPClub(), auchorBean.isMysteryOnline())
            } else if (showLevel > 0) {
                userLevelView?.visibility = View.VISIBLE
                userLevelView?.setLevel(showLevel, auchorBean.isVIPClub(), auchorBean.isMysteryOnline())
            } else {
                userLevelView?.visibility = View.GONE
            }

            val charmLevel = auchorBean.charmlevel
            // A charm level of 0 or below hides the host level badge.
            if (charmLevel > 0) {
                hostLevelView?.visibility = View.VISIBLE
                hostLevelView?.setLevel(charmLevel)
            } else {
                hostLevelView?.visibility = View.GONE
            }

            val bitmap = LaShouMedalManager.getInstance().getMedalBitmap(auchorBean, auchorBean.getVerifiedType(), auchorBean.getTuHaoMedal(), true)
            // When no medal bitmap is found for this user, the medal view is hidden; a found
            // bitmap is set before the view is shown.
            if (bitmap != null) {
                medalView?.setImageBitmap(bitmap)
                medalView?.visibility = View.VISIBLE
            } else {
                medalView?.visibility = View.GONE
            }

            if (auchorBean.isTitleCardValidOutProom()) {
                titleCardView?.visibility = View.VISIBLE
                titleCardView?.setTitleCard(auchorBean.getTitleCardBeanOutProom())
            } else {
                titleCardView?.visibility = View.GONE
            }
        }
    }
}
