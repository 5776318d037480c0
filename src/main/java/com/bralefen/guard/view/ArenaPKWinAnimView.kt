/*
 * Plays a win effect. A webp loaded into a drawee zooms in from double size while a static image
 * grows outward and fades, and then the caller's callback runs. setWinInfo must be called first.
 * play does nothing on a loss or when no url is set, and in that case the callback never runs. The
 * animations start only after the image has finished loading.
 */
package com.bralefen.guard.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.bralefen.me.picwall.SimpleControlListener
import com.ixvavan.kuaiya.R

class ArenaPKWinAnimView(context: Context, attributeSet: AttributeSet):FrameLayout(context, attributeSet)  {

    val winWebp by lazy{
        view.findViewById<SimpleDraweeView>(R.id.arenapk_win_webp)
    }

    val winImage by lazy{
        view.findViewById<ImageView>(R.id.arenapk_win)
    }

    private var view: View = LayoutInflater.from(context).inflate(R.layout.view_arenapk_win_anim, this, true)

    private var winStatus = false
    private var url: String? = null

    fun setWinInfo(win: Boolean, path: String){
        winStatus = win
        url = path
    }

    /**
     * Makes this view visible before loading starts, and it stays visible after the effect ends.
     */
    fun play(unit: (Int) -> Unit) {
        if(!winStatus){return}
        if(url != null){
            visibility = View.VISIBLE
            winImage.visibility = View.VISIBLE
            FrescoImageLoader.getInstance().loadImageWithListener(winWebp, url, "virtualpk", object: SimpleControlListener<ImageInfo>(){
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                    // If winImage was hidden while the image was loading, the whole effect is
                    // skipped and the callback is not called.
                    if(winImage.visibility != View.VISIBLE){return}
                    with(winWebp){
                        // Both views are reset before animating, so a replay starts from the same
                        // state.
                        scaleX = 2f
                        scaleY = 2f
                        alpha = 0f
                        ViewCompat.animate(this)
                            .scaleX(1f)
                            .scaleY(1f)
                            .alpha(1f)
                            .setInterpolator(AccelerateInterpolator())
                            .setDuration(400L)
                            .start()
                    }
                    with(winImage){
                        scaleX = 1f
                        scaleY = 1f
                        alpha = 1f
                        // This starts 360 ms in and runs for 360 ms, so it ends at 720 ms, after
                        // the 400 ms webp animation has finished.
                        ViewCompat.animate(this)
                            .scaleX(3f)
                            .scaleY(3f)
                            .alpha(0f)
                            .setDuration(360L)
                            .setStartDelay(360L)
                            .setListener(object :ViewPropertyAnimatorListener{
                                // The callback gets 1 when the image finishes growing and 0 when
                                // the animation is cancelled; only a finished animation hides
                                // winImage.
                                override fun onAnimationEnd(view: View) {
                                    unit.invoke(1)
                                    winImage.visibility = View.GONE
                                }

                                override fun onAnimationCancel(view: View) {
                                    unit.invoke(0)
                                }

                                override fun onAnimationStart(view: View) {
                                }
                            })
                            .start()
                    }
                }
            })
        }
    }

}
