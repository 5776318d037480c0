package com.bralefen.kotlin;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Text parameters of a request; subclasses fill the map when they are built.
 */
public abstract class Params {
    /**
     * Returned by reference, so subclasses put their parameters straight into this map.
     */
    @NotNull
    private final HashMap<String, String> params = new HashMap<>();

    @NotNull
    public final HashMap<String, String> getParams() {
        return this.params;
    }
}
