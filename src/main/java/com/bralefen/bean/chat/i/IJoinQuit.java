/*
 * Read-only accessors for a join or quit event's user, counts, type and id.
 */
package com.bralefen.bean.chat.i;

import com.bralefen.bean.AuchorBean;

public interface IJoinQuit {
    AuchorBean getAuchorBean();

    int getWatches();

    int getType();

    int getMemberCount();

    String getRelateid();
}
