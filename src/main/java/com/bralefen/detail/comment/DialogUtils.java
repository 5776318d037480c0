package com.bralefen.detail.comment;

import android.text.TextUtils;

import com.bralefen.bean.VerifiedBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.engine.utils.JSONUtils;
import com.qihoo.qchat.model.RedBagTipMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Parsing of the red packet answers shown in the red packet dialogs. */
public class DialogUtils {

    /**
     * The red packet's state and receivers from a server answer ({"errno":..,"data":{..}}); null
     * when the answer is not JSON. The fields are read one by one: the bean's own send time
     * ("time") has the name of BaseBean's answer time, which a reflective parser refuses.
     * logError: whether a bad answer is logged.
     */
    public static DialogPackageInfoBean parsePackageInfo(String response, boolean logError) {
        try {
            JSONObject obj = new JSONObject(response);
            DialogPackageInfoBean bean = new DialogPackageInfoBean();
            bean.errno = obj.optInt("errno");
            bean.errmsg = obj.optString("errmsg");
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                return bean;
            }
            bean.data = data.toString();
            bean.sender = data.optString("sender");
            bean.reshare = data.optInt("reshare");
            bean.comment = data.optString("comment");
            bean.ts_id = data.optString("ts_id");
            bean.shares = data.optInt("shares");
            bean.status = data.optInt("status");
            bean.time = data.optLong("time");
            bean.amount = data.optInt("amount");
            bean.remaount = data.optInt("remaount");
            bean.mamountself = data.optInt("mamountself");
            bean.senderuid = data.optString("senderuid");
            bean.nickname = data.optString("nickname");
            bean.icon = data.optString("icon");
            bean.luckyBoy = data.optString("luckyBoy");
            bean.certificationStatus = data.optInt("certificationStatus");
            bean.certificationStatusMessage = data.optString("certificationStatusMessage");
            JSONObject verified = data.optJSONObject("verifiedinfo");
            if (verified != null) {
                bean.verifiedinfo = JSONUtils.fromJson(VerifiedBean.class, verified.toString());
            }
            JSONArray receivers = data.optJSONArray("receivers");
            if (receivers != null) {
                bean.receivers = new ArrayList<>();
                for (int i = 0; i < receivers.length(); i++) {
                    JSONObject r = receivers.optJSONObject(i);
                    DialogPackageUser user = r == null ? null : JSONUtils.fromJson(DialogPackageUser.class, r.toString());
                    if (user != null) {
                        bean.receivers.add(user);
                    }
                }
            }
            return bean;
        } catch (JSONException e) {
            if (logError) {
                LivingLog.logWarning("redbag", "parsePackageInfo: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * The line a group chat shows for a red packet event: who opened whose packet, or that a
     * packet is used up. The word 红包 in it is the link to the packet.
     */
    public static String getRedBagTipText(RedBagTipMessageBody body) {
        if (body == null) {
            return "";
        }
        String me = UserUtilsLite.getUid();
        boolean mySend = TextUtils.equals(String.valueOf(body.getSender()), me);
        String act = body.getAct();
        if (TextUtils.equals(act, RedBagTipMessageBody.ACT_OPEN)) {
            boolean iOpened = TextUtils.equals(body.getRobedUid(), me);
            if (iOpened) {
                return mySend ? "你领取了自己的红包" : "你领取了一个红包";
            }
            String name = TextUtils.isEmpty(body.getRobedNickname()) ? "有人" : body.getRobedNickname();
            return mySend ? name + "领取了你的红包" : name + "领取了红包";
        }
        if (TextUtils.equals(act, RedBagTipMessageBody.ACT_OVER)) {
            return mySend ? "你的红包已被领完" : "红包已被领完";
        }
        if (TextUtils.equals(act, RedBagTipMessageBody.ACT_SEND)) {
            return mySend ? "你发了一个红包" : "群里有新的红包";
        }
        return "";
    }
}
