package com.bralefen.detail.refactor.dialog;

/**
 * The "more" menu of a live room (LiveMoreMenuView shows it): what its entries ask the room to do.
 */
public class WatchMoreDialog {

    /**
     * The room hears the entries it offers; an entry it does not offer is ignored, so every
     * event has an empty default.
     */
    public interface OnWatchMoreClickListener {
        default void onPrivateMessageClick() {
        }

        default void onMessageItemClick() {
        }

        default void onFansClick() {
        }

        default void onRecordClick(boolean recordMode) {
        }

        default void onScreenShotClick(boolean isScreenCut) {
        }

        default void onLinkClick() {
        }

        default void onMicClick() {
        }

        default void onSettingsClick() {
        }

        default void onSettingClick() {
        }

        default void onMinimizeClick() {
        }

        default void onBlockMessageClick() {
        }

        default void onDeviceClick() {
        }

        default void onTaskClick() {
        }

        default void onWishClick() {
        }

        default void onMirrorClick() {
        }

        default void onVisibleClick() {
        }

        default void onHelpClick() {
        }

        default void onReportClick() {
        }

        default void onNobleInvisibleCancel() {
        }

        default void dismiss() {
        }
    }
}
