package com.qihoo.qchatkit.view;

/**
 * Tells computeScroll which view the running Scroller animation sizes, and how its height is
 * clamped.
 */
public enum ScrollBack {
    HEADER_READY_TO_REFRESH, // header move to readyheight;

    HEADER_NORMAL_TO_HIDDEN, // header move to 0

    HEADER_REFRESH_TO_REFRESH, // header bigger--> readyheight;

    HEADER_REFRESH_TO_HIDDEN, // header bigger move to 0;

    HEADER_NORMAL_TO_REFRESH, // header move to readyheight (called by user);

    FOOTER_CALL_BACK, // footer normal height

    /**
     * No animation target; computeScroll sets this after a header scroll ends.
     */
    RESET
}
