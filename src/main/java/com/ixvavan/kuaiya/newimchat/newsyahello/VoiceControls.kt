/*
 * Holds a voice-enabled flag plus an optional disable message.
 */
package com.ixvavan.kuaiya.newimchat.newsyahello

data class VoiceControls(
    val enableVoice: Boolean,
    val disableMsg: String?
)
