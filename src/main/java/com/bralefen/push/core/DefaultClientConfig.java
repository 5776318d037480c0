/*
 * Holds the single ClientConfig that BraleFenInitPushAgent passes to every ChatroomHelper it
 * constructs.
 */
package com.bralefen.push.core;

import com.bralefen.comm.common.ClientConfig;
import com.bralefen.network.HttpConstant;

public class DefaultClientConfig {

    public static final ClientConfig defaultConfig = new ClientConfig(2080, 102,
            "YOUR_CLIENT_KEY", HttpConstant.PUSH_ENV, "com.bralefen.push.service.BusinessHJReceiver");
}
