/*
 * Runs a call with params, reporting a Failure or a T through onResult; onError maps an E into a
 * T.
 */
package com.bralefen.kotlin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface GetService<P, E> {
    <T> void execute(P params, @NotNull Function1<? super Either<? extends Failure, ? extends T>, Unit> onResult, @NotNull Function1<? super E, ? extends T> onError);
}
