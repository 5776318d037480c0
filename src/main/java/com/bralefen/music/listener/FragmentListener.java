package com.bralefen.music.listener;

import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.chooseasong.bean.SingerCatetory;

/**
 * The song picker's host, as its pages call it: it shows another page (by the host's page number;
 * the pages ask under several names), closes, takes the chosen song, and opens a singer's songs.
 */
public interface FragmentListener {

    void switchFragment(int page);

    default void switchPage(int page) {
        switchFragment(page);
    }

    default void openChildPage(int page) {
        switchFragment(page);
    }

    default void showPage(int page) {
        switchFragment(page);
    }

    default void onBack(int page) {
        switchFragment(page);
    }

    default void goBack(int page) {
        switchFragment(page);
    }

    void onClose();

    /** confirmed: the user said yes in the song's confirm dialog (a direct pick passes false). */
    void chooseSong(Songs songs, int position, int type, boolean confirmed);

    default void onSongChosen(Songs songs, int position, int type, boolean confirmed) {
        chooseSong(songs, position, type, confirmed);
    }

    boolean isShowHotSingers();

    boolean isFromLive();

    void onSingerClick(SingerBean singer, int position, int from);

    void onCategoryClick(SingerCatetory category);
}
