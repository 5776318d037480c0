package com.bralefen.sayhello.utils;

/**
 * The say-hello cards' animation helpers, named in this package by their callers: the encounter
 * cards' ones (AnimationEndListener).
 */
public class AnimationUtils extends com.bralefen.xiehou.utils.AnimationUtils {
}
