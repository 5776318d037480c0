/*
 * Turns app actions into named analytics events, each sent to StatAgent as a map from string to
 * string. The three-argument onEvent is the main path. It drops the report when the context is
 * null and puts an empty map in place of a null one. It then sends at count 1, level L5 and scope
 * A. The key/value overloads and most named reporters build a map and feed that path, so setUid
 * and setAbTestTag should run before reports that need those values. Shared mutable state is
 * limited to uid, abTestTag and the giftParams map that the two gift reporters reuse.
 */
package com.bralefen.statistics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.qpush.report.EventExtra;
import com.qihoo.qpush.report.StatAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Static facade over StatAgent. Most report methods build a string map and pass it through
 * onEvent(Context, String, HashMap), which adds the current uid and the A/B tag. onTimeEvent,
 * onDIDEvent, onSMEvent and the page, pause, resume and push methods call StatAgent directly, so
 * they carry neither.
 */
public class EventAgentWrapper {
    /**
     * Type codes for onFlyViewClick: 1 selects the host event and 2 the viewer event; any other
     * value makes that method report nothing.
     */
    public static final int FLY_VIEW_CLICK_LIVE = 1;
    public static final int FLY_VIEW_CLICK_WATCH = 2;
    public static final String NOTIFICATION_BATCH = "notification_batch";
    public static final String NOTIFICATION_TRACEID = "notification_traceid";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final boolean QHC = true;
    public static final String VIDEO_TAB_AD_PAGE_LIST = "list";
    public static final String VIDEO_TAB_AD_PAGE_SQUARE = "square";

    /**
     * Passed unchanged as the last argument of every three-argument onEvent call. It stays null
     * until setAbTestTag runs, and each later call replaces it for all subsequent reports from any
     * caller.
     */
    private static EventExtra abTestTag;

    public static void setAbTestTag(EventExtra abTestTag) {
        EventAgentWrapper.abTestTag = abTestTag;
    }

    /**
     * A null context ends the call without sending anything. The map is the caller's own instance
     * and is not copied before the put below, so after return it also holds the __user__ entry. A
     * map reused for another report already carries it, and a __user__ key set by the caller is
     * overwritten.
     */
    public static void onEvent(Context context, String strEvent,
                                HashMap<String, String> eventValueMap) {
        if (context == null) {
            return;
        }
        if (eventValueMap == null) {
            eventValueMap = new HashMap<String, String>();
        }
        // uid here is the static field. A method parameter named uid elsewhere in this class never
        // reaches this line, so reports that take a uid parameter send two user values: their own
        // "uid" key and this __user__ one.
        eventValueMap.put("__user__", uid);
        // Delivery settings are fixed here: count 1, level L5, scope A. Statistics.eventTag is
        // read at call time, so each report carries its current value.
        StatAgent.onEvent(context, strEvent, eventValueMap, 1, StatAgent.EventLevel.L5, StatAgent.EventScope.A, Statistics.eventTag, abTestTag);
    }

    /**
     * durValue goes into StatAgent's duration slot. This path skips the funnel above, so no
     * __user__ entry and no tags are attached. A null map picks the StatAgent overload that takes
     * no map, rather than sending an empty one.
     */
    public static void onTimeEvent(Context context, String strEvent,
                                    HashMap<String, String> eventValueMap, int durValue) {
        if (context == null) {
            return;
        }
        if (eventValueMap == null) {
            StatAgent.onEvent(context, strEvent, durValue);
        } else {
            StatAgent.onEvent(context, strEvent, eventValueMap, durValue);
        }
    }

    /**
     * Sends an event with no fields of its own. The null map passed on is replaced by an empty
     * one, so the report still carries __user__.
     */
    public static void onEvent(Context context, String strEvent) {
        if (context == null) {
            return;
        }
        // The cast makes the call resolve to the map overload explicitly.
        onEvent(context, strEvent, (HashMap<String, String>) null);
    }

    /**
     * Passes a null map, so StatAgent receives only the name and the duration.
     */
    public static void onTimeEvent(Context context, String strEvent, int durValue) {
        onTimeEvent(context, strEvent, null, durValue);
    }

    /**
     * Wraps a single pair in a fresh map. A null key or value is kept as it is, because HashMap
     * accepts both.
     */
    public static void onEvent(Context context, String strEvent, String key, String value) {
        HashMap<String, String> eventValueMap = new HashMap<String, String>();
        eventValueMap.put(key, value);
        onEvent(context, strEvent, eventValueMap);
    }

    /**
     * If key1 equals key2 the second put replaces the first, so ("page","a","page","b") sends only
     * page=b.
     */
    public static void onEvent(Context context, String strEvent, String key1, String value1, String key2, String value2) {
        HashMap<String, String> eventValueMap = new HashMap<String, String>();
        eventValueMap.put(key1, value1);
        eventValueMap.put(key2, value2);
        onEvent(context, strEvent, eventValueMap);
    }

    /**
     * liveId is sent as its decimal string, so 1234 becomes "1234". The callers pass event code 1
     * when a live message arrives and 2 when one is displayed.
     */
    private static void pushLiveMessageEvent(Context context, int liveId,int event) {
        StatAgent.onPushEvent(context,String.valueOf(liveId), event);
    }

    /**
     * The event name is built from the runtime class of the context and the two parts. For
     * example, a context of class MainActivity with act "tab" and event "click" gives
     * "MainActivity_tab_click". A null context, act or event drops the report without notice.
     */
    public static void onClickEvent(Context context, String act, String event, HashMap<String, String> param) {
        if (context == null) {
            return;
        }
        if (act == null) {
            return;
        }
        if (event == null) {
            return;
        }
        String clsname = context.getClass().getSimpleName();
        onEvent(context, clsname + NAME_DIVIDER + act + NAME_DIVIDER + event, param);
    }

    /**
     * Same naming as the four-argument form, with only the __user__ field attached.
     */
    public static void onClickEvent(Context context, String act, String event) {
        onClickEvent(context, act, event, null);
    }

    /**
     * Current user id that onEvent sends as __user__. The field is public, so it can be assigned
     * directly as well as through setUid. Reports made before it is set carry the initial value
     * shown here.
     */
    public static String uid = "";

    public static void setUid(String id) {
        uid = id;
    }


    /**
     * Writes the page name to the debug log before passing it to StatAgent. There is no context
     * check here, so a null context goes straight to StatAgent.
     */
    public static void onPagestart(Context context, String pageName) {
        Log.d("pathTracer start", pageName);
        StatAgent.onPageStart(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d("pathTracer end", pageName);
        StatAgent.onPageEnd(context, pageName);
    }

    /**
     * Direct pass-throughs with no null check on context and no __user__ or tags attached; the
     * same holds for onResume below.
     */
    public static void onPause(Context context) {
        StatAgent.onPause(context);
    }

    public static void onResume(Context context) {
        StatAgent.onResume(context);
    }

    /**
     * Forwards the push report unchanged; the level and message id are whatever the caller
     * supplies.
     */
    public static void onPushEvent(Context context, String strEvent, int level, String strMsgId) {
        StatAgent.onPushEvent(context, strEvent, level, strMsgId);
    }

    /**
     * Routed through onTimeEvent, so value travels in the duration slot and the map with its
     * single tag field is sent without __user__.
     */
    public static void onViewBrowseCount(Context context, String tag, int value) {
        HashMap<String, String> eventValueMap = new HashMap<String, String>();
        eventValueMap.put("tag", tag);
        onTimeEvent(context, "view_browse_count", eventValueMap, value);
    }

    /**
     * 分享成功，邀请关注接口(仅用于邀请)
     */
    public static void onInviteShareEvent(Context context, String uid) {
        // The uid argument is the parameter, not the static field, so the report carries the given
        // id under "uid" and the current user under "__user__".
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", uid);
        EventAgentWrapper.onEvent(context, "share_invite_click", paramsMap);
    }

    /**
     * 消息页邀请框展示
     */
    public static void onInviteSharedShowEvent(Context context, String uid) {
        // Same two user values as the invite share report, under the event for the invite box
        // being shown.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", uid);
        EventAgentWrapper.onEvent(context, "shared_invite_show", paramsMap);
    }

    /**
     * 点击首页tab
     */
    public static void onHomeTabClickEvent(Context context, String tabname) {
        // String.valueOf on a String turns null into the text "null", so this key never holds a
        // null value. The tid reports below use the same call, while
        // onTopicLivingpickcoverClickevent puts tid raw and can send a null value.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tabname", String.valueOf(tabname));
        EventAgentWrapper.onEvent(context, "home_tab_click", params);
    }

    public static void onNormalTopicEvent(Context context, String tid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(tid));
        EventAgentWrapper.onEvent(context, "normal_topic_click", params);
    }

