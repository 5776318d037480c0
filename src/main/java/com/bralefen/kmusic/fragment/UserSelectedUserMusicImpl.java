/*
 * Supplies the songs selected in a live room for SungMusicFragment: it fetches pages by liveId
 * through KMusicManager.getSelectedSongs. The callbacks are posted to the UI thread. The
 * SelectedSongBean goes to the fragment unchanged, since it is already a BaseSongBean. A non-null
 * bean then replaces the adapter songs on the first page or appends them on later pages.
 */
package com.bralefen.kmusic.fragment;

import android.text.TextUtils;
import android.widget.ListAdapter;

import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.UserSelectedUserMusicAdapter;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.callback.KSelectedSongMusicCallBack;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

/**
 * 观众、主播点的歌
 */
public class UserSelectedUserMusicImpl extends SungMusicManager<SelectedSongBean> {

    UserSelectedUserMusicAdapter adapter = null;

    /**
     * Only liveId and fragment are set; no compere ID is used by this source.
     */
    public UserSelectedUserMusicImpl(SungMusicFragment fragment, String liveId) {
        super();
        this.liveId = liveId;
        this.fragment = fragment;
        adapter = new UserSelectedUserMusicAdapter(fragment);
    }

    @Override
    public void onEmptyButtonClick() {
        ((FragmentListener)fragment.getParentFragment()).switchPage(6);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void doRequestData(final String offset,final RequestDataCallBack back) {
        // A null, empty or "0" offset is treated as the first page when the adapter is fed.
        KMusicManager.getInstance().getSelectedSongs(liveId, offset, new KSelectedSongMusicCallBack() {
            @Override
            public void onSuccess(final SelectedSongBean bean) {
               // Posted to the UI thread because the fragment callback and the adapter both touch
               // views.
               ThreadUtils.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       convertToBaseSong(bean);
                       // The bean goes to the fragment as is; a null bean on the first page makes
                       // the fragment show its empty state.
                       back.onSuccess(bean);
                       // The adapter is updated only for a non-null bean, after the fragment
                       // callback has run.
                       if(bean != null){
                           convertToBaseSong(bean);
                           if(TextUtils.isEmpty(offset) || offset.equals("0")){
                               adapter.setSongs(bean);
                           }else{
                               adapter.addSongs(bean);
                           }
                       }
                   }
               });
            }

            @Override
            public void onFailure(final int code) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onFailure(code);
                    }
                });

            }
        });
    }

    @Override
    public String getEmptyText() {
        return StringUtils.getString(R.string.bim);
    }

    @Override
    public String getTitle() {
        return StringUtils.getString(R.string.bgs);
    }

    @Override
    public String getEmptyButtonText() {
        return StringUtils.getString(R.string.bh0);
    }

    /**
     * Returns the same object, since SelectedSongBean can be used directly as a BaseSongBean.
     */
    protected BaseSongBean convertToBaseSong(SelectedSongBean selectedSongBean){
        return selectedSongBean;
    }
}
