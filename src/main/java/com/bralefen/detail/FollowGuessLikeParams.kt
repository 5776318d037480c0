package com.bralefen.detail

/**
 * The more flag passed to the base class is always false; the property here takes the value the
 * public constructor is given.
 */
class FollowGuessLikeParams protected constructor() : WatchesListLoadMoreParams(false) {

    private lateinit var params: com.bralefen.main.focus.guesslike.GuessLikeParams
    var more = false
        private set

    constructor(params: com.bralefen.main.focus.guesslike.GuessLikeParams, more: Boolean) : this() {
        this.params = params
        this.more = more
    }


    val guessLikeParams: com.bralefen.main.focus.guesslike.GuessLikeParams
        get() = params

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equality and hash use only params and more, so two instances with the same values
        // compare equal.
        return (other is FollowGuessLikeParams) && params == other.params
                && more == other.more
    }

    override fun hashCode(): Int {
        var result = params.hashCode()
        result = 31 * result + (if (more) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FollowGuessLikeParams(params=$params, more=$more)"
    }


}
