/*
 * One shared instance serves the module. Screens are started through intents built with
 * setClassName, so the class is resolved only when the intent runs. start adds
 * FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity.
 */
package com.bralefen.bossclub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralefen.bossclub.title.JoinGroupChatUseCase;
import com.bralefen.bossclub.wish.my.modify.WishItemService;

/**
 * The app's side of the boss club module. Screens are named by class so the module does not
 * pull them in.
 */
public class BossClubInterfaceImpl implements BossClubInterface {

    public static final BossClubInterfaceImpl instance = new BossClubInterfaceImpl();

    static final String PERSONAL_PAGE = "com.bralefen.profile.ta.PersonalActivity";
    static final String RECHARGE_PAGE = "com.bralefen.payment.PaymentActivity";

    @Override
    public JoinGroupChatUseCase getJoinGroupChatUseCase() {
        return JoinGroupChatUseCaseImpl.INSTANCE;
    }

    @Override
    public void openPersonalPage(Context context, String uid) {
        Intent intent = new Intent();
        intent.setClassName(context, PERSONAL_PAGE);
        intent.putExtra("userid", uid);
        intent.putExtra("from", "boss_club");
        start(context, intent);
    }

    @Override
    public void openRecharge(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, RECHARGE_PAGE);
        start(context, intent);
    }

    @Override
    public WishItemService getWishItemService() {
        return WishItemServiceImpl.INSTANCE;
    }

    private static void start(Context context, Intent intent) {
        // Android requires a new task when an activity is started from a non-activity context,
        // such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
