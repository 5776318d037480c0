/*
 * Carries use-case parameters, a PK seat position and a more flag together.
 */
package com.bralefen.staggeredfeed.sub.pk

data class PkLoadMoreParams(
  val useCaseParams: PKUseCaseParams,
  val pkSeatPosition: PkSeatPosition,
  val more: Boolean
)
