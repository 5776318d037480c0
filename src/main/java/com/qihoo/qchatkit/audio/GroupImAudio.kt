/*
 * Log tag shared by the audio recording classes for LogManagerLite output.
 */
package com.qihoo.qchatkit.audio

const val TAG = "IM-Audio"
