/*
 * Immutable value holding a group chat id, with equality, hash code and text form all based on
 * that single id.
 */
package com.bralefen.bossclub.title;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupChatParams {
    private final long gid;

    public GroupChatParams(long gid) {
        this.gid = gid;
    }

    public final long getGid() {
        return this.gid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equal only to itself or to another GroupChatParams with the same gid; null and other
        // types are unequal.
        if (this != other) {
            if (other instanceof GroupChatParams) {
                GroupChatParams params = (GroupChatParams)other;
                if (this.gid == params.gid) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        long value = this.gid;
        // Folds the 64-bit id into 32 bits by XORing the high half into the low half, as
        // Long.hashCode does; for example, gid 0x100000002 gives 1 ^ 2 = 3.
        return (int)(value ^ value >>> 32);
    }

    @Override
    @NotNull
    public String toString() {
        return "GroupChatParams(gid=" + this.gid + ")";
    }
}
