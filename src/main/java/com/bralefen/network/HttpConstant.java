package com.bralefen.network;

import android.text.TextUtils;

/**
 * The app server's hosts and endpoints. Callers build URLs as "https://" + HOST + path, or use
 * the ready endpoint URLs of the nested classes. The host names are the app's own; where the
 * requests really go is a setting: when the system property {@value #SERVER_PROPERTY} holds a
 * base URL (for example http://127.0.0.1:8080, the server stand-in under tests), every request to
 * one of these hosts is sent there instead (see {@link #resolve(String)}).
 */
public class HttpConstant {

    /** System property naming the base URL that stands in for the app's own hosts. */
    public static final String SERVER_PROPERTY = "kuaiya.server";

    /**
     * Every endpoint in this class is built on HOST alone; host is a second name for the same
     * value and API_HOST holds an equal string, so all three lead to the same match in resolve.
     */
    public static final String HOST = "api.app.example";
    public static final String host = HOST;
    public static final String API_HOST = "api.app.example";
    /**
     * No endpoint here is built on LIVE_HOST, GROUP_HOST or WEB_HOST; inside this class they
     * matter only as entries of OWN_HOSTS, which makes resolve move URLs on those hosts as well.
     */
    public static final String LIVE_HOST = "live.app.example";
    public static final String GROUP_HOST = "group.app.example";
    public static final String WEB_HOST = "h.app.example";

    /** Release build: the production servers, no debug output. */
    public static final boolean DEBUG = false;
    /**
     * isDebug copies DEBUG. Both are compile-time constants, so a branch guarded by either is
     * fixed when the reading class is compiled, and flipping DEBUG changes nothing in a class that
     * is not compiled again.
     */
    public static final boolean isDebug = DEBUG;
    /**
     * isTestEnv is the source for the four flags after it, so all five names agree; with DEBUG
     * they are all false here.
     */
    public static final boolean isTestEnv = false;
    public static final boolean IS_TEST_ENV = isTestEnv;
    public static final boolean isTestServer = isTestEnv;
    public static final boolean isTestEnvironment = isTestEnv;
    public static final boolean testEnv = isTestEnv;
    /** Environment handed to the push SDK and to HttpUtils: 0 production, 1 test. */
    public static final int PUSH_ENV = 0;
    /**
     * HTTP_ENV holds the same 0 as PUSH_ENV but is its own literal, so changing one leaves the
     * other as it was.
     */
    public static final int HTTP_ENV = 0;

    /**
     * Sits outside the nested groups but is built the same way, so resolve moves it like any other
     * endpoint on HOST.
     */
    public static final String TARGET_LIVE_ID = "https://" + HOST + "/live/targetLiveId";

    /**
     * The hosts resolve moves: a URL is redirected only when its host name equals one of these
     * five, ignoring case. A host constant added above is not redirected until it is listed here,
     * and a host removed from here keeps going to its own address even while the setting is set.
     */
    private static final String[] OWN_HOSTS = {HOST, API_HOST, LIVE_HOST, GROUP_HOST, WEB_HOST};

    /**
     * The URL a request really goes to: an URL on one of the app's hosts is moved onto the base
     * URL of the {@value #SERVER_PROPERTY} setting when that is set (path and query kept); any
     * other URL, or every URL when the setting is empty, stays as it is.
     */
    static String resolve(String url) {
        // Read on each call rather than kept, so setting or clearing the property with
        // System.setProperty takes effect for the next request that HttpClientNative builds.
        String server = System.getProperty(SERVER_PROPERTY);
        // TextUtils.isEmpty is true for null and for a zero-length string, so with no setting, or
        // with a null URL, the URL comes back untouched.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        // Without the '://' separator no host can be found, so such a string, a bare path for
        // instance, is returned as is.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        // Skips the three characters of '://': for a URL that starts with https the separator is
        // at index 5, so the host starts at index 8.
        int hostStart = schemeEnd + 3;
        int pathStart = hostStart;
        // Advances to the first '/', '?' or '#' after the host, or to the end of the string.
        // Everything from pathStart on is kept, so a query that follows the host directly, with no
        // path between, survives the rewrite.
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        // hostPort may hold a port after a ':'; the name is cut at the first ':' so matching
        // ignores the port. The port itself is lost, since only the part from pathStart on is
        // appended: with HOST followed by ':8443' and a path, hostName is HOST and the base's own
        // port applies.
        String hostPort = url.substring(hostStart, pathStart);
        String hostName = hostPort.contains(":") ? hostPort.substring(0, hostPort.indexOf(':')) : hostPort;
        for (String own : OWN_HOSTS) {
            // Host names are compared ignoring case, so HOST written in capitals still matches.
            // Every entry leads to the same rewrite, so the order of OWN_HOSTS does not change the
            // result.
            if (own.equalsIgnoreCase(hostName)) {
                // Cuts one trailing '/' so the base and a path that begins with '/' join with a
                // single slash: a base ending in '/' followed by the path '/mission/taskNumber'
                // yields the base without that slash, then '/mission/taskNumber'. Only one slash
                // is cut.
                String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
                // The original scheme, host and port are all replaced by the base, while path,
                // query and fragment are kept; a URL with nothing after the host yields the base
                // alone. The base needs its own scheme: OkHttp's Request.Builder rejects a URL
                // without one with an IllegalArgumentException, which HttpClientNative.send
                // catches and hands to the request's onFailure.
                return base + url.substring(pathStart);
            }
        }
        // Any other host passes through unchanged, even while the setting is set.
        return url;
    }

    /**
     * Each nested group's paths begin with the group's own name in lower case, here /account. Java
     * names are case-sensitive, so callers use the exact spelling of a group, such as ACTIVITY or
     * FEED in capitals next to Account or Login in mixed case.
     */
    public static class Account {
        /**
         * BIND_ACCOUNT_LIST and BIND_LIST are separate paths, as are UNBIND and UNBIND_ACCOUNT;
         * similar names in these groups do not mean equal URLs.
         */
        public static final String BIND_ACCOUNT_LIST = "https://" + HOST + "/account/bindAccountList";
        public static final String BIND_LIST = "https://" + HOST + "/account/bindList";
        public static final String SET_NOTICE = "https://" + HOST + "/account/setNotice";
        public static final String SWITCH_ACCOUNT = "https://" + HOST + "/account/switchAccount";
        public static final String UNBIND = "https://" + HOST + "/account/unbind";
        public static final String UNBIND_ACCOUNT = "https://" + HOST + "/account/unbindAccount";
    }

