/*
 * Builds the query parameters for a paged request: the constructor writes a fixed "f" entry plus
 * offset and limit, converted to strings, into the map inherited from ParamsAny, so the map is
 * complete once construction ends. Equality, hash and text form use only the two int fields, not
 * the map.
 */
package com.bralefen.bossclub.usercase;

import com.bralefen.kotlin.ParamsAny;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GetJoinedBossClubParams extends ParamsAny {
    private final int offset;
    private final int limit;

    public GetJoinedBossClubParams(int offset, int limit) {
        super();
        this.offset = offset;
        this.limit = limit;

        getParams().put("f", "wuye_android");
        getParams().put("offset", String.valueOf(offset));
        getParams().put("limit", String.valueOf(limit));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            if (o instanceof GetJoinedBossClubParams) {
                GetJoinedBossClubParams getBossClubParams = (GetJoinedBossClubParams) o;
                return this.offset == getBossClubParams.offset && this.limit == getBossClubParams.limit;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes both fields, for example offset 2 and limit 10 give 2 * 31 + 10 = 72.
        return offset * 31 + this.limit;
    }

    @Override
    @NotNull
    public String toString() {
        return "GetJoinedBossClubParams(offset=" + offset + ", limit=" + limit + ")";
    }
}
