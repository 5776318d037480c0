package com.bralefen.kotlin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract class for a Use Case (Interactor in terms of Clean Architecture).
 * The result is passed to the callback as an {@link Either}.
 * A use case does its work in run (or overrides execute itself); execute and invoke (the
 * call form, useCase(params) { }) start it.
 */
public abstract class UseCase<Type, Params> {
    /**
     * The result comes back only through callback, either as a Failure or as a Type value.
     */
    public void execute(Params params, @NotNull Function1<? super Either<? extends Failure, ? extends Type>, Unit> callback) {
        run(params, callback);
    }

    /** The work of a use case that does not override execute. */
    public void run(Params params, @NotNull Function1<? super Either<? extends Failure, ? extends Type>, Unit> callback) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither run nor execute");
    }

    public final void invoke(Params params, @NotNull Function1<? super Either<? extends Failure, ? extends Type>, Unit> callback) {
        execute(params, callback);
    }
}
