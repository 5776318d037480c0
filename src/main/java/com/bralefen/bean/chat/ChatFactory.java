/*
 * Turns push events and raw chat JSON into BaseChat objects. createFromEvent switches on the event
 * action, and for actions 100 and 103 it hands the content string to createChildChat. It may then
 * drop messages through ChatMessageLossManager and record their timing, before copying error, room
 * and record fields from the event. createChildChat picks a BaseChat subclass by the JSON type
 * code, fills the common fields and collects rule entries. It then lets the subclass parse the
 * extends object and notifies the static interceptor and H5ChatPushCallbackManager; a null result
 * from either method means the message is dropped.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.dispatch.H5ChatPushCallbackManager;
import com.bralefen.lashou.bean.LashouActivityBean;
import com.bralefen.lashou.bean.LiveCustomActivityBean;
import com.bralefen.lashou.bean.LiveCustomActivityTipBean;
import com.bralefen.live.quit.caption.ChatEndCaption;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.proom.msgbean.ChatProomConfirmBean;
import com.bralefen.proom.msgbean.ChatProomFlagBean;
import com.bralefen.proom.msgbean.ChatProomMsgBean;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.push.service.BusinessHJReceiver;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 生成聊天需要解析的消息
 */

public class ChatFactory<T> {

    /**
     * 聊天拦截器，解析完扩展字段后回调
     */
    private static ChatIntercept intercept;

    /**
     * Returns null for an unknown action, for action 202, for missing content, or when a filter
     * below drops the message.
     */
    public static BaseChat createFromEvent(ChatEventMessage event) {
        BaseChat chat;
        switch (event.action) {
            case 1:
                chat = new ChatStatus();
                // Action 1 is stored both as action and as type.
                chat.action = 1;
                chat.type = event.action;
                break;
            case 100:
            case 103:
                if (event.content == null) {
                    return null;
                }
                // The content object is re-serialised so it goes through the same parser as a raw
                // chat string.
                chat = createChildChat(event.content.toString());
                if (chat instanceof ChatMsg) {
                    ChatMsg chatMsg = (ChatMsg) chat;
                    // A ChatMsg whose flyType is club or noble is discarded.
                    if (chatMsg.flyType.equals("club") || chatMsg.flyType.equals("noble")) {
                        return null;
                    }
                }
                if (null == chat) {
                    return null;
                }
                switch (chat.type) {
                    case 9:
                        if (chat instanceof ChatMsg) {
                            ChatMsg chatMsg = (ChatMsg) chat;
                            // Only type 9 messages with giftLevel 0 can be dropped, and
                            // ChatMessageLossManager decides this from the author's level.
                            if (chatMsg.giftLevel == 0){
                                if (ChatMessageLossManager.shouldLossMessage(chatMsg.mAuthorBean.level)) {
                                    return null;
                                }
                            }
                        }
                        // Kept type 9 messages are reported as tertiary with the event's
                        // createTime.
                        ChatMessageLossManager.onTertiaryMessage(event.createTime);
                        break;
                    case 10:
                    case 16:
                        //加入、退出
                        if (chat instanceof ChatJoinQuit) {
                            ChatJoinQuit chatBean = (ChatJoinQuit) chat;
                            // Join or quit entries can be dropped only when the author's tuHao
                            // medal is below 1 and the author is not official; the loss manager
                            // then decides from level and uid.
                            if (chatBean.mAuthorBean.getTuHaoMedal() < 1 && !chatBean.mAuthorBean.isOfficial()) {
                                if (ChatMessageLossManager.shouldLossForUser(chatBean.mAuthorBean.level, chatBean.mAuthorBean.getUid())) {
                                    return null;
                                }
                            }
                        }
                        ChatMessageLossManager.onSecondaryMessage(event.createTime);
                        break;
                    // Type 193 also becomes a ChatJoinQuit, but it skips the drop check and is
                    // only counted as secondary.
                    case 193:
                        ChatMessageLossManager.onSecondaryMessage(event.createTime);
                        break;
                }
                break;
            case 202:
                return null;
            // Action 10001 builds a bare ChatStatus whose type is the action code itself.
            case 10001:
                chat = new ChatStatus();
                chat.type = event.action;
                chat.roomId = event.roomId;
                break;
            default:
                chat = null;
                break;
        }
        if (chat == null) {
            return null;
        }
        // These event values overwrite what the parsed chat held, so the event's roomId replaces
        // the roomid taken from the JSON.
        chat.errno = event.errno;
        chat.errmsg = event.errmsg;
        chat.roomId = event.roomId;
        chat.memberCount = event.totalNum;
        chat._id = event.recordId;
        // prasetime is the local parse time in epoch milliseconds, unlike time, which comes from
        // the message JSON.
        chat.prasetime = System.currentTimeMillis();
        return chat;
    }


