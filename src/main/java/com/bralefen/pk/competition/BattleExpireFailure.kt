/*
 * Carries an optional message for a feature failure. Equality and the hash depend only on msg, so
 * two instances with the same message are equal, and so are two with null messages.
 */
package com.bralefen.pk.competition

import com.bralefen.kotlin.Failure

class BattleExpireFailure(val msg: String?) : Failure.FeatureFailure() {
    override fun toString(): String {
        return "BattleExpireFailure(msg=$msg)"
    }

    override fun hashCode(): Int {
        return msg?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is BattleExpireFailure
                && msg == other.msg)
    }
}
