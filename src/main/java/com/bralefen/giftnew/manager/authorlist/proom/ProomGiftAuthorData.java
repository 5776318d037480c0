/*
 * Holds a list of room users, a flag for whether more remain, and a selected index.
 */
package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.proom.bean.ProomUser;

import java.util.List;

public class ProomGiftAuthorData {

    public List<ProomUser> proomUsers;
    public boolean hasMore;

    public ProomGiftAuthorData(List<ProomUser> proomUsers, boolean hasMore) {
        this.proomUsers = proomUsers;
        this.hasMore = hasMore;
    }

    /**
     * Starts at -1, outside any list index.
     */
    public int selectedIndex = -1;
}
