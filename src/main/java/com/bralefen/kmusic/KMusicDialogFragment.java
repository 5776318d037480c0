package com.bralefen.kmusic;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.kmusic.fragment.KMusicMainFragment;
import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.kmusic.helper.SungMusicFactory;
import com.bralefen.live.LiveFragment;
import com.bralefen.music.chooseasong.choose.hotsong.HotSongsFragment;
import com.bralefen.music.chooseasong.singer.SingerFragment;

/**
 * The anchor's karaoke panel over the live (a child of the live's LiveFragment): the song list with
 * its tabs, the songs sung, the audience's requests, the hot songs, the singers and search. A song
 * the anchor picks goes to the live to be played. Arguments: "liveid", "uid" (the anchor) and
 * "listenercount" (requests not seen yet).
 */
public class KMusicDialogFragment extends AudienceBaseDialogFragment {

    public static final int PAGE_SUNG = 0;
    public static final int PAGE_REQUESTS = 1;
    public static final int PAGE_SINGERS = 3;
    public static final int PAGE_MAIN = 4;
    public static final int PAGE_HOT_SONGS = 10;
    public static final int PAGE_SEARCH = 11;

    @Override
    public int getFatherType() {
        return FATHER_ANCHOR;
    }

    @Override
    protected int getFirstPage() {
        return PAGE_MAIN;
    }

    @Nullable
    @Override
    protected Fragment createPage(int page) {
        Bundle args = pageArgs();
        switch (page) {
            case PAGE_SUNG:
                args.putInt("bundle_is_compere", SungMusicFactory.SUNG);
                return SungMusicFragment.newInstance(args);
            case PAGE_REQUESTS:
                args.putInt("bundle_is_compere", SungMusicFactory.SELECTED_FOR_ANCHOR);
                return SungMusicFragment.newInstance(args);
            case PAGE_SINGERS:
                return SingerFragment.newInstance(args);
            case PAGE_HOT_SONGS:
                return HotSongsFragment.newInstance(args);
            case PAGE_SEARCH:
                return SearchFragment.newInstance(args);
            case PAGE_MAIN:
            case 6:
            case 9:
                args.putInt("bundle_listenercount", getArguments() == null ? 0 : getArguments().getInt("listenercount"));
                return KMusicMainFragment.newInstance(args);
            default:
                return null;
        }
    }

    /** The panel goes, the live stays. */
    public void hideDialog() {
        dismissAllowingStateLoss();
    }

    /** The anchor's pick is played in the live. */
    @Override
    public void chooseSong(Songs songs, int position, int type, boolean confirmed) {
        if (songs != null && getParentFragment() instanceof LiveFragment) {
            ((LiveFragment) getParentFragment()).playSong(songs);
        }
    }
}
