package com.bralefen.detail.refactor.watchmore;

import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.h5plugin.bean.WebAppData;

/**
 * The "play" (web apps) panel of a live room's more menu, as the H5 group drives it.
 */
public interface WatchMoreWanListener {

    void setOnWanClickListener(WatchMoreWanView.OnWanClickListener listener);

    void setPopupViewObserver(PopupViewObserver observer);

    void setGroupListener(H5WatchGroupListener groupListener);

    void setScrollController(ScrollController scrollController);

    void setAuthorId(String authorId);

    void setLiveId(String liveId);

    /** The H5 plugin's session token, handed to the web apps opened from the panel. */
    void updateToken(String token);

    /** The apps to list; null or an empty list shows the empty state. */
    void setWebAppData(WebAppData data);

    void showLoading();

    boolean isShowing();

    void dismiss();

    void onDestroy();
}
