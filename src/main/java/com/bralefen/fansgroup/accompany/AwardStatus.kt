/*
 * Sealed parent of award outcomes, extended by AwardSuccess and AwardFailure.
 */
package com.bralefen.fansgroup.accompany

sealed class AwardStatus
