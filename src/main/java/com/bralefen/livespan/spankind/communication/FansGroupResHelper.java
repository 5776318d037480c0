/*
 * Forwards each resource lookup to the static delegate, so callers can create this helper anywhere
 * while the actual mapping is supplied by assigning delegate.
 */
package com.bralefen.livespan.spankind.communication;

public class FansGroupResHelper implements FansGroupResInterface {

    /**
     * Must be assigned before any method runs, because every method dereferences it without a null
     * check.
     */
    public static FansGroupResInterface delegate;

    @Override
    public int getBadgeIconRes(int level, boolean isAnchor) {
        return delegate.getBadgeIconRes(level, isAnchor);
    }

    @Override
    public int getFrameIconRes(int level, boolean isAnchor) {
        return delegate.getFrameIconRes(level, isAnchor);
    }

    @Override
    public int getBadgeColorRes(int level, boolean isAnchor) {
        return delegate.getBadgeColorRes(level, isAnchor);
    }

    @Override
    public int getAvatarIconRes(int level, boolean isAnchor) {
        return delegate.getAvatarIconRes(level, isAnchor);
    }
}
