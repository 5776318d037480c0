package com.bralefen.kmusic.helper;

import android.view.View;
import android.widget.ListAdapter;

import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.callback.SungDeleteCallBack;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.kmusic.KMusicManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What one song list of SungMusicFragment shows and where it comes from (the anchor's sung songs,
 * the songs asked for in the room): its adapter, texts, optional header, its pages, and the edit
 * mode in which rows are chosen and taken off the list.
 *
 * @param <T> the page type the list's server answers with
 */
public abstract class SungMusicManager<T extends BaseSongBean> {

    /** Told a loaded page (every list shows it as a BaseSongBean) or the error number. */
    public interface RequestDataCallBack {
        void onSuccess(BaseSongBean bean);

        void onFailure(int code);
    }

    protected SungMusicFragment fragment;
    protected String roomId;
    protected String liveId;
    protected String compereId;

    private View headerView;
    private int mode;
    private final List<Songs> loaded = new ArrayList<>();
    private final List<Songs> selected = new ArrayList<>();
    private KMVonSelectListener selectListener;

    public abstract ListAdapter getAdapter();

    public abstract String getTitle();

    public abstract String getEmptyText();

    /** The empty list's button; none by default. */
    public String getEmptyButtonText() {
        return null;
    }

    public void onEmptyButtonClick() {
    }

    /** The list's header; none by default. */
    public View createHeadView() {
        return null;
    }

    public View getHeaderView() {
        if (headerView == null) {
            headerView = createHeadView();
        }
        return headerView;
    }

    public boolean isPullRefreshEnabled() {
        return true;
    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    /** Loads a page (offset empty: the first) and keeps its songs for the edit mode. */
    public void requestData(String offset, final RequestDataCallBack callBack) {
        final boolean first = offset == null || offset.isEmpty() || "0".equals(offset);
        doRequestData(offset, new RequestDataCallBack() {
            @Override
            public void onSuccess(BaseSongBean bean) {
                if (first) {
                    loaded.clear();
                }
                if (bean != null && bean.songs != null) {
                    loaded.addAll(bean.songs);
                }
                callBack.onSuccess(bean);
            }

            @Override
            public void onFailure(int code) {
                callBack.onFailure(code);
            }
        });
    }

    protected void doRequestData(String offset, RequestDataCallBack callBack) {
    }

    /** The edit button's word. */
    public String getEditText() {
        return fragment.getString(com.ixvavan.kuaiya.R.string.kmusic_edit_me);
    }

    public void setOnSelectListener(KMVonSelectListener listener) {
        this.selectListener = listener;
    }

    /** 0 the plain list, 1 choosing songs to take off; leaving the edit mode forgets the choice. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            selected.clear();
        }
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(loaded);
        notifySelection();
    }

    public void unselectAll() {
        selected.clear();
        notifySelection();
    }

    /** Takes the chosen songs off the room's lists. */
    public void deleteSelected(SungDeleteCallBack callBack) {
        List<String> ids = new ArrayList<>();
        for (Songs songs : selected) {
            if (songs != null && songs.song != null) {
                ids.add(songs.song.musicid);
            }
        }
        KMusicManager.getInstance().deleteSongs(liveId != null ? liveId : roomId, ids, callBack);
    }

    private void notifySelection() {
        if (selectListener != null && mode == 1) {
            selectListener.onSelectChanged(selected.size());
        }
    }
}
