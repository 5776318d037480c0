package com.bralefen.detail.comment;

import android.text.TextUtils;

import com.bralefen.network.utils.EncryptBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;

import com.qihoo.qchat.model.RedBagTipMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/** Parsing of the red packet answers shown in the red packet dialogs. */
public class DialogUtils {

    /**
     * The red packet's state and receivers from a server answer ({"errno":..,"data":{..}}); null
     * when the answer is not JSON. logError: whether a bad answer is logged.
     */
    public static DialogPackageInfoBean parsePackageInfo(String response, boolean logError) {
        try {
            return new EncryptBean<DialogPackageInfoBean>().parseString(new JSONObject(response), DialogPackageInfoBean.class);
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
