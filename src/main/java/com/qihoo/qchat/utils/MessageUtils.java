/*
 * Converts server protocol messages into local Message objects and back into strings for storage,
 * sending and list previews. getMessage is the entry point for incoming data. It calls
 * convertMsgType for the type, parses the JSON content per type into a body, and uses parseFrom to
 * extract the sender. genMessageBody with getMessageContent, and genMessageExt with
 * parseMessageExt, are paired directions of the same stored format, so changes to one side must
 * match the other. The last-seen private, group and system message ids are kept as JSON in shared
 * preferences under a key built from the current user id; getLastMsgIds reads that entry, while
 * saveLastMsgIds writes it, either directly or through compare.
 */
package com.qihoo.qchat.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchat.R;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.UnknownMessageBody;
import com.qihoo.qchat.model.VideoCheckMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchat.thumbnails.ImageCacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

	/**
	 * JSON key for a BURST message's click count, written by genMessageExt and read by
	 * parseMessageExt, so both stay in agreement through this constant.
	 */
	private static final String MSG_EXT_BURST_CLICK = "click";
	/**
	 * Suffix appended to the current user id to form the preference key, giving each logged-in
	 * account its own stored last ids.
	 */
	private static String preLastMsgIdsKey = "_lastMsgIds";

	public static boolean canSaveDBMsg(Message message) {
		if (message == null) {
			return false;
		}
		boolean canSaveDB = true;
		try {
			Message.Type type = message.getType();
			if (Message.Type.NOTICE == type) {
				NoticeMessageBody body = (NoticeMessageBody) message.getBody();
				int action = body.getAction().getValue();
				// Inclusive range: 106, 107, 108 and 109 all skip storage.
				if (106 <= action && action <= 109) {
					canSaveDB = false;
				} else if (104 == action) {
					canSaveDB = !body.isToMe() && body.isOwner();
				} else if (103 == action) {
					canSaveDB = body.isToMeOrAdmin(message.getConversationId());
				}
			}
		} catch (Throwable e) {
			canSaveDB = false;
		}
		return canSaveDB;
	}

	/**
	 * Returns true only when both are non-null and all three counters match. On a mismatch, msgIds
	 * is stored as the new baseline, so repeating the same call returns true. If either side is
	 * null, it returns false without saving.
	 */
	public static boolean compare(Qchat.MsgIds localLastMsgIds, Qchat.MsgIds msgIds) {
		if (localLastMsgIds != null && msgIds != null) {
			boolean result = localLastMsgIds.private_ == msgIds.private_ && localLastMsgIds.group == msgIds.group && localLastMsgIds.system == msgIds.system;
			if (!result) {
				saveLastMsgIds(msgIds);
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Matches the server's numeric type against each enum constant's getValue in order.
	 * VOICE_DYNAMIC is reported as CARD, and anything unmatched becomes UNKONWN. RED_BAG_TIP is
	 * not checked here; getMessage derives it from red bag content.
	 */
	public static Message.Type convertMsgType(int msgType) {

		if (Message.Type.TXT.getValue() == msgType) {
			return Message.Type.TXT;
		} else if (Message.Type.IMAGE.getValue() == msgType) {
			return Message.Type.IMAGE;
		} else if (Message.Type.VOICE.getValue() == msgType) {
			return Message.Type.VOICE;
		} else if (Message.Type.VIDEO.getValue() == msgType) {
			return Message.Type.VIDEO;
		} else if (Message.Type.NOTICE.getValue() == msgType) {
			return Message.Type.NOTICE;
		} else if (Message.Type.RED_BAG.getValue() == msgType) {
			return Message.Type.RED_BAG;
		} else if (Message.Type.AT.getValue() == msgType) {
			return Message.Type.AT;
		} else if (Message.Type.BURST.getValue() == msgType) {
			return Message.Type.BURST;
		} else if (Message.Type.CARD.getValue() == msgType) {
			return Message.Type.CARD;
		} else if (Message.Type.CARD_NEW.getValue() == msgType) {
			return Message.Type.CARD_NEW;
		} else if (Message.Type.RECALL.getValue() == msgType) {
			return Message.Type.RECALL;
		} else if (Message.Type.CHECK.getValue() == msgType) {
			return Message.Type.CHECK;
		} else if (Message.Type.VIDEO_CHECK.getValue() == msgType) {
			return Message.Type.VIDEO_CHECK;
		} else if (Message.Type.VOICE_DYNAMIC.getValue() == msgType) {
			return Message.Type.CARD;
		} else {
			return Message.Type.UNKONWN;
		}
	}

	/**
	 * Rebuilds a body from stored content, the inverse of getMessageContent. BURST ignores content
	 * and starts from an empty string; its click count comes back separately through
	 * parseMessageExt. Types without a branch, such as CHECK, return null, so callers must handle
	 * null.
	 */
	public static MessageBody genMessageBody(Message.Type type, String content) {

		if (Message.Type.TXT == type) {
			return new TextMessageBody(content);
		} else if (Message.Type.NOTICE == type) {
			return new NoticeMessageBody(content);
		} else if (Message.Type.IMAGE == type) {
			return new ImageMessageBody(content);
		} else if (Message.Type.AT == type) {
			return new AtMessageBody(content);
		} else if (Message.Type.BURST == type) {
			return new BurstMessageBody("");
		} else if (Message.Type.RED_BAG == type) {
			return new RedBagMessageBody(content);
		} else if (Message.Type.RED_BAG_TIP == type) {
			return new RedBagTipMessageBody(content);
		} else if (Message.Type.CARD == type || Message.Type.CARD_NEW == type) {
			return new CardMessageBody(content);
		} else if (Message.Type.RECALL == type) {
			return new ReCallMessageBody(content);
		} else if (Message.Type.UNKONWN == type) {
			return new UnknownMessageBody(content);
		} else if (Message.Type.VOICE == type) {
			return new AudioMeaasgeBody(content);
		} else if (Message.Type.VIDEO == type) {
			return new VideoMessageBody(content);
		} else if (Message.Type.VIDEO_CHECK == type) {
			return new VideoCheckMessageBody(content);
		} else {
			return null;
		}
	}

	/**
	 * Only BURST produces extra data. For example, a click count of 3 gives {"click":3}. Every
	 * other type, and any failure, gives null.
	 */
	public static String genMessageExt(Message message) {
		if (Message.Type.BURST == message.getType()) {
			JSONObject json = new JSONObject();
			try {
				json.put(MSG_EXT_BURST_CLICK, ((BurstMessageBody) message.getBody()).getClickCount());
				return json.toString();
			} catch (Throwable e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds the conversation list preview. The prefix is the sender's nickname for received
	 * messages, or the user's own nickname for sent ones, followed by a full-width colon. The
	 * prefix stays empty when the nickname is missing.
	 */
	public static String getLastMsgBrief(Message message) {
		Contact fromContact = message.getFrom();
		String wording = "";
		if (Message.Direct.RECEIVE == message.getDirect()) {
			if (fromContact != null && !TextUtils.isEmpty(fromContact.getNickname())) {
				wording = fromContact.getNickname() + "：";
			}
		} else {
			if (!TextUtils.isEmpty(UserUtilsLite.getNickname())) {
				wording = UserUtilsLite.getNickname() + "：";
			}
		}
		// The length includes the colon. "abcdefghij：" has 11 characters and becomes
		// "abcdefgh...：", while a 7-character name plus its colon stays whole.
		if (wording.length() > 8)
			wording = wording.substring(0, 8) + "...：";
		Message.Type type = message.getType();

		// NOTICE, RED_BAG_TIP, CARD, CARD_NEW, BURST, RECALL and UNKONWN previews are returned
		// without the sender prefix.
		if (Message.Type.NOTICE == type) {
			return ((NoticeMessageBody) message.getBody()).getMessage();
		} else if (Message.Type.TXT == type) {
			return wording + ((TextMessageBody) message.getBody()).getMessage();
		} else if (Message.Type.IMAGE == type) {
			ImageMessageBody ibody = ((ImageMessageBody) message.getBody());
			// The emoji, dice and rps picture types share the hot-emoji label; all other images
			// use the picture label.
			if ("emoji".equals(ibody.getPic_type()) || "dice".equals(ibody.getPic_type()) || "rps".equals(ibody.getPic_type())) {
				return wording + AppEnv.getContext().getResources().getString(R.string.utils_hot_emoji_unit);
			}
			return wording + AppEnv.getContext().getResources().getString(R.string.utils_pictrue_unit);
		} else if (Message.Type.VOICE == type) {
			AudioMeaasgeBody audioBody = (AudioMeaasgeBody) message.getBody();
			// The appended "&1" marks a received voice message that has not been played, and "&0"
			// covers every other voice case, so the preview carries a play-state flag after the
			// label.
			if (audioBody != null && message.getDirect() == Message.Direct.RECEIVE && !audioBody.isPlayed) {
				return wording + (AppEnv.getContext().getResources().getString(R.string.utils_voice_unit)) + "&1";
			} else {
				return wording + (AppEnv.getContext().getResources().getString(R.string.utils_voice_unit)) + "&0";
			}

		} else if (Message.Type.VIDEO == type) {
			// A fixed literal is used here instead of a string resource, unlike the other media
			// types.
			return wording + "[视频]";
		} else if (Message.Type.RED_BAG == type) {
			RedBagMessageBody redBagBody = (RedBagMessageBody) message.getBody();
			String content = wording + AppEnv.getContext().getResources().getString(R.string.utils_group_red_bag_unit);
			if (redBagBody != null) {
				content += redBagBody.getComment();
			}
			return content;
		} else if (Message.Type.RED_BAG_TIP == type) {
			// The preview is the tip body's JSON, or "" when the body is null.
			return getRedBagTip((RedBagTipMessageBody) message.getBody());
		} else if (Message.Type.CARD == type) {
			return ((CardMessageBody) message.getBody()).getTitle();
		} else if (Message.Type.CARD_NEW == type) {
			CardMessageBody cardMsgBody = (CardMessageBody) message.getBody();
			// A CARD_NEW with an unsupported version shows the unknown-type text instead of its
			// title.
			if (cardMsgBody.isVersionInvalid()) {
				return StringUtilsLite.getString(R.string.qchat_unkonw_message_type);
			}
			return cardMsgBody.getTitle();
		} else if (Message.Type.AT == type) {
			try {
				AtMessageBody atBody = (AtMessageBody) message.getBody();
				if (atBody != null) {
					// For at-all messages, the first occurrence of the localized all-people text
					// is removed. replaceFirst treats that text as a regular expression.
					if (atBody.isAtAll()) {
						String textAtAll = AppEnv.getContext().getResources().getString(R.string.utils_all_people);
						return wording + atBody.getMessage().replaceFirst(textAtAll, "");
					} else if (atBody.isAtMe()) {
						return wording + (atBody.getMessage());
					} else {
						return wording + atBody.getMessage();
					}
				}
			} catch (Throwable e) { }
			// Reached when the body is null or anything above throws.
			return "";
		} else if (Message.Type.BURST == type) {
			return AppEnv.getContext().getResources().getString(R.string.qchat_let_him_takepicture);
		} else if (Message.Type.RECALL == type) {
			ReCallMessageBody reCallBody = (ReCallMessageBody) message.getBody();
			String msg = reCallBody.getTxt();
			// Sent recalls always show a fixed literal; received recalls show the body's own text.
			if (message.getDirect() == Message.Direct.SEND) {
				msg = "你撤回了一条消息";
			}
			return msg;
		} else if (Message.Type.UNKONWN == type) {
			return AppEnv.getContext().getResources().getString(R.string.qchat_unkonw_message_type);
		}

		return "";
	}
	
	/**
	 * A missing or empty preference returns a fresh MsgIds with default fields. Malformed JSON, or
	 * a missing key, returns null. Callers must therefore handle both results; compare treats null
	 * as a mismatch.
	 */
	public static Qchat.MsgIds getLastMsgIds() {
		String msgIdsJson = SPUtils.getString(GlobalConfig.appContext, getLastMsgIdsKey(), "");
		if (TextUtils.isEmpty(msgIdsJson)) {
			return new Qchat.MsgIds();
		} else {
			try {
				Qchat.MsgIds msgIds = new Qchat.MsgIds();
				JSONObject jsonObject = new JSONObject(msgIdsJson);
				msgIds.private_ = jsonObject.getLong("private");
				msgIds.system = jsonObject.getLong("system");
				msgIds.group = jsonObject.getLong("group");
				return msgIds;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * The key depends on the user id at call time, so after switching accounts it reads and writes
	 * a different entry.
	 */
	private static String getLastMsgIdsKey() {
		return QChatAgent.getInstance().getUserId() + preLastMsgIdsKey;
	}

	/**
	 * Status is always SUCCESS. For GroupChat, the recipient and conversation are the group id and
	 * the server id is groupMsgId. For Chat, the recipient is receiverId, the server id is msgId,
	 * and the conversation is set by direction below. Any other chat type leaves these fields
	 * unset.
	 */
	public static Message getMessage(Qchat.Msg msg, Message.ChatType chatType) {

		Message message = new Message();

		message.setMsgTime(msg.sendTime);

		message.setStatus(Message.Status.SUCCESS);

		message.setTraceId(msg.traceId);

		Message.Type type = convertMsgType(msg.msgType);

		message.setType(type);

		// These numeric ids feed the one-to-one conversation id and the fallback sender at the
		// end.
		long senderId = CommonUtils.str2long(msg.senderId);
		long receiverId = CommonUtils.str2long(msg.receiverId);
		Contact contact = new Contact();
		if (Message.ChatType.GroupChat == chatType) {
			message.setChatType(Message.ChatType.GroupChat);
			contact.setId(msg.groupId);
			message.setTo(contact);
			message.setMsgSvrId(msg.groupMsgId);
			message.setConversationId(msg.groupId);
		} else if (Message.ChatType.Chat == chatType) {
			message.setChatType(Message.ChatType.Chat);
			contact.setId(receiverId);
			message.setTo(contact);
			message.setMsgSvrId(msg.msgId);
		}

		// Ids are compared as strings. With the current user "5", a message from "5" to "9"
		// becomes SEND/READ with conversation 9. A message from "9" to "5" becomes RECEIVE/UNREAD,
		// also with conversation 9.
		if (QChatAgent.getInstance().getUserId().equals(msg.senderId)) {
			message.setDirect(Message.Direct.SEND);
			message.setReadType(Message.ReadType.READ);

			if (Message.ChatType.Chat == chatType) {
				message.setConversationId(receiverId);
			}
		} else {
			message.setDirect(Message.Direct.RECEIVE);
			message.setReadType(Message.ReadType.UNREAD);

			if (Message.ChatType.Chat == chatType) {
				message.setConversationId(senderId);
			}
		}

		// Stays null when content has no parsable "user" object; the end of the method then falls
		// back to a sender built from senderId alone.
		BizUser from = null;

		// A JSON failure leaves imageUrl null, but the image body is still added.
		if (Message.Type.IMAGE == type) {
			String imageUrl = null;
			try {
				JSONObject json = new JSONObject(msg.content);

				imageUrl = json.getString("img_url");
				from = parseFrom(json);
			} catch (Throwable e) {

			}

			ImageMessageBody body = new ImageMessageBody(imageUrl);
			// The thumbnail bytes are saved asynchronously to a path derived from the conversation
			// id, which was set above. Sent messages also record that path as their local
			// thumbnail.
			if (msg.contentBin != null && msg.contentBin.length > 0) {
				String tinyPath = ImageCacheManager.genTinyImageCachePath(GlobalConfig.appContext, message.getConversationId());
				body.setTinyPath(tinyPath);
				if (Message.Direct.SEND == message.getDirect()) {
					body.setTinyLocalPath(tinyPath);
				}
				ImageCacheManager.asyncSaveTinyImage(tinyPath, msg.contentBin);
			}

			message.addBody(body);

		} else if (Message.Type.VOICE == type) {
			LivingLog.log("receivergroup", "收到群聊语音消息---content" + msg.content);
			try {
				JSONObject json = new JSONObject(msg.content);
				from = parseFrom(json);
				String bodyContent = json.optString("content");
				LivingLog.log("receivergroup", "收到群聊语音消息---bodyContent====" + bodyContent);
				// The voice body is added only after the JSON parses, so malformed content leaves
				// the message without a body.
				message.addBody(new AudioMeaasgeBody(bodyContent));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (Message.Type.VIDEO == type) {
			try {
				JSONObject json = new JSONObject(msg.content);
				from = parseFrom(json);
				String bodyContent = json.optString("content");
				message.addBody(new VideoMessageBody(bodyContent));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (Message.Type.RED_BAG == type) {
			JSONObject json = null;
			try {
				json = new JSONObject(msg.content);
				from = parseFrom(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null != json) {
				// When act equals ACT_OVER or ACT_OPEN, the message is retyped to RED_BAG_TIP;
				// otherwise it stays a red bag. Both bodies keep the raw content. Unparsable
				// content adds no body.
				String act = json.optString("act");
				if (RedBagTipMessageBody.ACT_OVER.equals(act) || RedBagTipMessageBody.ACT_OPEN.equals(act)) {
					message.setType(Message.Type.RED_BAG_TIP);
					RedBagTipMessageBody body = new RedBagTipMessageBody();
					body.setContent(msg.content);
					message.addBody(body);
				} else {
					RedBagMessageBody body = new RedBagMessageBody();
					body.setContent(msg.content);
					message.addBody(body);
				}
			}
		} else if (Message.Type.CARD == type || Message.Type.VOICE_DYNAMIC == type || Message.Type.CARD_NEW == type) {
			try {
				JSONObject json = new JSONObject(msg.content);
				from = parseFrom(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The card body keeps the raw content even when the sender could not be parsed.
			CardMessageBody body = new CardMessageBody();
			body.setContent(msg.content);
			message.addBody(body);
		} else if (Message.Type.TXT == type) {
			String textContent = null;
			try {
				JSONObject json = new JSONObject(msg.content);

				textContent = json.getString("content");
				from = parseFrom(json);
			} catch (Throwable e) {

			}

			// textContent is null when content lacks a "content" string.
			message.addBody(new TextMessageBody(textContent));
		} else if (Message.Type.NOTICE == type) {
			// The body holds the raw content. optInt gives 0 when "action" is missing, and a
			// missing "data" object skips setData.
			NoticeMessageBody body = new NoticeMessageBody(msg.content);
			try {
				JSONObject json = new JSONObject(msg.content);
				int action = json.optInt("action");
				body.setAction(action);

				JSONObject data = json.getJSONObject("data");
				body.setData(data);
			} catch (Throwable e) {

			}

			message.addBody(body);
		} else if (Message.Type.AT == type) {

			// A missing "content" leaves the message with no body. If "all" appears among the
			// target ids, at-all is set and the other ids are ignored; otherwise every entry is
			// read as a long, and a non-numeric entry drops the body. The body is added before
			// parseFrom, so a bad user object keeps the body but loses the sender.
			try {
				JSONObject json = new JSONObject(msg.content);
				String textContent = json.getString("content");
				AtMessageBody body = new AtMessageBody(textContent);
				List<Long> userIds = new ArrayList<>();
				JSONArray userIdsJson = json.optJSONArray("target_userids");
				if (userIdsJson != null) {
					if (isAtALL(userIdsJson)) {
						body.setAtAll();
					} else {
						int count = userIdsJson.length();
						for (int i = 0; i < count; ++i) {
							userIds.add(userIdsJson.getLong(i));
						}
						body.setAtUserIds(userIds);
					}
				}

				message.addBody(body);
				from = parseFrom(json);
			} catch (Throwable e) {

			}

		} else if (Message.Type.BURST == type) {
			try {
				JSONObject json = new JSONObject(msg.content);
				from = parseFrom(json);
			} catch (Throwable e) {
			}
			// BURST, RECALL and VIDEO_CHECK are forced to READ in both directions, so isUnreadMsg
			// is false for them.
			message.setReadType(Message.ReadType.READ);
			BurstMessageBody body = new BurstMessageBody(msg.content);
			message.addBody(body);
		} else if (Message.Type.RECALL == type) {
			String textContent = null;
			try {
				JSONObject json = new JSONObject(msg.content);
				textContent = json.getString("content");
				from = parseFrom(json);
			} catch (Throwable e) {
			}

			message.setReadType(Message.ReadType.READ);
			ReCallMessageBody body = new ReCallMessageBody(textContent);
			message.addBody(body);
		} else if (Message.Type.VIDEO_CHECK == type) {
			String textContent = null;
			try {
				JSONObject json = new JSONObject(msg.content);
				textContent = json.getString("content");
				from = parseFrom(json);
			} catch (Throwable e) {
			}

			message.setReadType(Message.ReadType.READ);
			VideoCheckMessageBody body = new VideoCheckMessageBody(textContent);
			message.addBody(body);
		} else if (Message.Type.UNKONWN == type) {
			// Keeps the raw numeric type for later handling and stores contentBin under a
			// thumbnail path that the unknown body references.
			message.setOriginType(msg.msgType);

			String tinyPath = ImageCacheManager.genTinyImageCachePath(GlobalConfig.appContext, message.getConversationId());
			ImageCacheManager.asyncSaveTinyImage(tinyPath, msg.contentBin);

			UnknownMessageBody body = new UnknownMessageBody(msg.content, tinyPath);
			message.addBody(body);
		}

		// Active mark and role come from the sender's extended info when it exists.
		if (from != null) {
			message.setFrom(from);
			BizUserExtInfo extInfo = from.getUserExtInfo();
			if (extInfo != null) {
				message.setActiveMark(extInfo.getActiveMarkText());
				message.setRole(extInfo.getRole());
			}
		} else {
			BizUser user = new BizUser();
			user.setId(senderId);
			message.setFrom(user);
		}

		return message;
	}

	/**
	 * The casts assume the body matches the type; a mismatch throws ClassCastException. The
	 * fallback calls toString, so a null body there throws.
	 */
	public static String getMessageContent(Message.Type type, MessageBody body) {

		if (Message.Type.TXT == type) {
			return ((TextMessageBody) body).getMessage();
		} else if (Message.Type.NOTICE == type) {
			return ((NoticeMessageBody) body).getMessage();
		} else if (Message.Type.IMAGE == type) {
			return ((ImageMessageBody) body).toJson();
		} else if (Message.Type.VIDEO == type) {
			return ((VideoMessageBody) body).toJson();
		} else if (Message.Type.VOICE == type) {
			return ((AudioMeaasgeBody) body).toJson();
		} else if (Message.Type.RED_BAG == type) {
			return ((RedBagMessageBody) body).toJson();
		} else if (Message.Type.RED_BAG_TIP == type) {
			return ((RedBagTipMessageBody) body).toJson();
		} else if (Message.Type.CARD == type || Message.Type.CARD_NEW == type) {
			return ((CardMessageBody) body).toJson();
		} else if (Message.Type.AT == type) {
			return ((AtMessageBody) body).getMessage();
		} else if (Message.Type.BURST == type) {
			return ((TextMessageBody) body).getMessage();
		} else if (Message.Type.RECALL == type) {
			return ((ReCallMessageBody) body).getMessage();
		} else if (Message.Type.UNKONWN == type) {
			return ((UnknownMessageBody) body).toJson();
		} else {
			return body.toString();
		}
	}

	/**
	 * For IMAGE, the thumbnail file is read from getTinyPath and Base64-encoded. Other types, or
	 * any read or encode failure, give "".
	 */
	public static String getMessageContentBinToSend(Message.Type type, MessageBody body) {
		String contentEncode = "";
		try {
			if (Message.Type.IMAGE == type) {
				ImageMessageBody imageBody = (ImageMessageBody) body;
				File file = new File(imageBody.getTinyPath());
				byte[] data = CommonUtils.getFileBytes(imageBody.getTinyPath());
				contentEncode = Base64.encodeToString(data, Base64.DEFAULT);
			}
		} catch (Throwable throwable) {
		}
		return contentEncode;
	}

	/**
	 * Differs from getMessageContent by using toSendJson for images, video and voice. Other types
	 * use toString, and a null body gives "".
	 */
	public static String getMessageContentToSend(Message.Type type, MessageBody body) {

		if (Message.Type.TXT == type) {
			return ((TextMessageBody) body).getMessage();
		} else if (Message.Type.NOTICE == type) {
			return ((NoticeMessageBody) body).getMessage();
		} else if (Message.Type.IMAGE == type) {
			return ((ImageMessageBody) body).toSendJson();
		} else if (Message.Type.AT == type) {
			return ((AtMessageBody) body).getMessage();
		} else if (Message.Type.VIDEO == type) {
			return ((VideoMessageBody) body).toSendJson();
		} else if (Message.Type.VOICE == type) {
			return ((AudioMeaasgeBody) body).toSendJson();
		} else {
			return (body == null) ? "" : body.toString();
		}
	}

	public static String getRedBagTip(RedBagTipMessageBody redBagtipMessageBody) {
		if (null != redBagtipMessageBody) {
			return redBagtipMessageBody.toJson();
		}
		return "";
	}

	/**
	 * Returns true as soon as any entry equals "all". An exception ends the scan and returns
	 * false, even if "all" appeared later.
	 */
	private static boolean isAtALL(JSONArray jsonArray) {
		if (jsonArray != null) {
			try {
				int jsonCount = jsonArray.length();
				for (int i = 0; i < jsonCount; i++) {
					String userId = jsonArray.getString(i);
					if (TextUtils.equals(userId, "all")) {
						return true;
					}
				}
			} catch (Exception e) { }
		}

		return false;
	}

	/**
	 * True only for unread AT messages whose sender id differs from userId and whose body reports
	 * isAtMe. A null sender or null body gives false.
	 */
	public static boolean isAtMeMsg(Message message, long userId) {
		if (Message.ReadType.UNREAD != message.getReadType()) {
			return false;
		}

		if (Message.Type.AT != message.getType()) {
			return false;
		}

		Contact contact = message.getFrom();
		if (contact != null && contact.getId() != userId) {
			AtMessageBody body = (AtMessageBody) message.getBody();
			if (body != null && body.isAtMe()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A message counts as unread only when it is both unread and received; sent messages never
	 * count.
	 */
	public static boolean isUnreadMsg(Message message) {
		if (Message.ReadType.UNREAD != message.getReadType()) {
			return false;
		}

		if (Message.Direct.RECEIVE == message.getDirect()) {
			return true;
		}

		return false;
	}

	/**
	 * Requires a "user" object with "user_id" and "name", otherwise it throws JSONException, which
	 * every caller catches. "avatar" and "extends" are optional. Extended info is attached only
	 * for a non-empty "extends", kept as its original string.
	 */
	private static BizUser parseFrom(JSONObject json) throws JSONException {
		BizUser from = new BizUser();

		JSONObject fromJson = json.getJSONObject("user");
		long userId = CommonUtils.str2long(fromJson.getString("user_id"));

		from.setId(userId);
		from.setNickname(fromJson.getString("name"));
		from.setAvatar(fromJson.optString("avatar"));
		String strExtends = fromJson.optString("extends");
		if (!TextUtils.isEmpty(strExtends)) {
			BizUserExtInfo extInfo = new BizUserExtInfo();
			extInfo.setOriginJsonStr(strExtends);
			from.setUserExtInfo(extInfo);
		}

		return from;
	}

	/**
	 * Inverse of genMessageExt for BURST. A missing or bad "click" value leaves the click count
	 * unchanged.
	 */
	public static void parseMessageExt(Message message, String ext) {
		if (Message.Type.BURST == message.getType()) {
			try {
				JSONObject json = new JSONObject(ext);
				int clickCount = json.getInt(MSG_EXT_BURST_CLICK);
				((BurstMessageBody) message.getBody()).setClickCount(clickCount);
			} catch (Throwable e) { }
		}
	}

	/**
	 * The field names written here must match those read in getLastMsgIds. Null input is ignored,
	 * and a JSON failure writes nothing.
	 */
	public static void saveLastMsgIds(Qchat.MsgIds msgIds) {
		if (msgIds == null) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("private", msgIds.private_);
			jsonObject.put("system", msgIds.system);
			jsonObject.put("group", msgIds.group);
			SPUtils.setString(GlobalConfig.appContext, getLastMsgIdsKey(), jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
