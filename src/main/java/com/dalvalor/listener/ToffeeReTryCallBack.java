/*
 * A single-method callback, onRetry, which takes no arguments and returns nothing.
 */
package com.dalvalor.listener;

public interface ToffeeReTryCallBack {
    void onRetry();
}
