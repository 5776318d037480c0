/*
 * Bundles what a multi-PK receiver list shows: a title, candidate authors, PK members and the PK
 * type. Selection starts cleared, with selected false and no row chosen.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import com.bralefen.bean.AuchorBean;

import java.util.List;

public class MultipkGiftAuthorData {

    public List<AuchorBean> authors;
    public List<MultipkGiftAuthorViewManager.PKMember> members;
    public boolean selected;
    public String title;
    public int pkType = -1;
    /** The row of the receiver chosen, -1 for none. */
    public int selectedIndex = -1;

    public MultipkGiftAuthorData(String mTitle, List<AuchorBean> mAuthors, List<MultipkGiftAuthorViewManager.PKMember> mMembers, int mPkType) {
        this.authors = mAuthors;
        this.members = mMembers;
        this.selected = false;
        this.title = mTitle;
        pkType = mPkType;
    }

}
