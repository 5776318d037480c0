package com.bralefen.me.picwall;

import com.facebook.drawee.controller.BaseControllerListener;

/**
 * An image load listener that ignores every step; callers override the steps they need.
 */
public class SimpleControlListener<T> extends BaseControllerListener<T> {
}
