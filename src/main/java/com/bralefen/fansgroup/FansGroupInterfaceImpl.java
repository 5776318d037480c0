package com.bralefen.fansgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The app's side of the fans group module. The user page is named by class so the module does
 * not pull it in.
 */
public class FansGroupInterfaceImpl implements FansGroupInterface {

    static final String PERSONAL_PAGE = "com.bralefen.profile.ta.PersonalActivity";

    @Override
    public void openUserPage(Context context, String uid) {
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, PERSONAL_PAGE);
        intent.putExtra("userid", uid);
        intent.putExtra("from", "fans_group");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
