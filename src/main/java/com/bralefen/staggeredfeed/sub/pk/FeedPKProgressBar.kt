/*
 * Compound view that inflates a progress bar between a left and a right label for a two-sided
 * comparison. Each label shows its number followed by the current suffix, for example 45 with
 * suffix "%" gives "45%". The bar's max and progress are set on their own and are not derived from
 * the two values. The suffix only applies when a value is set, so call setSuffix before the value
 * setters.
 */
package com.bralefen.staggeredfeed.sub.pk

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.staggeredfeed.R

class FeedPKProgressBar : RelativeLayout {

    private val progressBar: ProgressBar
    private val leftText: TextView
    private val rightText: TextView

    private var leftValue: Long = 0
    private var rightValue: Long = 0
    /**
     * A null suffix is rendered by the string template as the text null.
     */
    private var suffix: String? = ""

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // attachToRoot is true so the inflated children become children of this layout, which lets
        // the findViewById calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.feed_pk_progress_bar, this, true)

        progressBar = findViewById(R.id.probar_pk)
        leftText = findViewById(R.id.left_progress)
        rightText = findViewById(R.id.right_progress)
    }

    fun setLeftValue(value: Long) {
        leftValue = value

        leftText.text = "$leftValue$suffix"
    }

    fun setMax(max: Int) {
        progressBar.max = max
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setProgressDrawable(drawable: Drawable?) {
        progressBar.progressDrawable = drawable
    }

    fun setRightValue(value: Long) {
        rightValue = value

        rightText.text = "$rightValue$suffix"
    }

    fun setSuffix(suffix: String?) {
        this.suffix = suffix
    }


}