    public static class AchievementWall {
        /**
         * ACHIEVEMENT_WALL and GET_ACHIEVEMENT_WALL, like MINI and MINI_WALL, are four distinct
         * strings.
         */
        public static final String ACHIEVEMENT_WALL = "https://" + HOST + "/achievementwall/achievementWall";
        public static final String GET_ACHIEVEMENT_WALL = "https://" + HOST + "/achievementwall/getAchievementWall";
        public static final String MINI = "https://" + HOST + "/achievementwall/mini";
        public static final String MINI_WALL = "https://" + HOST + "/achievementwall/miniWall";
    }

    public static class ACTIVITY {
        public static final String BANNERS = "https://" + HOST + "/activity/banners";
        public static final String LIVE_ROOM_CONFIG = "https://" + HOST + "/activity/liveRoomConfig";
        public static final String LUCKY_BAG_CONFIG = "https://" + HOST + "/activity/luckyBagConfig";
        public static final String LUCKY_BAG_SYNC = "https://" + HOST + "/activity/luckyBagSync";
        public static final String MONTH_AWARD = "https://" + HOST + "/activity/monthAward";
        /**
         * PAYMENT_BANNER and PAYMENT_BANNERS differ by one trailing letter of the path and so name
         * different endpoints.
         */
        public static final String PAYMENT_BANNER = "https://" + HOST + "/activity/paymentBanner";
        public static final String PAYMENT_BANNERS = "https://" + HOST + "/activity/paymentBanners";
        public static final String REGIST_GUIDE = "https://" + HOST + "/activity/registGuide";
        public static final String ROOM_CONFIG = "https://" + HOST + "/activity/roomConfig";
        public static final String SUBSCRIPT = "https://" + HOST + "/activity/subscript";
        public static final String TAKE_TAG = "https://" + HOST + "/activity/takeTag";
    }

    public static class AreaController {
        /**
         * ADD, ADD_CONTROL and ADD_CONTROLLER are three different paths, and REMOVE,
         * REMOVE_CONTROL and REMOVE_CONTROLLER three more.
         */
        public static final String ADD = "https://" + HOST + "/areacontroller/add";
        public static final String ADD_CONTROL = "https://" + HOST + "/areacontroller/addControl";
        public static final String ADD_CONTROLLER = "https://" + HOST + "/areacontroller/addController";
        public static final String CONTROL_LIST = "https://" + HOST + "/areacontroller/controlList";
        public static final String LIST = "https://" + HOST + "/areacontroller/list";
        public static final String MINI_PROFILE = "https://" + HOST + "/areacontroller/miniProfile";
        public static final String REMOVE = "https://" + HOST + "/areacontroller/remove";
        public static final String REMOVE_CONTROL = "https://" + HOST + "/areacontroller/removeControl";
        public static final String REMOVE_CONTROLLER = "https://" + HOST + "/areacontroller/removeController";
    }

    public static class AudioAnalyze {
        public static final String ANALYZE = "https://" + HOST + "/audioanalyze/analyze";
        public static final String CHECK_LIMIT = "https://" + HOST + "/audioanalyze/checkLimit";
    }

    public static class Battle {
        public static final String REPORT_BOARD_ITEMS = "https://" + HOST + "/battle/reportBoardItems";
        public static final String REPORT_DETAIL = "https://" + HOST + "/battle/reportDetail";
    }

    public static class BossClub {
        public static final String ANCHOR_WISH = "https://" + HOST + "/bossclub/anchorWish";
        public static final String BOSS_SEATS_LIST = "https://" + HOST + "/bossclub/bossSeatsList";
        public static final String IS_MEMBER = "https://" + HOST + "/bossclub/isMember";
        public static final String MY_BOSS = "https://" + HOST + "/bossclub/myBoss";
    }

    public static class CharmLevel {
        /**
         * CharmLevel, DynamicSticky, FEEDBACK, Replay and Sync each have a field named URL whose
         * path ends in /url, so a reference needs the group name to tell the five apart.
         */
        public static final String URL = "https://" + HOST + "/charmlevel/url";
    }

    public static class Command {
        public static final String PARSE_CODE = "https://" + HOST + "/command/parseCode";
    }

    public static class CommentSet {
        public static final String ADD_CHAT_AUTHORITY = "https://" + HOST + "/commentset/addChatAuthority";
        public static final String GET_CHAT_AUTHORITY = "https://" + HOST + "/commentset/getChatAuthority";
        public static final String GET_CHAT_AUTHORITY_FUNC = "https://" + HOST + "/commentset/getChatAuthorityFunc";
    }

    public static class DisplayStatistic {
        public static final String REPORT_URL = "https://" + HOST + "/displaystatistic/reportUrl";
    }

    public static class DynamicSticky {
        public static final String URL = "https://" + HOST + "/dynamicsticky/url";
    }

    public static class Faceu {
        public static final String FACEU_LIST = "https://" + HOST + "/faceu/faceuList";
        public static final String STICKER_LIST = "https://" + HOST + "/faceu/stickerList";
        public static final String STICKER_SYNC = "https://" + HOST + "/faceu/stickerSync";
    }

