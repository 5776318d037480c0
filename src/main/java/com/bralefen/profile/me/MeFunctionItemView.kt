package com.bralefen.profile.me

import android.content.Context
import android.util.AttributeSet

/**
 * One entry of the Me page's function list (wallet, level, noble, knight group...): its icon,
 * title and extra views come from the layout, and it can carry the same badge as a MeBtnView.
 */
class MeFunctionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MeBtnView(context, attrs, defStyleAttr)
