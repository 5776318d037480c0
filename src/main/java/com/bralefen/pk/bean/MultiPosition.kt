package com.bralefen.pk.bean

/** Where a multi-link live preview sits; MultiPreviewLinkBean names it and nothing reads it. */
class MultiPosition
