/*
 * A callback for a seat update that gives the seat's position, the seated and changed flags, and a
 * non-null user.
 */
package com.bralefen.proom.virtualview;

import com.bralefen.proom.bean.ProomUser;

import org.jetbrains.annotations.NotNull;

public interface ISeatInfoChange {
    void onSeatInfoChanged(int seatPosition, boolean seated, boolean changed, @NotNull ProomUser proomUser);
}
