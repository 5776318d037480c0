/*
 * Wraps a Failure as the failed outcome of an award request.
 */
package com.bralefen.fansgroup.accompany

import com.bralefen.kotlin.Failure

data class AwardFailure(val failure: Failure) : AwardStatus()
