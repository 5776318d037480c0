package com.bralefen.guard.view

import android.content.Context
import android.util.AttributeSet

/** The arena fight records panel (this or last season), with today's free revenges left. */
class ArenaRecordView(context: Context, attrs: AttributeSet?) : ArenaListPanel(context, attrs)
