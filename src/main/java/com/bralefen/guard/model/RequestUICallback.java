/*
 * Holds two optional Kotlin callbacks, one taking no arguments and one taking a Boolean and a
 * String, and returns them unchanged through getters.
 */
package com.bralefen.guard.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

public final class RequestUICallback {
    @Nullable
    private final Function0<Unit> doneCallback;



    @Nullable
    private final Function2<Boolean, String, Unit> resultCallback;

    public RequestUICallback(@Nullable Function0<Unit> doneCallback, @Nullable  Function2<? super Boolean, ? super String, Unit> resultCallback) {
        this.doneCallback = doneCallback;
        // The cast drops the wildcards; a function that accepts supertypes of Boolean and String
        // still accepts a Boolean and a String.
        this.resultCallback = (Function2<Boolean, String, Unit>) resultCallback;
    }

    @Nullable
    public final Function2<Boolean, String, Unit> getResultCallback() {
        return resultCallback;
    }

    @Nullable
    public final Function0<Unit> getDoneCallback() {
        return doneCallback;
    }
}