    /**
     * Some entries here share a value: GET_FEED and GetFeed are equal constant strings, which Java
     * interns as one String object, so either name gives the same URL. RELATED_FEED, RELATE_FEED
     * and RELATE_INFO, by contrast, are three different paths.
     */
    public static class FEED {
        public static final String ADD_COMMENT = "https://" + HOST + "/feed/addComment";
        public static final String CATEGORY_FEEDS = "https://" + HOST + "/feed/categoryFeeds";
        public static final String DELETE_FEED = "https://" + HOST + "/feed/deleteFeed";
        public static final String EXPLORE_FOCUS = "https://" + HOST + "/feed/exploreFocus";
        public static final String FEED_DETAIL = "https://" + HOST + "/feed/feedDetail";
        public static final String FEED_INFO = "https://" + HOST + "/feed/feedInfo";
        public static final String FEED_LIST = "https://" + HOST + "/feed/feedList";
        public static final String FILE_MESSAGE_SEND = "https://" + HOST + "/feed/fileMessageSend";
        /**
         * FOCUS_FEEDS and FOCUS_FEED_DETAIL are distinct from FEED_DETAIL and from EXPLORE_FOCUS;
         * each name maps to its own path.
         */
        public static final String FOCUS_FEEDS = "https://" + HOST + "/feed/focusFeeds";
        public static final String FOCUS_FEED_DETAIL = "https://" + HOST + "/feed/focusFeedDetail";
        public static final String GET_FEED = "https://" + HOST + "/feed/getFeed";
        public static final String GET_FEED_INFO = "https://" + HOST + "/feed/getFeedInfo";
        public static final String GetFeed = "https://" + HOST + "/feed/getFeed";
        public static final String IMAGE_INFO = "https://" + HOST + "/feed/imageInfo";
        public static final String IMAGE_VIEW = "https://" + HOST + "/feed/imageView";
        public static final String KEFU_MESSAGE_SEND = "https://" + HOST + "/feed/kefuMessageSend";
        public static final String LIVE_FEEDS = "https://" + HOST + "/feed/liveFeeds";
        public static final String LIVE_INFO = "https://" + HOST + "/feed/liveInfo";
        public static final String LIVE_SUGGEST = "https://" + HOST + "/feed/liveSuggest";
        public static final String MESSAGE_RECALL = "https://" + HOST + "/feed/messageRecall";
        public static final String MESSAGE_SEND = "https://" + HOST + "/feed/messageSend";
        public static final String MOMENTS = "https://" + HOST + "/feed/moments";
        public static final String MOMENT_LIST = "https://" + HOST + "/feed/momentList";
        public static final String NEWGUESSLIVE = "https://" + HOST + "/feed/newguesslive";
        public static final String RELATED_FEED = "https://" + HOST + "/feed/relatedFeed";
        public static final String RELATED_MOMENTS = "https://" + HOST + "/feed/relatedMoments";
        public static final String RELATE_FEED = "https://" + HOST + "/feed/relateFeed";
        public static final String RELATE_INFO = "https://" + HOST + "/feed/relateInfo";
        public static final String REPORT_EVENT = "https://" + HOST + "/feed/reportEvent";
        public static final String SECRET_ACK_SEND = "https://" + HOST + "/feed/secretAckSend";
        public static final String SEND_CHANNEL_MESSAGE = "https://" + HOST + "/feed/sendChannelMessage";
        public static final String SHARE_SEND_CARD = "https://" + HOST + "/feed/shareSendCard";
        public static final String START = "https://" + HOST + "/feed/start";
        public static final String START_LIVE = "https://" + HOST + "/feed/startLive";
        public static final String USER_EVENT = "https://" + HOST + "/feed/userEvent";
        public static final String USER_FEEDS = "https://" + HOST + "/feed/userFeeds";
        public static final String USER_FEED_LIST = "https://" + HOST + "/feed/userFeedList";
        public static final String VERIFY_NOTICE = "https://" + HOST + "/feed/verifyNotice";
        public static final String VIDEO_INFO = "https://" + HOST + "/feed/videoInfo";
        public static final String VIDEO_LIST_BY_RELATEID = "https://" + HOST + "/feed/videoListByRelateid";
        public static final String VIEWED_LIST = "https://" + HOST + "/feed/viewedList";
        public static final String WEAR_EQUIPMENT = "https://" + HOST + "/feed/wearEquipment";
        public static final String WEB_DYNAMIC_CLICK = "https://" + HOST + "/feed/webDynamicClick";
    }

    public static class FEEDBACK {
        public static final String URL = "https://" + HOST + "/feedback/url";
    }

    public static class H5Plugin {
        public static final String LIVE_MENU = "https://" + HOST + "/h5plugin/liveMenu";
        public static final String PROOM_WATCH_MENU = "https://" + HOST + "/h5plugin/proomWatchMenu";
        public static final String WATCH_MENU = "https://" + HOST + "/h5plugin/watchMenu";
    }

    public static class HOME {
        /**
         * HOME.CARD_LIST and SayHello.CARD_LIST share a field name but not a path; the group name
         * decides which endpoint is reached.
         */
        public static final String CARD_LIST = "https://" + HOST + "/home/cardList";
        public static final String PK_CARD = "https://" + HOST + "/home/pkCard";
    }

    public static class HotCard {
        public static final String AUDIT_CARD_URL = "https://" + HOST + "/hotcard/auditCardUrl";
        public static final String CARD_URL = "https://" + HOST + "/hotcard/cardUrl";
        public static final String HOT_FEEDS = "https://" + HOST + "/hotcard/hotFeeds";
    }

    public static class Laboratory {
        public static final String EVALUATE = "https://" + HOST + "/laboratory/evaluate";
        public static final String MAIN = "https://" + HOST + "/laboratory/main";
        public static final String MAIN_INFO = "https://" + HOST + "/laboratory/mainInfo";
    }

    public static class LASHOU {
        public static final String HIDDEN_RANK_LIST = "https://" + HOST + "/lashou/hiddenRankList";
        public static final String LIST_URL = "https://" + HOST + "/lashou/listUrl";
        public static final String MY_EQUIPMENT_LIST = "https://" + HOST + "/lashou/myEquipmentList";
        public static final String NOBILITY_RANK_LIST = "https://" + HOST + "/lashou/nobilityRankList";
        public static final String NOBLE_VISIBLE = "https://" + HOST + "/lashou/nobleVisible";
        public static final String NOTIFY_SERVER = "https://" + HOST + "/lashou/notifyServer";
        public static final String SET_RANK_HIDE = "https://" + HOST + "/lashou/setRankHide";
    }

    public static class Checkin {
        public static final String DATA = "https://" + HOST + "/checkin/data";
    }

    public static class Gif {
        public static final String HOT_PACKAGES = "https://" + HOST + "/gif/hotPackages";
        public static final String SEARCH = "https://" + HOST + "/gif/search";
    }

