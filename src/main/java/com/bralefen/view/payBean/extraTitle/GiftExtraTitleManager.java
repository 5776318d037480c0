package com.bralefen.view.payBean.extraTitle;

/**
 * Holds the promotion title of the gift panel for the room being watched; clear drops it when
 * the room is left.
 */
public class GiftExtraTitleManager {

    public interface GiftExtraTitleListener {
        void onGiftExtraTitleChanged(GiftExtraTitleBean bean);

        /** The face-effect (faceu) gift player is let go. */
        default void releaseFaceu() {
        }
    }

    private static final GiftExtraTitleManager INSTANCE = new GiftExtraTitleManager();

    private GiftExtraTitleBean current;

    public static GiftExtraTitleManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        current = null;
    }
}
