/*
 * Callback for choosing a multi-PK receiver or cancelling that choice.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import com.bralefen.bean.AuchorBean;

public interface MultipkAuthorSelectListener {

    void onAuthorSelected(AuchorBean auchorBean);

    void onSelectCancel();

}