    /**
     * TARGET_LIVE_ID also has a /live path but is a top-level field of HttpConstant, not part of
     * this group.
     */
    public static class LIVE {
        public static final String AFTER_LIVE_JUDGEMENT = "https://" + HOST + "/live/afterLiveJudgement";
        /**
         * The path is /live/g and does not spell out the constant's name; match requests in server
         * logs by the value.
         */
        public static final String ROOM_HOT_WORDS = "https://" + HOST + "/live/g";
        public static final String HOT_WORD_PRESETS = "https://" + HOST + "/live/hotWordPresets";
        public static final String STICKER_REVIEW = "https://" + HOST + "/live/stickerReview";
        public static final String STICKER_TEXT = "https://" + HOST + "/live/stickerText";
    }

    public static class LiveEnd {
        public static final String BRIGHTNESS_REPORT = "https://" + HOST + "/liveend/brightnessReport";
        public static final String CATON_REPORT = "https://" + HOST + "/liveend/catonReport";
    }

    /**
     * All under /login, including FOLLOW, FOLLOW_CANCEL and MODIFY_PROFILE, so these names are
     * found here and not in USER.
     */
    public static class Login {
        public static final String ACTIVE = "https://" + HOST + "/login/active";
        public static final String ACTIVE_BIND = "https://" + HOST + "/login/activeBind";
        public static final String ANCHOR_ME = "https://" + HOST + "/login/anchorMe";
        public static final String BIND_MOBILE = "https://" + HOST + "/login/bindMobile";
        public static final String BIND_RELATE_ID = "https://" + HOST + "/login/bindRelateId";
        public static final String BIND_RID = "https://" + HOST + "/login/bindRid";
        public static final String CAPTCHA = "https://" + HOST + "/login/captcha";
        public static final String CHANGE_MOBILE = "https://" + HOST + "/login/changeMobile";
        public static final String COUNTRY_CODE_LIST = "https://" + HOST + "/login/countryCodeList";
        public static final String EXCHANGE_H5_TOKEN = "https://" + HOST + "/login/exchangeH5Token";
        public static final String FOLLOW = "https://" + HOST + "/login/follow";
        public static final String FOLLOWINGS = "https://" + HOST + "/login/followings";
        public static final String FOLLOWINGS_URL = "https://" + HOST + "/login/followingsUrl";
        public static final String FOLLOW_CANCEL = "https://" + HOST + "/login/followCancel";
        public static final String FOLLOW_LIST = "https://" + HOST + "/login/followList";
        public static final String GET_BINDS = "https://" + HOST + "/login/getBinds";
        public static final String GET_ME = "https://" + HOST + "/login/getMe";
        public static final String GET_STAR_NUM = "https://" + HOST + "/login/getStarNum";
        public static final String GET_USER = "https://" + HOST + "/login/getUser";
        public static final String GET_USER_INFO = "https://" + HOST + "/login/getUserInfo";
        public static final String GET_VERIFIED_INFO = "https://" + HOST + "/login/getVerifiedInfo";
        public static final String H5_PURCHASE = "https://" + HOST + "/login/h5Purchase";
        public static final String HIDE_ALL_FOLLOWINGS = "https://" + HOST + "/login/hideAllFollowings";
        /** Hides or shows one followed user (fid, is_hide). */
        public static final String HIDE_FOLLOWING = "https://" + HOST + "/login/hideFollowing";
        public static final String KICK = "https://" + HOST + "/login/kick";
        public static final String LOGIN = "https://" + HOST + "/login/login";
        public static final String MOBILE_CODE = "https://" + HOST + "/login/mobileCode";
        public static final String MODIFY_PROFILE = "https://" + HOST + "/login/modifyProfile";
        public static final String MODIFY_PROFILES = "https://" + HOST + "/login/modifyProfiles";
        public static final String MODIFY_USER = "https://" + HOST + "/login/modifyUser";
        public static final String MOD_PASSWORD = "https://" + HOST + "/login/modPassword";
        public static final String MY_FANS = "https://" + HOST + "/login/myFans";
        public static final String MY_FOLLOW_LIST = "https://" + HOST + "/login/myFollowList";
        public static final String NOTICE_FOLLOWINGS = "https://" + HOST + "/login/noticeFollowings";
        public static final String REGISTER = "https://" + HOST + "/login/register";
        public static final String REPORT_FEED = "https://" + HOST + "/login/reportFeed";
        public static final String REPORT_USER = "https://" + HOST + "/login/reportUser";
        public static final String RESET_PASSWORD = "https://" + HOST + "/login/resetPassword";
        public static final String SEARCH_FOLLOWINGS = "https://" + HOST + "/login/searchFollowings";
        public static final String SEARCH_FOLLOWINGS_URL = "https://" + HOST + "/login/searchFollowingsUrl";
        public static final String SETTINGS = "https://" + HOST + "/login/settings";
        public static final String SET_ALL_HIDE = "https://" + HOST + "/login/setAllHide";
        public static final String SET_LIVE_NOTICE = "https://" + HOST + "/login/setLiveNotice";
        public static final String SET_PASSWORD = "https://" + HOST + "/login/setPassword";
        public static final String SILENCE = "https://" + HOST + "/login/silence";
        public static final String UNBIND_RELATE_ID = "https://" + HOST + "/login/unbindRelateId";
        public static final String UNSILENCE = "https://" + HOST + "/login/unsilence";
        public static final String UPDATE_NICKNAME = "https://" + HOST + "/login/updateNickname";
        public static final String UPDATE_PROFILE = "https://" + HOST + "/login/updateProfile";
        public static final String UPDATE_PROFILES = "https://" + HOST + "/login/updateProfiles";
        public static final String USERS = "https://" + HOST + "/login/users";
        public static final String USER_FANS = "https://" + HOST + "/login/userFans";
        public static final String USER_FOLLOW_LIST = "https://" + HOST + "/login/userFollowList";
        public static final String USER_INFO = "https://" + HOST + "/login/userInfo";
        public static final String VERIFY_CODE = "https://" + HOST + "/login/verifyCode";
        public static final String VERIFY_MOBILE = "https://" + HOST + "/login/verifyMobile";
    }

