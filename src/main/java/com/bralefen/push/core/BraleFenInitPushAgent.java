/*
 * Starts the chat-room connection and then serves as the gateway for chat-room operations.
 * startPush builds a BraleFenPushConfig from the logged-in or guest identity and constructs a
 * ChatroomHelper, then tells the observer whether this succeeded. The helper is held in a static
 * field shared by every instance. Join, quit, leave and send calls made before a successful
 * startPush find no helper and return -1, null or nothing. Most of these calls are synchronized on
 * the instance.
 */
package com.bralefen.push.core;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.comm.chatroom.CRLogger;
import com.bralefen.comm.chatroom.ChatroomHelper;
import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;

import java.util.List;
import java.util.TreeMap;

public class BraleFenInitPushAgent {

    private final String TAG = BraleFenInitPushAgent.class.getSimpleName();
    private boolean foregroundService = false;

    private PushInitObserver pushInitObserver;

    /**
     * Static, so isChatroomReady and every instance see the helper from the most recent successful
     * construction.
     */
    private static ChatroomHelper chatroomHelper;

    BraleFenInitPushAgent() {
    }

    public static boolean isChatroomReady() {
        return chatroomHelper != null;
    }


    private synchronized void setChatroomFlag(boolean flag) {
        // Reads the static field once, so the null check and the call use the same helper.
        ChatroomHelper helper = chatroomHelper;
        if (helper != null) {
            helper.setChatroomFlag(flag);
        }
    }

    public BraleFenPushConfig createPushConfig(boolean isYouke) {
        String userid;
        String token;
        String tokenSignature = null;
        if (!isYouke) {
            userid = UserUtilsLite.getUid();
            // An empty uid or one shorter than 5 characters is replaced by the guest uid. For
            // example, "1234" becomes the guest uid.
            if (TextUtils.isEmpty(userid) || userid.length() < 5) {
                userid = YoukeHelper.getYoukeUid();
            }
            token = UserUtilsLite.getToken();
            if (TextUtils.isEmpty(token)) {
                // With no token, the uid itself is used as the token.
                token = userid;
            }
            String tokenSignatureUltilLite = UserUtilsLite.getTokenSignature();
            if (!TextUtils.isEmpty(tokenSignatureUltilLite)) {
                tokenSignature = tokenSignatureUltilLite;
            }
            LivingLog.debug(TAG, "userid = " + userid);
            // The token is only ever logged as a digest.
            LivingLog.debug(TAG, "token = " + SecurityUtils.digest(token));
            LivingLog.debug(TAG, "devicesid = " + Utils.getDeviceId());

            LogManagerLite.getInstance().log("push init : u=" + userid + " t=" + SecurityUtils.digest(token) + " d=" + Utils.getDeviceId());
            return new BraleFenPushConfig(userid, token, tokenSignature);
        }
        // The guest path uses the guest uid as both user id and token, with no signature and no
        // logging.
        userid = YoukeHelper.getYoukeUid();
        return new BraleFenPushConfig(userid, userid, null);
    }

    public void startPush(boolean isYouke) {
        // Only the stored value 1 turns the foreground mode on, and an unset preference reads as
        // 0.
        foregroundService = PreferenceManagerLite.getInt("service_start_foreground", 0) == 1;
        // These switches go into the shared feature settings before the helper is constructed.
        BralefenPushUtils.applyPullMissMaxConfig();
        // 7 is used when the preference is unset.
        BralefenPushUtils.applyChatPullSwitch(PreferenceManagerLite.getInt("chat_pull_message_switch", 7));
        final BraleFenPushConfig pushConfig = createPushConfig(isYouke);
        try {
            chatroomHelper = new ChatroomHelper(AppEnvLite.getContext(), pushConfig.getAccountInfo(), DefaultClientConfig.defaultConfig, BralefenPushUtils.buildAppInfo(),
                    new CRLogger.LoggerWriterCallback() {
                        @Override
                        public void write(String tag, String str) {
                            LogManagerLite.getInstance().logRecord("", "", 0, "CR", tag + ":" + str);
                        }
                    });
            // Both settings need the helper, so they are applied right after it is assigned.
            setForegroundService(foregroundService);
            setChatroomFlag(PreferenceManagerLite.getChatroomFlag());

        } catch (Exception e) {
            // If the constructor throws, chatroomHelper keeps whatever it held before this call.
            // The observer gets the same config that was attempted.
            if (pushInitObserver != null) {
                pushInitObserver.onInitFailed(pushConfig);
            }
            LivingLog.errorWithThrowable(TAG, e.getLocalizedMessage(), e);
            return;
        }
        // This runs only after a successful construction, so an observer receives either
        // onInitFailed or onInitSuccess for the same config.
        if (pushInitObserver != null) {
            pushInitObserver.onInitSuccess(pushConfig);
        }
    }

    public boolean isForegroundService() {
        return foregroundService;
    }

    public void setPushInitObserver(PushInitObserver pushInitObserver) {
        this.pushInitObserver = pushInitObserver;
    }

    /**
     * Returns the helper's result, or -1 when no helper exists yet.
     */
    public synchronized long joinChatroom(String chatroomId, TreeMap<String, String> extParameters) {
        if (chatroomHelper != null) {
            return chatroomHelper.joinChatroom(chatroomId, extParameters);
        } else {
            LivingLog.error(TAG, "BraleFenInitPushAgent joinChatroom but mChatroomHelper is null");
            return -1;
        }

    }

    /**
     * With no helper this returns null without logging.
     */
    public synchronized List<Result> sendChatroomPacket(Packet packet) {
        if (chatroomHelper != null) {
            return chatroomHelper.sendPacket(packet);
        }
        return null;
    }

    public synchronized long quitChatroom(String chatroomId) {
        if (chatroomHelper != null) {
            return chatroomHelper.quitChatroom(chatroomId);
        } else {
            LivingLog.error(TAG, "BraleFenInitPushAgent quitChatroom but mChatroomHelper is null");
            return -1;
        }
    }

    public synchronized void leaveChatroom(String chatroomId, String fromAddress, String fromPinId, long newIM) {
        if (chatroomHelper != null) {
            chatroomHelper.leaveChatroom(chatroomId, fromAddress, fromPinId, newIM);
        } else {
            LivingLog.error(TAG, "BraleFenInitPushAgent quitChatroom but mChatroomHelper is null");
        }
    }

    public synchronized void setForegroundService(boolean foregroundService) {
        // The flag is stored even when no helper exists, so isForegroundService reports it either
        // way.
        this.foregroundService = foregroundService;
        if (chatroomHelper != null) {
            chatroomHelper.setForegroundService(foregroundService);
        }
    }

}
