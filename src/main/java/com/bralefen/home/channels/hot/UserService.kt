package com.bralefen.home.channels.hot

/** The signed-in user as the hot channel sees it. */
interface UserService {
    fun isLogin(): Boolean

    fun getDisplayId(): String?

    fun getUserId(): String?
}
