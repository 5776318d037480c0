// Stand-in for the carrier sign-in SDK's request to its sign-in gateway (a sign-in service, which
// can't be had here): nothing is sent and there is no answer (null), which the SDK's callers report
// as an empty response.
package com.unicom.xiaowo.account.shield.network;

import android.net.Network;

import java.util.HashMap;

public class HttpRequest {

    public String execute(String url, HashMap<String, String> params, Network network) {
        return null;
    }
}
