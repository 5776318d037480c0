/*
 * Shows a club label as a badge whose background image and level-text color depend on the label's
 * level tier and active flag. The layout is inflated at construction, and bindLabel asks
 * ImageConfig.configFor for the shared style of the label's tier. It then writes the image, level
 * number, name and colors into the three child views. ImageConfig keeps twelve prebuilt styles,
 * one flagged and one unflagged for each of six level ranges.
 */
package com.bralefen.bossclub.label

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bossclub.R

class BossClubLabelImageView : ConstraintLayout {


    /**
     * Both constructors need a non-null AttributeSet, so there is no way to build this view from a
     * Context alone.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Inflated before the child views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.boss_club_label_image_view, this@BossClubLabelImageView)
    }

    /**
     * Kotlin runs init blocks and property initializers in source order, so these lookups must
     * stay below the init block; placed above it, they would run before the child views exist.
     */
    private val bgView: SimpleDraweeView = findViewById(R.id.bg)
    private val levelView: TextView = findViewById(R.id.level_view)
    private val nameView: TextView = findViewById(R.id.name_view)


    /**
     * With label as receiver, level and name inside apply resolve to the label, while bgUrl,
     * levelColor and nameColor resolve to the chosen ImageConfig; for example, level 7 with
     * isActive true selects the flagged 6-10 style and shows "7".
     */
    fun bindLabel(label: BossClubLabelView.BossClubLabel) {
        with(label) {
            ImageConfig.configFor(label.level,label.isActive).apply {
                bgView.setImageURI(bgUrl)
                levelView.text = level.toString()
                levelView.setTextColor(levelColor)
                nameView.text = name
                nameView.setTextColor(nameColor)
            }.also {
                // The typeface is set again on every bind, whatever the tier.
                levelView.setTypeface(GlobalFunctionsLite.getTypeface())
            }
        }


    }

    /**
     * Immutable style triple with value equality; configFor only returns the shared instances held
     * in the companion and never builds a new one.
     */
    class ImageConfig(val bgUrl: String, val levelColor: Int, val nameColor: Int) {

        companion object {
            /**
             * Flagged styles use their tier's own level color and unflagged styles all use
             * inactiveLevelColor; the name color is white in all twelve.
             */
            private val  config1To5Flagged =  ImageConfig("https://p3.img.example/t01020f99427b57f183.png",BossClubLabelView.BossClubLabelConfig.level1To5Color,Color.WHITE)
            private val  config1To5 =  ImageConfig("https://p4.img.example/t01c383ee4760199939.png",BossClubLabelView.BossClubLabelConfig.inactiveLevelColor,Color.WHITE)

            private val config6To10Flagged = ImageConfig("https://p0.img.example/t01c22868d3735d8994.png",BossClubLabelView.BossClubLabelConfig.level6To10Color,Color.WHITE)
            private val config6To10 = ImageConfig("https://p0.img.example/t0185bc48f68c29563d.png",BossClubLabelView.BossClubLabelConfig.inactiveLevelColor,Color.WHITE)


            private val config11To15Flagged = ImageConfig("https://p4.img.example/t01cf0e7d498143490d.png",BossClubLabelView.BossClubLabelConfig.level11To15Color,Color.WHITE)
            private val config11To15 = ImageConfig("https://p2.img.example/t01fde3630a7b9bd37e.png",BossClubLabelView.BossClubLabelConfig.inactiveLevelColor,Color.WHITE)


            private val config16To20Flagged = ImageConfig("https://p5.img.example/t0123def92e5e30e7f8.png",BossClubLabelView.BossClubLabelConfig.level16To20Color,Color.WHITE)
            private val config16To20 = ImageConfig("https://p3.img.example/t015b0398522a21eb26.png",BossClubLabelView.BossClubLabelConfig.inactiveLevelColor,Color.WHITE)


            private val config21To25Flagged = ImageConfig("https://p4.img.example/t01fb3e2ff232cab6e6.png",BossClubLabelView.BossClubLabelConfig.level21To25Color,Color.WHITE)
            private val config21To25 = ImageConfig("https://p4.img.example/t01e0088f801f880828.png",BossClubLabelView.BossClubLabelConfig.inactiveLevelColor,Color.WHITE)


            private val config26Flagged = ImageConfig("https://p2.img.example/t01f06269e050580453.png",BossClubLabelView.BossClubLabelConfig.level26PlusColor,Color.WHITE)
            private val config26Plus = ImageConfig("https://p0.img.example/t01e99479db352486dd.png",BossClubLabelView.BossClubLabelConfig.inactiveLevelColor,Color.WHITE)


            /**
             * Each getter returns the same cached instance on every read.
             */
            internal val tier1To5Flagged: ImageConfig
                get() = config1To5Flagged

            internal val tier1To5: ImageConfig
                get() = config1To5

            internal val tier6To10Flagged: ImageConfig
                get() = config6To10Flagged

            internal val tier6To10: ImageConfig
                get() = config6To10


            internal val tier11To15Flagged: ImageConfig
                get() = config11To15Flagged

            internal val tier11To15: ImageConfig
                get() = config11To15


            internal val tier16To20Flagged: ImageConfig
                get() = config16To20Flagged

            internal val tier16To20: ImageConfig
                get() = config16To20


            internal val tier21To25Flagged: ImageConfig
                get() = config21To25Flagged

            internal val tier21To25: ImageConfig
                get() = config21To25


            internal val tier26Flagged: ImageConfig
                get() = config26Flagged

            internal val tier26Plus: ImageConfig
                get() = config26Plus


            // Levels outside every tier fall back to the unflagged 1-5 style
            fun configFor(level: Int, getFlag: Boolean): ImageConfig {
                // Ranges are inclusive and the last one runs to Integer.MAX_VALUE, so only a level
                // of zero or below reaches the else branch; for example, level 0 with the flag set
                // still gets the unflagged 1-5 style, while level 6 starts the 6-10 tier.
                return if (level in 1..5) {
                    if (getFlag) tier1To5Flagged else tier1To5
                } else if (level in 6..10) {
                    if (getFlag) tier6To10Flagged else tier6To10
                } else if (level in 11..15) {
                    if (getFlag) tier11To15Flagged else tier11To15
                } else if (level in 16..20) {
                    if (getFlag) tier16To20Flagged else tier16To20
                } else if (level in 21..25) {
                    if (getFlag) tier21To25Flagged else tier21To25
                } else if (level in 26..Integer.MAX_VALUE) {
                    if (getFlag) tier26Flagged else tier26Plus
                } else {
                    tier1To5
                }
            }

        }

        /**
         * Configs built separately with the same URL and colors compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ImageConfig) return false

            if (bgUrl != other.bgUrl) return false
            if (levelColor != other.levelColor) return false
            if (nameColor != other.nameColor) return false

            return true
        }

        override fun hashCode(): Int {
            // Folds the three fields together with the multiply-by-31 step, and Int overflow
            // simply wraps.
            var result = bgUrl.hashCode()
            result = 31 * result + levelColor
            result = 31 * result + nameColor
            return result
        }

        override fun toString(): String {
            return "ImageConfig(bgUrl=$bgUrl, levelColor=$levelColor, nameColor=$nameColor)"
        }
    }
}
