/*
 * Holds one chosen PK entry and the PK info response.
 */
package com.bralefen.giftnew.manager.authorlist.pk;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public class PkGiftAuthorSelectData {

    public LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo;

    public LinkPkGetPkInfoBean pkInfoBean;

    public boolean hasPkInfo() {
        return pkInfo != null;
    }

    /**
     * Reads the id from the response, not the entry, and returns an empty string when no response
     * is set.
     */
    public String getPkId() {
        if (pkInfoBean != null) {
            return pkInfoBean.getPkid();
        } else {
            return "";
        }

    }
}
