/*
 * Shows a Lottie animation next to an avatar that moves 150dp down over 3 seconds and back,
 * repeating forever from construction. The avatar animation is started in the constructor, and
 * stopAnimation is the only place that stops it or the Lottie view. Tapping the move item shows a
 * toast.
 */
package com.bralefen.profile.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.ToastUtils
import com.ixvavan.kuaiya.R

class LivingMoveImgView : ConstraintLayout {
    private lateinit var lottieView: LottieAnimationView
    private lateinit var avatarView: SimpleDraweeView

    private val moveAnimator: ObjectAnimator

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.living_move_img_view, this)

        lottieView = findViewById(R.id.minlive_lottie_view)
        avatarView = findViewById(R.id.img_member_avatar)

        // Animates from the current translationY to 150dp converted to pixels; REVERSE with
        // INFINITE repeats brings it back each cycle.
        moveAnimator = ObjectAnimator.ofFloat(avatarView, "translationY", Resource.dpToPx(150f)).apply {
            duration = 3000L
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
        moveAnimator.start()

        val moveItem = findViewById<LinearLayout>(R.id.move_img_item)
        moveItem.setOnClickListener {
            ToastUtils.showToast(context, "可以点击")
        }
    }

    /**
     * Cancels both animations; the owner has to call this when the view goes away, because the
     * infinite animator is not stopped anywhere else here.
     */
    fun stopAnimation() {
        moveAnimator.cancel()
        lottieView.cancelAnimation()
    }
}
