package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Failure

/**
 * A refused request, carrying the server's message (errmsg) for the user.
 */
class MessageFailure(val errmsg: String?) : Failure.FeatureFailure()
