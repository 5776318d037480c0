package com.bralefen.live.tips;

/** The host's beautify menu of a live room: which of its looks the host opens. */
public class BeautifyPopupMenu {

    public interface ItemClickListener {
        void onBeautyClick();

        void onFilterClick();

        void onMakeupClick();

        void onStickerClick();

        void onCuteFaceClick();

        void onGestureMagicClick();
    }
}
