/*
 * Uses the area-code list view as its whole content and acts as that view's callback. A back
 * action closes the screen with no result set. A picked country is returned under "bean" with
 * RESULT_OK. Any other action, such as search, does nothing here.
 */
package com.bralefen.phonenumber;

import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.phonenumber.views.PhoneNumberListsView;

/**
 * Picks the country/area code of a phone number. The picked entry is returned as the Parcelable
 * extra "bean" (RESULT_OK); back returns nothing.
 */
public class PhoneNumberListActivity extends BaseFragmentActivity implements OnClickCallbackListener {

    private PhoneNumberListsView listsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listsView = new PhoneNumberListsView(this, this);
        setContentView(listsView.getRootView());
    }

    @Override
    public void onActionClick(int action) {
        if (action == ACTION_BACK) {
            finish();
        }
    }

    @Override
    public void onCountrySelected(PhoneNumberBean bean, int position, int from) {
        // Only the bean is returned; the position and the source of the pick are dropped.
        Intent data = new Intent();
        data.putExtra("bean", bean);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listsView != null) {
            // The view is detached first and then released, in that order.
            listsView.onDetach();
            listsView.release();
        }
    }
}
