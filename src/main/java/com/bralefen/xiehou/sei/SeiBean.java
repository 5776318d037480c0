package com.bralefen.xiehou.sei;

import org.json.JSONObject;

/** One message that the anchor's stream carries in its SEI: its type and its content. */
public class SeiBean {
    public int type;
    public JSONObject content;
}
