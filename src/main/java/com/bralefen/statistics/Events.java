/*
 * Gathers statistics event names as string constants and event value sets as enums in one class
 * that senders reference statically; it holds no state or behavior of its own. Each string
 * constant's value is the lowercase, underscore-separated event name. The Java field name may be
 * upper snake case, camel case or lowercase, but only the value is sent.
 */
package com.bralefen.statistics;

/**
 * Names of the statistics events sent through EventAgentWrapper, and the enums whose constant
 * names are sent as event values.
 */
public class Events {
    /**
     * The sent event name is the string value, never the field name. Renaming a field leaves
     * reports unchanged, while editing a value changes what is recorded.
     */
    public static final String ACCOUNT_HELP_CLICK = "account_help_click";
    public static final String ALLIANCE_INTENT = "alliance_intent";
    public static final String ALLIANCE_WAKEUP = "alliance_wakeup";
    public static final String CHANNEL_DETAIL_CLICK = "channel_detail_click";
    public static final String CHANNEL_LIST_ITEM_CLICK = "channel_list_item_click";
    public static final String CHANNEL_MORE_CLICK = "channel_more_click";
    public static final String CHANNEL_TAB_CLICK = "channel_tab_click";
    /**
     * CLOSE_LIVE_OK and CLOSE_LIVE_CANCEL are separate events from LIVE_CLOSE_CONFIRM and
     * LIVE_CLOSE_CANCEL further down; each pair has its own values.
     */
    public static final String CLOSE_LIVE_CANCEL = "close_live_cancel";
    public static final String CLOSE_LIVE_OK = "close_live_ok";
    /**
     * Camel-case fields still hold snake-case values: ClickFeedTagAd sends "click_feed_tag_ad".
     */
    public static final String ClickFeedTagAd = "click_feed_tag_ad";
    public static final String ClickToSuperTagDetailPage = "click_to_super_tag_detail_page";
    public static final String ENTER_GENDER_ALL = "enter_gender_all";
    public static final String ENTER_GENDER_FEMALE = "enter_gender_female";
    public static final String ENTER_GENDER_MALE = "enter_gender_male";
    public static final String EnterLiveSuperTagDetailPage = "enter_live_super_tag_detail_page";
    public static final String EnterSuperTagDetailPage = "enter_super_tag_detail_page";
    public static final String H5_HOME_CLICK = "h5_home_click";
    public static final String HOT_TAB_CLICK = "hot_tab_click";
    public static final String INCOME_DETAIL_CLICK = "income_detail_click";
    /**
     * Each picture event has a New variant with a distinct value, so the old and new names are
     * counted as different events.
     */
    public static final String ImPictureOriginal = "im_picture_original";
    public static final String ImPictureOriginalNew = "im_picture_original_new";
    public static final String ImPictureThumbnail = "im_picture_thumbnail";
    public static final String ImPictureThumbnailNew = "im_picture_thumbnail_new";
    /**
     * The value is spelled "lastest_tab_click", the same as the field, and a sender must use this
     * exact string to match it.
     */
    public static final String LASTEST_TAB_CLICK = "lastest_tab_click";
    public static final String LIVE_BUSINESS = "live_business";
    public static final String LIVE_CLOSE_CANCEL = "live_close_cancel";
    public static final String LIVE_CLOSE_CONFIRM = "live_close_confirm";
    public static final String LOCAL_BROWSE_DATA = "local_browse_data";
    public static final String LOCAL_CLICK_ENTER = "local_click_enter";
    public static final String LOCAL_ENTER_CLICK_CITY = "local_enter_click_city";
    public static final String LOCAL_ENTER_CLICK_LOCAL = "local_enter_click_local";
    public static final String LOCAL_ENTER_LIVINGROOM = "local_enter_livingroom";
    public static final String MUSIC_PLAY = "music_play";
    public static final String OPEN_SHARE_PACKET_FAIL = "open_share_packet_fail";
    public static final String OPEN_SHARE_PACKET_SUCCESS = "open_share_packet_success";
    public static final String PAYMENT = "payment";
    public static final String PBR_RENDER_TEST = "pbr_render_test";
    public static final String PROOM_GIFT_PANEL = "proom_gift_panel";
    public static final String QUIT_LIVE_CANCEL = "quit_live_cancel";
    public static final String QUIT_LIVE_CONFIRM = "quit_live_confirm";
    public static final String RECHARGE_CLICK = "recharge_click";
    public static final String RECOMMEND_DETAIL_CLICK = "recommend_detail_click";
    public static final String RECOMMEND_TAB_CLICK = "recommend_tab_click";
    public static final String SELECT_GENDER_ALL = "select_gender_all";
    public static final String SELECT_GENDER_FEMALE = "select_gender_female";
    public static final String SELECT_GENDER_MALE = "select_gender_male";
    public static final String SHARE_FORWARD = "share_forward";
    public static final String SLIDE_LIVINGROOM = "slide_livingroom";
    public static final String SUNSHINE_LIST_CLICK = "sunshine_list_click";
    public static final String SUNSHINE_TASK_ICON_CLICK = "sunshine_task_icon_click";
    public static final String SUNSHINE_TASK_ICON_SHOW = "sunshine_task_icon_show";
    public static final String VIDEO_OVER_SHARE = "video_over_share";
    public static final String WALLET_DETAIL_CLICK = "wallet_detail_click";
    /**
     * These lowercase fields are named exactly as their values.
     */
    public static final String hide_comment_button = "hide_comment_button";
    public static final String show_comment_button = "show_comment_button";
    public static final String show_music_button = "show_music_button";

    /** Where a live or video was opened from; callers send name(). */
    public enum VideoFrom {
        /**
         * Because name() is sent, each constant's spelling is its reported value:
         * EXPLORE_HOT_TWO_COLUMN sends "EXPLORE_HOT_TWO_COLUMN". Renaming a constant changes the
         * data, while reordering the constants does not.
         */
        FOCUSES, FOCUSES_PROOM, EXPLORE_LOCAL_NEARBY, EXPLORE_LOCAL_NEARBY_NEW, EXPLORE_LOCAL_NEARBY_HOT,
        EXPLORE_HOT_TWO_COLUMN, NOTIFICATION, SMALL_VIDEO, PERSON, NEWER_WELFARE, NEARBY_DYNAMICS, HOT_DYNAMIC
    }

    public enum PaymentChannel {
        /**
         * The only channel, so name() can only give "ALIPAY".
         */
        ALIPAY
    }

    public enum PaymentStatus {
        /**
         * The four outcomes of a payment, each sent by its constant name.
         */
        SUCCESS, PROCESSING, FAIL, CANCEL
    }
}
