package com.bralefen.dispatch;

/** Posted when an H5 plugin page asks where the happy-PK area is; the live screen answers through H5HappyPKPositionManager. */
public class H5HappyPkPositionEventBus {
}
