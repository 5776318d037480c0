/*
 * Callbacks for an author being checked or unchecked, and for a dismissal.
 */
package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.bean.AuchorBean;

public interface ProomAuthorSelectListener {
    void onProomAuthorChecked(AuchorBean author);

    void onProomAuthorUnchecked(AuchorBean author);

    void onDismiss();
}
