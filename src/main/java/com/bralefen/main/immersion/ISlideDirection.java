package com.bralefen.main.immersion;

/** Which way a swipe between videos went; handed to the player view of the video page. */
public interface ISlideDirection {
}
