package com.bralefen.bossclub.privilege.join

import com.bralefen.kotlin.Failure

/**
 * Joining failed because the balance is too low (errno 2202).
 */
object NotEnoughMoneyFailure : Failure.FeatureFailure()
