package com.audiocap;

/**
 * Stand-in for the native audio capture of the media engine (not in this build): the audio
 * player's state listener takes one to feed captured sound into; there is none here, so players
 * are built without it (null) and nothing is captured.
 */
public class audiocap {
}
