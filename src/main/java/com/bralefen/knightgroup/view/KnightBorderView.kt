/*
 * A frame layout that inflates its own layout to show a Fresco avatar with an optional border
 * image drawn over it. Its avatar size can be set from XML through knightAvatarSize, and
 * setAvatarAndBorder loads both images, falling back to a bundled drawable for the avatar and
 * hiding the border when none is given.
 */
package com.bralefen.knightgroup.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.knightgroup.R

class KnightBorderView(context: Context, attrs: AttributeSet?, defStyleAttr:Int): FrameLayout(context, attrs, defStyleAttr) {


    constructor(context: Context, attrs: AttributeSet?):this(context,attrs,0)


    fun setAvatarAndBorder( avatar:String?,border:String?){
        if (avatar != null && avatar.isNotEmpty()) {
            FrescoImageLoader.getInstance().loadImage(avatarView, avatar, "knight_group")
        } else {
            FrescoImageLoader.getInstance().loadResource(avatarView, R.drawable.b)
        }

        if (border != null && border.isNotEmpty()) {
            borderView.visibility = View.VISIBLE
            FrescoImageLoader.getInstance().loadImage(borderView, border, "knight_group")
        } else {
            // INVISIBLE rather than GONE keeps the border's space, so the avatar's position does
            // not shift.
            borderView.visibility = View.INVISIBLE
        }
    }


    /**
     * This block must stay above the two view fields, because Kotlin runs initializers in
     * declaration order and the lookups below need the inflated layout.
     */
    init {
        View.inflate(context, R.layout.F, this)
    }
    private val avatarView: SimpleDraweeView = findViewById(R.id.j)
    private val borderView: SimpleDraweeView = findViewById(R.id.k)

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.KnightBorderView, defStyleAttr, 0)
        val avatarSize = ta.getDimension(R.styleable.KnightBorderView_knightAvatarSize, 0f)
        // A size of 0 means the attribute was absent, so the layout's own size is kept.
        if (avatarSize != 0f) {
            avatarView.layoutParams.apply {
                width = avatarSize.toInt()
                height = avatarSize.toInt()
            }
        }
        ta.recycle()
    }
}
