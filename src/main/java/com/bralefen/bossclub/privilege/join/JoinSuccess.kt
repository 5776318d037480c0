package com.bralefen.bossclub.privilege.join

/**
 * The result of a successful join: the join endpoint's reply carries nothing the page reads.
 */
object JoinSuccess
