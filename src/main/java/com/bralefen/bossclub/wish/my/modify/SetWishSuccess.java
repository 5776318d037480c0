/*
 * Singleton success marker; the private constructor keeps instance the only object.
 */
package com.bralefen.bossclub.wish.my.modify;

import org.jetbrains.annotations.NotNull;

public final class SetWishSuccess {
    @NotNull
    public static final SetWishSuccess instance = new SetWishSuccess();

    private SetWishSuccess() {
    }
}