    /**
     * 点击话题按钮
     */
    public static void onTopicClickEvent(Context context, String tid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(tid));
        EventAgentWrapper.onEvent(context, "topic_click", params);
    }

    public static void onTopicLivingpickcoverClickevent(Context context, String tid) {
        HashMap<String, String> params = new HashMap<String, String>();
        // tid is put without String.valueOf, so a null tid is stored as a null map value.
        params.put("tid", tid);
        EventAgentWrapper.onEvent(context, "topic_livingpickcover_click", params);
    }

    //获奖话题
    public static void onRewardTopicEvent(Context context, String tid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid", String.valueOf(tid));
        EventAgentWrapper.onEvent(context, "reward_topic_click", params);
    }

    public static void onActiveSucessEvent(Context context, String mode) {
        // The mode becomes part of the event name: "wx" gives "active_success_wx", and a null mode
        // gives "active_success_null" because %s prints null that way. No fields besides __user__
        // are sent.
        EventAgentWrapper.onEvent(context, String.format("active_success_%s", mode));
    }

    public static void onLogingSucessEvent(Context context, String mode) {
        // Same naming scheme with the login_success_ prefix, for example "phone" gives
        // "login_success_phone".
        EventAgentWrapper.onEvent(context, String.format("login_success_%s", mode));
    }

    public static void onShareForward(Context context, String relatedId,
                                      int from) {
        // from is converted with String.valueOf, so 3 is sent as "3"; the event name comes from
        // Events.SHARE_FORWARD.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("relatedId", relatedId);
        params.put("from", String.valueOf(from));
        EventAgentWrapper.onEvent(context, Events.SHARE_FORWARD, params);
    }

    /**
     * 分享成功
     */
    public static void onShareSuccess(Context context, String channel, String relatedId, int from, String text, String page,
                                      String type, String orgLiveId, String orgAuId) {
        // Builds eight fields. text goes through String.valueOf, so a null text is sent as "null",
        // while the other string fields keep null values as they are.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel", channel);
        params.put("relatedId", relatedId);
        params.put("from", String.valueOf(from));
        params.put("textMD5", String.valueOf(text));
        params.put("page", page);
        params.put("type", type);
        params.put("origin_liveid", orgLiveId);
        params.put("origin_authorid", orgAuId);
        onEvent(context, "share_content_success", params);
    }

    public static void onShareFailed(Context context, String channel, String relatedId, int from, String errcode) {
        // Shares channel, relatedId and from with the success and cancel reports and adds errCode;
        // the three reports differ mainly by event name.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel", channel);
        params.put("relatedId", relatedId);
        params.put("from", String.valueOf(from));
        params.put("errCode", errcode);
        onEvent(context, "share_content_failed", params);
    }

    public static void onShareCancel(Context context, String channel, String relatedId, int from) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel", channel);
        params.put("relatedId", relatedId);
        params.put("from", String.valueOf(from));
        onEvent(context, "share_content_cancel", params);
    }

    public static void onLiveEndWonderfulHour(Context context) {
        // The null map is replaced inside onEvent, so only __user__ is sent.
        EventAgentWrapper.onEvent(context, "share_jingcaishunjian", null);
    }

    public static void onContentShare(Context context, String channel, String relatedId, String page, String type, String orgLiveId, String orgAuthorId) {
        // The six string fields are put exactly as given, nulls included. The five-argument
        // overload further down calls this with empty origin values.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("channel", channel);
        paramsMap.put("relatedId", relatedId);
        paramsMap.put("page", page);
        paramsMap.put("type", type);
        paramsMap.put("origin_liveid", orgLiveId);
        paramsMap.put("origin_authorid", orgAuthorId);
        EventAgentWrapper.onEvent(context, "share_event", paramsMap);
    }

    /**
     * 支付
     */
    public static void onPayment(Context context, Events.PaymentChannel channel, Events.PaymentStatus status) {
        // If either enum is missing, the call ends with nothing reported. name() gives the
        // constant's declared identifier, and that text is what channel and status carry.
        if (channel == null || status == null)
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel.name());
        map.put("status", status.name());
        EventAgentWrapper.onEvent(context, Events.PAYMENT, map);
    }

    public static void onLiveFinishShareClick(Context context, String liveid, String channel) {
        // Uses the two-pair helper, so the map holds liveId and channel.
        EventAgentWrapper.onEvent(context, "live_finish_share_click", "liveId", liveid, "channel", channel);
    }

    public static void onShareButtonClick(Context context, String page) {
        EventAgentWrapper.onEvent(context, "share_button_click", "page", page);
    }

    public static void onAuthorShareClick(Context context, String liveId) {
        // Uses the same event name as onShareButtonClick but puts a liveId key instead of page, so
        // the two are told apart by which key is present.
        EventAgentWrapper.onEvent(context, "share_button_click", "liveId", liveId);
    }

    public static void onTagButtonClick(Context context, String page) {
        EventAgentWrapper.onEvent(context, "tag_button_click", "page", page);
    }

    public static void onPublishVideoShareClick(Context context, String page, String channel) {
        // The page argument is used as the event name itself, with channel as the only field.
        EventAgentWrapper.onEvent(context, page, "channel", channel);
    }

    public static void onShareDistrict(Context context, String district) {
        // district is sent under the key "share".
        EventAgentWrapper.onEvent(context, "live_anchor_local_share", "share", district);
    }

    public static void localEnterClickLocal(Context context) {
        // Name-only reports: the event name comes from Events and only __user__ is attached, as in
        // the two methods that follow.
        EventAgentWrapper.onEvent(context, Events.LOCAL_ENTER_CLICK_LOCAL);
    }

    public static void localEnterClickCity(Context context) {
        EventAgentWrapper.onEvent(context, Events.LOCAL_ENTER_CLICK_CITY);
    }

    /*地区统计点击*/
    public static void localClickEnter(Context context) {
        EventAgentWrapper.onEvent(context, Events.LOCAL_CLICK_ENTER);

    }

    /*地区统计浏览数据*/
    public static void localBrowseData(Context context, int localdata, String localcount, int recommondata, String recmondcount, int hotdata, String hotcount) {
        // Values are turned into text by concatenating with "", so the int 7 gives "7", and a null
        // String count becomes "null" rather than a null value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("nearby_data", "" + localdata);
        map.put("unknow_data", "" + recommondata);
        map.put("recommend_data", "" + hotdata);
        map.put("nearby_data_count", "" + localcount);
        map.put("unknow_data_count", "" + recmondcount);
        map.put("recommend_data_count", "" + hotcount);
        EventAgentWrapper.onEvent(context, Events.LOCAL_BROWSE_DATA, map);
    }

    public static void slideLivingroom(Context context, double distance, String relateid) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // relateid is included only when it is non-null and non-empty. distance is always sent,
        // formatted by double-to-string concatenation, so 1.5 gives "1.5" and 2 gives "2.0".
        if (!TextUtils.isEmpty(relateid)) {
            paramsMap.put("relateid", relateid);
        }
        paramsMap.put("distance", "" + distance);
        EventAgentWrapper.onEvent(context, Events.SLIDE_LIVINGROOM, paramsMap);
    }

    public static void localEnterLivingroom(Context context, float distance, String relateid) {
        // Float counterpart of slideLivingroom with the same relateid rule; 2.5f is sent as "2.5".
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(relateid)) {
            paramsMap.put("relateid", relateid);
        }
        paramsMap.put("distance", "" + distance);
        EventAgentWrapper.onEvent(context, Events.LOCAL_ENTER_LIVINGROOM, paramsMap);
    }

    public static void yearbag_notice(Context context) {
        // Each yearbag method passes a new empty map. The result is the same as passing null: a
        // map that holds only __user__.
        onEvent(context, "yearbag_notice", new HashMap<String, String>());
    }

    public static void yearbag_toroom(Context context) {
        onEvent(context, "yearbag_toroom", new HashMap<String, String>());
    }

    public static void yearbag_listbar(Context context) {
        onEvent(context, "yearbag_listbar", new HashMap<String, String>());
    }

    public static void yearbag_click(Context context) {
        onEvent(context, "yearbag_click", new HashMap<String, String>());
    }

    public static void yearbag_list_click(Context context) {
        onEvent(context, "yearbag_list_click", new HashMap<String, String>());
    }


    /**
     * Separator that onClickEvent places between the class name, act and event; changing it
     * renames every click event built there.
     */
    public static final String NAME_DIVIDER = "_";

    public static void onVideoOverShareEvent(Context context, String url, String type) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The url argument is sent under the key relateid.
        paramsMap.put("relateid", url);
        paramsMap.put("type", type);
        EventAgentWrapper.onEvent(context, Events.VIDEO_OVER_SHARE, paramsMap);
    }

    /**
     * Home Page页面
     * 栏目点击事件
     */
    public static void onChannelTabClickEvent(Context context, String uid) {
        // The uid parameter fills the "uid" key and is separate from the __user__ value that
        // onEvent adds.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        onEvent(context, Events.CHANNEL_TAB_CLICK, params);
    }

    /**
     * Home Page页面
     * Channel页：点击频道卡片
     */
    public static void onChannelListItemClickEvent(Context context,
                                                   String uid, String channelName, String liveId) {
        // Three plain puts, with liveId stored under the lowercase key "liveid".
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("channelName", channelName);
        params.put("liveid", liveId);

        onEvent(context, Events.CHANNEL_LIST_ITEM_CLICK, params);
    }

    /**
     * Home Page页面
     * Channel页：点击「查看更多」
     */
    public static void onChannelMoreClickEvent(Context context,
                                               String uid, String channelName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("channelName", channelName);

        onEvent(context, Events.CHANNEL_MORE_CLICK, params);
    }

    /**
     * Home Page页面
     * Channel页：查看最详细频道列表分类点击事件
     */
    public static void onChannelDetailClickEvent(Context context,
                                                 String uid, String channelName, String type, String liveId) {
        // Detail clicks add type next to the channel name and live id, under
        // Events.CHANNEL_DETAIL_CLICK.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("channelName", channelName);
        params.put("type", type);
        params.put("liveid", liveId);

        onEvent(context, Events.CHANNEL_DETAIL_CLICK, params);
    }

    public static void onCheckUpdateClickEvent(Context context, String uid) {
        // Only the given uid is sent, next to __user__.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);

        onEvent(context, "check_update_click", params);
    }

    public static void onHideCommentBtnEvent(Context context) {
        // Name-only reports through the two-argument onEvent, each carrying just __user__, as do
        // the two methods that follow.
        onEvent(context, Events.hide_comment_button);
    }

    public static void onShowCommentBtnEvent(Context context) {
        onEvent(context, Events.show_comment_button);
    }

    public static void onMusicBtnEvent(Context context) {
        onEvent(context, Events.show_music_button);
    }

    /**
     * Home Page页面
     * Recommend页：Hot Tab点击事件
     */
    public static void onHotTabClickEvent(Context context, String uid) {
        // The hot and latest tab reports send the same uid field and differ only by their Events
        // name.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        onEvent(context, Events.HOT_TAB_CLICK, params);
    }

    /**
     * Home Page页面
     * Recommend页：Latest Tab点击事件
     */
    public static void onLastestTabClickEvent(Context context, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        onEvent(context, Events.LASTEST_TAB_CLICK, params);
    }

    public static void onAuthJgMobileCert(Context context,String phone,String time){
        // Both mobile certificate reports use the same two keys, code and operator, and differ
        // only by event name.
        HashMap<String, String> map = new HashMap<>();
        map.put("code", phone);
        map.put("operator", time);
        onEvent(context, "auth_jg_mobile_cert", map);
    }

    public static void onJgMobileCertPrelogin(Context context,String phone,String time){
        HashMap<String, String> map = new HashMap<>();
        map.put("code", phone);
        map.put("operator", time);
        onEvent(context, "jg_mobile_cert_prelogin", map);
    }

    /*网络连接错误*/
    public static void onNetErrorEvent(Context context,String tag ,String userId,String errMsg,String netWork,String timestamp,String timezone,
                                       String request,String lng,String lat,String province,String city,String district,String osVersion,String deviceToken)
    {
        // Collects sixteen fields for a network failure. platform is fixed to "android", and
        // country is read from the device's default Locale at call time, so a default of en_US
        // gives "US". All other values are put as the caller passes them.
        HashMap<String, String> map = new HashMap<>();
        map.put("tag", tag);
        map.put("userid", userId);
        map.put("errmsg", errMsg);
        map.put("network", netWork);
        map.put("platform", "android");
        map.put("timestamp", timestamp);
        map.put("timezone", timezone);
        map.put("requesturl", request);
        map.put("lng", lng);
        map.put("lat",lat);
        map.put("country",Locale.getDefault().getCountry());
        map.put("province",province);
        map.put("city",city);
        map.put("town", district);
        map.put("osver", osVersion);
        map.put("ver", deviceToken);
        onEvent(context, "net_error_event", map);
    }
    public  static void onImPictureOriginalNew(Context context, String size, String time, String province,
                                                      String city, String dispatchTime, String downloadTime){
        // The four IM picture reports build identical six-field maps and differ only by event
        // name. dispatchTime travels as signtime and downloadTime as downloadtime.
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", time);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", dispatchTime);
        map.put("downloadtime", downloadTime);
        onEvent(context, Events.ImPictureOriginalNew, map);
    }
    public  static void onImPictureThumbnailNew(Context context, String size, String time, String province,
                                                       String city, String dispatchTime, String downloadTime){
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", time);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", dispatchTime);
        map.put("downloadtime", downloadTime);
        onEvent(context, Events.ImPictureThumbnailNew, map);
    }
    public  static void onImPictureOriginal(Context context, String size, String time, String province,
                                                      String city, String dispatchTime, String downloadTime){
        // Same fields as the New variants above, sent under the event names without the New
        // suffix.
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", time);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", dispatchTime);
        map.put("downloadtime", downloadTime);
        onEvent(context, Events.ImPictureOriginal, map);
    }
    public  static void onImPictureThumbnail(Context context, String size, String time, String province,
                                                       String city, String dispatchTime, String downloadTime){
        HashMap<String, String> map = new HashMap<>();
        map.put("size", size);
        map.put("time", time);
        map.put("province", province);
        map.put("city", city);
        map.put("signtime", dispatchTime);
        map.put("downloadtime", downloadTime);
        onEvent(context, Events.ImPictureThumbnail, map);
    }

    public static void onAdsClick(Context context, String aid, int position) {
        // position is sent as decimal text, so 4 becomes "4".
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("position", String.valueOf(position));
        onEvent(context, "ads_click", params);
    }

    /**
     * 批量关注统计
     */
    public static void onFocuseMultiEvent(Context context, String otherUid) {
        // Splits a comma-separated list and sends one focuse_event per non-empty id, each with
        // liveid "0". For "a,,b", split gives "a", "" and "b", and the empty middle is skipped, so
        // two events go out. Trailing empty elements are dropped by split itself, so "a,b," also
        // sends two.
        String[] ids = otherUid.split(",");
        for (String id : ids) {
            if (id.length() > 0) {
                onFocuseEvent(context, id, "0");
            }
        }
    }

    public static void onFocuseEvent(Context context, String uid, String liveid) {
        // The uid parameter goes under "uid". liveid is sent as given, and it is "0" when the call
        // comes from onFocuseMultiEvent.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("liveid", liveid);
        onEvent(context, "focuse_event", params);
    }

    public static void onFocuseCancelEvent(Context context, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        onEvent(context, "cancel_focuse_event", params);
    }

    public static void tagAdClick(Context context, String tagName, boolean isSuperTag) {
        HashMap<String, String> params = new HashMap<>();
        // With isSuperTag the name is prefixed, so "music" becomes "super_tag_music". A null name
        // becomes "super_tag_null" with the flag, and "null" without it because of String.valueOf.
        params.put("tagname", String.valueOf(isSuperTag ? "super_tag_" + tagName : tagName));
        onEvent(context, Events.ClickFeedTagAd, params);
    }

    public static void superFeedBrowse(Context context, String tag, String liveId, String uid, boolean isSuperTag) {
        // Any exception thrown while building or sending this report is caught and discarded, so a
        // failed report never reaches the caller.
        try {
            if (isSuperTag) {
                // The startsWith test leaves an already prefixed tag as it is: "super_tag_music"
                // stays unchanged while "music" gains the prefix. A null tag is left null and then
                // sent as "null".
                if (tag != null && !tag.startsWith("super_tag_")) {
                    tag = "super_tag_" + tag;
                }
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("tagname", String.valueOf(tag));
            params.put("liveid", String.valueOf(liveId));
            params.put("authorId", String.valueOf(uid));
            onEvent(context, Events.EnterSuperTagDetailPage, params);
        } catch (Exception e) {
        }
    }

    public static void superJoinClick(Context context, String tag, boolean isSuperTag) {
        // Adds the prefix on the flag alone, in the same way as tagAdClick.
        HashMap<String, String> params = new HashMap<>();
        params.put("tagname", String.valueOf(isSuperTag ? "super_tag_" + tag : tag));
        onEvent(context, Events.ClickToSuperTagDetailPage, params);
    }

    public static void superTagLiveClick(Context context, String tag, String liveId, String uid, boolean isSuperTag) {
        // Same tag rule and exception handling as superFeedBrowse, sent under the live detail
        // event name.
        try {
            if (isSuperTag) {
                if (tag != null && !tag.startsWith("super_tag_")) {
                    tag = "super_tag_" + tag;
                }
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("tagname", String.valueOf(tag));
            params.put("liveid", String.valueOf(liveId));
            params.put("authorId", String.valueOf(uid));
            onEvent(context, Events.EnterLiveSuperTagDetailPage, params);
        } catch (Exception e) {
        }
    }

    public static void clickGiftCate(Context context, String cateId) {
        // cateId is sent exactly as given, and the page-number report below adds pagenum the same
        // way.
        HashMap<String, String> params = new HashMap<>();
        params.put("cateid", cateId);
        onEvent(context, "click_gift_cate", params);
    }

    public static void showGiftCatePageNum(Context context, String cateId, String pageNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cateid", cateId);
        params.put("pagenum", pageNum);
        onEvent(context, "show_gift_cate_pagenum", params);
    }

    public static void giftSwitch(Context context, String categoryId) {
        // Clears and refills the shared giftParams map instead of creating one. The clear step
        // keeps this call's categoryid out of a later giftRepeatSend report, and the reverse.
        // onEvent then adds __user__ to this same map.
        giftParams.clear();
        giftParams.put("categoryid", categoryId);
        onEvent(context, "gift_switch", giftParams);
    }

    public static void giftRepeatSend(Context context, String type, long number) {
        giftParams.clear();
        giftParams.put("type", type);
        // number, a long, is sent as decimal text, so 99 gives "99".
        giftParams.put("number", String.valueOf(number));
        onEvent(context, "gift_fix_amount", giftParams);
    }

    /**
     * One map instance shared by giftSwitch and giftRepeatSend across all callers. Between calls
     * it still holds the fields of the most recent gift report plus __user__.
     */
    private static HashMap<String, String> giftParams = new HashMap<>();

    public static void activityLabelViewClickUrl(Context context, String url) {
        HashMap<String, String> params = new HashMap<>();
        // The clicked url is the only field apart from __user__.
        params.put("activity_label_view_click_url", url);
        onEvent(context, "activity_label_view_click", params);
    }

    public static void onBeautyLiftSliderClick(Context context,String liveId,String value){
        // A null or empty liveId drops the report. value is passed through as text. The face,
        // nenfu and dayan slider methods below follow the same pattern under their own event
        // names.
        if(TextUtils.isEmpty(liveId)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("value",value);
        onEvent(context, "beautylift_slider_click_event", params);
    }

    public static void onFaceLiftSliderClick(Context context,String liveId,String value){
        if(TextUtils.isEmpty(liveId)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("value",value);
        onEvent(context, "facelift_slider_click_event", params);
    }

    public static void onNenfuLiftSliderClick(Context context,String liveId,String value){
        if(TextUtils.isEmpty(liveId)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("value",value);
        onEvent(context, "nenfulift_slider_click_event", params);
    }

    public static void onDayanLiftSliderClick(Context context,String liveId,String value){
        if(TextUtils.isEmpty(liveId)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("value",value);
        onEvent(context, "dayanlift_slider_click_event", params);
    }

    public static void onFaceLiftOpen(Context context,String liveId){
        // Same liveId guard as the slider reports, with no value field.
        if(TextUtils.isEmpty(liveId)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        onEvent(context, "facelift_open_event", params);
    }

    public static void enterGenderMale(Context context){
        // The gender entry and selection reports carry no fields; each report differs only by its
        // Events name.
        onEvent(context, Events.ENTER_GENDER_MALE);
    }

    public static void selectGenderMale(Context context){
        onEvent(context, Events.SELECT_GENDER_MALE);
    }

    public static void enterGenderFemale(Context context){
        onEvent(context, Events.ENTER_GENDER_FEMALE);
    }

    public static void selectGenderFemale(Context context){
        onEvent(context, Events.SELECT_GENDER_FEMALE);
    }

    public static void enterGenderAll(Context context){
        onEvent(context, Events.ENTER_GENDER_ALL);
    }

    public static void selectGenderAll(Context context){
        onEvent(context, Events.SELECT_GENDER_ALL);
    }

    public static void sunshinetaskIconShow(Context context){
        // The icon show and click reports are name-only, and the list click below adds roleid.
        onEvent(context, Events.SUNSHINE_TASK_ICON_SHOW);
    }

    public static void sunshinetaskIconClick(Context context){
        onEvent(context, Events.SUNSHINE_TASK_ICON_CLICK);
    }

    public static void onSunshineListClickEvent(Context context,String roleid){
        HashMap<String, String> params = new HashMap<>();
        params.put("roleid", roleid);
        onEvent(context, Events.SUNSHINE_LIST_CLICK, params);
    }

    public static void onSingerSing(Context context,String source,int dur){
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        // dur is turned into text by concatenation, so 30 gives "30".
        params.put("dur", dur+"");
        onEvent(context, "k_singer_singing", params);
    }

    public static void sendBackpackSuccess(Context context,String userId,String itemId){
        // The backpack success, failure and cancel reports share userID and itemID. The failure
        // report adds errcode and errmsg, and the cancel report adds title and msg.
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", userId);
        map.put("itemID", itemId);
        onEvent(context, "item_use_success", map);
    }

    public static void sendBackpackFail(Context context,String userId,String itemId,String errcode,String errmsg){
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", userId);
        map.put("itemID", itemId);
        map.put("errcode", errcode);
        map.put("errmsg", errmsg);
        onEvent(context, "item_use_failed", map);
    }

    public static void sendBackpackCancel(Context context,String userId,String itemId,String title,String msg){
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", userId);
        map.put("itemID", itemId);
        map.put("title", title);
        map.put("msg", msg);
        onEvent(context, "item_use_cancel", map);
    }

    public static void onLivePlayEvent(Context context, String from, String playId, String uid, String viewerid, int position, String coverURL, String channel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        params.put("playId", playId);
        params.put("uid", uid);
        params.put("viewerid", viewerid);
        params.put("position", String.valueOf(position));
        params.put("coverURL", coverURL);
        // hour is the local hour of day, from 0 to 23, in the device's default time zone at the
        // moment of the call; 21:40 gives "21".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        params.put("hour", String.valueOf(hour));
        params.put("channel", channel);
        onEvent(context, "live_play_success_event", params);
    }

    public static void onLivePlayEvent(Context context, String from, String playId, String uid, String viewerid, int position, String coverURL,
                                       String channel, String tag, int tagPosition) {
        // Extended play report: the same fields and hour rule as the overload above, plus tag and
        // tagPosition, under the same event name.
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        params.put("playId", playId);
        params.put("uid", uid);
        params.put("viewerid", viewerid);
        params.put("position", String.valueOf(position));
        params.put("coverURL", coverURL);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        params.put("hour", String.valueOf(hour));
        params.put("channel", channel);
        params.put("tag", tag);
        params.put("tagPosition", String.valueOf(tagPosition));

        onEvent(context, "live_play_success_event", params);
    }

    public static void onLivePlayStartTimecost(Context context, String network, long timeCost, String roomId) {
        HashMap<String, String> params = new HashMap<>();
        // timeCost, a long, is sent as text, and roomId goes under the key liveID.
        params.put("timecost", String.valueOf(timeCost));
        params.put("network", network);
        params.put("liveID", roomId);
        onEvent(context, "live_play_start_timecost", params);
    }

    public static void onLiveEnterTimeEvent(Context context, String roomId, long timecost) {
        HashMap<String, String> params = new HashMap<>();
        // timecost is sent as decimal text, and the whole room id goes under sn.
        params.put("timecost", String.valueOf(timecost));
        params.put("sn", roomId);
        // An id shorter than 6 characters is sent without "sn_type". Only the
        // first 6 characters are sent as "sn_type"; for example, "12345678" gives "123456".
        if (roomId.length() >= 6) {
            params.put("sn_type", roomId.substring(0, 6));
        }
        onEvent(context, "time_cost_of_watch_live", params);
    }

    public static void onLivingWatchTimeEvent(Context context, String from, long startTime, long watchTime, String liveid, String tag, int tagPosition, String authorId, int hotPosition, String text_tag_name, String tjdot) {
        // Convenience overload that passes false, so the which field is never added.
        onLivingWatchTimeEvent(context, from, startTime, watchTime, liveid, tag, tagPosition, authorId, hotPosition, text_tag_name, tjdot, false);
    }

    public static void onLivingWatchTimeEvent(Context context, String from, long startTime, long watchTime, String liveid, String tag, int tagPosition, String authorId, int hotPosition, String text_tag_name, String tjdot, boolean is_outerFreeGift_Come) {
        HashMap<String, String> params = new HashMap<>();
        // Only the outer free gift path marks the report with which=outerfreegift; otherwise the
        // key is absent rather than set to another value.
        if(is_outerFreeGift_Come){
            params.put("which", "outerfreegift");
        }
        // startTime and watchTime are longs passed through String.valueOf; their unit is whatever
        // the caller measured.
        params.put("startTime", String.valueOf(startTime));
        params.put("watchTime", String.valueOf(watchTime));
        params.put("liveid", liveid);
        params.put("tag", tag);
        params.put("tag_name", text_tag_name);
        params.put("tagPosition", String.valueOf(tagPosition));
        params.put("from", from);
        params.put("authorId", authorId);
        params.put("hot_position", String.valueOf(hotPosition));
        params.put("tjdot", tjdot);
        onEvent(context, "living_watch_time_event", params);
    }

    public static void onLiveFromEnterEvent(Context context, String from, String playId, String relateid,
                                            String position, String tag, String tag_name, String dot, String trace_id) {
        // The live enter and exit reports build the same eight keys from the same parameters and
        // differ only by event name.
        HashMap<String, String> params = new HashMap<>();
        params.put("time", from);
        params.put("uid", playId);
        params.put("relateid", relateid);
        params.put("position", position);
        params.put("tagposition", tag);
        params.put("tagname", tag_name);
        params.put("platform", dot);
        params.put("sign", trace_id);
        onEvent(context, "living_watch_enter_event", params);
    }

    public static void onLiveFromExitEvent(Context context, String from, String playId, String relateid,
                                           String position, String tag, String tag_name, String dot, String trace_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("time", from);
        params.put("uid", playId);
        params.put("relateid", relateid);
        params.put("position", position);
        params.put("tagposition", tag);
        params.put("tagname", tag_name);
        params.put("platform", dot);
        params.put("sign", trace_id);
        onEvent(context, "living_watch_exit_event", params);
    }

    public static void onReplayEvent(Context context, String from, String playId, String channel) {
        HashMap<String, String> params = new HashMap<>();
        // from and playId are added only when non-null, so a missing value leaves the key out.
        // channel is always put, even when it is null.
        if (from != null) {
            params.put("from", from);
        }
        if (playId != null) {
            params.put("playId", String.valueOf(playId));
        }
        params.put("channel", channel);
        onEvent(context, "replay_success_event", params);
    }

    public static void onReplayWatchTimeEvent(Context context, long startTime, long watchTime, String replatid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", String.valueOf(startTime));
        params.put("watchTime", String.valueOf(watchTime));
        // replatid goes through String.valueOf, so a null id becomes "null".
        params.put("replayid", String.valueOf(replatid));
        onEvent(context, "replay_watch_time_event", params);
    }

    public static void onReplayWatchTimeEvent(Context context, long startTime, long watchTime, String replayid, String tag, int tagPosition) {
        // Tagged overload of the replay watch report under the same event name, adding tag and
        // tagPosition.
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", String.valueOf(startTime));
        params.put("watchTime", String.valueOf(watchTime));
        params.put("replayid", String.valueOf(replayid));
        params.put("tag", tag);
        params.put("tagPosition", String.valueOf(tagPosition));
        onEvent(context, "replay_watch_time_event", params);
    }
    public static void onReplayFromEnterEvent(Context context, String from,String uid,String relateid,String position,String tag,String tag_name,String dot,String sign) {
        // The replay enter and exit reports mirror the live ones: the same eight keys, differing
        // only by event name.
        HashMap<String, String> params = new HashMap<>();
        params.put("time", from);
        params.put("uid", uid);
        params.put("relateid", relateid);
        params.put("position", position);
        params.put("tagposition", tag);
        params.put("tagname", tag_name);
        params.put("platform",dot);
        params.put("sign", sign);
        onEvent(context, "replay_watch_enter_event", params);
    }

    public static void onReplayFromExitEvent(Context context, String from,String uid,String relateid,String position,String tag,String tag_name,String dot,String sign) {
        HashMap<String, String> params = new HashMap<>();
        params.put("time", from);
        params.put("uid", uid);
        params.put("relateid", relateid);
        params.put("position", position);
        params.put("tagposition", tag);
        params.put("tagname", tag_name);
        params.put("platform",dot);
        params.put("sign", sign);
        onEvent(context, "replay_watch_exit_event", params);
    }

    public static void onProomWatchTimeEvent(Context context, String from, long startTime, long watchTime, String liveid, String tag, int tagPosition, String authorId, int hotPosition, String text_public_room_mode, boolean isWatchByReserve, String publicroomid, String publicroomauthorid, String tjdot) {
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", String.valueOf(startTime));
        params.put("watchTime", String.valueOf(watchTime));
        params.put("liveid", liveid);
        params.put("tag", tag);
        params.put("tagPosition", String.valueOf(tagPosition));
        params.put("from", from);
        params.put("authorId", authorId);
        params.put("hot_position", String.valueOf(hotPosition));
        // isWatchByReserve true gives publicroom_enter "common", and false gives "author". This
        // report shares living_watch_time_event with onLivingWatchTimeEvent and is set apart by
        // the publicroom fields.
        params.put("publicroom_enter", isWatchByReserve ? "common" : "author");
        params.put("publicroom_mode", text_public_room_mode);
        params.put("publicroomid", publicroomid);
        params.put("pubauthorid", publicroomauthorid);
        params.put("tjdot", tjdot);
        onEvent(context, "living_watch_time_event", params);
    }

    public static void onSecretLiveEvent(Context context,String eventName,String uid,String phone,long duration) {
        // The event name comes from the caller, and duration is a long sent as text.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("duration", String.valueOf(duration));
        onEvent(context, eventName, params);
    }

    public static void onCommonRecordShareClick(Context context, String u) {
        // Both local record share reports send the channel under the key "channel"; only the event
        // names differ.
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", u);
        onEvent(context, "local_record_video_share_button_click", params);
    }

    public static void onCommonRecordShareSuccessClick(Context context, String u) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", u);
        onEvent(context, "local_record_video_share_success", params);
    }

    public static void onSelectTopicStat(Context context, String topic) {
        HashMap<String, String> params = new HashMap<>();
        params.put("topic", topic);
        onEvent(context, "local_record_video_select_topic", params);
    }

    public static void onSelectTotalTopicStat(Context context, String total) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns a null total into the text "null".
        params.put("totalTopic", String.valueOf(total));
        onEvent(context, "local_record_video_total_select_topic", params);
    }

    public static void onProomMoreClick(Context context) {
        onEvent(context, "publicroom_more");
    }

    public static void onProomLinkWindowClick(Context context, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        onEvent(context, "publicroom_linkwindow", params);
    }

    public static void onProomLinkApply(Context context, int mode) {
        HashMap<String, String> map = new HashMap<>();
        // Maps mode codes to text: 1 gives standard, 2 free and 3 fm. Any other code still sends
        // publicroom_apply_link, just without a model key.
        if (mode == 1) {
            map.put("model", "standard");
        } else if (mode == 2) {
            map.put("model", "free");
        } else if (mode == 3) {
            map.put("model", "fm");
        }
        onEvent(context, "publicroom_apply_link", map);
    }

    public static void onStartLiveWithTopicClickEvent(Context context, String uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        EventAgentWrapper.onEvent(context, "start_live_with_topic_click", params);
    }

    public static void onSchoolSearchClickEvent(Context context, String key) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", key);
        EventAgentWrapper.onEvent(context, "school_search_click", params);
    }

    public static void onWatchListScrollEvent(Context context, String from, String to) {
        HashMap<String, String> params = new HashMap<String, String>();
        // from and to are sent as given, so the receiver gets both ends of one scroll.
        params.put("from", from);
        params.put("to", to);
        EventAgentWrapper.onEvent(context, "watch_list_scroll", params);
    }

    public static void onHitwordSendEvent(Context context,String str){
        EventAgentWrapper.onEvent(context, "hitword_send", "str", str);
    }

    public static void onDisplayNotification(Context context, int screenStatus,String traceId,String batch) {
        HashMap<String, String> params = new HashMap<String, String>();
        // screenStatus is sent as its decimal value under from, and traceId and batch go in as
        // given. The enter report below uses the same three keys.
        params.put("from", String.valueOf(screenStatus));
        params.put("traceID", traceId);
        params.put("batch", batch);
        EventAgentWrapper.onEvent(context, "display_notification", params);
    }

    public static void onEnterFromNotification(Context context, int screenStatus,String traceId,String batch) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from",  String.valueOf(screenStatus));
        params.put("traceID", traceId);
        params.put("batch", batch);
        EventAgentWrapper.onEvent(context, "enter_from_notification", params);
    }

    public static void onReceiveNotification(Context context, int screenStatus,String traceId) {
        // Receive reports carry from and traceID but no batch field.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from",  String.valueOf(screenStatus));
        params.put("traceID", traceId);
        EventAgentWrapper.onEvent(context, "receive_notification", params);
    }


    public static void onTaggingShowEvent(Context context, String uid, String liveId, int frequence) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("liveid", liveId);
        params.put("type", String.valueOf(frequence));
        // time is the epoch milliseconds at the call, and frequence is sent under type. The OK,
        // refresh and cancel reports below build identical maps, so only their event names tell
        // the dialog actions apart.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        EventAgentWrapper.onEvent(context, "tagging_dialog_show", params);
    }

    public static void onTaggingClickOKEvent(Context context, String uid, String liveId, int frequence) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("liveid", liveId);
        params.put("type", String.valueOf(frequence));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        EventAgentWrapper.onEvent(context, "tagging_dialog_ok_click", params);
    }

    public static void onTaggingClickRefreshEvent(Context context, String uid, String liveId, int frequence) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("liveid", liveId);
        params.put("type", String.valueOf(frequence));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        EventAgentWrapper.onEvent(context, "tagging_dialog_refresh_click", params);
    }

    public static void onTaggingClickCancelEvent(Context context, String uid, String liveId, int frequence) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("liveid", liveId);
        params.put("type", String.valueOf(frequence));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        EventAgentWrapper.onEvent(context, "tagging_dialog_cancel_click", params);
    }


    public static void pay_detailpage_1v1(Context context, String Anchor_ID, String Action) {
        // The 1v1 reports use capitalised keys such as Anchor_ID and Action, filled exactly as
        // given.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Anchor_ID", Anchor_ID);
        params.put("Action", Action);
        EventAgentWrapper.onEvent(context, "pay_detailpage_1v1", params);
    }

    public static void pay_userchatpage_1v1(Context context, String Anchor_ID, String Action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Anchor_ID", Anchor_ID);
        params.put("Action", Action);
        EventAgentWrapper.onEvent(context, "pay_userchatpage_1v1", params);
    }

    public static void click__chat_detailpage_1v1(Context context, String Anchor_ID, String Result) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Anchor_ID", Anchor_ID);
        params.put("Result", Result);
        EventAgentWrapper.onEvent(context, "click__chat_detailpage_1v1", params);
    }

    public static void onSeffectsAppear(Context context,String id) {
        // Nothing is reported for a null or empty id; TextUtils.isEmpty alone already covers the
        // null case.
        if (id != null && !TextUtils.isEmpty(id)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", id);
            onEvent(context, "bing_seffects_appear_success", params);
        }
    }

    public static void click_cover_homepage_1v1(Context context, String url, String anchorId, String location) {
        // Sends url, Anchor_ID and location as given.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("Anchor_ID", anchorId);
        params.put("location", location);
        onEvent(context, "click_cover_homepage_1v1", params);
    }

    public static void click_impression_homepage_1v1(Context context, String city, String number) {
        // City and Number are capitalised keys, filled as given.
        HashMap<String, String> params = new HashMap<>();
        params.put("City", city);
        params.put("Number", number);
        onEvent(context, "click_impression_homepage_1v1", params);
    }

    public static void onBannerClickEvent(Context context, String target, String tag, int position) {
        // position is sent under the short key p, and the show report below builds the same three
        // fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("target", target);
        params.put("tag", tag);
        params.put("p", String.valueOf(position));
        onEvent(context, "banner_click", params);
    }

    public static void onBannerShowEvent(Context context, String target, String tag, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("target", target);
        params.put("tag", tag);
        params.put("p", String.valueOf(position));
        onEvent(context, "banner_show", params);
    }

    public static void onBarCheersInvite(Context context, String uid, String inviteId, int result) {
        // result is an int sent as text. The cheers and drink invites share uid, inviteid and
        // result.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("inviteid", inviteId);
        params.put("result", String.valueOf(result));
        onEvent(context, "pop_cheers_chatpage", params);
    }

    public static void onBarDrinkInvite(Context context, String uid, String inviteId, int result) {
        HashMap<String, String> params = new HashMap<>();
        params.put("inviteid", inviteId);
        params.put("uid", uid);
        params.put("result", String.valueOf(result));
        onEvent(context, "pop_drink_chatpage", params);
    }

    public static void onBarEnter(Context context, String userId, long time) {
        // Uses the two-pair helper, and time, a long, becomes decimal text.
        onEvent(context, "enter_bar", "userid", userId, "time", String.valueOf(time));
    }

    public static void onBarExit(Context context, int from) {
        // from is the only field, sent as decimal text.
        onEvent(context, "close_bralefen_bar", "from", String.valueOf(from));
    }

    public static void onBarGameInvite(Context context, String gameId, int result) {
        // gameid and result, with result sent as text.
        HashMap<String, String> params = new HashMap<>();
        params.put("gameid", gameId);
        params.put("result", String.valueOf(result));
        onEvent(context, "click_invitation_game", params);
    }

    public static void onBarTopic(Context context, int from, int result) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", String.valueOf(from));
        params.put("result", String.valueOf(result));
        onEvent(context, "click_topic_bar", params);
    }

    public static void onBeginLiveCoverSelectEvent(Context context) {
        // The null map is replaced in onEvent, so only __user__ goes out.
        onEvent(context, "live_preparation_change_cover", null);
    }

    public static void onClickCheckinEvent(Context context, String eventName, String continuous, String total) {
        // The caller supplies the event name, and continuous and total are sent as given.
        HashMap<String, String> params = new HashMap<>();
        params.put("continuous", continuous);
        params.put("total", total);
        onEvent(context, eventName, params);
    }

    public static void onCloseRecordVideoClick(Context context, String liveId, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        onEvent(context, "play_recording_close_btn_click", params);
    }

    public static void onContentShare(Context context, String channel, String relatedId, String page, String type) {
        // Forwards to the seven-argument form with empty strings for both origin fields, so
        // origin_liveid and origin_authorid are present in every share_event.
        onContentShare(context, channel, relatedId, page, type, "", "");
    }

    public static void onDIDEvent(Context context, String did) {
        HashMap<String, String> params = new HashMap<>();
        params.put("did", did);
        // Sent at level L9 straight to StatAgent, skipping onEvent: no __user__, no
        // Statistics.eventTag and no A/B tag. onSMEvent is built the same way.
        StatAgent.onEvent(context, "did_event", params, 1, StatAgent.EventLevel.L9, StatAgent.EventScope.A);
    }

    public static void onEnterDetailEvent(Context context, String type, String relateId, String uid, String times) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("relateid", relateId);
        params.put("uid", uid);
        params.put("times", times);
        onEvent(context, "enter_detail_event", params);
    }

    public static void onEnterMessagePage(Context context, String from) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        onEvent(context, "enter_message_page", params);
    }

    public static void onFeedActionEvent(Context context, String action, String contentType, String relateId) {
        // Defaults page to "unknown".
        onFeedActionEvent(context, action, contentType, relateId, "unknown");
    }

    public static void onFeedActionEvent(Context context, String action, String contentType, String relateId, String page) {
        // The action becomes part of the name, so "like" gives "feed_list_action_like" and a null
        // action gives "feed_list_action_null".
        String eventName = String.format("feed_list_action_%s", action);
        HashMap<String, String> params = new HashMap<>();
        params.put("contentType", contentType);
        params.put("relateId", relateId);
        params.put("page", page);
        onEvent(context, eventName, params);
    }

    public static void onFeedBrowseEvent(Context context, int type, String relateId, String tag) {
        // EasyMap stores relateid through its constructor. add returns the same map, and that
        // return value is not needed here.
        EasyMap params = new EasyMap("relateid", relateId);
        params.add("type", String.valueOf(type));
        params.add("tag", tag);
        onEvent(context, "feed_browse", params);
    }

    public static void onFeedCoverClick(Context context, String tag, int type, String relateId) {
        EasyMap params = new EasyMap("relateid", relateId);
        params.add("type", String.valueOf(type));
        params.add("tag", tag);
        onEvent(context, "feed_cover_click", params);
    }

    public static void onFeedImageBrowse(Context context, String relateId, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("relateid", relateId);
        params.put("position", String.valueOf(position));
        onEvent(context, "trends_picture_click", params);
    }

    public static void onFeedShareClick(Context context, String authorId, int type, String relateId) {
        EasyMap params = new EasyMap("authorId", authorId);
        params.add("type", String.valueOf(type));
        params.add("relateid", relateId);
        onEvent(context, "feed_share_click", params);
    }

    public static void onFeedTagClick(Context context, String relateId, int type, String topic, String tag) {
        EasyMap params = new EasyMap("relateid", relateId);
        params.add("type", String.valueOf(type));
        params.add("tag", tag);
        params.add("topic", topic);
        onEvent(context, "feed_tag_click", params);
    }

    public static void onFeedVideoAutoPlayTime(Context context, String relateId, int maxProcess, long lengthMillis) {
        HashMap<String, String> params = new HashMap<>();
        // lengthMillis is divided by 1000 with long division, so 12999 ms is sent as 12 and any
        // value under 1000 as 0.
        params.put("relateid", relateId);
        params.put("maxProcess", String.valueOf(maxProcess));
        // reported in seconds
        params.put("length", String.valueOf(lengthMillis / 1000L));
        onEvent(context, "trends_video_autoplaytime", params);
    }

    public static void onFeipingOpen(Context context, String liveId, String uid, String viewerId, int viewerRank) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveID", liveId);
        params.put("uid", uid);
        params.put("viewerID", viewerId);
        params.put("viewerRank", String.valueOf(viewerRank));
        onEvent(context, "record_feiping_open", params);
    }

    public static void onFlyViewClick(Context context, int type, String liveId, String uid, String viewerId) {
        // Type 1 picks the host event and type 2 the viewer event, matching the FLY_VIEW_CLICK
        // constants.
        String eventName;
        if (type == FLY_VIEW_CLICK_LIVE) {
            eventName = "record_host_click_feiping";
        } else if (type == FLY_VIEW_CLICK_WATCH) {
            eventName = "record_viewer_click_feiping";
        } else {
            eventName = null;
        }
        // An unknown type ends the call before any map is built.
        if (eventName == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("liveID", liveId);
        params.put("uid", uid);
        params.put("viewerID", viewerId);
        onEvent(context, eventName, params);
    }

    public static void onFocusSuccess(Context context, int from) {
        // Uses the one-pair helper with from as decimal text.
        onEvent(context, "click_focus_bralefen", "from", String.valueOf(from));
    }

    public static void onGiftSendSucess(Context context, String giftId, long amount, String liveId, String authorId, String from, int position,
            String tjdot) {
        // amount, a long, and position are sent as decimal text; the remaining string values go in
        // as given.
        EasyMap params = new EasyMap("giftid", giftId);
        params.add("amount", String.valueOf(amount));
        params.add("from", from);
        params.add("liveId", liveId);
        params.add("authorId", authorId);
        params.add("position", String.valueOf(position));
        params.add("tjdot", tjdot);
        onEvent(context, "gift_send_succ", params);
    }

    public static void onHardRecorderFailed(Context context, String appVersion) {
        HashMap<String, String> params = new HashMap<>();
        // device joins brand and model with "--", so brand "acme" and model "X1" give "acme--X1".
        // romver carries Build.VERSION.CODENAME, which on release builds is "REL" rather than a
        // version number.
        params.put("device", TextUtils.concat(Build.BRAND, "--", Build.MODEL).toString());
        params.put("rom", Build.MANUFACTURER);
        params.put("romver", Build.VERSION.CODENAME);
        params.put("appver", appVersion);
        onEvent(context, "hard_recorder_fail", params);
    }

    public static void onHotTwoColumnItemClick(Context context, String relateId, int type, boolean isRecommend, int position) {
        // isRecommend is sent as "true" or "false" under the key isRecommand.
        EasyMap params = new EasyMap("relateid", relateId);
        params.add("type", String.valueOf(type));
        params.add("isRecommand", String.valueOf(isRecommend));
        params.add("position", String.valueOf(position));
        onEvent(context, "hot_two_column_click", params);
    }

    public static void onLiveBusiness(Context context, String url) {
        // The url is the only field, under Events.LIVE_BUSINESS.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        onEvent(context, Events.LIVE_BUSINESS, params);
    }

    public static void onLiveMessageDisplayed(Context context, Intent intent) {
        // The live id is read as an int extra with 0 as the default, and 0 is treated as absent,
        // so an intent without the extra reports nothing. Otherwise code 2 is sent through
        // pushLiveMessageEvent.
        int liveId = intent.getIntExtra("live_message_live_id", 0);
        if (liveId != 0) {
            pushLiveMessageEvent(context, liveId, 2);
        }
    }

    public static void onLiveMessageReceived(Context context, int liveId) {
        // Received messages use code 1. Unlike the displayed path, there is no zero check.
        pushLiveMessageEvent(context, liveId, 1);
    }

    public static void onLiveTabBrowse(Context context, String tag, int maxBrowsePosition) {
        // tag and maxBrowsePosition describe how far the live tab was browsed; the position is
        // sent as text.
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("maxBrowsePosition", String.valueOf(maxBrowsePosition));
        onEvent(context, "live_tab_browse", params);
    }

    public static void onLiveTabClick(Context context, int position, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("position", String.valueOf(position));
        onEvent(context, "live_tab_click", params);
    }

    public static void onLocationPermissionRequest(Context context, String from) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        onEvent(context, "location_permission", params);
    }

    public static void onLogevent(Context context, String tag, String text) {
        // General log channel: tag and text are sent under android_log_event.
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("text", text);
        onEvent(context, "android_log_event", params);
    }

    public static void onMusicPlayEvent(Context context, String songId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("songid", songId);
        onEvent(context, Events.MUSIC_PLAY, params);
    }

    public static void onPaymentBannerClick(Context context, String activityId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("activity_id", activityId);
        onEvent(context, "payment_banner_click", params);
    }

    public static void onPlayPengPengIDVideo(Context context, String from) {
        // Uses the video_play_success event name shared with recordVideoWatchTime, which sends a
        // fuller set of fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        onEvent(context, "video_play_success", params);
    }

    public static void onPlayRecordClearScreenClick(Context context, String liveId, String uid, String clear) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        params.put("clear", clear);
        onEvent(context, "play_record_mement_click", params);
    }

    public static void onPlayRecordClick(Context context, String liveId, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        onEvent(context, "play_record_new_btn_click", params);
    }

    public static void onPlayRecordFlyClick(Context context, String liveId, String uid, String videoUserId, String videoId) {
        // Four string fields sent as given, identifying the live and the video that was flown.
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        params.put("videouserid", videoUserId);
        params.put("videoid", videoId);
        onEvent(context, "play_record_fly_click", params);
    }

    public static void onPlayRecordFlySend(Context context, String liveId, String uid, String videoId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        params.put("videoid", videoId);
        onEvent(context, "play_record_fly_send", params);
    }

    public static void onPlayRecordMomentClick(Context context, String liveId, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        onEvent(context, "play_record_mement_click", params);
    }

    public static void onPlayRecordSubClick(Context context, String liveId, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        onEvent(context, "play_record_clear_screen_click", params);
    }

    public static void onPlayRecordSuccess(Context context, String liveId, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        onEvent(context, "play_record_success", params);
    }

    public static void onReChargeClick(Context context, String rechargeType, String uid) {
        // rechargeType and uid are sent under Events.RECHARGE_CLICK.
        HashMap<String, String> params = new HashMap<>();
        params.put("recharge_type", rechargeType);
        params.put("uid", uid);
        onEvent(context, Events.RECHARGE_CLICK, params);
    }

    public static void onRecommendDetailClickEvent(Context context, String uid, String liveId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("liveid", liveId);
        onEvent(context, Events.RECOMMEND_DETAIL_CLICK, params);
    }

    public static void onRecommendTabClickEvent(Context context, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        onEvent(context, Events.RECOMMEND_TAB_CLICK, params);
    }

    public static void onRecordAddBlacklist(Context context, String uid, String viewerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("viewerID", viewerId);
        onEvent(context, "record_add_blacklist", params);
    }

    public static void onRecordCommentsBlock(Context context, String liveId, String uid, String viewerId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveID", liveId);
        params.put("uid", uid);
        params.put("viewerID", viewerId);
        onEvent(context, "record_comments_block", params);
    }

    public static void onRecordFeipingSend(Context context, String liveId, String uid, String viewerId, int viewerRank, int piaopingType) {
        // viewerRank and piaopingType are ints sent as text.
        HashMap<String, String> params = new HashMap<>();
        params.put("liveID", liveId);
        params.put("uid", uid);
        params.put("viewerID", viewerId);
        params.put("viewerRank", String.valueOf(viewerRank));
        params.put("piaopingType", String.valueOf(piaopingType));
        onEvent(context, "record_feiping_send", params);
    }

    public static void onSMEvent(Context context, String sm) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sm", sm);
        // Same direct L9 path as onDIDEvent, with sm as the single field.
        StatAgent.onEvent(context, "sm_event", params, 1, StatAgent.EventLevel.L9, StatAgent.EventScope.A);
    }

    public static void onSearchClickEvent(Context context, String uid, String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("key", key);
        // time is the epoch milliseconds at the call.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        onEvent(context, "search_click", params);
    }

    public static void onShowLiveLargeSubtitle(Context context) {
        onEvent(context, "big_subtitles_live");
    }

    public static void onSnapshotClick(Context context, String liveId, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", liveId);
        params.put("uid", uid);
        onEvent(context, "snapshot_btn_click", params);
    }

    public static void onTagBannerItemClick(Context context) {
        onEvent(context, "tag_banner_item_click");
    }

    public static void onTinkerFailedEvent(Context context, String eventName, HashMap<String, String> params) {
        // Passes the caller's map on unchanged, so after the call it also contains __user__.
        onEvent(context, eventName, params);
    }

    public static void onUriJump(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uri", uri.toString());
        params.put("path", uri.getPath());
        // getQueryParameterNames throws UnsupportedOperationException for a non-hierarchical uri
        // such as mailto:x, and that exception reaches the caller.
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames != null) {
            for (String name : queryParameterNames) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        onEvent(context, "uri_jump", params);
    }

    public static void onVideoTabAd(Context context, String page) {
        // Uses the one-pair helper with page as the only field.
        onEvent(context, "video_tab_ad", "page", page);
    }

    public static void onVideoTabBrowse(Context context, String tag, int maxBrowsePosition) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("maxBrowsePosition", String.valueOf(maxBrowsePosition));
        onEvent(context, "video_tab_browse", params);
    }

    public static void onVideoTabClick(Context context, int position, String tag) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("position", String.valueOf(position));
        onEvent(context, "video_tab_click", params);
    }

    public static void recordVideoWatchTime(Context context, String videoType, String watchTime, String videoId, String authorId, String uid,
            String from) {
        // watchTime is already text and goes under video_watch_time.
        HashMap<String, String> params = new HashMap<>();
        params.put("video_type", videoType);
        params.put("videoid", videoId);
        params.put("authorid", authorId);
        params.put("uid", uid);
        params.put("video_watch_time", watchTime);
        params.put("from", from);
        onEvent(context, "video_play_success", params);
    }

    public static void recordVideosWatchCount(Context context, int count) {
        // count travels in the duration slot of onTimeEvent, with no fields and no __user__.
        onTimeEvent(context, "video_square_number", count);
    }

    public static void selectGiftId(Context context, String giftId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("giftid", giftId);
        onEvent(context, "select_giftid", params);
    }

    public static void startMakingIDVideo(Context context, String from) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        onEvent(context, "start_making_video  ", params);
    }

    /**
     * HashMap subclass whose constructor stores a first pair and whose add stores another pair and
     * returns the same map, so calls can be chained. Because it is a HashMap, it can be passed to
     * onEvent directly.
     */
    public static class EasyMap extends HashMap<String, String> {
        public EasyMap(String key, String value) {
            put(key, value);
        }

        public EasyMap add(String key, String value) {
            put(key, value);
            return this;
        }
    }
}
