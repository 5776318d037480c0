/*
 * Holds whether say-hello voice is on, along with an optional disable message.
 */
package com.bralefen.newimchat.newsyahello

data class VoiceControls(val enableVoice: Boolean, val disableMsg: String?)
