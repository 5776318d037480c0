/*
 * Pairs a list of PK info entries with one author in a plain holder; the constructor sets the two
 * public fields directly.
 */
package com.bralefen.giftnew.manager.authorlist.pk;

import com.bralefen.bean.AuchorBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

public class PKGiftAuthorData {
    public List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList;
    public AuchorBean author;

    public PKGiftAuthorData(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList, AuchorBean author, int author_id) {
        this.pkInfoList = pkInfoList;
        this.author = author;
    }

}
