/*
 * Supplies the sung-songs list for SungMusicFragment: it fetches pages through
 * KMusicManager.getSungMusic using the compere and live IDs. Both callbacks are posted to the UI
 * thread. A success converts the SungBean into a BaseSongBean for the fragment, then replaces the
 * adapter data on the first page or appends it on later pages. It also provides the title, the
 * empty text and the empty-button text.
 */
package com.bralefen.kmusic.fragment;

import android.text.TextUtils;
import android.widget.ListAdapter;

import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.UserCompereSungMusicAdapter;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KSungMusicCallBack;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

/**
 * 主播，用户两出歌单
 * 已唱
 */
public class UserCompereSungMusicImpl extends SungMusicManager<SungBean> {

    /**
     * Created in the constructor and returned by getAdapter, so the fragment's list and this class
     * share one adapter.
     */
    UserCompereSungMusicAdapter adapter = null;

    /**
     * Fills the inherited compereId, liveId and fragment fields used by the request and the
     * empty-button handler.
     */
    public UserCompereSungMusicImpl(SungMusicFragment fragment, String liveId, String compereId ) {
        super();
        this.compereId = compereId;
        this.liveId = liveId;
        this.fragment = fragment;
        adapter = new UserCompereSungMusicAdapter(fragment);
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
    protected void doRequestData(final String offset, final RequestDataCallBack back) {
        KMusicManager.getInstance().getSungMusic(compereId, liveId, offset, new KSungMusicCallBack() {
            @Override
            public void onSuccess(final SungBean bean) {
                // Both the fragment callback and the adapter update views, so the work is posted
                // to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Converted twice, so the fragment and the adapter get separate
                        // BaseSongBean objects that share the same songs list.
                        BaseSongBean songBean= convertToBaseSong(bean);
                        // The fragment callback runs before the adapter is updated.
                        back.onSuccess(convertToBaseSong(bean));
                        if(TextUtils.isEmpty(offset) || offset.equals("0")){
                            adapter.setData(songBean);
                        }else{
                            adapter.addData(songBean);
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
        return StringUtils.getString(com.bralefen.R.string.bgt);
    }

    @Override
    public String getTitle() {
        return StringUtils.getString(R.string.bgu);
    }

    @Override
    public String getEmptyButtonText() {
        return StringUtils.getString(R.string.bh0);
    }

    /**
     * Copies more, offset and the songs list reference, which is not duplicated; a null sungBean
     * throws NullPointerException.
     */
    protected BaseSongBean convertToBaseSong(SungBean sungBean){
        BaseSongBean songBean = new BaseSongBean();
        songBean.more = sungBean.more;
        songBean.offset = sungBean.offset;
        songBean.songs = sungBean.songs;
        return songBean;
    }
}
