/*
 * Declares a paging source for live feeds: loadMore takes a callback that receives an Either
 * holding a Failure or a list of LiveFeed, hasMore returns a flag, and getParams defaults to null
 * through the static DefaultImpls helper, so implementers may skip it.
 */
package com.bralefen.detail;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WatchesListLoadMore {

    @Nullable
    default WatchesListLoadMoreParams getParams() {
        return DefaultImpls.getParams(this);
    }

    void loadMore(@NotNull Function1<? super Either<? extends Failure, ? extends List<? extends LiveFeed>>, Unit> complete);

    boolean hasMore();

    final class DefaultImpls {
        @Nullable
        public static WatchesListLoadMoreParams getParams(@NotNull WatchesListLoadMore loadMore) {
            return null;
        }
    }
}
