package com.bralefen.newimchat.presetcopywriter

/**
 * One preset message of the private chat: its id on the server and its text.
 */
class PreMesData {
    var mesId: String? = null
    var content: String = ""
}
