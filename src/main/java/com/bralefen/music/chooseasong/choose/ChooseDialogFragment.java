package com.bralefen.music.chooseasong.choose;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.callback.KAudienceSelectedCallBack;
import com.bralefen.kmusic.fragment.AudienceBaseDialogFragment;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.kmusic.helper.SungMusicFactory;
import com.bralefen.music.chooseasong.choose.hotsong.HotSongsFragment;
import com.bralefen.music.chooseasong.singer.SingerFragment;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

/**
 * The song chooser a viewer opens from the live room (PlayView.showChooseSongDialog). Its arguments
 * carry the room's "liveid" and the anchor's "uid". It shows the hot songs, the singers and a
 * singer's songs, and the viewer's requests; a song the viewer confirms is asked for in the room,
 * and the callback hears about it.
 */
public class ChooseDialogFragment extends AudienceBaseDialogFragment {

    public static final int PAGE_REQUESTS = 2;
    public static final int PAGE_SINGERS = 3;
    public static final int PAGE_HOT_SONGS = 10;

    /** Told about the song the viewer picks in the chooser. */
    public interface OnSeleteMusicCallBack {
        void onSongSelected(String songId);
    }

    private OnSeleteMusicCallBack callBack;

    public void setCallBack(OnSeleteMusicCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getFatherType() {
        return FATHER_VIEWER;
    }

    @Override
    protected int getFirstPage() {
        return PAGE_HOT_SONGS;
    }

    @Nullable
    @Override
    protected Fragment createPage(int page) {
        switch (page) {
            case PAGE_REQUESTS:
                android.os.Bundle args = pageArgs();
                args.putInt("bundle_is_compere", SungMusicFactory.SELECTED_FOR_VIEWER);
                return SungMusicFragment.newInstance(args);
            case PAGE_SINGERS:
                return SingerFragment.newInstance(pageArgs());
            case PAGE_HOT_SONGS:
            case 6:
                return HotSongsFragment.newInstance(pageArgs());
            default:
                return null;
        }
    }

    /** A confirmed song is asked for in the room; the server may refuse it (requests switched off). */
    @Override
    public void chooseSong(Songs songs, int position, int type, boolean confirmed) {
        if (!confirmed || songs == null || songs.song == null) {
            return;
        }
        final Context context = requireContext().getApplicationContext();
        KMusicManager.getInstance().selectSong(liveId, songs.song.musicid, new KAudienceSelectedCallBack() {
            @Override
            public void onSelected(String songId) {
                ToastUtils.showToast(context, context.getString(R.string.choose_song_done_me));
                if (callBack != null) {
                    callBack.onSongSelected(songId);
                }
            }

            @Override
            public void onFailed(int errno, String errmsg) {
                ToastUtils.showToast(context, errmsg);
            }
        });
    }
}
