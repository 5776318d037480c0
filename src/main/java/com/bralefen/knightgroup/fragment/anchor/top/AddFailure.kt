/*
 * Wraps a Failure from adding a top anchor as a TopAnchorFailure.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import com.bralefen.kotlin.Failure

data class AddFailure(override val failure: Failure) : TopAnchorFailure(failure)