    /**
     * 定义弹幕系统消息内容
     */
    public static BaseChat createChildChat(String value) {
        // Returns null for an empty string, a rejected app id, an unknown type or a refused
        // extends object. If an exception occurs, it is printed and whatever chat holds at that
        // point is returned, which is null if the exception comes before the type switch.
        BaseChat chat = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                long appId = json.optLong("app");
                //这里过滤一下，应用标识不是快鸭的直接丢弃
                if (!BusinessHJReceiver.isNonKuaiyaApp(appId)) {
                    LivingLog.logDebug("ChatFactory","createChildChat not kuaiya. "+json);
                    return null;
                }
                int type = json.optInt("type");
                String time = json.optString("time");
                String roomid = json.optString("roomid");
                String text = json.optString("text");
                // extends may be absent; then parseExtends is never called and the chat keeps only
                // the common fields.
                JSONObject extends_json = json.optJSONObject("extends");
                // Each type code maps to one BaseChat subclass, and several codes can share a
                // subclass; the code itself is stored in chat.type afterwards.
                switch (type) {
                    case 3:
                    case 33:
                    case 34:
                    case 51:
                        chat = new ChatStatus();
                        break;
                    case 9:
                    case 259:
                        chat = new ChatMsg();
                        break;
                    case 10:
                    case 16:
                    case 193:
                        chat = new ChatJoinQuit();
                        break;
                    case 14:
                        chat = new ChatJoinSelf();
                        break;
                    case 17:
                        chat = new ChatFocus();
                        break;
                    case 18:
                        chat = new ChatForgid();
                        break;
                    case 29:
                        chat = new ChatEarnings();
                        break;
                    case 30:
                    case 110:
                    case 258:
                        chat = new ChatGift();
                        break;
                    case 31:
                        chat = new ChatGongmu();
                        break;
                    case 36:
                    case 95:
                        chat = new ChatLevel();
                        break;
                    case 37:
                        chat = new ChatKickOut();
                        break;
                    case 41:
                        chat = new ChatSystemForbid();
                        break;
                    case 43:
                        chat = new ChatSilence();
                        break;
                    case 55:
                    case 57:
                    case 58:
                    case 62:
                    case 98:
                    case 103:
                        chat = new ChatLink();
                        break;
                    case 66:
                        chat = new ChatSimiPay();
                        break;
                    case 68:
                        chat = new ChatGiftWorld();
                        break;
                    case 73:
                    case 80:
                        chat = new ChatTips();
                        break;
                    case 81:
                        chat = new ChatGiftDelay();
                        break;
                    case 84:
                        chat = new ChatShareVideo();
                        break;
                    case 94:
                        chat = new ChatMusicSwitch();
                        break;
                    case 104:
                    case 105:
                        chat = new ChatWebAppChange();
                        break;
                    case 107:
                    case 111:
                        chat = new ChatPk();
                        break;
                    case 119:
                        chat = new ChatLiveAnnouncement();
                        break;
                    case 123:
                    case 131:
                    case 256:
                    case 257:
                        // ChatActiveNotice, and ChatH5PKUpdate below, receive the top-level text
                        // in their constructors, before the common fields are assigned.
                        chat = new ChatActiveNotice(text);
                        break;
                    case 127:
                        chat = new LashouActivityBean();
                        break;
                    case 134:
                        chat = new ChatExceedRank();
                        break;
                    case 144:
                        chat = new ChatChipGift();
                        break;
                    case 145:
                    case 146:
                        chat = new ChatWorldRedPacket();
                        break;
                    case 149:
                        chat = new ChatProomShift();
                        break;
                    case 154:
                        chat = new ChatStream();
                        break;
                    case 159:
                        chat = new ChatFansGroupMemberLevel();
                        break;
                    case 160:
                    case 168:
                    case 170:
                    case 171:
                    case 172:
                    case 176:
                        chat = new ChatPRoomBean();
                        break;
                    case 161:
                        chat = new ChatPRoomBroadcastBean();
                        break;
                    case 162:
                        chat = new ChatStatus();
                        break;
                    case 174:
                        chat = new ChatH5PKUpdate(text);
                        break;
                    case 181:
                        chat = new ChatActiveDialog();
                        break;
                    case 195:
                        chat = new ChatAccessDay();
                        break;
                    case 196:
                        chat = new ChatNewAnchorGuide();
                        break;
                    case 199:
                        chat = new ChatShareTips();
                        break;
                    case 200:
                        chat = new ChatShareJoin();
                        break;
                    case 209:
                        chat = new ChatPRoomInComeBean();
                        break;
                    case 217:
                        chat = new ChatLottery();
                        break;
                    case 220:
                        chat = new ChatFansGroupTaskProgress();
                        break;
                    case 221:
                        chat = new ChatRefreshUserInfo();
                        break;
                    case 225:
                        chat = new ChatPRoomUseRankBean();
                        break;
                    case 228:
                        chat = new ChatPRoomH5GameBean();
                        break;
                    case 230:
                        chat = new ChatEndCaption();
                        break;
                    case 231:
                        chat = new ChatRecordVideoState();
                        break;
                    case 235:
                        chat = new ChatSyncBean();
                        break;
                    case 238:
                    case 239:
                    case 240:
                    case 243:
                        chat = new ChatProomMsgBean();
                        break;
                    case 241:
                        chat = new ChatProomConfirmBean();
                        break;
                    case 245:
                        chat = new ChatProomFlagBean();
                        break;
                    case 250:
                        chat = new ChatKnightGroupBusBean();
                        break;
                    case 262:
                        chat = new ChatPartyRoomOrderRenewal();
                        break;
                    case 265:
                        chat = new LiveCustomActivityBean();
                        break;
                    case 266:
                        chat = new LiveCustomActivityTipBean();
                        break;
                    case 267:
                        // Type 267 payloads are also logged in full at info level.
                        LivingLog.logInfo("ChatBattleMessage", value);
                        chat = new ChatBattleMessage();
                        break;
                    case 268:
                        chat = new ChatCustomChat();
                        break;
                    case 269:
                    case 270:
                        // A type of 1004 is written into the extends object, so
                        // LashouActivityBean's parseExtends sees that inner type whatever the
                        // payload carried.
                        if (extends_json != null) extends_json.put("type", 1004);
                        chat = new LashouActivityBean();
                        break;
                    case 275:
                        chat = new ChatRenqiRedPacket();
                        break;
                    case 278:
                        chat = new ChatFansGroupRemind();
                        break;
                    case 279:
                        chat = new ChatFollowMsg();
                        break;
                    case 280:
                        chat = new ChatFansGroupSignRemind();
                        break;
                    case 282:
                        chat = new ChatUpdataRank();
                        break;
                    case 290:
                        chat = new ChatUpdateHeat();
                        break;
                    case 291:
                        chat = new ChatRoomBottomNoticeBean();
                        break;
                    case 292:
                        chat = new ChatBossStatusChangeBean();
                        break;
                    case 308:
                        chat = new ChatProgramNotice();
                        break;
                    default:
                        chat = null;
                        break;
                }
                if (chat == null) {
                    return null;
                }
                // time is converted with 0L passed as the fallback value.
                long prasetime = NumberUtils.toLong(time, 0L);
                // The common fields are assigned before parseExtends runs, so the subclass already
                // holds type, time, roomId and text while it parses.
                chat.type = type;
                chat.time = prasetime;
                chat.roomId = roomid;
                chat.text = text;
                // Rules are kept only for a non-empty array. Each element is converted on its own,
                // and one that fails, including a non-object entry, is skipped, so chat.rule can
                // end up empty but is set whenever the array has elements.
                if (json.has("rule")) {
                    JSONArray rule_array = json.optJSONArray("rule");
                    if (rule_array != null && rule_array.length() > 0) {
                        List<ChatRuleBean> rules = new ArrayList<ChatRuleBean>();
                        for (int i = 0; i < rule_array.length(); i++) {
                            JSONObject ruleJson = rule_array.optJSONObject(i);
                            try {
                                ChatRuleBean rule = JSONUtils.fromJson(ChatRuleBean.class, ruleJson.toString());
                                rules.add(rule);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        chat.rule = rules;
                    }
                }

                if (extends_json != null) {
                    chat.sync = extends_json.optString("sync");
                    // version is 0 when absent.
                    chat.version = extends_json.optLong("version", 0);
                    // A false return from the subclass rejects the whole message, and neither the
                    // interceptor nor the H5 callback sees it.
                    if (!chat.parseExtends(type, extends_json)) {
                        return null;
                    }
                    // The interceptor sees only chats whose extends object parsed successfully.
                    if (intercept != null) {
                        intercept.intercept(chat);
                    }
                }
                // Every message that gets this far, with or without extends, is also forwarded
                // with its type and full JSON.
                H5ChatPushCallbackManager.getInstance().onChatPush(type, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * One static interceptor serves all calls; setting it again replaces the previous one, and
     * null turns interception off.
     */
    public static void setIntercept(ChatIntercept intercept) {
        ChatFactory.intercept = intercept;
    }
}
