package com.bralefen.video.widget;

/** Told when a bottom sheet (the feed comment panel) closes. */
public interface OnBottomSheetDialogFragmentListener {
    void onDismiss();
}
