/*
 * Callbacks for one author being chosen or the choice being cleared.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import com.bralefen.bean.AuchorBean;

/**
 * PK 礼物 主播选择监听
 */
public interface PkAuthorSelectListener {
    void onAuthorSelected(AuchorBean author);
    void onSelectionCleared();
}
