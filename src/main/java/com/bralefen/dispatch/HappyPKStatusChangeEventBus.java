package com.bralefen.dispatch;

/** Posted when a happy-PK starts, ends or changes in the room. */
public class HappyPKStatusChangeEventBus {
}
