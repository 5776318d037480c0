package com.bralefen.live;

/**
 * The host's "more" menu of a live room: what its tools ask the room to do (the tools sidebar,
 * LiveCommonToolsDialog, tells its host through this).
 */
public class LiveMoreMenu {

    public interface LiveMoreClickListener {
        void onFlashClick();

        boolean switchFlashlight();

        void onExitClick();

        boolean interceptToolClick();

        void onBigCharacterClick();

        void onAtmosphereClick();

        boolean isAtmosphereDisabled();

        void onMuteClick();

        void onHintClick();

        void onPasterClick();

        void onReverseClick();

        boolean isLinking();

        void onSoundEffectClick();

        void onVirtualImageClick();

        void onToolsDismiss();
    }
}
