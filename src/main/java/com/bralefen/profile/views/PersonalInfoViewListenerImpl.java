/*
 * Default handling for info-view taps: each tap opens a list activity for the user, passing uid
 * and gender as extras.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.content.Intent;

import com.bralefen.bean.AuchorBean;
import com.bralefen.me.FansActivity;
import com.bralefen.me.FocusActivity;

public class PersonalInfoViewListenerImpl implements PersonalInfoView.Listener {
    @Override
    public void onFocusClick(AuchorBean user, Context context) {
        // A null user does nothing. Here the uid extra comes from getUid(), while onFansClick
        // reads the uid field directly.
        if (user == null) {
            return;
        }
        String strUid = user.getUid();
        Intent intent = new Intent(new Intent(context, FocusActivity.class));
        intent.putExtra("uid", strUid);
        intent.putExtra("gender", user.gender);
        context.startActivity(intent);
    }

    @Override
    public void onFansClick(AuchorBean user, Context context) {
        String uid;
        // Opens the fans list only when there is a user with more than zero followers. Zero
        // followers or a null user does nothing.
        if(user != null && user.followers>0){
            Intent intent = new Intent(context, FansActivity.class);
            uid = user.uid;
            intent.putExtra("uid", uid);
            intent.putExtra("gender",user.gender);
            context.startActivity(intent);
        }
    }
}
