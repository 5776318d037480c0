package com.bralefen.phonenumber;

import com.bralefen.phonenumber.model.PhoneNumberBean;

/**
 * Told by the area-code list: a bar action (ACTION_BACK, ACTION_SEARCH) or a picked country.
 */
public interface OnClickCallbackListener {

    int ACTION_BACK = 0;
    int ACTION_SEARCH = 2;

    void onActionClick(int action);

    /** @param from where it was picked (2 = a list row) */
    void onCountrySelected(PhoneNumberBean bean, int position, int from);
}
