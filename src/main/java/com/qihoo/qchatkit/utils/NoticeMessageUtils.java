/*
 * Turns a JSON group-notice payload into the one-line text shown in chat for that event.
 * getNoticeMsg parses the content, accepts only action codes from 100 to 999, and passes the
 * nested "data" object to a dispatcher that maps the QHGroup.Action to one builder per event type.
 * Each builder reads fields from "data", chiefly "target_userids" and the "extends" object. Most
 * builders compare user ids with the current user to choose between first-person and third-person
 * wording. Any exception thrown while parsing or building is swallowed by getNoticeMsg, which then
 * reports action -1 with empty text.
 */
package com.qihoo.qchatkit.utils;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMessageUtils {

    /**
     * Key of the array of affected user ids inside the "data" object, read by the join, kick and
     * create builders.
     */
    private static final String KeyTargetUserIds = "target_userids";
    /**
     * Key of the nested object carrying event details such as owner, nicknames, reasons and
     * notices.
     */
    private static final String KeyextendObj = "extends";

    /**
     * 获取所显示的消息内容
     */
    public static NoticeMsgParseResultBean getNoticeMsg(String content) {
        // Declared outside the try so the fallback result can still carry the parsed object; it
        // stays null when content is not valid JSON.
        JSONObject msgContentJsonObj = null;
        try {
            msgContentJsonObj = new JSONObject(content);
            // optInt yields 0 for a missing or non-numeric action, which falls outside the group
            // range and leads to the fallback.
            int action = msgContentJsonObj.optInt("action");
            // Only codes 100 to 999 are treated as group events; for example 99 or 1000 skips
            // straight to the -1 result.
            if (action >= 100 && action < 1000) {
                return new NoticeMsgParseResultBean(
                        action,
                        getGroupNoticeMsg(action, msgContentJsonObj),
                        msgContentJsonObj
                );
            }
        } catch (Throwable e) {
        }
        // Reached for out-of-range actions and for any Throwable, including a
        // NumberFormatException from Long.parseLong inside a builder, so a malformed payload
        // yields action -1 with empty text instead of throwing.
        return new NoticeMsgParseResultBean(
                -1,
                "",
                msgContentJsonObj
        );
    }

    private static String getGroupNoticeMsg(int actionValue, JSONObject msgContentJsonObj) {
        // A null Action means the code has no match; the text is then empty, while getNoticeMsg
        // still reports the original action code.
        QHGroup.Action action = QHGroup.Action.setValue(actionValue);
        if (null == action) {
            return "";
        }

        // Every builder reads from this nested "data" object, never from the top level, so a
        // payload without it has no text.
        JSONObject json = msgContentJsonObj.optJSONObject("data");
        if (json == null) {
            return "";
        }

        return getGroupNoticeMsg(action, json);
    }

    /**
     * Dispatches by enum identity; CREATE and any action not listed produce empty text. The caller
     * guarantees json is non-null, so builders that skip their own null check rely on this.
     */
    private static String getGroupNoticeMsg(QHGroup.Action action, JSONObject json) {
        if (QHGroup.Action.CREATE == action) {
            return "";
        } else if (QHGroup.Action.JOIN == action) {
            return getJoinGroupMsg(json);
        } else if (QHGroup.Action.KICK == action) {
            return getKickGroupMsg(json);
        } else if (QHGroup.Action.QUIT == action) {
            return getQuitGroupMsg(json);
        } else if (QHGroup.Action.RENAME == action) {
            return getNameGroupMsg(json);
        } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
            return getApplyJoinGroupMsg(json);
        } else if (QHGroup.Action.RECOVER_ADMIN == action) {
            return getRecoverAdminMsg(json);
        } else if (QHGroup.Action.GRANT_ADMIN == action) {
            return getGrantAdminMsg(json);
        } else if (QHGroup.Action.EXCHANGE_OWNER == action) {
            return getExchangeOwnerMsg(json);
        } else if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action) {
            return getActiveStatusChangeMsg(json);
        } else if (QHGroup.Action.NEWER_JOIN_NOTICE == action) {
            return getPlacard2NewerMsg(json);
        }
        return "";
    }

    /**
     * 获取群创建通知文案
     */
    private static String getCreateGroupMsg(JSONObject msgContentJsonObj) {
        // Gives the creation text only when target ids are present and the operator is the current
        // user; other members get empty text. A missing or non-numeric operator makes
        // Long.parseLong throw.
        if (null == msgContentJsonObj) {
            return "";
        }
        JSONArray targetUserIds = msgContentJsonObj.optJSONArray(KeyTargetUserIds);
        if (targetUserIds == null || targetUserIds.length() == 0) {
            return "";
        }
        long fromUid = Long.parseLong(msgContentJsonObj.optString("operator"));
        if (fromUid == QChatKitAgent.getUserId()) {
            return "你创建了群聊";
        }
        return "";
    }

    /**
     * 加入群聊
     */
    private static String getJoinGroupMsg(JSONObject msgContentJsonObj) {
        // Both a non-empty target id array and a non-empty owner in "extends" are required;
        // otherwise nothing is shown for the join.
        if (msgContentJsonObj == null) {
            return "";
        }
        JSONArray targetUserIds = msgContentJsonObj.optJSONArray(KeyTargetUserIds);//使用targetUserIds判断加入
        String ownerId = null;
        JSONObject extends_json = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_json != null) {
            ownerId = extends_json.optString("owner");
        }
        if (targetUserIds == null || targetUserIds.length() == 0) {
            return "";
        }

        if (TextUtils.isEmpty(ownerId)) {
            return "";
        }

        // Default name used when no usable nickname exists. extends_json is non-null from here on
        // because an empty ownerId has already returned.
        String name = "新人";
        JSONArray new_members = extends_json.optJSONArray("new_members");
        if (new_members != null && new_members.length() > 0) {
            // Only the first entry of new_members is read, so a batch join shows one name. If that
            // member is the current user, a welcome text replaces the announcement.
            JSONObject member = new_members.optJSONObject(0);
            if (member != null) {
                long uid = com.qihoo.qchat.utils.CommonUtils.str2long(member.optString("uid"));

                if (QChatKitAgent.getUserId() == uid) {
                    return "欢迎加入群聊";
                }

                // has() is checked so an absent nickname keeps the default name, while a present
                // but empty nickname yields the text with no name.
                if (member.has("nickname")) {
                    name = member.optString("nickname");
                }
            }
        }

        return (new StringBuffer().append(name).append("加入了群聊").toString());
    }

    /**
     * 修改群名称
     */
    private static String getNameGroupMsg(JSONObject msgContentJsonObj) {
        // Chooses one of three format resources by who renamed the group: the current user, the
        // owner named in "extends", or anyone else. Each is filled with the new name from "gname".
        String msg = "";
        if (msgContentJsonObj == null) {
            return msg;
        }
        String operator;
        operator = msgContentJsonObj.optString("operator");


        String ownerId = null;
        JSONObject extends_obj = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_obj != null) {
            ownerId = extends_obj.optString("owner");
        }

        String gName = "";
        if (extends_obj != null) {
            gName = extends_obj.optString("gname");
        }

        if (!TextUtils.isEmpty(operator)) {
            // Long.parseLong throws on a non-numeric operator; the exception reaches getNoticeMsg
            // and becomes the -1 result.
            if (Long.parseLong(operator) == QChatKitAgent.getUserId()) {
                return String.format(AppEnvLite.getContext().getString(R.string.group_you_modify_name), gName);
            } else {
                // The owner check compares strings, so the operator and owner ids must match
                // textually.
                if (operator.equals(ownerId)) {
                    return String.format(AppEnvLite.getContext().getString(R.string.group_owner_modify_name), gName);
                }
                return String.format(AppEnvLite.getContext().getString(R.string.group_admin_modify_name), gName);
            }
        }
        return msg;
    }

    /**
     * 加载群公告
     */
    private static String getPlacardGroupMsg(JSONObject msgContentJsonObj) {
        // Builds the announcement text from the operator's contact display name; a missing
        // operator makes Long.parseLong throw.
        if (msgContentJsonObj == null) {
            return "";
        }

        long fromUid = Long.parseLong(msgContentJsonObj.optString("operator"));
        String fromName = ContactUtils.getDisplayName(fromUid);
        return String.format("%s发布了群公告", fromName);
    }

    /**
     * 退出群聊
     */
    private static String getQuitGroupMsg(JSONObject msgContentJsonObj) {
        // There is no null check because the dispatcher only passes a non-null "data" object. Text
        // appears only when extends.user exists; a missing nickname yields the suffix alone.
        JSONObject extends_json = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_json != null) {
            JSONObject user = extends_json.optJSONObject("user");
            if (user != null) {
                String nickname = user.optString("nickname");
                return nickname + "已退出群聊";
            }
        }
        return "";
    }

    private static String getKickGroupMsg(JSONObject msgContentJsonObj) {
        // Starts empty so that a payload without "extends" shows nothing to bystanders. Only the
        // kicked user gets the locally built text below.
        String msg = "";
        if (msgContentJsonObj == null) {
            return msg;
        }

        // Without target ids nothing is shown, even if "extends" carries a message.
        JSONArray targetUserIds = msgContentJsonObj.optJSONArray(KeyTargetUserIds);
        if (targetUserIds == null || targetUserIds.length() == 0) {
            return msg;
        }

        String reason = null;
        JSONObject extends_obj = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_obj != null) {
            reason = extends_obj.optString("reason");
            // Users other than the kicked one see the server-provided kick message
            msg = extends_obj.optString("kick_msg");
        }

        List<String> toUids = new ArrayList<String>();
        // If reading an element throws, the loop stops and the ids collected so far are still
        // checked by isToMe.
        try {
            for (int i = 0; i < targetUserIds.length(); i++) {
                toUids.add(targetUserIds.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: target ids ["42"], current user 42 and reason "spam" give the kicked user a
        // sentence embedding "spam"; an empty reason gives the plain removal text instead.
        if (isToMe(toUids)) {
            StringBuffer buffer = new StringBuffer();

            if (TextUtils.isEmpty(reason)) {
                buffer.append("你已经被移除该群聊");
            } else {
                buffer.append("你因为");
                buffer.append(reason);
                buffer.append("被移除该群聊");
            }

            msg = buffer.toString();

        }

        return msg;
    }

    /**
     * 是不是被踢的当事人
     */
    private static boolean isToMe(List<String> toUids) {
        // Matches when any target id equals the current user's id, or is the literal "all" in any
        // letter case, so a kick-all notice reaches everyone. An empty current id never matches.
        String userId = QChatAgent.getInstance().getUserId();
        if (TextUtils.isEmpty(userId))
            return false;

        for (String uid : toUids) {
            if (userId.equals(uid) || "all".equalsIgnoreCase(uid)) {
                return true;
            }
        }

        return false;
    }

    private static String getDisplayNames(JSONArray jsonArray) {

        // The overloads funnel into the list version; this one excludes no ids.
        return getDisplayNames(jsonArray, new ArrayList<String>());
    }

    private static String getDisplayNames(JSONArray jsonArray, String excludeUid) {
        // Wraps the single excluded uid in a list for the main overload.
        List<String> excludeUids = new ArrayList<String>();
        excludeUids.add(excludeUid);

        return getDisplayNames(jsonArray, excludeUids);
    }

    /**
     * Joins the contact display names of the ids in the array with "、". Excluded ids are skipped
     * without being counted; ids with no display name are counted in nameNotFound and add a
     * trailing "等".
     */
    private static String getDisplayNames(JSONArray jsonArray, List<String> excludeUids) {
        String names = "";
        if (jsonArray != null) {
            final int length = jsonArray.length();
            if (length == 0) {
                return names;
            }

            List<String> list = new ArrayList<String>();

            int nameNotFound = 0;

            for (int i = 0; i < length; i++) {
                // 过滤排除uid
                String jsonUid = jsonArray.optString(i);
                if (excludeUids != null && excludeUids.contains(jsonUid)) {
                    continue;
                }

                // Long.valueOf throws NumberFormatException on a non-numeric id, and the exception
                // propagates to the caller.
                String name = ContactUtils.getDisplayName(Long.valueOf(jsonArray.optString(i)));
                if (TextUtils.isEmpty(name)) {
                    nameNotFound++;
                } else {
                    list.add(name);
                }
            }

            // A single resolved name with nothing missing is returned wrapped in double quotes.
            if (list.size() == 1 && nameNotFound == 0) {
                return "\"" + list.get(0) + "\"";
            }

            if (list.size() == 0) {
                return names;
            }

            for (String str : list) {
                names += str + "、";
            }

            // Trace: names A and B with one unresolved id give "A、B、等"; with none unresolved the
            // trailing separator is cut, giving "A、B".
            if (nameNotFound > 0) {
                names += "等";
            } else {
                if (!TextUtils.isEmpty(names)) {
                    names = names.substring(0, names.length() - 1);
                }
            }
        }

        return names;
    }

    /**
     * Uses the applicant nickname from "extends"; an empty or missing nickname gives empty text.
     */
    private static String getApplyJoinGroupMsg(JSONObject msgContentJsonObj) {
        String msg = "";
        JSONObject extends_obj = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_obj != null) {
            String nickname = extends_obj.optString("nickname");
            if (!TextUtils.isEmpty(nickname)) {
                return nickname + " 申请加入群聊";
            }
        }
        return msg;
    }

    /**
     * The removed admin sees the owner's nickname, and everyone else sees the removed admin's
     * nickname. Without "removed_admin" the generic unknown-change text is returned.
     */
    private static String getRecoverAdminMsg(JSONObject msgContentJsonObj) {
        String msg = "";
        String nickname = "";
        JSONObject extends_obj = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_obj != null) {
            nickname = extends_obj.optString("owner_nickname");
        }

        JSONObject jsonObject = extends_obj != null ? extends_obj.optJSONObject("removed_admin") : null;
        if (jsonObject != null) {
            // optLong yields 0 when uid is missing, so the third-person wording is used unless the
            // current user id is 0.
            long removecUid = jsonObject.optLong("uid");
            String removedNickname = jsonObject.optString("nickname");
            if (QChatKitAgent.getUserId() == removecUid) {
                // Nicknames over five characters are cut to five plus "...", e.g. "abcdefg"
                // becomes "abcde...".
                msg = "你已被群主 " + "\"" + (nickname.length() > 5 ? nickname.substring(0, 5) + "..." : nickname) + "\"" + " 从群管理员中移除";
            } else {
                msg = "已将 " + "“" + (removedNickname.length() > 5 ? removedNickname.substring(0, 5) + "..." : removedNickname) + "”" + " 从群管理员中移除";
            }
        } else {
            msg = "未知群管理员变动消息";
        }
        return msg;
    }

    /**
     * Mirrors the revoke builder but reads "granted_admin" and uses grant wording; the same
     * five-character truncation applies to both nicknames.
     */
    private static String getGrantAdminMsg(JSONObject msgContentJsonObj) {
        String msg = "";
        String nickname = "";
        JSONObject extends_obj = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_obj != null) {
            nickname = extends_obj.optString("owner_nickname");
        }

        // As in the revoke case, a missing "extends" yields the fallback message.
        JSONObject jsonObject = extends_obj != null ? extends_obj.optJSONObject("granted_admin") : null;
        if (null != jsonObject) {
            long removecUid = jsonObject.optLong("uid");
            String removedNickname = jsonObject.optString("nickname");
            if (QChatKitAgent.getUserId() == removecUid) {
                msg = "你已被群主 " + "\"" + (nickname.length() > 5 ? nickname.substring(0, 5) + "..." : nickname) + "\"" + " 设置为群管理员";
            } else {
                msg = "已将 " + "“" + (removedNickname.length() > 5 ? removedNickname.substring(0, 5) + "..." : removedNickname) + "”" + " 添加为群管理员";
            }
        } else {
            msg = "未知群管理员变动消息";
        }
        return msg;
    }

    /**
     * Compares "new_owner" with the current user: the new owner sees a first-person text, others
     * see the quoted new owner nickname truncated to five characters. A missing "extends" gives
     * the unknown-owner-change text.
     */
    private static String getExchangeOwnerMsg(JSONObject msgContentJsonObj) {
        String msg = "";
        JSONObject extends_obj = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_obj != null) {
            long newOwner = extends_obj.optLong("new_owner");
            String newOwnerNickname = extends_obj.optString("new_owner_nickname");
            if (QChatKitAgent.getUserId() == newOwner) {
                return "你已成为新群主";
            } else {
                return "\"" + (newOwnerNickname.length() > 5 ? newOwnerNickname.substring(0, 5) + "..." : newOwnerNickname) + "\" " + "已成为新群主";
            }
        } else {
            return "未知群主变动消息";
        }
    }

    /**
     * Congratulates a member on the badge named by "icon_name". The uid from "extends" is compared
     * as a string with UserUtilsLite.getUid(); that user sees "你" without quotes. Others see the
     * nickname as shaped by GroupUtils.nickName2DisplayName with the argument 4, inside curly
     * quotes.
     */
    private static String getActiveStatusChangeMsg(JSONObject msgContentJsonObj) {
        if (msgContentJsonObj == null) {
            return "";
        }

        String uid = "";
        String nickname = "";
        String iconName = "";
        JSONObject extends_obj = msgContentJsonObj.optJSONObject(KeyextendObj);
        if (extends_obj != null) {
            uid = extends_obj.optString("uid");
            nickname = extends_obj.optString("nickname");
            iconName = extends_obj.optString("icon_name");
        }

        String displayName = GroupUtils.nickName2DisplayName(nickname, 4);

        String prefix;
        String suffix;
        if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
            prefix = "恭喜";
            displayName = "你";
            suffix = "今日获得";
        } else {
            prefix = "恭喜“";
            suffix = "”今日获得";
        }

        return prefix + displayName + suffix + iconName + "标识";
    }

    /**
     * Returns the "notice" string from "extends" verbatim, or empty text when "extends" is absent.
     */
    private static String getPlacard2NewerMsg(JSONObject msg) {
        String msg_str = "";
        JSONObject extends_json = msg.optJSONObject(KeyextendObj);
        if (extends_json != null) {
            msg_str = extends_json.optString("notice");
        }
        return msg_str;
    }
}
