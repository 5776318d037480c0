/*
 * Holds an anchor's uid, avatar and name as immutable values with data-class equality.
 */
package com.bralefen.bossclub.privilege.join

data class AnchorInfo(val uid: String, val avatar: String, val name: String)
