/*
 * Builds a FocusData from a JSON response: the more flag, the paging offset and the feed list,
 * each with a fallback when the JSON or the field is absent.
 */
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
    public static final FocusData parseFocusData(@Nullable JSONObject json) {
        FocusData focusData = new FocusData();
        // feeds stays null unless a "feeds" array is present, so a missing array yields null while
        // an empty array yields an empty list.
        List feeds = null;
        focusData.more = json != null ? json.optBoolean("more") : false;
        String offset = "";
        if (json != null) {
            String value = json.optString("offset");
            if (value != null) {
                offset = value;
            }
        }
        focusData.offset = offset;
        JSONArray feedsArray = json != null ? json.optJSONArray("feeds") : null;
        if (feedsArray != null) {
            feeds = new ArrayList();
            int i = 0;
            int length = feedsArray.length();
            while (i < length) {
                JSONObject feedJson = feedsArray.optJSONObject(i);
                // Entries for which BaseFeed.fromJSON returns null are dropped, so the list may be
                // shorter than the array; a non-object entry reaches fromJSON as null.
                BaseFeed feed = BaseFeed.fromJSON(feedJson);
                if (feed != null) {
                    feeds.add(feed);
                }
                i++;
            }
        }
        focusData.feeds = feeds;
        return focusData;
    }
}
