/*
 * Draws a compact club badge with a star icon, a level number and a name over a tier-coloured
 * background. The view inflates its own layout when it is constructed. bindLabel passes a
 * BossClubLabel value through BossClubLabelConfig.getConfigForLevel, which maps the level and the
 * active flag to one of twelve shared preset styles. The presets and their colours are built once
 * in the companion object, so every label reuses the same config instances. setTextSize touches
 * only the two text views, so it works before or after binding.
 */
package com.bralefen.bossclub.label

import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R
import com.bralefen.env.AppEnvLite

import kotlinx.android.parcel.Parcelize

class BossClubLabelView : ConstraintLayout {
    private val iconView: ImageView
    private val nameView: TextView
    private val levelView: TextView

    /**
     * Both constructors require an AttributeSet, as layout inflation supplies. Each one runs the
     * init block below right after the superclass constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Passing this as the root attaches the layout's children directly to this
        // ConstraintLayout. The three findViewById lookups below depend on that, so they must come
        // after this line.
        LayoutInflater.from(context).inflate(R.layout.boss_club_label_view, this)
        iconView = findViewById(R.id.icon_view)
        levelView = findViewById(R.id.level_view)
        nameView = findViewById(R.id.name_view)
    }

    /***
     * 以下为公开函数，可在这里面绑定数据，执行业务逻辑
     */

    fun setTextSize(size: Float) {
        // The same size goes to the level and the name; the icon is not resized. The TextView
        // textSize setter reads the value as scaled pixels.
        levelView.textSize = size
        nameView.textSize = size
    }

    //绑定老板团标签
    fun bindLabel(label: BossClubLabel) {
        val isActive = label.isActive
        val level = label.level
        val name = label.name
        // Example: level 12, inactive, returns level11To15Inactive. It keeps the shared inactive
        // level colour and background and swaps in only the tier-3 inactive star.
        val config = BossClubLabelConfig.getConfigForLevel(level, isActive)
        val levelColor = config.levelColor
        val nameColor = config.nameColor
        val bgDrawable = config.bgDrawable
        val starDrawable = config.starDrawable
        levelView.setTextColor(levelColor)
        // The raw number is shown even outside every tier. For example, 0 prints as "0" but gets
        // the level1To5Inactive style.
        levelView.text = level.toString()
        nameView.setTextColor(nameColor)
        nameView.text = name
        iconView.setImageResource(starDrawable)
        // The background goes on the whole label, not on a child, so it sits behind the icon and
        // both texts.
        setBackgroundResource(bgDrawable)
        // The number typeface is applied again on every bind rather than once in init.
        levelView.typeface = GlobalFunctionsLite.getNumberTypeface()
    }

    /**
     * Parcelize generates the Parcelable code, so a label value can travel through a Bundle or an
     * Intent.
     */
    @Parcelize
    data class BossClubLabel(
        val isActive: Boolean,
        val level: Int,
        val name: String
    ) : Parcelable

