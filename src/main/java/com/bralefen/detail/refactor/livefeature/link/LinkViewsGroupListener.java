/*
 * Declares what a link views group needs from its host: the activity, reading and setting the
 * linking flag, showing or notifying a link user, dismissing the link, back press handling, and
 * link start and stop.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.app.Activity;

import com.bralefen.bean.AuchorBean;

public interface LinkViewsGroupListener {
    Activity getActivity();

    boolean isLinkFinishing();

    void setLinking(boolean linking);

    void notifyLinkUser(String liveId, String userId, String username, String coverUrl, AuchorBean linkInfoBean);

    void showLinkUser(String liveId, String userId, String username, String coverUrl, AuchorBean linkInfoBean);

    void dismissLink();

    boolean isLinking();

    boolean onBackPressed();

    void onLinkStart();

    void onLinkStop();
}
