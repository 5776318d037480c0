/*
 * Runs a call with params and passes onResult an Either holding a Failure or an E.
 */
package com.bralefen.kotlin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface GetServiceE<P , E> {
    void execute(P params, @NotNull Function1<? super Either<? extends Failure, ? extends E>, Unit> onResult);
}
