/*
 * Holds the JSON parameters and the name of the JS callback for one share request.
 */
package com.bralefen.h5plugin.bean;

import org.json.JSONObject;

public class CallShareData {
    public JSONObject params;
    public String callback;
}
