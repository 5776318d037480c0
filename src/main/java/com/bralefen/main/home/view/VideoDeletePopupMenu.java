package com.bralefen.main.home.view;

/** The delete action of a video's menu; its outcome goes to a DeleteVideoListener. */
public class VideoDeletePopupMenu {

    /**
     * The steps of a delete. A failure is reported through onDeleteFailure, which hands it on to
     * onDeleteFailed unless overridden; listeners implement the one they use.
     */
    public interface DeleteVideoListener {
        default void onDeleteStart() {
            onLoadStart();
        }

        /** The delete's request goes out (the listener shows its loading state). */
        default void onLoadStart() {
        }

        default void onDeleteCancel() {
        }

        void onDeleteSuccess(Object result);

        default void onDeleteFailure(int errno, String error) {
            onDeleteFailed(errno, error);
        }

        default void onDeleteFailed(int errno, String error) {
        }
    }
}
