package com.bralefen.main.focus.guesslike;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GuessLikeUseCaseKt {
    @NotNull
    public static final FocusData parseFocusData(@Nullable JSONObject jSONObject) {
        FocusData focusData = new FocusData();
        List mutableList = null;
        focusData.more = jSONObject != null ? jSONObject.optBoolean("more") : false;
        String optString = "";
        if (jSONObject != null) {
            String optString2 = jSONObject.optString("offset");
            // A missing offset falls back to an empty string, so offset is never left unset.
            if (optString2 != null) {
                optString = optString2;
            }
        }
        focusData.offset = optString;
        JSONArray optJSONArray = jSONObject != null ? jSONObject.optJSONArray("feeds") : null;
        // feeds stays null when the "feeds" array is absent. When the array is present but empty,
        // feeds is an empty list.
        if (optJSONArray != null) {
            mutableList =(List) new ArrayList();
            int i = 0;
            int length = optJSONArray.length();
            while (i < length) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                BaseFeed feed = BaseFeed.fromJSON(optJSONObject);
                // Entries that fromJSON cannot turn into a feed are dropped, so later feeds move
                // up while keeping their order.
                if (feed != null) {
                    mutableList.add(feed);
                }
                i++;
            }
        }
        focusData.feeds = mutableList;
        return focusData;
    }
}
