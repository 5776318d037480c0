package com.bralefen.gift.schedule;

/** Whether an animated notice view is free (IDLE) or playing one (CONSUMEING). */
public enum AnimViewStatus {
    IDLE,
    CONSUMEING
}
