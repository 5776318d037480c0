/*
 * Receives MiPush SDK callbacks and acts on three of them. A notification click is logged as an
 * event and turned into an activity launch that carries the message content. The registration
 * result is forwarded to PushInitManager. Command results update cached copies of the registration
 * id, alias, account, topic and accept-time window. The arrival and pass-through callbacks do
 * nothing, and permission requests are handed to the base class unchanged.
 */
package com.bralefen.push.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.bralefen.env.AppEnvLite;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaomiPushReceiver";

    /**
     * These cached values are written only when a command's result code is 0, so a failed command
     * keeps the previous value.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    /**
     * Intent extra key under which the clicked message's content reaches the launched activity.
     */
    public static final String EXTRA_XIAOMI_CONTENT="extra_xiaomi_content";

    @Override
    public void onNotificationMessageArrived(final Context context, final MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
        final String extra = message.getContent();
        // The event is logged against the application context from AppEnvLite, not the callback's
        // context.
        EventAgentWrapper.onEvent(AppEnvLite.getContext(),"xiaomi_push_click");
        Intent intent=new Intent();
        // The target is resolved by action alone, so some activity must declare this action;
        // otherwise startActivity throws ActivityNotFoundException.
        intent.setAction("action.com.bralefen.XIAOMI_PUSH_JUMP");
        // This flag is required when an activity is started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_XIAOMI_CONTENT, extra);
        context.startActivity(intent);
    }

    @Override
    public void onReceivePassThroughMessage(final Context context, MiPushMessage message) {
    }

    @Override
    public void onReceiveRegisterResult(final Context context, final MiPushCommandMessage message) {
        final String command = message.getCommand();
        final List<String> arguments = message.getCommandArguments();
        // The first argument carries the registration id. It is null when the argument list is
        // missing or empty; for example, an empty list gives null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 marks success, and only then is the id cached. PushInitManager is
            // called in both branches with whatever first argument the message carries.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                PushInitManager.getInstance().onXiaomiRegisterResult(cmdArg1);
            } else {
                PushInitManager.getInstance().onXiaomiRegisterResult(cmdArg1);
            }
        } else {
            message.getReason();
        }
    }

    @Override
    public void onCommandResult(final Context context, final MiPushCommandMessage message) {
        final String command = message.getCommand();
        final List<String> arguments = message.getCommandArguments();
        final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // The second argument is used only by accept-time, as the end of the window.
        final String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch caches its value only on result code 0, and commands that match none of
        // these strings are ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // An unset also stores its argument, so mAlias holds the last alias touched by either
            // command.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onRequirePermissions(final Context context, final String[] permissions) {
        super.onRequirePermissions(context, permissions);
    }

    /**
     * Joins the items with a leading space and a space after each one; for example, {"a","b"}
     * gives " a b ". An empty array gives " ", and a null array throws NullPointerException.
     */
    public String arrayToString(final String[] permissions) {
        String result = " ";
        for (final String permission : permissions) {
            result += permission + " ";
        }
        return result;
    }
}
