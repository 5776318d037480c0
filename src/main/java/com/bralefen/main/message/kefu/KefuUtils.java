/*
 * A single static call opens the customer service url in the app's H5 page, and the private
 * constructor keeps the class from being instantiated.
 */
package com.bralefen.main.message.kefu;

import com.bralefen.h5.H5UrlConstants;
import com.bralefen.utils.JumpUtils;

/** Opens the customer service (kefu) page. */
public class KefuUtils {

    private KefuUtils() {
    }

    public static void openKefu() {
        JumpUtils.H5Inner.create(H5UrlConstants.KEFU_URL).start();
    }
}
