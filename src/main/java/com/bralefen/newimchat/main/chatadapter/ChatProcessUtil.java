/*
 * Turns stored chat messages into display entries for the chat list. convert copies a
 * MessageBean's fields into a MessageChatEntry and resolves the sender's contact. It then picks a
 * view type from the message's direction, type and status, parses any gift, red packet or video
 * JSON payload, and sizes image bubbles. toChatEntries and toChatEntriesWithCallback walk a
 * message list from its end back to its start, passing the date of the last shown time label into
 * each convert call, so a label appears only after a gap of more than five minutes. loadMessages
 * and loadOlderMessages fetch ten messages from ImApi and hand them to those list converters.
 */
package com.bralefen.newimchat.main.chatadapter;

import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.messagesub.MessageSubBeanUtil;
import com.bralefen.imchat.imchathelper.ImGiftHelper;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.model.VideoInfo;
import com.bralefen.imchat.pickimage.ImageHelper;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天相关帮助类
 */

public class ChatProcessUtil {
    /**
     * Builds a VideoInfo from a feed JSON object and returns null for a null object. relateId and
     * image come from the top-level keys. With org.json's optString an absent key yields an empty
     * string rather than null.
     */
    public static VideoInfo buildVideoInfo(JSONObject json, int type) {
        if (json == null) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.type = type;
        info.relateId = json.optString("relateid");
        info.image = json.optString("image");
        // For type 5 the image is replaced by origin.feed.image, but only when both nested objects
        // exist; otherwise the top-level image stays.
        if (type == 5) {
            JSONObject origin = json.optJSONObject("origin");
            if (origin != null) {
                JSONObject feed = origin.optJSONObject("feed");
                if (feed != null) {
                    // Only the nested feed's image is used here, so a feed without an image key
                    // leaves an empty string even when the top-level image was set.
                    info.image = feed.optString("image");
                }
            }
        }
        return info;
    }

    /**
     * Fetches the ten latest stored messages for the uid and converts them through
     * toChatEntriesWithCallback, so the callback learns the date of the last time label shown.
     * Returns null, not an empty list, when the query gives null.
     */
    public static ArrayList<MessageChatEntry> loadMessages(String uid, MessageCallBack callBack) {
        List<MessageBean> messages = ImApi.getInstance().queryLatestMessages(uid, 10);
        ArrayList<MessageChatEntry> chatLists = null;
        if (messages != null) {
            chatLists = toChatEntriesWithCallback(messages, callBack);
        }
        return chatLists;
    }

