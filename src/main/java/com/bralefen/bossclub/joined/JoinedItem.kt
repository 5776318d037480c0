/*
 * Sealed base type for the rows of the joined-clubs list.
 */
package com.bralefen.bossclub.joined

sealed class JoinedItem
