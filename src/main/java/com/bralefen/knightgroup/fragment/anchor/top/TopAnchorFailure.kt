/*
 * Base of the top-anchor screen's failures, each wrapping the underlying Failure.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import com.bralefen.kotlin.Failure

sealed class TopAnchorFailure(open val failure: Failure)
