/*
 * Turns the JSON text of an incoming push into an Intent for a notification, or into null when
 * nothing should be shown. getIntentByPushContent reads the common top-level fields into a
 * PushBean and picks a message bean by the numeric type. It then lets PushBean.parse fill that
 * bean from the "extends" object and applies filters before asking PushNotification for the Intent
 * and reporting the message. Private messages take an extra path: their "text" field holds nested
 * JSON, which getNotifyText and parseType each decode on their own to pick the shown line and the
 * inner sub-type. Parse failures are caught and yield null rather than an exception.
 */
package com.bralefen.push;

import android.content.Intent;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushChatLinkWraper;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushHjTaiPositionBean;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.push.bean.PushMessageBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPKAgainBean;
import com.bralefen.push.bean.PushPKMatchBean;
import com.bralefen.push.bean.PushPkAgainFromTheOther;
import com.bralefen.push.bean.PushPkMatchingTimeOut;
import com.bralefen.push.bean.PushPopWindowBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.push.bean.PushSayHelloBean;
import com.bralefen.push.bean.PushShareNoticeBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.bean.PushStickerBean;
import com.bralefen.push.bean.PushTaskProgressBean;
import com.bralefen.push.bean.PushUserLevelBean;
import com.bralefen.push.notification.PushNotification;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.UserStateBean;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LiveFollowRemindBean;

import org.json.JSONObject;

public class SystemPushParser {
    private static final String TAG = "SystemPushParser";