    /**
     * AUTHOR_LOTTERY and LIVE_LOTTERY are separate paths, as are LOTTERY_RESULT and
     * PAST_LOTTERIES.
     */
    public static class Lottery {
        public static final String AUTHOR_LOTTERY = "https://" + HOST + "/lottery/authorLottery";
        public static final String LIVE_LOTTERY = "https://" + HOST + "/lottery/liveLottery";
        public static final String LOTTERY_RESULT = "https://" + HOST + "/lottery/lotteryResult";
        public static final String PAST_LOTTERIES = "https://" + HOST + "/lottery/pastLotteries";
        public static final String POST_LOTTERY = "https://" + HOST + "/lottery/postLottery";
    }

    public static class MAP {
        public static final String FOCUS_DATA = "https://" + HOST + "/map/focusData";
    }

    /**
     * TASK_NUMBER is requested by MyTaskRedPointManager.refresh through a ModelRequest with method
     * 0, which HttpClientNative sends as a GET, with a type parameter; the answer's data is read
     * for reward_num, the count shown on the task red point. GET_REWARD and RECEIVE_REWARD are two
     * separate paths.
     */
    public static class Mission {
        public static final String GET_REWARD = "https://" + HOST + "/mission/getReward";
        public static final String LEVEL_EXP_RULES = "https://" + HOST + "/mission/levelExpRules";
        public static final String RECEIVE_REWARD = "https://" + HOST + "/mission/receiveReward";
        public static final String TASK_NUMBER = "https://" + HOST + "/mission/taskNumber";
    }

    public static class MultiPk {
        /**
         * Proom, MultiPk and WALLET each define a SEND_GIFT with its own path; only the group name
         * decides which endpoint a call reaches.
         */
        public static final String SEND_GIFT = "https://" + HOST + "/multipk/sendGift";
        public static final String SEND_GIFT_ALL = "https://" + HOST + "/multipk/sendGiftAll";
    }

    public static class MUSIC {
        /**
         * SONG_LIST, HOT_SONG_LIST and SINGER_SONGS are three separate paths under /music.
         */
        public static final String HOT_SONG_LIST = "https://" + HOST + "/music/hotSongList";
        public static final String KTV_RECORD = "https://" + HOST + "/music/ktvRecord";
        public static final String SINGER_SONGS = "https://" + HOST + "/music/singerSongs";
        public static final String SONG_LIST = "https://" + HOST + "/music/songList";
        public static final String START_PLAY = "https://" + HOST + "/music/startPlay";
    }

    public static class Nearby {
        /**
         * VIDEO_FEEDS shares its name with TOPIC.VIDEO_FEEDS but the paths differ,
         * /nearby/videoFeeds against /topic/videoFeeds.
         */
        public static final String DEFAULT_TAB = "https://" + HOST + "/nearby/defaultTab";
        public static final String VIDEO_FEEDS = "https://" + HOST + "/nearby/videoFeeds";
    }

    public static class NewRedPacket {
        public static final String CHECK_DRAW = "https://" + HOST + "/newredpacket/checkDraw";
        public static final String GRAB_PACKET = "https://" + HOST + "/newredpacket/grabPacket";
        public static final String PACKET_DETAIL = "https://" + HOST + "/newredpacket/packetDetail";
    }

    /**
     * Other mixes many endpoints under /other; XIEHOU_HISTORY_MESSAGES and HISTORY_MESSAGES are
     * two separate paths.
     */
    public static class Other {
        public static final String AD_ACTIVE = "https://" + HOST + "/other/adActive";
        public static final String APP_CONFIG = "https://" + HOST + "/other/appConfig";
        public static final String AUDIENCE_LIST = "https://" + HOST + "/other/audienceList";
        public static final String BIND_MOBILE_SETTINGS = "https://" + HOST + "/other/bindMobileSettings";
        public static final String COVER_CHECK = "https://" + HOST + "/other/coverCheck";
        public static final String HISTORY_MESSAGES = "https://" + HOST + "/other/historyMessages";
        public static final String NOBLE_ONLINE_LIST = "https://" + HOST + "/other/nobleOnlineList";
        public static final String PUSH_REGISTER = "https://" + HOST + "/other/pushRegister";
        public static final String REPORT_INVALID_URL = "https://" + HOST + "/other/reportInvalidUrl";
        public static final String SET_INTEREST = "https://" + HOST + "/other/setInterest";
        public static final String SHARE_CONTENT = "https://" + HOST + "/other/shareContent";
        public static final String SUBMIT_INTEREST = "https://" + HOST + "/other/submitInterest";
        public static final String UPLOAD_FILE = "https://" + HOST + "/other/uploadFile";
        public static final String XIEHOU_HISTORY_MESSAGES = "https://" + HOST + "/other/xiehouHistoryMessages";
        /**
         * Unlike every other endpoint this field is neither final nor a compile-time constant: it
         * is built on HOST when the class is first initialized, read at run time on each use, and
         * can be reassigned by any code, after which later readers get the new value.
         */
        public static String upgradeUrl = "https://" + HOST + "/other/upgradeUrl";
    }

    public static class PengPeng {
        public static final String REQUEST_URL = "https://" + HOST + "/pengpeng/requestUrl";
    }

    public static class PKSquare {
        public static final String SQUARE_LIST = "https://" + HOST + "/pksquare/squareList";
    }

    public static class PrivacyLive {
        public static final String BUY_TICKET = "https://" + HOST + "/privacylive/buyTicket";
        public static final String CHECK_PRIVACY = "https://" + HOST + "/privacylive/checkPrivacy";
    }

    public static class Program {
        /**
         * Program's endpoints are six plain paths; DATA and INFO here differ from Checkin.DATA and
         * the INFO of WorldRedPackage.
         */
        public static final String CREATE = "https://" + HOST + "/program/create";
        public static final String DATA = "https://" + HOST + "/program/data";
        public static final String INFO = "https://" + HOST + "/program/info";
        public static final String LIST = "https://" + HOST + "/program/list";
        public static final String ORDER_SUBMIT = "https://" + HOST + "/program/orderSubmit";
        public static final String UPDATE = "https://" + HOST + "/program/update";
    }

