/*
 * Two boolean queries: whether touches may be handled and whether dismissal is allowed.
 */
package com.bralefen.giftnew.manager.authorlist.proom;

public interface ProomGiftViewListener {
    boolean canHandleTouch();

    boolean canDismiss();
}
