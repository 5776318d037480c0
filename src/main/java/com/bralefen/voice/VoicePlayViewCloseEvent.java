package com.bralefen.voice;

/**
 * Posted when the screen changes so that a playing voice card stops and closes.
 */
public class VoicePlayViewCloseEvent {
}
