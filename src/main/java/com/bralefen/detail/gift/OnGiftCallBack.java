package com.bralefen.detail.gift;

import android.view.View;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;

/**
 * What the gift panel tells its host screen (live room or private chat). Each host listens only
 * to what it shows, so every event has an empty default.
 */
public interface OnGiftCallBack {

    default void show() {
    }

    default void dismiss() {
    }

    default void onHide() {
    }

    /** The panel opened (true) or closed. */
    default void onGiftShow(boolean isShow) {
    }

    default void onStateChanged(boolean state) {
    }

    default void onGiftSelected(GiftModel giftModel) {
    }

    /** A gift was sent from the view: the host flies its icon from there. */
    default void onSendGiftAnimation(GiftModel giftModel, View view) {
    }

    default void onVoteGift(GiftModel giftModel, View view) {
    }

    /** The server took the gift; chatGift is the message for the host's chat list. */
    default void onSendChatGift(ChatGift chatGift, GiftModel gift) {
    }

    default void onGiftSent(ChatGift chatGift, GiftModel giftModel) {
    }

    default void onShowProfile(ShowProfileBean profileBean) {
    }

    default void onFollow(String anchorId, String from) {
    }

    default void onReport(String showUid, String report) {
    }

    default void onRecharge() {
    }

    default void snapshot() {
    }

    default void onRecordStateChanged(boolean show) {
    }

    default boolean isScreenCleared() {
        return false;
    }

    default boolean isPking() {
        return false;
    }

    default boolean isLinking() {
        return false;
    }
}
