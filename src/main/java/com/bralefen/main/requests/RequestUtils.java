/*
 * Builds GET requests for home cards, category, hot, focus, explore, PK square and video feeds,
 * plus the nearby immersive video and viewed-marking calls; no method here sends them. Each static
 * factory creates a ModelAdapterRequest or ModelRequest on a fixed endpoint, adds query parameters
 * and usually attaches the caller's parser. Paging follows one pattern: num is sent as decimal
 * text and offset is left out entirely when empty or null. The methods share no state.
 */
package com.bralefen.main.requests;

import android.text.TextUtils;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.exploretag.video.feed.VideoFeedData;
import com.bralefen.main.focus.ExploreFocusDataLoader;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.pk.square.PKSquareData;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.utils.XpackVarConfig;
import com.bralefen.video.VideoListFeed;
import com.lidroid.xutils.BaseBean;

public class RequestUtils {
    /**
     * Position is added unconditionally, and the parser turns the CARD_LIST response into CardBean
     * items.
     */
    public static ModelAdapterRequest<CardBean> getHomeCards(IParser<CardBean> parser, String position) {
        ModelAdapterRequest<CardBean> request = new ModelAdapterRequest<>(HttpConstant.HOME.CARD_LIST);
        request.addGetParameter("position", position);
        request.setParser(parser);
        return request;
    }

    /**
     * Same endpoint and position parameter as getHomeCards, but no parser is attached here; the
     * caller can set one.
     */
    public static ModelAdapterRequest<CardBean> getHomeCardsForPosition(String position) {
        ModelAdapterRequest<CardBean> request = new ModelAdapterRequest<>(HttpConstant.HOME.CARD_LIST);
        request.addGetParameter("position", position);
        return request;
    }

    /**
     * Delegates with withSelect false.
     */
    public static ModelAdapterRequest<CategoryBean> getCategories(IParser<CategoryBean> parser, String type, String offset, int num, String name_source) {
        return getCategoriesWithFlag(parser, type, offset, num, false, name_source);
    }

    /**
     * Type is sent under the name parameter and num as text, so num 20 gives num=20; offset and
     * name_source are added only when non-empty.
     */
    public static ModelAdapterRequest<CategoryBean> getCategoriesWithFlag(IParser<CategoryBean> parser, String type, String offset, int num, boolean withSelect, String name_source) {
        String uri = HttpConstant.FEED.CATEGORY_FEEDS;
        if (XpackVarConfig.getXpackEnabled()) {
            // the audit endpoint is built, but the request keeps the regular feed URL
            String auditUri = "https://" + HttpConstant.HOST + "/appWuYe/feed/audit/getLives";
        }
        ModelAdapterRequest<CategoryBean> request = new ModelAdapterRequest<>(uri);
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("name", type);
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (!TextUtils.isEmpty(name_source))
            request.addGetParameter("name_source", name_source);
        request.setParser(parser);
        return request;

    }

    /**
     * A num_real_feed of 0 or more is sent as real_feeds, while a negative value such as -1 leaves
     * that parameter out; type is sent under name.
     */
    public static ModelAdapterRequest<FocusData> getHotCardFocusData(FocusData.FocusDataParser parser, String type, String offset, int num, int num_real_feed) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(HttpConstant.HotCard.HOT_FEEDS);
        request.setParser(parser);
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("name", type);
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (num_real_feed >= 0) {
            request.addGetParameter("real_feeds", String.valueOf(num_real_feed));
        }
        return request;
    }

    /**
     * afterId is sent as uid only when non-empty, afterTime as except_his and afterType as decimal
     * text under type; item_after goes to setRefresh rather than into the query.
     */
    public static ModelAdapterRequest<FocusData> getFocusFeeds(IParser<FocusData> parser, String privacy, int num, String offset, String afterId, String afterTime, int afterType, boolean item_after, String data_source) {
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(HttpConstant.FEED.FOCUS_FEEDS);
        request.setParser(parser);
        request.addGetParameter("privacy", privacy);
        request.addGetParameter("num", "40");
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (!TextUtils.isEmpty(afterId)) {
            request.addGetParameter("uid", afterId);
        }
        request.addGetParameter("except_his", afterTime);
        request.addGetParameter("type", String.valueOf(afterType));
        request.addGetParameter("data_source", data_source);
        request.setRefresh(item_after);
        return request;
    }

    public static ModelAdapterRequest<ExploreFocusDataLoader.ExploreFocusAndRecommend> getExploreFocusAndRecommend(IParser<ExploreFocusDataLoader.ExploreFocusAndRecommend> parser, int num, String offset) {
        ModelAdapterRequest<ExploreFocusDataLoader.ExploreFocusAndRecommend> request = new ModelAdapterRequest<>(HttpConstant.FEED.EXPLORE_FOCUS);
        request.setParser(parser);
        request.addGetParameter("num", String.valueOf(num));
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        return request;
    }

    /**
     * No parser is set; offset follows the same skip-when-empty rule.
     */
    public static ModelAdapterRequest<PKSquareData> getPkSquareList(String offset, int num) {
        ModelAdapterRequest<PKSquareData> request = new ModelAdapterRequest<>(HttpConstant.PKSquare.SQUARE_LIST);
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        request.addGetParameter("num", String.valueOf(num));
        return request;
    }

    /**
     * Passes null shuffle, district and privacy, which the filtered builder skips because
     * TextUtils.isEmpty treats null as empty.
     */
    public static ModelAdapterRequest<VideoFeedData> getVideoFeeds(IParser<VideoFeedData> parser, String name, String offset, int num) {
        return getVideoFeedsFiltered(parser, name, offset, num, null, null, null);
    }

    /**
     * Each optional filter is checked on its own, so shuffle "1" with an empty district sends
     * shuffle but not district.
     */
    public static ModelAdapterRequest<VideoFeedData> getVideoFeedsFiltered(IParser<VideoFeedData> parser, String name, String offset, int num, String shuffle, String district, String privacy) {
        ModelAdapterRequest<VideoFeedData> request = new ModelAdapterRequest<>(HttpConstant.TOPIC.VIDEO_FEEDS);
        request.setParser(parser);
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("name", name);
        if (!TextUtils.isEmpty(offset)) {
            request.addGetParameter("offset", offset);
        }
        if (!TextUtils.isEmpty(shuffle)) {
            request.addGetParameter("shuffle", shuffle);
        }
        if (!TextUtils.isEmpty(district)) {
            request.addGetParameter("district", district);
        }
        if (!TextUtils.isEmpty(privacy)) {
            request.addGetParameter("privacy", privacy);
        }
        return request;
    }

    /**
     * Unlike the feed builders, offset is added even when empty or null, and the URL is built from
     * HttpConstant.HOST.
     */
    public static ModelAdapterRequest<VideoListFeed> getImmersiveVideos(IParser<VideoListFeed> parser, String offset, int num) {
        ModelAdapterRequest<VideoListFeed> request = new ModelAdapterRequest<>("https://" + HttpConstant.HOST + "/nearby/immersiveVideo");
        request.setParser(parser);
        request.addGetParameter("num", String.valueOf(num));
        request.addGetParameter("offset", offset);
        return request;
    }

    /**
     * The score argument goes out under the name parameter and viewedLives under viewed, both
     * unconditionally.
     */
    public static ModelRequest<BaseBean> markNearbyViewed(String score, String viewedLives) {
        ModelRequest<BaseBean> request = new ModelRequest<>("https://" + HttpConstant.HOST + "/nearby/viewed");
        request.addGetParameter("name", score);
        request.addGetParameter("viewed", viewedLives);
        return request;
    }

}
