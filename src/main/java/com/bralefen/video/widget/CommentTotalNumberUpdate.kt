package com.bralefen.video.widget

/** Event-bus payload: a feed's comment count went up (or down) by count. */
class CommentTotalNumberUpdate(val count: Int)