    public static class Proom {
        /**
         * SEND_GIFT here is /proom/sendGift, not the /wallet path of WALLET.SEND_GIFT.
         */
        public static final String DELETE_LINKS = "https://" + HOST + "/proom/deleteLinks";
        public static final String MODIFY_AVATAR = "https://" + HOST + "/proom/modifyAvatar";
        public static final String MODIFY_BACKGROUND = "https://" + HOST + "/proom/modifyBackground";
        public static final String MODIFY_COVER = "https://" + HOST + "/proom/modifyCover";
        public static final String POLICY_URL = "https://" + HOST + "/proom/policyUrl";
        public static final String RULES_URL = "https://" + HOST + "/proom/rulesUrl";
        public static final String SEND_GIFT = "https://" + HOST + "/proom/sendGift";
        public static final String USER_MANAGE = "https://" + HOST + "/proom/userManage";
    }

    public static class RANK {
        public static final String GIFT_RANK = "https://" + HOST + "/rank/giftRank";
        public static final String PERSONAL_GIFT_CONTRIBUTION = "https://" + HOST + "/rank/personalGiftContribution";
    }

    public static class Replay {
        public static final String URL = "https://" + HOST + "/replay/url";
    }

    public static class REPLY {
        /**
         * ADD and SEND, like LIST, GET_LIST and COMMENT_LIST, are distinct paths under /reply.
         */
        public static final String ADD = "https://" + HOST + "/reply/add";
        public static final String BY_IDS = "https://" + HOST + "/reply/byIds";
        public static final String COMMENT_LIST = "https://" + HOST + "/reply/commentList";
        public static final String GET_LIST = "https://" + HOST + "/reply/getList";
        public static final String LIST = "https://" + HOST + "/reply/list";
        public static final String SEND = "https://" + HOST + "/reply/send";
    }

    public static class SayHello {
        public static final String CARD_LIST = "https://" + HOST + "/sayhello/cardList";
        public static final String REPLY = "https://" + HOST + "/sayhello/reply";
    }

    public static class SEARCH {
        /**
         * USER, USERS and SEARCH_USER are three distinct paths; SearchUser below holds the same
         * string as SEARCH_USER, so those two names are interchangeable.
         */
        public static final String ALL = "https://" + HOST + "/search/all";
        public static final String CLICK_REPORT = "https://" + HOST + "/search/clickReport";
        public static final String CLICK_STAT = "https://" + HOST + "/search/clickStat";
        public static final String GROUP_URL = "https://" + HOST + "/search/groupUrl";
        public static final String LIVE_URL = "https://" + HOST + "/search/liveUrl";
        public static final String PUBLIC_ROOMS = "https://" + HOST + "/search/publicRooms";
        public static final String SEARCH_CLICK = "https://" + HOST + "/search/searchClick";
        public static final String SEARCH_USER = "https://" + HOST + "/search/searchUser";
        public static final String SUGGEST_WORD = "https://" + HOST + "/search/suggestWord";
        public static final String SearchUser = "https://" + HOST + "/search/searchUser";
        public static final String TOPICS = "https://" + HOST + "/search/topics";
        public static final String USER = "https://" + HOST + "/search/user";
        public static final String USERS = "https://" + HOST + "/search/users";
    }

    public static class SHARE {
        public static final String LIVE_URL = "https://" + HOST + "/share/liveUrl";
        public static final String TREASURE_BOX = "https://" + HOST + "/share/treasureBox";
        /**
         * The one field of SHARE named in lower case; it is still a final compile-time constant
         * like the rest.
         */
        public static final String url = "https://" + HOST + "/share/url";
    }

    public static class ShareLink {
        public static final String CIPHER = "https://" + HOST + "/sharelink/cipher";
        public static final String CIPHER_ACTION = "https://" + HOST + "/sharelink/cipherAction";
        public static final String CIPHER_PARSE = "https://" + HOST + "/sharelink/cipherParse";
    }

    public static class Shop {
        public static final String SHOP_INFO = "https://" + HOST + "/shop/shopInfo";
    }

    public static class SongHigh {
        public static final String FEEDS = "https://" + HOST + "/songhigh/feeds";
    }

    public static class Sync {
        public static final String URL = "https://" + HOST + "/sync/url";
    }

    public static class Tags {
        /**
         * Labels and tags are separate endpoint families: SET_LABELS and SET_TAGS, like
         * SAVE_LABELS and SAVE_TAGS, name different paths, and SAVE_LABELS_URL is a path of its
         * own.
         */
        public static final String ADD_CUSTOM_LABEL = "https://" + HOST + "/tags/addCustomLabel";
        public static final String CHECK_LABELS = "https://" + HOST + "/tags/checkLabels";
        public static final String GET_LABELS = "https://" + HOST + "/tags/getLabels";
        public static final String GET_TAGS = "https://" + HOST + "/tags/getTags";
        public static final String GET_USER_TAGS = "https://" + HOST + "/tags/getUserTags";
        public static final String LIST_URL = "https://" + HOST + "/tags/listUrl";
        public static final String MARK_LABELS = "https://" + HOST + "/tags/markLabels";
        public static final String MY_LABELS = "https://" + HOST + "/tags/myLabels";
        public static final String OTHER_LABELS = "https://" + HOST + "/tags/otherLabels";
        public static final String SAVE_LABELS = "https://" + HOST + "/tags/saveLabels";
        public static final String SAVE_LABELS_URL = "https://" + HOST + "/tags/saveLabelsUrl";
        public static final String SAVE_MY_LABELS = "https://" + HOST + "/tags/saveMyLabels";
        public static final String SAVE_TAGS = "https://" + HOST + "/tags/saveTags";
        public static final String SET_LABELS = "https://" + HOST + "/tags/setLabels";
        public static final String SET_TAGS = "https://" + HOST + "/tags/setTags";
        public static final String SET_USER_TAGS = "https://" + HOST + "/tags/setUserTags";
        public static final String UNSET_LABELS = "https://" + HOST + "/tags/unsetLabels";
    }

    /**
     * A separate group from Mission: its one path begins with /task, not /mission.
     */
    public static class TASK {
        public static final String RECEIVE_SUN = "https://" + HOST + "/task/receiveSun";
    }

