/*
 * Extends BaseStateBean with a showDamu flag, true by default and changed through updateShowDamu.
 */
package com.bralefen.detail.refactor.gamefeature;

import com.bralefen.detail.refactor.BaseStateBean;

public class GameStateBean extends BaseStateBean {
    public boolean showDamu = true;


    public void updateShowDamu(boolean showDamu){
        this.showDamu = showDamu;
    }
}
