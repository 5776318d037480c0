/*
 * Common base type for the rows shown in the anchor search results.
 */
package com.bralefen.knightgroup.fragment.anchor.search

sealed class SealedAnchorSearch
