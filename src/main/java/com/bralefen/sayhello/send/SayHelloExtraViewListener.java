/*
 * A callback pair, each with a type code, that reports when an extra is attached or detached.
 */
package com.bralefen.sayhello.send;

import org.jetbrains.annotations.NotNull;

public interface SayHelloExtraViewListener {
    void onExtraAttached(int type, @NotNull SayHelloExtra data);

    void onExtraDetached(int type, @NotNull SayHelloExtra data);
}
