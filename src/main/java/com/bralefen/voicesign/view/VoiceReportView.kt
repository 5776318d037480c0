/*
 * Shows a voice-report card: the constructor inflates the layout and caches its child views, and
 * setReportData fills them with a title, two texts, a score, five charm icons, a description and
 * an optional display name. Charm icons are switched to half or empty images by updateCharmImages,
 * working over the cached icon list.
 */
package com.bralefen.voicesign.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bralefen.baseui.R
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtilsLite

class VoiceReportView constructor(context: Context?,
                                  attrs: AttributeSet?,
                )  : ConstraintLayout(context, attrs) {
    // 音色分析
    private val voiceTitleView: TextView

    private val fuyin1View: TextView
    private val fuyin2View: TextView

    // 评分
    private val scoreView: TextView

    // 魅力值
    private val charmViews: MutableList<ImageView> = ArrayList()
    private val charm1View: ImageView
    private val charm2View: ImageView
    private val charm3View: ImageView
    private val charm4View: ImageView
    private val charm5View: ImageView

    // 音色描述
    private val contentView: TextView
    // 昵称
    private val shareUsernameView: TextView

    init {
        // Inflating into this view must come first, since every findViewById below looks up a
        // child of the inflated layout.
        inflate(context, R.layout.voice_report_view,this)

        voiceTitleView = findViewById(R.id.voice_title_bg)
        fuyin1View = findViewById(R.id.voice_fuyin1)
        fuyin2View = findViewById(R.id.voice_fuyin2)
        scoreView = findViewById(R.id.voice_score)

        charm1View = findViewById(R.id.charm_1);charmViews.add(charm1View)
        charm2View = findViewById(R.id.charm_2);charmViews.add(charm2View)
        charm3View = findViewById(R.id.charm_3);charmViews.add(charm3View)
        charm4View = findViewById(R.id.charm_4);charmViews.add(charm4View)
        charm5View = findViewById(R.id.charm_5);charmViews.add(charm5View)

        contentView = findViewById(R.id.voice_content)

        shareUsernameView = findViewById(R.id.voice_share_username)
    }

    /**
     * Two charm points fill one icon: icons below level keep their layout image, an odd charm
     * makes icon level half, and the rest become empty. Charm 5 gives level 2 and remainder 1, so
     * icons 0 and 1 stay, 2 is half and 3 and 4 are empty. A null charm changes nothing, and 10 or
     * more changes nothing.
     */
    private fun updateCharmImages(charm: Int?) {
        val subCharm = charm?.rem(2)
        val level = charm?.div(2)

        // 魅力值为奇数时 level 位置显示半个图标，其余 level 及以上位置显示空图标
        for (i in 4 downTo 0) {
            if ((subCharm == null || subCharm != 0) && level != null && i == level) {
                charmViews[i].setImageResource(R.drawable.voice_charm_half)
            } else if (level != null && i >= level) {
                charmViews[i].setImageResource(R.drawable.voice_charm_empty)
            }
        }
    }

    fun setReportData(
        voice_title: String? = "",
        voice_fuyin1: String? = "",
        voice_fuyin2: String? = "",
        voice_score: Int? = 0,
        charm: Int? = 0,
        voice_content: String? = "",
        user_icon: String? = ""
    ) {
        voiceTitleView.setText("音色类型 ：$voice_title")
        fuyin1View.setText(voice_fuyin1)
        fuyin2View.setText(voice_fuyin2)
        scoreView.setText(voice_score.toString())
        updateCharmImages(charm)

        contentView.setText(voice_content)

        // A null user_icon also passes this check; the name view copies this view's visibility and
        // shows a placeholder name resource instead of the real or nick name in mystery mode.
        if (user_icon != "") {
            shareUsernameView.setVisibility(getVisibility())
            val name: String?
            if(!UserUtils.isMysteryMod()){
                name = UserUtilsLite.getRealnameOrNickname()
            }else{
                name = StringUtilsLite.getString(R.string.mystery_man_name)
            }
            shareUsernameView.setText(name)
        }
    }
}
