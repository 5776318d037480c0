/*
 * Wraps a Failure from deleting a top anchor as a TopAnchorFailure.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import com.bralefen.kotlin.Failure

data class DeleteFailure(override val failure: Failure) : TopAnchorFailure(failure)
