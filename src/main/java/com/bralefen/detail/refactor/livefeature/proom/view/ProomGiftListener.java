package com.bralefen.detail.refactor.livefeature.proom.view;

import com.bralefen.bean.AuchorBean;

/**
 * The party room hears when a gift animation starts, so it can fly the gift's icon to the
 * receiver's seat. type: 1 a small (side) gift, 2 a big (full-screen) gift.
 */
public interface ProomGiftListener {
    void onGiftShow(AuchorBean receiver, String icon, int type);
}
