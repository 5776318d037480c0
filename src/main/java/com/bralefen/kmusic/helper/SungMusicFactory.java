package com.bralefen.kmusic.helper;

import com.bralefen.kmusic.fragment.SpectatorSelectedMusicImpl;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.kmusic.fragment.UserCompereSungMusicImpl;
import com.bralefen.kmusic.fragment.UserSelectedUserMusicImpl;

/**
 * Makes the song list SungMusicFragment shows, from its "bundle_is_compere" argument: 0 the songs
 * sung in the room, 1 the songs the audience asked for as the anchor sees them (with the switch
 * that allows asking), 2 the songs asked for as a viewer sees them.
 */
public class SungMusicFactory {

    public static final int SUNG = 0;
    public static final int SELECTED_FOR_ANCHOR = 1;
    public static final int SELECTED_FOR_VIEWER = 2;

    private final SungMusicFragment fragment;
    private String liveId;
    private String compereId;

    public SungMusicFactory(SungMusicFragment fragment) {
        this.fragment = fragment;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setCompereId(String compereId) {
        this.compereId = compereId;
    }

    public SungMusicManager createManager(int type) {
        switch (type) {
            case SELECTED_FOR_ANCHOR:
                return new SpectatorSelectedMusicImpl(fragment, liveId, compereId);
            case SELECTED_FOR_VIEWER:
                return new UserSelectedUserMusicImpl(fragment, liveId);
            default:
                return new UserCompereSungMusicImpl(fragment, liveId, compereId);
        }
    }
}
