/*
 * Turns an HTTP result into a Failure: code 3101 maps to the shared GiftFailure and ignores the
 * other arguments, while every other code goes with all four arguments to HttpGetHelper's general
 * conversion.
 */
package com.bralefen.bossclub.wish.my.modify;

import com.bralefen.kotlin.Failure;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpGetHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class SetWishServiceKt {
    @NotNull
    public static final Failure toFailure(@Nullable HttpError error, int code,
                                          @Nullable String message, @Nullable JSONObject rawJson) {
        if (code == 3101) {
            return GiftFailure.instance;
        } else {
            return HttpGetHelper.INSTANCE.toFailure(error, code, message, rawJson);
        }
    }
}
