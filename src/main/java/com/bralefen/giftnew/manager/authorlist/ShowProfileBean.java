/*
 * Holds a receiver to show a profile for, whether an add-tag button appears, and an integer type
 * passed along with it.
 */
package com.bralefen.giftnew.manager.authorlist;

import com.bralefen.bean.AuchorBean;

public class ShowProfileBean {
    public AuchorBean auchorBean;
    public boolean showAddTagBtn;
    public int type;

    public ShowProfileBean(AuchorBean auchorBean, boolean showAddTagBtn, int type) {
        this.auchorBean = auchorBean;
        this.showAddTagBtn = showAddTagBtn;
        this.type = type;
    }
}