    public static class TitleCategory {
        public static final String GET_ALL_TAGS = "https://" + HOST + "/titlecategory/getAllTags";
        public static final String GET_CATEGORIES = "https://" + HOST + "/titlecategory/getCategories";
        public static final String SAVE_MY_TAGS = "https://" + HOST + "/titlecategory/saveMyTags";
    }

    public static class TOPIC {
        public static final String ADD_VIDEO = "https://" + HOST + "/topic/addVideo";
        public static final String PUBLISH_VIDEO = "https://" + HOST + "/topic/publishVideo";
        public static final String VIDEO_FEEDS = "https://" + HOST + "/topic/videoFeeds";
        public static final String VIDEO_LIST = "https://" + HOST + "/topic/videoList";
        /** Publishes a picture post (PictureUploadManager). */
        public static final String PUBLISH_PICTURE = "https://" + HOST + "/topic/publishPicture";
    }

    public static class USER {
        /**
         * USERS_INFO and USER_INFO_LIST differ from Login.USER_INFO and Login.USERS; the group
         * name decides the path.
         */
        public static final String DELETE_TRUSTED_DEVICES = "https://" + HOST + "/user/deleteTrustedDevices";
        public static final String FREEZE = "https://" + HOST + "/user/freeze";
        public static final String FRIENDS_LIST = "https://" + HOST + "/user/friendsList";
        public static final String GET_AUDIENCES = "https://" + HOST + "/user/getAudiences";
        public static final String IS_FOLLOWED = "https://" + HOST + "/user/isFollowed";
        public static final String IS_FRIEND = "https://" + HOST + "/user/isFriend";
        public static final String MY_ACHIEVEMENT = "https://" + HOST + "/user/myAchievement";
        public static final String TRUSTED_DEVICES = "https://" + HOST + "/user/trustedDevices";
        public static final String UNFREEZE = "https://" + HOST + "/user/unfreeze";
        public static final String USERS_INFO = "https://" + HOST + "/user/usersInfo";
        public static final String USER_INFO_LIST = "https://" + HOST + "/user/userInfoList";
        public static final String VIP_CLUB_LEVEL = "https://" + HOST + "/user/vipClubLevel";
        public static final String VIP_CLUB_LIST = "https://" + HOST + "/user/vipClubList";
        public static final String VIP_CLUB_PUSH = "https://" + HOST + "/user/vipClubPush";
    }

    public static class VIDEO {
        /**
         * These upload paths lie under /video and are separate from Other.UPLOAD_FILE, which lies
         * under /other.
         */
        public static final String UPLOAD_COMPLETE = "https://" + HOST + "/video/uploadComplete";
        public static final String UPLOAD_SLICE = "https://" + HOST + "/video/uploadSlice";
        public static final String UPLOAD_TICKET = "https://" + HOST + "/video/uploadTicket";
    }

    public static class VirtualImage {
        /**
         * cartBuyUrl and cartGiveUrl below hold the same strings as CART_BUY_URL and
         * CART_GIVE_URL, so each pair names one endpoint.
         */
        public static final String AUTHOR_NO_EXPIRE_GOODS = "https://" + HOST + "/virtualimage/authorNoExpireGoods";
        public static final String CART_BUY_URL = "https://" + HOST + "/virtualimage/cartBuyUrl";
        public static final String CART_GIVE_URL = "https://" + HOST + "/virtualimage/cartGiveUrl";
        public static final String GET_ROLE_LIST = "https://" + HOST + "/virtualimage/getRoleList";
        public static final String GET_VERSION = "https://" + HOST + "/virtualimage/getVersion";
        public static final String HALL_IMAGE = "https://" + HOST + "/virtualimage/hallImage";
        public static final String HALL_IMAGE_INFO = "https://" + HOST + "/virtualimage/hallImageInfo";
        public static final String MALL_GOODS_LIST = "https://" + HOST + "/virtualimage/mallGoodsList";
        public static final String MINE_GOODS_LIST = "https://" + HOST + "/virtualimage/mineGoodsList";
        public static final String SAVE_PROPERTY = "https://" + HOST + "/virtualimage/saveProperty";
        public static final String cartBuyUrl = "https://" + HOST + "/virtualimage/cartBuyUrl";
        public static final String cartGiveUrl = "https://" + HOST + "/virtualimage/cartGiveUrl";
    }

    public static class VirtualPK {
        /**
         * All under /virtualpk; ARENA_AWARD and ARENA_SYNC_AWARD, like RANDOM_EXPEDITION_ENTITY
         * and RANDOM_EXPEDITION_INVADE, are separate paths despite their shared prefixes.
         */
        public static final String ARENA_AWARD = "https://" + HOST + "/virtualpk/arenaAward";
        public static final String ARENA_CHALLENGE = "https://" + HOST + "/virtualpk/arenaChallenge";
        public static final String ARENA_HOME = "https://" + HOST + "/virtualpk/arenaHome";
        public static final String ARENA_PREPARE = "https://" + HOST + "/virtualpk/arenaPrepare";
        public static final String ARENA_RECORD = "https://" + HOST + "/virtualpk/arenaRecord";
        public static final String ARENA_SYNC_AWARD = "https://" + HOST + "/virtualpk/arenaSyncAward";
        public static final String AUTHOR_INFO = "https://" + HOST + "/virtualpk/authorInfo";
        public static final String GUARD_INVADE = "https://" + HOST + "/virtualpk/guardInvade";
        public static final String OCCUPIED_USERS = "https://" + HOST + "/virtualpk/occupiedUsers";
        public static final String PAYMENT = "https://" + HOST + "/virtualpk/payment";
        public static final String PK_CONFIG = "https://" + HOST + "/virtualpk/pkConfig";
        public static final String PK_INFO = "https://" + HOST + "/virtualpk/pkInfo";
        public static final String PK_MESSAGE = "https://" + HOST + "/virtualpk/pkMessage";
        public static final String PK_RULES = "https://" + HOST + "/virtualpk/pkRules";
        public static final String PK_STATUS = "https://" + HOST + "/virtualpk/pkStatus";
        public static final String RANDOM_EXPEDITION_ENTITY = "https://" + HOST + "/virtualpk/randomExpeditionEntity";
        public static final String RANDOM_EXPEDITION_INVADE = "https://" + HOST + "/virtualpk/randomExpeditionInvade";
        public static final String REVENGE_FIGHT = "https://" + HOST + "/virtualpk/revengeFight";
        public static final String SEND_INVADE = "https://" + HOST + "/virtualpk/sendInvade";
        public static final String VIRTUAL_GUARD_INFO = "https://" + HOST + "/virtualpk/virtualGuardInfo";
        public static final String VIRTUAL_NOTICE = "https://" + HOST + "/virtualpk/virtualNotice";
    }

