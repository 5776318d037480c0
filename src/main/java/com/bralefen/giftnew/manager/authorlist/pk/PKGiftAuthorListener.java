/*
 * Callback interface that reports one chosen author together with the PK info entry picked
 * alongside it.
 */
package com.bralefen.giftnew.manager.authorlist.pk;

import com.bralefen.bean.AuchorBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public interface PKGiftAuthorListener {

    void onAuthorSelected(AuchorBean author, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean);

}
