package com.bralefen.push.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.statistics.Events;

/**
 * The screen a tapped system push opens (SystemPushParser hands its message here): a live push
 * with a live id enters that room through ActivityJumpCenter, as the other notification entries
 * do; any other message opens the app where it was left, through its launch intent.
 */
public class PushNotification {

    /** Null when there is no message: the push is then dropped. */
    public static Intent createIntent(Context context, BasePushMessage message) {
        if (message == null) {
            return null;
        }
        if (message instanceof PushLiveBean && !TextUtils.isEmpty(((PushLiveBean) message).mLiveid)) {
            PushLiveBean live = (PushLiveBean) message;
            Intent intent = new Intent(context, ActivityJumpCenter.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("playtid", live.mLiveid);
            intent.putExtra("userid", live.mUserid);
            intent.putExtra("tjdot", live.tjdot);
            intent.putExtra("from", Events.VideoFrom.NOTIFICATION.name());
            return intent;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
