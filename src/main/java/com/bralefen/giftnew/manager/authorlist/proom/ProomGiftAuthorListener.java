package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;

public interface ProomGiftAuthorListener {

    void onAuthorClicked(AuchorBean author);

    void onShowProfile(ShowProfileBean showProfileBean);

    void onAuthorInfoClicked(AuchorBean author);

    /**
     * Selection passes the author together with its selection data.
     */
    void onAuthorSelected(AuchorBean author, ProomGiftAuthorSelectData selectData);

    /**
     * The author's selection changed; isSelected is true when another author is about to take its
     * place, false when the selection is simply cleared.
     */
    void onAuthorSelectChanged(AuchorBean bean, ProomGiftAuthorSelectData proomGiftAuthorSelectData, boolean isSelected);

    void onAuthorChosen(AuchorBean bean, ProomGiftAuthorSelectData proomGiftAuthorSelectData);

    /** The select-all toggle changed; author is the merged author of the whole list. */
    void onAuthorSelectCancelled(AuchorBean author, ProomGiftAuthorSelectData selectData);

}
