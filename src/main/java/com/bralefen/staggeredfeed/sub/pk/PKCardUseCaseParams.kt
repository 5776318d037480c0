/*
 * Carries the position name sent with the PK card request.
 */
package com.bralefen.staggeredfeed.sub.pk

data class PKCardUseCaseParams(val name: String?)
