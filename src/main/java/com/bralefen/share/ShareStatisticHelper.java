package com.bralefen.share;

import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;

import java.util.HashMap;

/**
 * Counts a completed share in the statistics: what was shared (from, resource type, id), from
 * which page, by whom, and to which channel.
 */
public class ShareStatisticHelper {

    public static final String EVENT = "share_success";

    public static void reportShare(ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), EVENT, params(shareInfo));
    }

    static HashMap<String, String> params(ShareInfo shareInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(shareInfo.from));
        map.put("channel", shareInfo.channel == null ? "" : shareInfo.channel.name().toLowerCase());
        map.put("relateid", shareInfo.releateId == null ? "" : shareInfo.releateId);
        map.put("page", shareInfo.page == null ? "" : shareInfo.page);
        map.put("resource_type", shareInfo.resourceType == null ? "" : shareInfo.resourceType);
        map.put("author", shareInfo.author == null ? "" : shareInfo.author);
        return map;
    }
}
