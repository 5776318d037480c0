/*
 * Holds call parameters of any value type in one map keyed by name; getParams returns that same
 * map for callers to fill.
 */
package com.bralefen.kotlin;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 支持接口任意类型参数
 */
public class ParamsAny {
    @NotNull
    private final HashMap<String, Object> params;

    public ParamsAny() {
        this.params = new HashMap();
    }

    @NotNull
    public final HashMap<String, Object> getParams() {
        return this.params;
    }
}
