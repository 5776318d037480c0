package com.welsatix.cocos2dx.base;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/** A layer's resource list, sent to the layer as one JSON. */
public class MTLayerResHolder {
    public List<MTLayerResourceInfo> resbeans = new ArrayList<>();

    /** Takes the other holder's resources in place of its own. */
    public void set(MTLayerResHolder other) {
        if (other != this) {
            resbeans.clear();
            resbeans.addAll(other.resbeans);
        }
    }

    public static String serialInfo(MTLayerResHolder holder) {
        return holder == null ? null : MTJSONUtils.toJson(holder);
    }
}