    /**
     * Maps one MessageBean to a MessageChatEntry. Returns null when the bean is null, its uid is
     * empty, or its uid has no stored contact, apart from the one uid handled specially below.
     * lastTimeShow is the date, in getDate's milliseconds, of the last entry that showed a time
     * label. Parse failures inside the payload branches are caught and printed, so the entry is
     * still returned with its view type but without the parsed gift, red packet or video.
     */
    public static MessageChatEntry convert(MessageBean messageBean, long lastTimeShow) {
        if (messageBean == null) {
            return null;
        }

        if (TextUtils.isEmpty(messageBean.getUid())) {
            return null;
        }

        LivingLog.debug("liming-sixin-ChatAdapterHelp", "私信消息类型==" + messageBean.getType() + "      url2==" + messageBean.getUrl2());

        MessageChatEntry chatEntry = new MessageChatEntry();
        chatEntry.messageId = messageBean.getId();
        chatEntry.content = messageBean.getContent();
        chatEntry.errorCode = messageBean.getErrorcode();
        chatEntry.desc = messageBean.getDesc();
        chatEntry.uid = messageBean.getUid();
        chatEntry.myUid = UserUtilsLite.getUserId();
        UserUtilsLite.getNickname();
        UserUtilsLite.getAvatar();
        chatEntry.url2 = messageBean.getUrl2();
        chatEntry.url1 = messageBean.getUrl1();
        chatEntry.outgoing = messageBean.isOutgoing();
        chatEntry.type = messageBean.getType();
        chatEntry.status = messageBean.getStatus();
        chatEntry.read = messageBean.isRead();
        chatEntry.date = messageBean.getDate();
        chatEntry.time = messageBean.getDate();
        chatEntry.recallExpire = messageBean.getRecallExpire();
        chatEntry.isShowGift = messageBean.getIsShowGift();
        chatEntry.tail = messageBean.getTail();
        // The type-specific sub-bean is built from the type and both urls before any branch below
        // runs.
        chatEntry.messageSubBean = MessageSubBeanUtil.create(messageBean.getType(), messageBean.getUrl1(), messageBean.getUrl2());
        LivingLog.debug("sendimgift", "messageBean.getIsShowGift()===" + messageBean.getIsShowGift());
        // The source bean is kept on the entry alongside the copied fields.
        chatEntry.messageBean = messageBean;
        // 与上次显示时间相隔超过五分钟时显示时间
        if (messageBean.getDate() - lastTimeShow > 5 * 60 * 1000) {
            // The gap is 5 * 60 * 1000 = 300000 ms and must be strictly greater. With lastTimeShow
            // 600000, a date of 1000000 (gap 400000) shows the time, while 900000 (gap exactly
            // 300000) does not. Passing 0 shows the time for any date above 300000.
            chatEntry.showTime = true;
        } else {
            chatEntry.showTime = false;
        }

        // Parse em
        if (EmojiHelper.autoLoad)
            chatEntry.emojiText = EmojiHelper.getInstance().getEmojiText(
                    messageBean.getContent());
        else
            chatEntry.emojiText = new SpannableString(messageBean.getContent());

        // This single uid skips the contact lookup: userId and verifiedName come from fixed
        // values, while otherPic, official, showFlag and tagText keep the entry's defaults.
        if (TextUtils.equals(messageBean.getUid(), "26398756")) {
            chatEntry.userId = "26398756";
            chatEntry.verifiedName = StringUtilsLite.getString(R.string.amp);
        } else {
            // Every other sender needs a stored contact; without one the entry is dropped by
            // returning null, and the userId set just before serves only that path.
            ContactBean contactBean = ImApi.getInstance().getContact(messageBean.getUid());
            if (contactBean == null) {
                chatEntry.userId = messageBean.getUid();
                LogManagerLite.getInstance().i("ContactBean", "messagebean转messageChatEntry----error---报错---contactBean is null");
                return null;
            } else {
                chatEntry.userId = contactBean.getUserid();
            }

            // verifiedName set here is later prefixed to the red packet texts of some incoming and
            // outgoing branches.
            chatEntry.verifiedName = contactBean.getVerifiedName();
            chatEntry.otherPic = contactBean.getAvatar();
            contactBean.getVerifiedType();
            chatEntry.official = contactBean.isOfficial();

            // showFlag is decided from the content, the official flag, the resolved userId and the
            // date. tagText is filled only when the flag is on and is an empty string otherwise.
            chatEntry.showFlag = PreferenceManagerIM.shouldShowTag(messageBean.getContent(), chatEntry.official, chatEntry.userId, messageBean.getDate());
            if (chatEntry.showFlag) {
                chatEntry.tagText = PreferenceManagerIM.getTagText();
            } else {
                chatEntry.tagText = "";
            }
        }

        // Outgoing and incoming messages use separate view type numbers for the same message type
        // (text is 1 outgoing, 0 incoming), so each direction has its own branch chain. The
        // integer codes are matched literally, and a new message type needs a case in each chain.
        if (chatEntry.outgoing) {
            // For outgoing messages status 3 is checked before the type, so such a message becomes
            // view type 21 whatever its type. For an image this also means no imageParam is set,
            // and the size falls back to the fixed square below.
            if (messageBean.getStatus() == 3) {
                // 自己的删除消息
                chatEntry.viewType = 21;
            } else if (messageBean.getType() == 1) {
                // 文本消息右侧
                chatEntry.viewType = 1;
            } else if (messageBean.getType() == 2) {
                // 语音消息
                chatEntry.viewType = 18;
                // 设置头像和语音长度
                chatEntry.initOutgoingVoice();
            } else if (messageBean.getType() == 3) {
                // 发送的图片消息
                chatEntry.viewType = 4;

                // The image parameters are read from url2; the sizing block at the end of this
                // method uses their width and height.
                chatEntry.imageParam = new ImageHelper.ImageParam(
                        chatEntry.url2);
            } else if (messageBean.getType() == 4) {

                chatEntry.viewType = 2;
            } else if (messageBean.getType() == 5) {
                // With red packets disabled the message falls back to view type 2, the plain text
                // layout, with a fixed resource string. The same fallback recurs in every red
                // packet branch below.
                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 8;
                    LivingLog.debug("liming-sixin-ChatAdapterHelp", "红包消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aow);
                }

            } else if (messageBean.getType() == 17) {
                // Type 17 follows the same red packet handling as type 5, but with its own view
                // type.
                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 23;
                    LivingLog.debug("liming-sixin-ChatAdapterHelp", "贝壳红包消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aow);
                }

            } else if (messageBean.getType() == 6) {
                chatEntry.viewType = 6;
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "礼物消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        ImGiftHelper.getInstance();
                        chatEntry.gift = ImGiftHelper.parseGift(messageBean.getTextjson());
                        if (chatEntry.gift != null) {
                            if (chatEntry.gift.property != null) {
                                // The gift description loses its last two characters: "abcdef"
                                // gives "abcd", and a two-character description gives "". An empty
                                // description also gives "", while a null gift or null property
                                // leaves giftDesc unset.
                                if (!TextUtils.isEmpty(chatEntry.gift.property.desc) && chatEntry.gift.property.desc.length() >= 2) {
                                    chatEntry.giftDesc = chatEntry.gift.property.desc.substring(0, chatEntry.gift.property.desc.length() - 2);
                                } else
                                    chatEntry.giftDesc = "";
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (messageBean.getType() == 8) {
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "GIF表情消息");
                // A GIF message is rendered as a GIF only if its content is a key in
                // EmojiHelper.emojiModels; unknown keys fall back to view type 2 with a notice
                // string.
                if (EmojiHelper.emojiModels.get(messageBean.getContent()) == null) {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.ann);
                } else {
                    chatEntry.viewType = 11;
                    chatEntry.gifKey = messageBean.getContent();
                }

            } else if (messageBean.getType() == 9) {
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "小视频送礼物消息");
                chatEntry.viewType = 15;
                chatEntry.displayText = StringUtilsLite.getString(R.string.aob);
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "送出小视频礼物=right=" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        // The payload's gift key holds a gift JSON string, and its video key holds
                        // a JSON string with type and feed. The feed string is parsed again and
                        // passed with that type to buildVideoInfo. An exception at any step skips
                        // what follows but keeps what was already set.
                        JSONObject data = new JSONObject(messageBean.getTextjson());
                        String gift = data.optString("gift");
                        if (!TextUtils.isEmpty(gift)) {
                            ImGiftHelper.getInstance();
                            chatEntry.gift = ImGiftHelper.parseGift(gift);
                            if (chatEntry.gift != null) {
                                if (chatEntry.gift.property != null) {
                                    if (!TextUtils.isEmpty(chatEntry.gift.property.desc) && chatEntry.gift.property.desc.length() >= 2) {
                                        chatEntry.giftDesc = chatEntry.gift.property.desc.substring(0, chatEntry.gift.property.desc.length() - 2);
                                    } else
                                        chatEntry.giftDesc = "";
                                }

                            }
                        }
                        String video = data.optString("video");
                        if (!TextUtils.isEmpty(video)) {
                            JSONObject videoData = new JSONObject(video);
                            int type = videoData.optInt("type");
                            String feed = videoData.optString("feed");
                            // If feed is absent, optString gives "" and new JSONObject("") throws;
                            // the catch below absorbs it and videoInfo stays unset.
                            chatEntry.videoInfo = buildVideoInfo(new JSONObject(feed), type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageBean.getType() == 501 ||
                    messageBean.getType() == 1701) {
                //红包被拆消息
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "红包被拆消息==" + messageBean.getTextjson());
                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 9;
                    chatEntry.displayText = messageBean.getContent();
                    // The clickable red packet range starts where the resource word first occurs
                    // in the content and always spans two characters, end being start plus two.
                    chatEntry.redPacketStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.imchat_redpacket));
                    chatEntry.redPacketEnd = chatEntry.redPacketStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.ano);
                }
            } else if (messageBean.getType() == 502 ||
                    messageBean.getType() == 1702) {
                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 9;

                    // Unlike 501, the displayed text here is a fixed resource string rather than
                    // the message content, and the range is located by a different resource word.
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aoy);

                    chatEntry.redPacketStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(R.string.aol));
                    chatEntry.redPacketEnd = chatEntry.redPacketStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                            // After parsing, the packet's sender is overwritten with the current
                            // user's id.
                            chatEntry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.ano);
                }
            } else if (messageBean.getType() == 503) {
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "红包被领完消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 9;

                    // The text is the contact's verified name followed by a resource string, so
                    // the range search runs over the combined text.
                    chatEntry.displayText = chatEntry.verifiedName + StringUtilsLite.getString(R.string.anp);

                    chatEntry.redPacketStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.imchat_redpacket));
                    chatEntry.redPacketEnd = chatEntry.redPacketStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                            chatEntry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.ano);
                }
            } else if (messageBean.getType() == 101) {
                //拉黑和举报的消息
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "拉黑和举报的消息");
                chatEntry.viewType = 13;
                chatEntry.displayText = messageBean.getContent();
                // Type 101 always runs the content through EmojiHelper, even when
                // EmojiHelper.autoLoad is off, replacing the emojiText set earlier.
                chatEntry.emojiText = EmojiHelper.getInstance().getEmojiText(
                        messageBean.getContent());
                // Two clickable two-character ranges are found by searching the content for two
                // resource words: one is stored as the black range, the other as the report range.
                chatEntry.blackStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(R.string.am2));
                chatEntry.blackEnd = chatEntry.blackStart + 2;
                chatEntry.reportStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(R.string.ao0));
                chatEntry.reportEnd = chatEntry.reportStart + 2;
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "拉黑和举报=====" + chatEntry.displayText);
            } else if (messageBean.getType() == 14 ||
                    messageBean.getType() == 13) {
                // Types 13 and 14 share a layout pair chosen by isBigCardMode, and parseMiniVideo
                // runs after the view type is set.
                if (messageBean.isBigCardMode())
                    chatEntry.viewType = 27;
                else
                    chatEntry.viewType = 20;
                chatEntry.parseMiniVideo();
            } else if (messageBean.getType() == 18) {
                chatEntry.viewType = 25;
            } else {
                // Any unlisted outgoing type falls back to view type 2 with a resource string.
                // This includes type 10, which only the incoming chain handles.
                chatEntry.viewType = 2;
                chatEntry.displayText = StringUtilsLite.getString(R.string.aov);
            }
        } else {
            // Incoming messages never check status; the view type depends only on the message
            // type.
            if (messageBean.getType() == 1) {
                // 文本消息左侧
                chatEntry.viewType = 0;
            } else if (messageBean.getType() == 2) {
                // 语音消息左侧
                chatEntry.viewType = 17;
                // 设置控件跟头像
                chatEntry.initIncomingVoice();
            } else if (messageBean.getType() == 3) {
                // 接收图片消息左侧
                chatEntry.viewType = 3;
                // For incoming images displayText is also set, which the outgoing image branch
                // does not do.
                chatEntry.displayText = StringUtilsLite.getString(R.string.aor);

                chatEntry.imageParam = new ImageHelper.ImageParam(
                        chatEntry.url2);
            } else if (messageBean.getType() == 4) {

                chatEntry.viewType = 2;
                chatEntry.displayText = StringUtilsLite.getString(R.string.aot);

            } else if (messageBean.getType() == 5) {

                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 7;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aos);
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aos);
                }

            } else if (messageBean.getType() == 17) {

                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 22;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aos);
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aos);
                }

            } else if (messageBean.getType() == 6) {

                // Incoming gifts parse the payload but, unlike the outgoing branch, never compute
                // giftDesc.
                chatEntry.viewType = 5;
                chatEntry.displayText = StringUtilsLite.getString(R.string.aoq);
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "礼物消息-left-messageBean.getTextjson()==" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        ImGiftHelper.getInstance();
                        chatEntry.gift = ImGiftHelper.parseGift(messageBean.getTextjson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (messageBean.getType() == 8) {
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "GIF表情消息");
                // Incoming GIFs get view type 10 when the key is known and the plain text layout
                // otherwise.
                if (EmojiHelper.emojiModels.get(messageBean.getContent()) == null) {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aop);
                } else {
                    chatEntry.viewType = 10;
                    chatEntry.gifKey = messageBean.getContent();
                }

            } else if (messageBean.getType() == 9) {
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "收到小视频礼物消息");
                chatEntry.viewType = 14;
                chatEntry.displayText = StringUtilsLite.getString(R.string.anq);
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "收到小视频礼物=left=" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        JSONObject data = new JSONObject(messageBean.getTextjson());
                        String gift = data.optString("gift");
                        if (!TextUtils.isEmpty(gift)) {
                            ImGiftHelper.getInstance();
                            chatEntry.gift = ImGiftHelper.parseGift(gift);
                            if (chatEntry.gift != null) {
                                if (chatEntry.gift.property != null) {
                                    if (!TextUtils.isEmpty(chatEntry.gift.property.desc) && chatEntry.gift.property.desc.length() >= 2) {
                                        chatEntry.giftDesc = chatEntry.gift.property.desc.substring(0, chatEntry.gift.property.desc.length() - 2);
                                    } else
                                        chatEntry.giftDesc = "";
                                }

                            }
                        }
                        String video = data.optString("video");
                        if (!TextUtils.isEmpty(video)) {
                            JSONObject videoData = new JSONObject(video);
                            int type = videoData.optInt("type");
                            String feed = videoData.optString("feed");
                            chatEntry.videoInfo = buildVideoInfo(new JSONObject(feed), type);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageBean.getType() == 502 ||
                    messageBean.getType() == 1702) {
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "红包过期消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.redPacketEnabled) {
                    // This mirrors the outgoing 502/1702 branch, including the sender overwrite;
                    // only the disabled fallback string differs.
                    chatEntry.viewType = 9;

                    chatEntry.displayText = StringUtilsLite.getString(R.string.aoy);

                    chatEntry.redPacketStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(R.string.aol));
                    chatEntry.redPacketEnd = chatEntry.redPacketStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                            chatEntry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aos);
                }
            } else if (messageBean.getType() == 501 ||
                    messageBean.getType() == 1701) {
                //被拆红包的消息
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "红包被拆消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 9;
                    // The incoming text for types 501 and 1701 is prefixed with the contact's
                    // verified name, while the outgoing branch shows the message content.
                    chatEntry.displayText = chatEntry.verifiedName + StringUtilsLite.getString(R.string.anr);
                    chatEntry.redPacketStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.imchat_redpacket));
                    chatEntry.redPacketEnd = chatEntry.redPacketStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aos);
                }


            } else if (messageBean.getType() == 503) {
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "红包被领完消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.redPacketEnabled) {
                    chatEntry.viewType = 9;
                    chatEntry.displayText = chatEntry.verifiedName + StringUtilsLite.getString(R.string.anp);
                    chatEntry.redPacketStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.imchat_redpacket));
                    chatEntry.redPacketEnd = chatEntry.redPacketStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            chatEntry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean
                                    .getTextjson());
                            chatEntry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    chatEntry.viewType = 2;
                    chatEntry.displayText = StringUtilsLite.getString(R.string.aos);
                }

            } else if (messageBean.getType() == 101) {
                chatEntry.viewType = 13;
                //拉黑和举报的消息
                chatEntry.displayText = messageBean.getContent();
                chatEntry.emojiText = EmojiHelper.getInstance().getEmojiText(
                        messageBean.getContent());
                chatEntry.blackStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(R.string.am2));
                chatEntry.blackEnd = chatEntry.blackStart + 2;
                chatEntry.reportStart = chatEntry.displayText.indexOf(StringUtilsLite.getString(R.string.ao0));
                chatEntry.reportEnd = chatEntry.reportStart + 2;
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "拉黑和举报的消息=====" + chatEntry.displayText);

            } else if (messageBean.getType() == 10) {
                // Type 10 is handled only on the incoming side. Its text is a formatted resource
                // with the sender's username, and parseVipTip reads the JSON payload.
                chatEntry.viewType = 16;
                chatEntry.displayText = StringUtilsLite
                        .getString(R.string.anb, messageBean.getUsername());
                chatEntry.parseVipTip(messageBean.getTextjson());
            } else if (messageBean.getType() == 14 ||
                    messageBean.getType() == 13) {
                if (messageBean.isBigCardMode())
                    chatEntry.viewType = 26;
                else
                    chatEntry.viewType = 19;
                chatEntry.parseMiniVideo();
            } else if (messageBean.getType() == 18) {
                chatEntry.viewType = 24;
            } else {
                // Unknown incoming types fall back to view type 2 with a resource string, and the
                // type is logged.
                chatEntry.viewType = 2;
                chatEntry.displayText = StringUtilsLite.getString(R.string.aou);
                LivingLog.debug("liming-sixin-ChatAdapterHelp", "收到未知新消息-messageBean.getType()==" + messageBean.getType());
            }

        }

        // Image sizing applies to type 3 in both directions, after the view type is known.
        if (messageBean.getType() == 3) {
            if (chatEntry.imageParam != null) {
                chatEntry.imageHeight = chatEntry.imageParam.height;
                chatEntry.imageWidth = chatEntry.imageParam.width;

                DisplayMetrics dm = new DisplayMetrics();
                dm = AppEnvLite.getContext().getResources().getDisplayMetrics();
                // Half of a screen dimension, each chosen by the current orientation, gives
                // maxWidth and maxHeigth, which then cap the stored height and width.
                int displayWidth = AppEnvLite.getContext().getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? dm.heightPixels
                        : dm.widthPixels;
                int maxWidth = displayWidth / 2;
                int displayHeight = AppEnvLite.getContext().getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? dm.widthPixels
                        : dm.heightPixels;
                int maxHeigth = displayHeight / 2;
                if (chatEntry.imageHeight > maxWidth) chatEntry.imageHeight = maxWidth;
                if (chatEntry.imageWidth > maxHeigth) chatEntry.imageWidth = maxHeigth;
                // voiceModek2 is the width target. maxHeigth * 2 is computed in int and then
                // divided by 3.5, so a maxHeigth of 540 gives 1080 / 3.5 ≈ 308.57.
                float voiceModek2 = (float) (maxHeigth * 2 / 3.5);
                // When both sides are small, the larger of the two scale factors is applied to
                // both sides, keeping the aspect ratio. Example, taking 100 dp as 300 px and
                // voiceModek2 as 308.57: a 150 high by 200 wide image gives k1 = 2 and k2 ≈ 1.54,
                // so height becomes 300 and width 400.
                if (chatEntry.imageHeight < ImChatUitl.dip2px(AppEnvLite.getContext(), 100) && chatEntry.imageWidth < ImChatUitl.dip2px(AppEnvLite.getContext(), voiceModek2)) {
                    float k1 = ImChatUitl.dip2px(AppEnvLite.getContext(), 100) / chatEntry.imageHeight;
                    float k2 = voiceModek2 / chatEntry.imageWidth;
                    if (k1 > k2) {
                        chatEntry.imageHeight = ImChatUitl.dip2px(AppEnvLite.getContext(), 100);
                        chatEntry.imageWidth *= k1;
                    } else {
                        chatEntry.imageWidth = voiceModek2;
                        chatEntry.imageHeight *= k2;
                    }
                } else if (chatEntry.imageHeight < ImChatUitl.dip2px(AppEnvLite.getContext(), 90)) {
                    float k1 = ImChatUitl.dip2px(AppEnvLite.getContext(), 90) / chatEntry.imageHeight;
                    chatEntry.imageHeight = ImChatUitl.dip2px(AppEnvLite.getContext(), 90);
                    chatEntry.imageWidth *= k1;
                } else if (chatEntry.imageWidth < voiceModek2) {
                    float k1 = voiceModek2 / chatEntry.imageWidth;
                    chatEntry.imageWidth = voiceModek2;
                    chatEntry.imageHeight *= k1;
                }
            } else {
                // Without image parameters, for example an outgoing image with status 3, the
                // bubble is a fixed 80 dp square.
                chatEntry.imageHeight = ImChatUitl.dip2px(AppEnvLite.getContext(), 80);
                chatEntry.imageWidth = ImChatUitl.dip2px(AppEnvLite.getContext(), 80);
            }

            LivingLog.debug("liming-sixin-ChatAdapterHelp", "imageHeight==" + chatEntry.imageHeight + "    imageWidth==" + chatEntry.imageWidth);
        }

        // itemType always mirrors the final viewType.
        chatEntry.itemType = chatEntry.viewType;
        return chatEntry;
    }

    /**
     * Fetches ten messages for the uid starting at lastIndex and converts them with toChatEntries,
     * which reports nothing back. Returns null when the query gives null.
     */
    public static ArrayList<MessageChatEntry> loadOlderMessages(String uid, int lastIndex) {
        List<MessageBean> messages = ImApi.getInstance().queryMessages(uid, 10, lastIndex);
        ArrayList<MessageChatEntry> chatLists = null;
        if (messages != null) {
            chatLists = toChatEntries(messages);
        }
        return chatLists;
    }

    /**
     * Converts a list while walking it from the last index to the first, so the returned list is
     * in reverse of the input order. Null beans and entries rejected by convert are
     * skipped, and a null input gives an empty list.
     */
    public static ArrayList<MessageChatEntry> toChatEntries(
            List<MessageBean> messageBeans) {
        ArrayList<MessageChatEntry> chatList = new ArrayList<MessageChatEntry>();

        // Carries, across iterations, the date of the last entry that showed a time label.
        long lastTimeShowForSingle = 0;

        if (messageBeans != null) {
            for (int index = messageBeans.size() - 1; index >= 0; index--) {
                MessageChatEntry chatEntry = new MessageChatEntry();
                MessageBean messageBean = messageBeans.get(index);
                if (messageBean != null) {
                    // The first bean visited, the list's last element, is converted against 0, so
                    // it shows its time for any date above 300000 ms. Its date seeds the tracker
                    // before convert runs, even if convert then rejects it.
                    if (index == messageBeans.size() - 1) {
                        lastTimeShowForSingle = messageBeans.get(index).getDate();
                        chatEntry = convert(messageBean, 0);

                    } else {
                        chatEntry = convert(messageBean, lastTimeShowForSingle);
                        // Later entries advance the tracker only when they show their time, so the
                        // five-minute gap is measured from the last label shown, not from the
                        // previous message. Seeded at 1000000, a message at 1200000 gets no label
                        // (gap 200000), and one at 1400000 does (gap 400000).
                        if (chatEntry != null && chatEntry.showTime) {
                            lastTimeShowForSingle = chatEntry.date;
                        }
                    }
                }
                if (chatEntry != null) {
                    chatList.add(chatEntry);
                }
            }
        }

        return chatList;

    }

    /**
     * Same reverse walk as toChatEntries, but every bean, including the first, is converted
     * against a tracker that starts at 0. The tracker moves only when an entry shows its time.
     */
    public static ArrayList<MessageChatEntry> toChatEntriesWithCallback(
            List<MessageBean> messageBeans, MessageCallBack callBack) {
        ArrayList<MessageChatEntry> chatList = new ArrayList<MessageChatEntry>();
        long lastTimeShowForSingle = 0;
        if (messageBeans != null) {
            for (int index = messageBeans.size() - 1; index >= 0; index--) {
                MessageChatEntry chatEntry = new MessageChatEntry();
                MessageBean messageBean = messageBeans.get(index);
                if (messageBean != null) {

                    chatEntry = convert(messageBean, lastTimeShowForSingle);
                    if (chatEntry != null && chatEntry.showTime) {
                        lastTimeShowForSingle = chatEntry.date;
                    }

                }
                if (chatEntry != null) {
                    chatList.add(chatEntry);
                }
            }
            // After the loop the callback receives the last shown date, or 0 if no entry showed
            // one. It is skipped when the input list or callBack is null.
            if (callBack != null) {
                callBack.onMessageAcked(lastTimeShowForSingle);
            }
        }
        return chatList;
    }
}
