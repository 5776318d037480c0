package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;

public interface ProomGiftAuthorListener {

    void onAuthorAvatarClicked(AuchorBean author);

    void onShowProfile(ShowProfileBean showProfileBean);

    void onAuthorInfoClicked(AuchorBean author);

    /**
     * Selection passes the author together with its selection data.
     */
    void onAuthorSelected(AuchorBean author, ProomGiftAuthorSelectData selectData);

    /**
     * isCheckedEffect tells the listener whether the check is a visible effect.
     */
    void onAuthorChecked(AuchorBean bean, ProomGiftAuthorSelectData proomGiftAuthorSelectData, boolean isCheckedEffect);

    void onAuthorChosen(AuchorBean bean, ProomGiftAuthorSelectData proomGiftAuthorSelectData);

}
