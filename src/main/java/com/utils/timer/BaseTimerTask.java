package com.utils.timer;

/** A job a BaseTimer runs again and again. */
public abstract class BaseTimerTask implements Runnable {
}
