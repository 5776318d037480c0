package com.bralefen.push;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.exception.DbException;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.json.JSONObject;

/**
 * Pushes that come over the app's own connection (the push receiver service hands over each one's
 * JSON: type, traceid, text, time, userid and the type's own "extends"). Private messages (type
 * 39) go to the IM receiver; follows, notices, comments and official messages are kept in the
 * message store and posted on the event bus for the open screens; link and PK pushes are only posted
 * (the live screens take them). Other types are only logged.
 */
public class PushMessage {
    private static final String TAG = "PushMessage";
    /** Type of a push that carries private messages. */
    public static final int TYPE_PRIVATE_MESSAGE = 39;

    private static PushMessage instance;

    private PushMessage() {
    }

    /** The one processor; the service passes itself, which nothing here needs to keep. */
    public static synchronized PushMessage getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessage();
        }
        return instance;
    }

    /** @param channel where the push came from (100: the app's own connection) */
    public void processMessage(String content, int channel) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(content);
        } catch (Exception e) {
            LivingLog.logInfo(TAG, "not a push: " + content);
            return;
        }
        int type = obj.optInt("type");
        if (type == TYPE_PRIVATE_MESSAGE) {
            ImMsgReceiver.getInstance().enqueue(content);
            return;
        }
        BasePushMessage message = create(type);
        if (message == null) {
            LivingLog.logInfo(TAG, "push type " + type + " not kept");
            return;
        }
        PushBean bean = new PushBean();
        bean.mType = type;
        bean.mTraceid = obj.optString("traceid");
        bean.mText = obj.optString("text");
        bean.mTime = obj.optLong("time");
        bean.mUserid = obj.optString("userid");
        bean.push_channel = channel;
        bean.mBasePushMessage = message;
        JSONObject extend = obj.optJSONObject("extends");
        bean.parse(extend == null ? new JSONObject() : extend);
        if (message instanceof PushLianmaiBean || message instanceof LinkPkGetPkInfoBean) {
            EventBusManager.getInstance().getBus().post(message);
            return;
        }
        try {
            DbManager.getInstance().getDbUtils().replace(message);
        } catch (DbException e) {
            LivingLog.logInfo(TAG, "push not saved: " + e.getMessage());
        }
        EventBusManager.getInstance().getBus().post(message);
    }

    /** The stored kind of a push type; null for types that are not kept. */
    private static BasePushMessage create(int type) {
        switch (type) {
            case 1:
                return new PushFollowerBean();
            case 22:
            case 23:
            case 233:
                return new PushNotificationBean();
            case 24:
                return new PushCommentBean();
            case 53:
            case 54:
            case 56:
            case 61:
            case 62:
            case 76:
            case 74:
            case 99:
            case 100:
            case 101:
            case 102:
                return new PushLianmaiBean();
            case 106:
            case 107:
            case 108:
            case 109:
            case 111:
                return new LinkPkGetPkInfoBean();
            case 27:
                return new PushFollowingBean();
            case 10001:
            case 28:
            case 25:
            case 118:
                // official messages are kept only for a logged-in user
                return UserUtilsLite.hasToken() ? new PushOfficialBean() : null;
            default:
                return null;
        }
    }
}