    data class BossClubLabelConfig(
        val levelColor: Int,
        val nameColor: Int,
        val bgDrawable: Int,
        val starDrawable: Int
    ) {
        /**
         * These values are created when the companion is first used. The colours are read through
         * AppEnvLite's context at that moment, not each time bindLabel runs.
         */
        companion object {
            //等级文字颜色
            val inactiveLevelColor = resolveColor(R.color.boss_club_label_level_inactive)
            val level1To5Color = resolveColor(R.color.boss_club_label_level_tier1)
            val level6To10Color = resolveColor(R.color.boss_club_label_level_tier2)
            val level11To15Color = resolveColor(R.color.boss_club_label_level_tier3)
            val level16To20Color = resolveColor(R.color.boss_club_label_level_tier4)
            val level21To25Color = resolveColor(R.color.boss_club_label_level_tier5)
            val level26PlusColor = resolveColor(R.color.boss_club_label_level_tier6)

            /**
             * Every active preset has its own level colour, background and star, and all of them
             * keep the name white.
             */
            private val level1To5Active = BossClubLabelConfig(
                levelColor = level1To5Color,
                nameColor = Color.WHITE,
                bgDrawable = R.drawable.boss_club_label_bg_tier1,
                starDrawable = R.drawable.boss_club_label_star_tier1
            )

            private val level1To5Inactive = BossClubLabelConfig(
                levelColor = inactiveLevelColor,
                nameColor = Color.WHITE,
                bgDrawable = R.drawable.boss_club_label_bg_inactive,
                starDrawable = R.drawable.boss_club_label_star_tier1_inactive
            )

            private val level6To10Active = BossClubLabelConfig(
                levelColor = level6To10Color,
                nameColor = Color.WHITE,
                bgDrawable = R.drawable.boss_club_label_bg_tier2,
                starDrawable = R.drawable.boss_club_label_star_tier2
            )

            //未激活时沿用默认配置，只替换星标
            private val level6To10Inactive = level1To5Inactive.copy(
                starDrawable = R.drawable.boss_club_label_star_tier2_inactive
            )

            private val level11To15Active = BossClubLabelConfig(
                levelColor = level11To15Color,
                nameColor = Color.WHITE,
                bgDrawable = R.drawable.boss_club_label_bg_tier3,
                starDrawable = R.drawable.boss_club_label_star_tier3
            )

            /**
             * Each inactive tier above the first copies level1To5Inactive, so that preset must
             * stay declared above them. Companion properties initialise in textual order, and a
             * later position would make copy run on a value not yet set.
             */
            private val level11To15Inactive = level1To5Inactive.copy(
                starDrawable = R.drawable.boss_club_label_star_tier3_inactive
            )

            private val level16To20Active = BossClubLabelConfig(
                levelColor = level16To20Color,
                nameColor = Color.WHITE,
                bgDrawable = R.drawable.boss_club_label_bg_tier4,
                starDrawable = R.drawable.boss_club_label_star_tier4
            )

            private val level16To20Inactive = level1To5Inactive.copy(
                starDrawable = R.drawable.boss_club_label_star_tier4_inactive
            )

            private val level21To25Active = BossClubLabelConfig(
                levelColor = level21To25Color,
                nameColor = Color.WHITE,
                bgDrawable = R.drawable.boss_club_label_bg_tier5,
                starDrawable = R.drawable.boss_club_label_star_tier5
            )

            private val level21To25Inactive = level1To5Inactive.copy(
                starDrawable = R.drawable.boss_club_label_star_tier5_inactive
            )

            private val level26PlusActive = BossClubLabelConfig(
                levelColor = level26PlusColor,
                nameColor = Color.WHITE,
                bgDrawable = R.drawable.boss_club_label_bg_tier6,
                starDrawable = R.drawable.boss_club_label_star_tier6
            )

            private val level26PlusInactive = level1To5Inactive.copy(
                starDrawable = R.drawable.boss_club_label_star_tier6_inactive
            )

            //私有函数
            private fun resolveColor(colorRes: Int): Int {
                // Resolves through the app-level context rather than a view's context. Passing a
                // null theme means theme attributes inside the colour resource are not applied.
                val context = AppEnvLite.getContext()
                return ResourcesCompat.getColor(context.resources, colorRes, null)
            }

            fun getConfigForLevel(level: Int, isActive: Boolean): BossClubLabelConfig {
                // Branches are checked top to bottom, and each covers five levels. A level of zero
                // or below matches none of them and falls to the else branch, which gives
                // level1To5Inactive even when isActive is true.
                val config = when {
                    level in 1..5 -> {
                        if (isActive) {
                            level1To5Active
                        } else {
                            level1To5Inactive
                        }
                    }
                    level in 6..10 -> {
                        if (isActive) {
                            level6To10Active
                        } else {
                            level6To10Inactive
                        }
                    }
                    level in 11..15 -> {
                        if (isActive) {
                            level11To15Active
                        } else {
                            level11To15Inactive
                        }
                    }
                    level in 16..20 -> {
                        if (isActive) {
                            level16To20Active
                        } else {
                            level16To20Inactive
                        }
                    }
                    level in 21..25 -> {
                        if (isActive) {
                            level21To25Active
                        } else {
                            level21To25Inactive
                        }
                    }
                    // Using Int.MAX_VALUE as the upper bound makes this branch catch every level
                    // above 25.
                    level in 26..Int.MAX_VALUE -> {
                        if (isActive) {
                            level26PlusActive
                        } else {
                            level26PlusInactive
                        }
                    }
                    else -> level1To5Inactive
                }
                return config
            }
        }
    }
}
