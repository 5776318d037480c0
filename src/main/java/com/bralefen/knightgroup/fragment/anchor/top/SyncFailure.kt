/*
 * Reported when pushing the current anchor order fails.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import com.bralefen.kotlin.Failure

internal data class SyncFailure(override val failure: Failure) :
    TopAnchorFailure(failure)
