package com.bralefen.main.feed.rlw

import com.bralefen.kotlin.Failure

/** A failed load, with the kind of load that failed. */
class PageFailure(val type: PageListType, val failure: Failure)
