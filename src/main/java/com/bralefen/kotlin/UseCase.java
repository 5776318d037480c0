package com.bralefen.kotlin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract class for a Use Case (Interactor in terms of Clean Architecture).
 * The result is passed to the callback as an {@link Either}.
 */
public abstract class UseCase<Type, Params> {
    /**
     * The result comes back only through callback, either as a Failure or as a Type value.
     */
    public abstract void execute(Params params, @NotNull Function1<? super Either<? extends Failure, ? extends Type>, Unit> callback);
}
