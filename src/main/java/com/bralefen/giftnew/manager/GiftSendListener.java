package com.bralefen.giftnew.manager;

/**
 * What the gift panel asks of the page it is shown on: a hint after sending, the receiver's
 * profile, and the page's data to bind before the panel opens (controller: the panel's host).
 */
public interface GiftSendListener {

    void showToast(String toastText);

    void openAuthorProfile();

    void bindGift(int controller);
}
