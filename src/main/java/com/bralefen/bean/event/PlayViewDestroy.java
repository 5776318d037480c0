package com.bralefen.bean.event;

/**
 * Posted when the live play view is torn down.
 */
public class PlayViewDestroy {

}
