/*
 * Defines the message that GiftEventCenter carries to each GiftEventObserver: a TYPE constant, a
 * sender label and an optional payload object. Instances come only from the two static factories,
 * because the constructor is private. The payload's class is never checked here, so observers such
 * as GiftMultiModeContainerManager switch on type and test and cast data themselves.
 */
package com.bralefen.giftnew.observer;

/**
 * One message between the parts of the gift panel and the room: what happened (type), who sent it
 * (source, for the log) and its payload (data, null when none).
 */
public class GiftEvent {

    /**
     * The constants are names only and fix no payload class; each sender and its observers must
     * agree on what data holds, as SELECTED_GIFT carries a GiftModel for
     * GiftMultiModeContainerManager.
     */
    public enum TYPE {
        ACTIVITY_DESTROY,
        BOTTOM_ACTIVITY_ICON_VISIBLE,
        BOTTOM_SWITCH_PAY_ICON_VISIBLE,
        CALLBACK_SAY_HELLO,
        CHANGE_PAY_TYPE,
        CHANGE_SAY_HELLO,
        CHANGE_SEND_VIEW,
        CHANGE_SEND_VIEW_ONCLICK_IM,
        CHANGE_VIRTUAL_POS,
        CHECK_EXP_ENABLE,
        CHECK_GIFT_VERSION,
        CHECK_REPEAT_TIME_OVER,
        CLICK_CLOSE_BACKPACK,
        CLICK_OPEN_BACKPACK,
        CLOSE_SEND_BUTTON,
        CREATE_GIFT_BURSTS_BEAN,
        DISMISS_ALL_DIALOG,
        FOLLOW_AUTHOR,
        GET_GIFT_LIST,
        GIFT_ITEM_VIEW_CHANGED,
        GIFT_PANEL_LAYOUT_PARAMS,
        GIFT_VIEW_DISMISSED,
        GIFT_VIEW_POSITION_O,
        GIFT_VIEW_SAYHELLO,
        GIFT_VIEW_SHOWED,
        HIDE_GIFT_VIEW,
        HIDE_GIFT_VIEW_DELAY,
        HIDE_RED_PACKET_POPUP_UNLOCK_PORTRAIT,
        MULTIPK_CLEAR_SELECT_USER,
        MULTIPK_SELECT_USER,
        MULTIPK_UPDATE_SELECT_USER,
        NOTIFY_NOBLE_VISIBLE,
        NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE,
        NO_ENOUGH_HUAJIAODOU_BALANCE,
        NO_ENOUGH_SUN_BALANCE,
        OBTAINED_EXP_ANIMATE_FINISHED,
        PK_SELECT_USER,
        PK_TIMER_CHECK_SELECT,
        PK_UPDATE_SELECT_USER,
        POPUP_TIPS_SEND_GIFT,
        PROOM_CLEAR_SELECT,
        PROOM_SELECT_USER,
        PROOM_UPDATE_SELECT_USER,
        REMOVE_DELAY_HIDE_GIFT_VIEW,
        REPEAT_LONG_CLICK_LISTENER,
        REPEAT_TOUCH_EVENT_LISTENER,
        RESET_GIFT_DATA,
        RESET_PK_SELECT_USER,
        RESET_SEND_BUTTON,
        RESET_TIMER,
        SELECTED_CUSTOM_REPEAT_GIFT,
        SELECTED_GIFT,
        SELECTED_GIFT_UPDATE_TOP,
        SEND_GIFT_SUCCESS,
        SEND_GIFT_SUCCESS_QUEUE_TIPS,
        SEND_GIFT_SUCCESS_UPDATE_EXP,
        SET_CUSTOM_REPEAT_CONFIG,
        SET_EXP_ENABLE_ANIMATE,
        SET_FEED_ID,
        SET_FEED_INFO,
        SET_GIFT_DEFAULT,
        SET_GIFT_EXTRA_TITLE,
        SET_GIFT_HALF,
        SET_GIFT_SAYHELLO,
        SET_GIFT_VERSION_POS,
        SET_IS_PKING,
        SET_LANDSCAPE,
        SET_LIVE_AUTHOR,
        SET_LONG_CLICK_NUM,
        SET_MAX_REPEAT_COUNT,
        SET_MULTIMEMBER,
        SET_PK_DATA,
        SET_PROOM_ID,
        SET_RECEIVER_GIFT_AUTHOR,
        SET_REQ_FPS,
        SET_REWARD_EXTRA,
        SET_SELECT_GIFT_BEAN,
        SET_SEND_BUTTON_ENABLE,
        SET_SOURCE,
        SET_SUPPORT_VIRTUAL_GIFT,
        SET_SUPPORT_3D_GIFT,
        SET_TJDOT,
        SET_VIDEO_LAND,
        SHOW_BACKPACK_SEARCH,
        SHOW_EXTRA_TITLE_GIFT_TIPS,
        SHOW_GIFT_NEW,
        SHOW_GIFT_TITLE_DESC_PICTORIAL,
        SHOW_PROFILE,
        SHOW_RED_PACKET_POPUP_LOCK_PORTRAIT,
        STOP_REPEAT_TIMER,
        SWITCH_AUTHOR_TYPE,
        SWITCH_LAND_SCAPE_SCREEN,
        SWITCH_PLATFORM,
        UNSELECT_GIFT,
        UNSELECT_GIFT_UPDATE_TOP,
        UPDATE_ACCOUNT,
        UPDATE_CURRENT_VIRTUAL_BEAN,
        UPDATE_GIFT_EXTRA,
        UPDATE_GIFT_PICTORIAL,
        UPDATE_OBTAINED_EXP,
        UPDATE_SELECT_CATEGORY,
        UPDATE_VIRTUAL_AUTHOR
    }

    /**
     * The three fields are final and set once, so an event's type, source and payload reference
     * cannot change while it passes from observer to observer, though the payload object itself
     * may still be changed.
     */
    public final TYPE type;
    public final String source;
    public final Object data;

    /**
     * Private, so every event is built through create or createWithData.
     */
    private GiftEvent(TYPE type, String source, Object data) {
        this.type = type;
        this.source = source;
        this.data = data;
    }

    /**
     * For types that carry nothing: data is null, which observers treat as no payload.
     */
    public static GiftEvent create(TYPE type, String source) {
        return new GiftEvent(type, source, null);
    }

    /**
     * data may be any object, and null here gives the same event as create.
     */
    public static GiftEvent createWithData(TYPE type, String source, Object data) {
        return new GiftEvent(type, source, data);
    }

    @Override
    public String toString() {
        // String concatenation prints a null source or data as "null", so type UNSELECT_GIFT from
        // source s gives GiftEvent{UNSELECT_GIFT from s, data=null}.
        return "GiftEvent{" + type + " from " + source + ", data=" + data + "}";
    }
}