    /**
     * Decodes the nested JSON held in a private-message text and returns the line to show, or null
     * to suppress it. A missing "type" returns null, and a missing "text" makes getString throw,
     * which also returns null. Sub-types 1, 3 and 16 keep the embedded text as it is, while 2, 4,
     * 5, 6 and 9 replace it with a fixed localized string. Any other sub-type returns null, so
     * {"type":3,"text":"hi"} gives "hi" but {"type":7,"text":"hi"} gives null.
     */
    private String getNotifyText(String text) {
        String noticeText;
        int sxType;
        try {
            JSONObject obj = new JSONObject(text);
            if (obj.has("type")) {
                sxType = obj.getInt("type");
                noticeText = obj.getString("text");
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        switch (sxType) {
            case 1:
            case 3:
            case 16:
                break;
            case 9:
                noticeText = StringUtils.getString(R.string.bzi);
                break;
            case 2:
                noticeText = StringUtils.getString(R.string.bzc);
                break;
            case 4:
                noticeText = StringUtils.getString(R.string.bzl);
                break;
            case 5:
                noticeText = StringUtils.getString(R.string.bzs);
                break;
            case 6:
                noticeText = StringUtils.getString(R.string.bzk);
                break;
            default:
                noticeText = null;
                break;
        }
        return noticeText;
    }

    /**
     * Reads the same nested "type" that getNotifyText reads, but returns 0 when the text is not
     * JSON or has no type, so the caller always gets a plain int.
     */
    private int parseType(String text) {
        try {
            JSONObject obj = new JSONObject(text);
            if (obj.has("type")) {
                return obj.getInt("type");
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Entry point for a raw push payload. It returns null when the payload is not JSON, when its
     * type is filtered out, or when no message bean ends up set; otherwise it returns the Intent
     * from PushNotification.createIntent.
     */
    public Intent getIntentByPushContent(String content) {


        LivingLog.logInfo(TAG, String.format("content:%s", content));
        // 内容格式: {"type":xx,"traceid":"xxxx","text":"xxxx","time":xxx,"userid":"xxx","push_channel":xx}
        PushBean pushBean = new PushBean();
        try {
            JSONObject obj = new JSONObject(content);
            // optInt yields 0 when "type" is absent, and 0 matches no case, so such payloads fall
            // to the default branch and meet the check for a missing message bean below.
            int type = obj.optInt("type");
            pushBean.mType = type;
            pushBean.mTraceid = obj.optString("traceid");
            pushBean.mText = obj.optString("text");
            pushBean.mTime = obj.optLong("time");
            pushBean.mUserid = obj.optString("userid");
            pushBean.push_channel = obj.optInt("push_channel", 0);

            LogManager.getInstance().log("PushMessage--onMessageArrived--type:" + type);
            LivingLog.logDebug(TAG, "oppo 消息推送 push消息---push---result======= 消息type==" + type);

            // Most branches only choose the bean class, and the fields are filled afterwards by
            // the shared pushBean.parse(extends_) call after the switch. Branches that return
            // inside the switch skip that call and never produce a notification.
            switch (type) {
                case 151: {
                    pushBean.mBasePushMessage = new BasePushMessage();
                }
                break;
                case 1: {
                    pushBean.mBasePushMessage = new PushFollowerBean();
                }
                // 贯穿到下方，最终为 PushNotificationBean

                case 22:
                case 23:
                case 233: {
                    pushBean.mBasePushMessage = new PushNotificationBean();
                }
                break;


                case 2:
                case 6:
                case 21: {
                    pushBean.mBasePushMessage = new PushLiveBean(type);
                }
                break;

                case 27: {
                    pushBean.mBasePushMessage = new PushFollowingBean();
                }
                break;

                case 24: {
                    pushBean.mBasePushMessage = new PushCommentBean();
                }
                break;

                case 10001:
                case 28:
                case 25:
                case 118: {
                    // Official-message types are dropped before any bean is created when no login
                    // token is present.
                    if (!UserUtilsLite.hasToken()) {
                        return null;
                    }
                    pushBean.mBasePushMessage = new PushOfficialBean();
                }
                break;
                case 32: {
                    pushBean.mBasePushMessage = new PushSimuBean();
                }
                break;
                case 36: {
                    pushBean.mBasePushMessage = new PushUserLevelBean();
                }

                break;
                case 39:
                case 44: { // 收到私信消息
                    // The raw text has to be decoded before it is overwritten with the display
                    // line, because parseType reads the same raw JSON; if the overwrite came
                    // first, parseType would see plain text and return 0.
                    String noticeText = getNotifyText(pushBean.mText);
                    if (noticeText == null) {
                        return null;
                    }
                    int sxType = parseType(pushBean.mText);
                    pushBean.mText = noticeText;
                    pushBean.mBasePushMessage = new PushMessageBean();
                    ((PushMessageBean) pushBean.mBasePushMessage).sxType = sxType;
                    // Parses the whole top-level object here, not only "extends", and this runs
                    // before the unread count is looked up with sendUserId on the next line.
                    pushBean.parse(obj);
                    int count = ImApi.getInstance().getMessageCount(pushBean.mBasePushMessage.sendUserId);
                    // With more than one unread message from the sender, a formatted string built
                    // with the count is put in front of the line. For example, a count of 3 gives
                    // that string formatted with 3 followed by the original text. The message
                    // bean's own text is set to the same result.
                    if (count > 1) {
                        pushBean.mText = StringUtils.getString(R.string.bf3, count) + pushBean.mText;
                        pushBean.mBasePushMessage.mText = pushBean.mText;
                    }
                }
                break;
                case 274:
                {
                    pushBean.mBasePushMessage = new PushPopWindowBean();
                }
                break;
                case 67: {
                    // These defaults apply when the payload has no "extends" object: status type
                    // 0, with an empty reason and duration.
                    int statusType = 0;
                    String url = "";
                    String duration = "";
                    JSONObject minor = obj.optJSONObject("extends");
                    if (minor != null) {
                        statusType = minor.optInt("type", 0);
                        url = minor.optString("reason");
                        duration = minor.optString("duration");
                    }
                    switch (statusType) {
                        case 0:
                        {
                            UserStateBean stateBean = new
                                    UserStateBean(34);
                            stateBean.errno = 1105;
                            if (!TextUtils.isEmpty(url)) {
                                // The reason and duration are joined with '#' only when a reason
                                // is present, so a reason "r" with duration "60" gives "r#60".
                                stateBean.errmsg = url + "#" + duration;
                            }
                            JSONObject jsonObject = new JSONObject();
                            boolean isAutoUnforbidden = minor != null && minor.optBoolean("is_auto_unforbidden", false);
                            String userid = minor != null ? minor.optString("userid") : "";
                            // The extra data is written only when the auto flag is true and a user
                            // id is present; otherwise the data field is left as the constructor
                            // set it.
                            if (isAutoUnforbidden && !TextUtils.isEmpty(userid)) {
                                jsonObject.put("is_auto_unforbidden", isAutoUnforbidden);
                                jsonObject.put("userid", userid);
                                jsonObject.put("key_forbidden_ext", minor.optString("ext"));
                                stateBean.data = jsonObject.toString();
                            }
                        }
                        break;
                        case 1:
                        {
                            BaseBean baseBean = new UserBean(41);
                            if (!TextUtils.isEmpty(url)) {
                                baseBean.errmsg = url;
                            }
                        }
                        break;
                        case 2:
                        {
                            BaseBean baseBean = new UserBean(42);
                            if (!TextUtils.isEmpty(url)) {
                                baseBean.errmsg = url;
                            }
                        }
                        break;
                    }
                    // Returns null for every status type, so this push type never yields a
                    // notification.
                    return null;
                }
                case 83:
                case 85: {
                    pushBean.mBasePushMessage = new PushWeakUpBean();
                    // Parsed from the full top-level object here, and again from "extends" by the
                    // shared step after the switch.
                    pushBean.parse(obj);
                }
                break;
                case 93: {
                    pushBean.mBasePushMessage = new PushTaskProgressBean();
                    JSONObject extends_ = obj.optJSONObject("extends");
                    pushBean.parse(extends_);
                    // Returns before the shared parsing step, so this type is filled from
                    // "extends" here but never shown as a notification.
                    return null;
                }
                case 117: {
                    JSONObject extension = obj.optJSONObject("extends");
                    if (WatchesListActivity.isActivityCreated) {
                        LiveFollowRemindBean liveFollowRemindBean = new LiveFollowRemindBean();
                        liveFollowRemindBean.liveTs = 1;
                    }
                    return null;
                }
                case 20000:
                    // Dropped outright before any parsing.
                    return null;
                case 103: {
                    pushBean.mBasePushMessage = new PushChatLinkWraper();
                }
                break;
                case 261: {
                    pushBean.mBasePushMessage = new PushPartyRoomOrderBean();
                }
                break;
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
                case 102: {
                    pushBean.mBasePushMessage = new PushLianmaiBean();
                }
                break;
                case 126:
                    // Types 126 and 350 share one bean class, and the bean stores which of the two
                    // numbers arrived.
                    pushBean.mBasePushMessage = new PushStickerBean();
                    ((PushStickerBean) (pushBean.mBasePushMessage)).mType = 126;
                    break;
                case 150: {
                    pushBean.mBasePushMessage = new PushHjTaiPositionBean();
                }
                break;
                case 152: {
                    pushBean.mBasePushMessage = new PushDatePlayBean();
                    // The top-level text is copied onto the bean directly.
                    pushBean.mBasePushMessage.mText = pushBean.mText;
                }
                break;
                case 60:
                    pushBean.mBasePushMessage = new PushPrivilegeBean();
                    break;
                case 63:
                    pushBean.mBasePushMessage = new PushShareNoticeBean();
                    break;
                case 147:
                    pushBean.mBasePushMessage = new PushUrgentBean();
                    break;
                case 132:
                    pushBean.mBasePushMessage = new PushPKMatchBean();
                    break;
                case 133:
                    pushBean.mBasePushMessage = new PushPKAgainBean();
                    break;
                case 52:
                    pushBean.mBasePushMessage = new PushAreaControllerBean();
                    break;
                case 271:
                    pushBean.mBasePushMessage = new PushPkMatchingTimeOut();
                    break;
                case 272:
                case 273:
                    pushBean.mBasePushMessage = new PushPkAgainFromTheOther();
                    break;
                case 298:
                    pushBean.mBasePushMessage = new PushLiveForbiddenBean();
                    break;
                case 106:
                case 107:
                case 108:
                case 109:
                case 111:
                    pushBean.mBasePushMessage = new LinkPkGetPkInfoBean();
                    break;
                case 183:
                case 156: {
                    pushBean.mBasePushMessage = new PushActiveDialogBean();
                    break;
                }
                // The default branch sits between other cases, but Java still matches 252 and 350
                // by value. Unknown types leave the message bean as the PushBean created it.
                default:
                    break;
                case 252:
                    LivingLog.logDebug("dev_user", "收到打招呼消息-----111111");
                    pushBean.mBasePushMessage = new PushSayHelloBean();
                    // The text, time, type and trace id are copied one by one from the top-level
                    // fields already read into pushBean.
                    pushBean.mBasePushMessage.mText = pushBean.mText;
                    pushBean.mBasePushMessage.mTime = pushBean.mTime;
                    pushBean.mBasePushMessage.mType = pushBean.mType;
                    ((PushSayHelloBean) pushBean.mBasePushMessage).expire = obj.optLong("expire");
                    pushBean.mBasePushMessage.mTraceid = pushBean.mTraceid;
                    break;
                case 350:
                    pushBean.mBasePushMessage = new PushStickerBean();
                    ((PushStickerBean) (pushBean.mBasePushMessage)).mType = 350;
                    break;
            }


            // This shared step runs for every type that gets here. optJSONObject returns null when
            // "extends" is missing or is not an object, and parse receives that null as it is.
            JSONObject extends_ = obj.optJSONObject("extends");
            pushBean.parse(extends_);

            // 类型 10001 的官方消息：内容为空或以升级提示结尾时不提示
            if (pushBean.mType == 10001 && pushBean.mBasePushMessage != null && pushBean.mBasePushMessage instanceof PushOfficialBean) {
                PushOfficialBean normalParams = (PushOfficialBean) pushBean.mBasePushMessage;
                if (TextUtils.isEmpty(normalParams.contents) || normalParams.contents.endsWith("（快快升级至最新版体验完整私信功能~）")) {
                    return null;
                }

            }

            // 没有可用的消息对象时不提示
            if (pushBean.mBasePushMessage == null) {
                LivingLog.logDebug(TAG, "官方推送私信--------黑名单或者自己的不进行任何提示");
                return null;
            }


        } catch (Exception e) {
            // Any JSON or parsing exception is logged and ends the call with null.
            LivingLog.logErrorWithThrowable(TAG,
                    e.getLocalizedMessage(), e);
            return null;
        }

        // This line is reached only after the null check above has passed, so a message bean is
        // always set here.
        Intent intent = PushNotification.createIntent(BaseApplication.getContext(), pushBean.mBasePushMessage);
        if (pushBean.mBasePushMessage != null) {
            // Each message that gets this far is reported with the same application context used
            // for the Intent.
            PushStatistic.reportPushMessage(pushBean.mBasePushMessage, BaseApplication.getContext());
        }

        return intent;
    }
}
