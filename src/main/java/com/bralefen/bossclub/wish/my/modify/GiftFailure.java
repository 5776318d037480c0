/*
 * Single shared failure value returned by toFailure for code 3101; the private constructor blocks
 * other instances.
 */
package com.bralefen.bossclub.wish.my.modify;

import com.bralefen.kotlin.Failure;

import org.jetbrains.annotations.NotNull;

public final class GiftFailure extends Failure.FeatureFailure {
    @NotNull
    public static final GiftFailure instance = new GiftFailure();

    private GiftFailure() {
    }
}
