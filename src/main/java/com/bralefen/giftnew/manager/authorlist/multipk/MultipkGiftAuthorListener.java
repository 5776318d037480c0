/*
 * Callbacks from the multi-PK receiver list: item taps, profile and follow requests, and accept,
 * reject or invite actions carrying that row's selection data.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;

public interface MultipkGiftAuthorListener {

    void onItemClick(AuchorBean data);

    void onShowProfile(ShowProfileBean showProfileBean);

    void onFollow(AuchorBean data);

    void onAccept(AuchorBean user, MultipkGiftAuthorSelectData data);

    void onReject(AuchorBean user, MultipkGiftAuthorSelectData data);

    void onInvite(AuchorBean user, MultipkGiftAuthorSelectData data);

}