    public static class Voice {
        /**
         * Voice.PUBLISH and Vote.PUBLISH share a field name but lie under /voice and /vote.
         */
        public static final String PUBLISH = "https://" + HOST + "/voice/publish";
    }

    public static class VoiceLive {
        /**
         * Named in lower camel case, the same spelling as its path segment.
         */
        public static final String pliveCommonBackgrounds = "https://" + HOST + "/voicelive/pliveCommonBackgrounds";
    }

    public static class VoiceSign {
        public static final String DELETE_URL = "https://" + HOST + "/voicesign/deleteUrl";
        public static final String GUIDE_LIST = "https://" + HOST + "/voicesign/guideList";
    }

    public static class Vote {
        public static final String PUBLISH = "https://" + HOST + "/vote/publish";
    }

    public static class WALLET {
        /**
         * ACCOUNT, ACCOUNT_INFO and GET_ACCOUNT are three separate paths; pick by value, not by
         * the look of the name.
         */
        public static final String ACCOUNT = "https://" + HOST + "/wallet/account";
        public static final String ACCOUNT_INFO = "https://" + HOST + "/wallet/accountInfo";
        public static final String BACKPACK_LIST = "https://" + HOST + "/wallet/backpackList";
        public static final String CHARGE_BY_PACK = "https://" + HOST + "/wallet/chargeByPack";
        public static final String CHARGE_BY_PRICE = "https://" + HOST + "/wallet/chargeByPrice";
        public static final String CHARGE_PACKS = "https://" + HOST + "/wallet/chargePacks";
        public static final String CHIP_GIFT_OPEN = "https://" + HOST + "/wallet/chipGiftOpen";
        public static final String CONFIRM_ORDER = "https://" + HOST + "/wallet/confirmOrder";
        public static final String COUPON_ALL_AND_SETTING = "https://" + HOST + "/wallet/couponAllAndSetting";
        public static final String COUPON_LIST = "https://" + HOST + "/wallet/couponList";
        public static final String DIRECT_SEND_GIFT = "https://" + HOST + "/wallet/directSendGift";
        public static final String DISCOUNT_CALCULATION = "https://" + HOST + "/wallet/discountCalculation";
        /**
         * FLYSCREEN_LIST and FLY_SCREEN_LIST differ only in the letter case of their paths;
         * resolve compares only the host ignoring case and keeps the path exactly as written.
         */
        public static final String FLYSCREEN_LIST = "https://" + HOST + "/wallet/flyscreenList";
        public static final String FLY_SCREEN_LIST = "https://" + HOST + "/wallet/flyScreenList";
        public static final String GET_ACCOUNT = "https://" + HOST + "/wallet/getAccount";
        public static final String GET_INFO = "https://" + HOST + "/wallet/getInfo";
        public static final String GET_WALLET = "https://" + HOST + "/wallet/getWallet";
        public static final String GIFT_FILTER_LIST = "https://" + HOST + "/wallet/giftFilterList";
        public static final String GIFT_LIST = "https://" + HOST + "/wallet/giftList";
        public static final String GIFT_TITLE_INFO = "https://" + HOST + "/wallet/giftTitleInfo";
        public static final String GIFT_VERSION = "https://" + HOST + "/wallet/giftVersion";
        public static final String NOBILITY_RANK_SEARCH = "https://" + HOST + "/wallet/nobilityRankSearch";
        public static final String ONE_KEY_PAY = "https://" + HOST + "/wallet/oneKeyPay";
        public static final String ORDER_STATUS = "https://" + HOST + "/wallet/orderStatus";
        public static final String PACK_PRICE_CHARGE = "https://" + HOST + "/wallet/packPriceCharge";
        public static final String PAY_COUPON = "https://" + HOST + "/wallet/payCoupon";
        public static final String PK_SEND_GIFT = "https://" + HOST + "/wallet/pkSendGift";
        public static final String POCKET = "https://" + HOST + "/wallet/pocket";
        public static final String PROXY_SEND_LIST = "https://" + HOST + "/wallet/proxySendList";
        public static final String RED_PACKET_RULE = "https://" + HOST + "/wallet/redPacketRule";
        public static final String REPEAT_GIFT_CALLBACK = "https://" + HOST + "/wallet/repeatGiftCallback";
        public static final String SEARCH_HIDDEN_RANK = "https://" + HOST + "/wallet/searchHiddenRank";
        public static final String SEND_GIFT = "https://" + HOST + "/wallet/sendGift";
        public static final String VIRTUAL_BALANCE = "https://" + HOST + "/wallet/virtualBalance";
        public static final String VIRTUAL_MONEY = "https://" + HOST + "/wallet/virtualMoney";
        public static final String VOUCHER_SEND_GIFT = "https://" + HOST + "/wallet/voucherSendGift";
    }

    /**
     * A separate group from NewRedPacket: its paths begin with /worldredpackage, and its INFO and
     * DETAIL do not share a path with PACKET_DETAIL there.
     */
    public static class WorldRedPackage {
        public static final String DETAIL = "https://" + HOST + "/worldredpackage/detail";
        public static final String GET_BY_ID = "https://" + HOST + "/worldredpackage/getById";
        public static final String INFO = "https://" + HOST + "/worldredpackage/info";
        public static final String LIMITING = "https://" + HOST + "/worldredpackage/limiting";
        public static final String LIST = "https://" + HOST + "/worldredpackage/list";
        public static final String RECEIVE = "https://" + HOST + "/worldredpackage/receive";
    }
}
