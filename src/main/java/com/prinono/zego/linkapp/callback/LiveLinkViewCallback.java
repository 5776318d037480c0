/*
 * State updates pushed into a link request panel: status, loading, error, disconnect, reset and
 * stage.
 */
package com.prinono.zego.linkapp.callback;

public interface LiveLinkViewCallback {

    void onLinkStatus(int status, String msg);

    void onLoading();

    void onError();

    void onDisconnect();

    void resetView();

    void onStageChanged(int stage);

}
