/*
 * Turns stored IM message records into display entries for a chat list. buildChatEntry filters one
 * message, copies its fields into a MessageChatEntry, looks up the sender's contact, picks a
 * layout code from direction, status and message type, parses attached JSON for red packets, gifts
 * or videos, and sizes images to the screen. The two list builders walk a message list from its
 * last element to its first and pass a timestamp from one buildChatEntry call to the next, so a
 * time label appears only after a gap of more than five minutes. The two loaders fetch ten
 * messages from ImApi and hand them to those builders.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter;

import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.imchathelper.ImGiftHelper;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.model.VideoInfo;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.imchat.pickimage.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 构建展示数据
 */
public class ChatProcessUtil {


    /**
     * Returns null, so the caller leaves the message out, when the bean is null, its uid is empty,
     * its type is not in validMessageTypes, or its sender (other than one fixed uid) has no
     * contact in ImApi. last_date is the date of the last entry that showed a time label, and this
     * entry's showTime is true only when its own date is more than five minutes later.
     */
    public static MessageChatEntry buildChatEntry(MessageBean messageBean, long last_date) {
        if (messageBean == null) {
            return null;
        }
        if (TextUtils.isEmpty(messageBean.getUid())) {//没有uid的消息不显示
            return null;
        }
        // Only types held in validMessageTypes get past this check, and it runs before any field
        // is copied or any contact is looked up.
        if (!validMessageTypes.contains(messageBean.getType())) //非常规消息类型不解析
            return null;
        LivingLog.log("lintao-sixin-ChatAdapterHelp", "私信消息类型==" + messageBean.getType() +
                "      url2==" + messageBean.getUrl2());
        // Raw bean fields are copied first because the steps below read entry.outgoing, entry.url2
        // and entry.verifiedName, so these assignments must stay ahead of the contact lookup and
        // the layout branches.
        MessageChatEntry entry = new MessageChatEntry();
        entry.messageId = messageBean.getId();
        entry.content = messageBean.getContent();
        entry.errorCode = messageBean.getErrorcode();
        entry.desc = messageBean.getDesc();
        entry.uid = messageBean.getUid();
        // myUid is the logged-in user's id read at build time and stored on every entry beside the
        // sender's uid.
        entry.myUid = UserUtilsLite.getUserId();
        UserUtilsLite.getUserNickname();
        UserUtilsLite.getUserAvatar();
        entry.url2 = messageBean.getUrl2();
        entry.url1 = messageBean.getUrl1();
        // outgoing selects which half of the layout branches below runs: the sent-side block or
        // the received-side block.
        entry.outgoing = messageBean.isOutgoing();
        entry.type = messageBean.getType();
        entry.status = messageBean.getStatus();
        entry.read = messageBean.isRead();
        entry.date = messageBean.getDate();
        // timeText is filled for every entry; showTime, set just below, is the flag that says
        // whether this entry should display it.
        entry.timeText = TimeUtils.formatTime(messageBean.getDate());
        entry.recallExpire = messageBean.getRecallExpire();
        entry.showGift = messageBean.getIsShowGift();
        entry.tail = messageBean.getTail();

        LivingLog.log("sendimgift","messageBean.getIsShowGift()==="+messageBean.getIsShowGift());
        // Keeps the source bean on the entry so fields not copied above stay reachable from it.
        entry.messageBean = messageBean;

        // The threshold is 1000 * 60 * 5 = 300000, five minutes when dates are milliseconds, and
        // the comparison is strict: with last_date 1,000,000 a message dated 1,300,000 gets no
        // label and one dated 1,300,001 does. A last_date of 0 makes any date above 300000 show
        // its time.
        if (messageBean.getDate() - last_date > 1000 * 60 * 5) {
            entry.showTime = true;
        } else {
            entry.showTime = false;
        }

        // With the emoji flag off, content is wrapped as plain spannable text with no emoji spans;
        // the type 101 branches below call parseEmoji whatever this flag says.
        if (EmojiHelper.enabled) {
            entry.spannedContent = EmojiHelper.getInstance().parseEmoji((CharSequence) messageBean.getContent());
        } else {
            entry.spannedContent = new SpannableString(messageBean.getContent());
        }

        // This one fixed uid skips the contact lookup: userId is set to the same id and
        // verifiedName comes from a string resource, while avatar, official and the hint fields
        // stay at their defaults.
        if (TextUtils.equals(messageBean.getUid(), "26398756")) {
            entry.userId = "26398756";
            entry.verifiedName = StringUtilsLite.getString(R.string.agi);
        } else {
            // Any other sender must exist as a contact in ImApi; otherwise the whole message is
            // dropped by returning null, even though userId has just been assigned.
            ContactBean contactBean = ImApi.getInstance().getContact(messageBean.getUid());
            if (contactBean == null) {
                entry.userId = messageBean.getUid();
                //查不到联系人时不加载显示数据
                return null;
            } else {
                // userId here comes from the contact record, not the message uid, and it and the
                // official flag are inputs to the hint check below.
                entry.userId = contactBean.getUserid();
                entry.verifiedName = contactBean.getVerifiedName();
                entry.avatar = contactBean.getAvatar();
                contactBean.getVerifiedType();
                entry.official = contactBean.isOfficial();

                // The hint decision takes the message content, the official flag, the contact's id
                // and the message date; when no hint applies hintText is reset to an empty string
                // rather than left as it was.
                entry.showHint = PreferenceManagerIM.shouldShowHint(messageBean.getContent(), entry.official, entry.userId, messageBean.getDate());
                if (entry.showHint) {
                    entry.hintText = PreferenceManagerIM.getHintText();
                } else {
                    entry.hintText = "";
                }
            }
        }

        if (entry.outgoing) {
            //发送方消息
            if (messageBean.getStatus() == 3) {
                // Status 3 is checked before type, so an outgoing message with that status takes
                // layout 21 whatever its type, and none of the type-specific parsing below runs
                // for it.
                entry.viewType = 21;

            } else if (messageBean.getType() == 1) {
                entry.viewType = 1;

            } else if (messageBean.getType() == 2) {
                entry.viewType = 18;
                // Type 2 content is prepared by a direction-specific method on the entry: this one
                // for sent messages, prepareReceivedContent for received ones, each paired with
                // its own layout code (18 and 17).
                entry.prepareSentContent();

            } else if (messageBean.getType() == 3) {
                //设置为发送方消息图片显示的布局类型
                entry.viewType = 4;
                // The image parameters are derived from url2; the sizing block at the end of this
                // method reads their width and height.
                entry.imageParam = new ImageHelper.ImageParam(entry.url2);
            } else if (messageBean.getType() == 4) {
                entry.viewType = 2;
            } else if (messageBean.getType() == 5) {
                // When the red packet helper's enabled flag is off, red packet types fall back to
                // the generic text layout 2 with a fixed resource string instead of a red packet
                // layout.
                if (ImRedPacketHelper.enabled) {
                    //设置为发送方消息红包显示的布局类型
                    entry.viewType = 8;
                    LivingLog.log("lintao-sixin-ChatAdapterHelp", "红包消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                    // A parse failure is only printed; the entry is still returned with layout 8
                    // and without redPacket, and an empty textjson likewise leaves redPacket
                    // unset.
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.aip);
                }
            } else if (messageBean.getType() == 17) {
                //贝壳红包
                if (ImRedPacketHelper.enabled) {
                    //设置为发送方消息红包显示的布局类型
                    entry.viewType = 23;
                    // Type 17 follows the same path as type 5, with layout 23 in place of 8 and
                    // the same fallback when the helper is disabled.
                    LivingLog.log("lintao-sixin-ChatAdapterHelp", "贝壳红包消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.aip);
                }
            } else if (messageBean.getType() == 6) {
                // The gift layout is set before parsing, so a malformed textjson still yields a
                // gift entry, just without gift data.
                entry.viewType = 6;

                LivingLog.log("lintao-sixin-ChatAdapterHelp", "礼物消息-right-messageBean.getTextjson()==" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        ImGiftHelper.getInstance();
                        entry.gift = ImGiftHelper.parseGift(messageBean.getTextjson());
                        if (entry.gift != null) {
                            if (entry.gift.property != null) {
                                // giftDesc drops the last two characters of the gift's
                                // description: "abcdef" becomes "abcd", a two-character
                                // description becomes "", and a null, empty or one-character one
                                // also gives "". If gift or its property is null, giftDesc is not
                                // touched.
                                if (!TextUtils.isEmpty(entry.gift.property.desc) && entry.gift.property.desc.length() >= 2) {
                                    int end = entry.gift.property.desc.length() - 2;
                                    entry.giftDesc = entry.gift.property.desc.substring(0, end);
                                } else {
                                    entry.giftDesc = "";
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (messageBean.getType() == 8) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "GIF表情消息");
                // The content is used as a key into the GIF emoji map; an unknown key falls back
                // to text layout 2 with a resource string instead of GIF layout 11, and gifKey is
                // set only when the key exists.
                if (EmojiHelper.gifEmojiMap.get(messageBean.getContent()) == null) {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ahg);
                } else {
                    entry.viewType = 11;
                    entry.gifKey = messageBean.getContent();
                }
            } else if (messageBean.getType() == 9) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "小视频送礼物消息");
                // displayText is set before the JSON is parsed, so it stays in place even when
                // parsing fails.
                entry.viewType = 15;
                entry.displayText = StringUtilsLite.getString(R.string.ai5);
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "送出小视频礼物=right=" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        // textjson is read as an object with a "gift" string and a "video" string,
                        // each parsed on its own and skipped when empty. The gift part runs first,
                        // so if the video part throws, the gift fields already set remain on the
                        // entry.
                        JSONObject jObject = new JSONObject(messageBean.getTextjson());

                        String giftJson = jObject.optString("gift");
                        if (!TextUtils.isEmpty(giftJson)) {
                            ImGiftHelper.getInstance();
                            entry.gift = ImGiftHelper.parseGift(giftJson);
                            if (entry.gift != null) {
                                if (entry.gift.property != null) {
                                    if (!TextUtils.isEmpty(entry.gift.property.desc) && entry.gift.property.desc.length() >= 2) {
                                        int end = entry.gift.property.desc.length() - 2;
                                        entry.giftDesc = entry.gift.property.desc.substring(0, end);
                                    } else {
                                        entry.giftDesc = "";
                                    }
                                }
                            }
                        }
                        String videoJson = jObject.optString("video");
                        if (!TextUtils.isEmpty(videoJson)) {
                            JSONObject jsonObject = new JSONObject(videoJson);
                            // Inside the video object, "feed" is a JSON string parsed a second
                            // time; optInt gives 0 when "type" is absent, and an empty feed makes
                            // new JSONObject throw, which the catch below prints.
                            int type = jsonObject.optInt("type");
                            String feedStr = jsonObject.optString("feed");
                            JSONObject feedJsonObj = new JSONObject(feedStr);
                            entry.videoInfo = parseVideoInfo(feedJsonObj, type);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageBean.getType() == 501 || messageBean.getType() == 1701) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "红包被拆消息==" + messageBean.getTextjson());
                if (ImRedPacketHelper.enabled) {
                    // For sent 501/1701 the raw message content is shown and then searched for a
                    // resource string to highlight.
                    entry.viewType = 9;
                    entry.displayText = messageBean.getContent();
                    // The highlight always spans two characters from the first index of the
                    // resource string in displayText; when that string is absent indexOf gives -1,
                    // so the range becomes -1 to 1.
                    entry.highlightStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.ahm));
                    entry.highlightEnd = entry.highlightStart + 2;

                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ahh);
                }
            } else if (messageBean.getType() == 502 || messageBean.getType() == 1702) {
                if (ImRedPacketHelper.enabled) {
                    entry.viewType = 9;
                    // For 502/1702 the displayed text is a fixed resource rather than the message
                    // content, and after parsing, redPacket.sender is overwritten with the current
                    // user's id.
                    entry.displayText = StringUtilsLite.getString(R.string.air);
                    entry.highlightStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.aie));
                    entry.highlightEnd = entry.highlightStart + 2;

                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                            entry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ahh);
                }
            } else if (messageBean.getType() == 503) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "红包被领完消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.enabled) {
                    entry.viewType = 9;
                    // For 503 the text is the contact's verified name followed by a resource
                    // string; for the fixed uid handled above the name is the resource set there.
                    entry.displayText = entry.verifiedName + StringUtilsLite.getString(R.string.ahi);
                    entry.highlightStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.ahm));
                    entry.highlightEnd = entry.highlightStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                            entry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ahh);
                }
            } else if (messageBean.getType() == 101) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "拉黑和举报的消息");
                // Type 101 keeps the raw content as displayText and marks two link ranges, each
                // two characters long, starting at the first occurrence of two resource strings;
                // an absent string gives a start of -1.
                entry.viewType = 13;
                entry.displayText = messageBean.getContent();
                entry.spannedContent = EmojiHelper.getInstance().parseEmoji((CharSequence) messageBean.getContent());
                entry.firstLinkStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.afv));
                entry.firstLinkEnd = entry.firstLinkStart + 2;
                entry.secondLinkStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.aht));
                entry.secondLinkEnd = entry.secondLinkStart + 2;
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "拉黑和举报=====" + entry.displayText);
            } else if (messageBean.getType() == 14 || messageBean.getType() == 13) {
                // Types 13 and 14 share one layout per direction, 20 when sent and 19 when
                // received, and both rely on parseExtraContent on the entry to read their extra
                // data.
                entry.viewType = 20;
                entry.parseExtraContent();
            } else {
                // Any other outgoing type is kept and shown as fallback text with a fixed resource
                // string rather than being dropped.
                entry.viewType = 2;
                entry.displayText = StringUtilsLite.getString(R.string.aio);
            }

        } else {
            //接收方消息
            if (messageBean.getType() == 1) {
                // Received plain text uses layout 0, the counterpart of outgoing layout 1; no
                // displayText is set for it here.
                entry.viewType = 0;
            } else if (messageBean.getType() == 2) {
                entry.viewType = 17;
                entry.prepareReceivedContent();
            } else if (messageBean.getType() == 3) {
                //设置为接收方消息图片显示的布局类型
                entry.viewType = 3;
                // Received images also set displayText from a resource, which the outgoing image
                // branch leaves unset.
                entry.displayText = StringUtilsLite.getString(R.string.aik);
                entry.imageParam = new ImageHelper.ImageParam(entry.url2);
            } else if (messageBean.getType() == 4) {
                // Received type 4 is shown only as fallback text; outgoing type 4 also uses layout
                // 2 but without a displayText.
                entry.viewType = 2;
                entry.displayText = StringUtilsLite.getString(R.string.aim);
            } else if (messageBean.getType() == 5) {
                if (ImRedPacketHelper.enabled) {
                    //设置为接收方消息红包显示的布局类型
                    entry.viewType = 7;
                    entry.displayText = StringUtilsLite.getString(R.string.ail);
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ail);
                }
            } else if (messageBean.getType() == 17) {
                if (ImRedPacketHelper.enabled) {
                    //设置为接收方消息贝壳红包显示的布局类型
                    entry.viewType = 22;
                    entry.displayText = StringUtilsLite.getString(R.string.ail);
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ail);
                }
            } else if (messageBean.getType() == 6) {
                // Unlike the outgoing gift branch, received gifts store only the parsed gift and
                // never compute giftDesc.
                entry.viewType = 5;
                entry.displayText = StringUtilsLite.getString(R.string.aij);
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "礼物消息-left-messageBean.getTextjson()==" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        ImGiftHelper.getInstance();
                        entry.gift = ImGiftHelper.parseGift(messageBean.getTextjson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (messageBean.getType() == 8) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "GIF表情消息");
                if (EmojiHelper.gifEmojiMap.get(messageBean.getContent()) == null) {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.aii);
                } else {
                    entry.viewType = 10;
                    entry.gifKey = messageBean.getContent();
                }
            } else if (messageBean.getType() == 9) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "收到小视频礼物消息");
                entry.viewType = 14;
                entry.displayText = StringUtilsLite.getString(R.string.ahj);
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "收到小视频礼物=left=" + messageBean.getTextjson());
                try {
                    if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                        JSONObject jObject = new JSONObject(messageBean.getTextjson());

                        String giftJson = jObject.optString("gift");
                        if (!TextUtils.isEmpty(giftJson)) {
                            ImGiftHelper.getInstance();
                            entry.gift = ImGiftHelper.parseGift(giftJson);
                            if (entry.gift != null) {
                                if (entry.gift.property != null) {
                                    if (!TextUtils.isEmpty(entry.gift.property.desc) && entry.gift.property.desc.length() >= 2) {
                                        int end = entry.gift.property.desc.length() - 2;
                                        entry.giftDesc = entry.gift.property.desc.substring(0, end);
                                    } else {
                                        entry.giftDesc = "";
                                    }
                                }
                            }
                        }
                        String videoJson = jObject.optString("video");
                        if (!TextUtils.isEmpty(videoJson)) {
                            JSONObject jsonObject = new JSONObject(videoJson);
                            int type = jsonObject.optInt("type");
                            String feedStr = jsonObject.optString("feed");
                            JSONObject feedJsonObj = new JSONObject(feedStr);
                            entry.videoInfo = parseVideoInfo(feedJsonObj, type);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageBean.getType() == 501 || messageBean.getType() == 1701) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "红包被拆消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.enabled) {
                    entry.viewType = 9;
                    // For received 501/1701 the text is built from the contact's name and a
                    // resource string, instead of the raw content used on the sent side.
                    entry.displayText = entry.verifiedName + StringUtilsLite.getString(R.string.ahk);
                    entry.highlightStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.ahm));
                    entry.highlightEnd = entry.highlightStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ail);
                }
            } else if (messageBean.getType() == 502 || messageBean.getType() == 1702) {
                // Received 502/1702 mirror the sent branch: fixed resource text, a two-character
                // highlight, and sender overwritten with the current user's id.
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "红包过期消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.enabled) {
                    entry.viewType = 9;
                    entry.displayText = StringUtilsLite.getString(R.string.air);
                    entry.highlightStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.aie));
                    entry.highlightEnd = entry.highlightStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                            entry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ail);
                }
            } else if (messageBean.getType() == 503) {
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "红包被领完消息=left=" + messageBean.getTextjson());
                if (ImRedPacketHelper.enabled) {
                    entry.viewType = 9;
                    entry.displayText = entry.verifiedName + StringUtilsLite.getString(R.string.ahi);
                    entry.highlightStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.ahm));
                    entry.highlightEnd = entry.highlightStart + 2;
                    try {
                        if (!TextUtils.isEmpty(messageBean.getTextjson())) {
                            ImRedPacketHelper.getInstance();
                            entry.redPacket = ImRedPacketHelper.parseRedPacket(messageBean.getTextjson());
                            entry.redPacket.sender = UserUtilsLite.getUserId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entry.viewType = 2;
                    entry.displayText = StringUtilsLite.getString(R.string.ail);
                }
            } else if (messageBean.getType() == 101) {
                entry.viewType = 13;
                entry.displayText = messageBean.getContent();
                entry.spannedContent = EmojiHelper.getInstance().parseEmoji((CharSequence) messageBean.getContent());
                entry.firstLinkStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.afv));
                entry.firstLinkEnd = entry.firstLinkStart + 2;
                entry.secondLinkStart = entry.displayText.indexOf(StringUtilsLite.getString(R.string.aht));
                entry.secondLinkEnd = entry.secondLinkStart + 2;
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "拉黑和举报的消息=====" + entry.displayText);
            } else if (messageBean.getType() == 10) {
                // Type 10 is handled only on the received side: displayText is a formatted
                // resource holding the sender's username, and textjson is handed to the entry's
                // parseTextJson.
                entry.viewType = 16;
                entry.displayText = StringUtilsLite.getString(R.string.ah5, messageBean.getUsername());
                entry.parseTextJson(messageBean.getTextjson());
            } else if (messageBean.getType() == 14 || messageBean.getType() == 13) {
                entry.viewType = 19;
                entry.parseExtraContent();
            } else {
                // Unknown received types are kept as fallback text, and their type number is
                // logged.
                entry.viewType = 2;
                entry.displayText = StringUtilsLite.getString(R.string.ain);
                LivingLog.log("lintao-sixin-ChatAdapterHelp", "收到未知新消息-messageBean.getType()==" + messageBean.getType());
            }
        }

        //根据图片数据解析后确定图片宽高显示。
        if (messageBean.getType() == 3) {
            // Sizing runs for type 3 after both direction branches, since each of them sets
            // imageParam; without an imageParam the image falls back to an 80dp square.
            ImageHelper.ImageParam imageParam = entry.imageParam;
            if (imageParam != null) {
                entry.imageHeight = imageParam.height;
                entry.imageWidth = imageParam.width;

                DisplayMetrics dm1 = new DisplayMetrics();
                dm1 = AppEnvLite.getContext().getResources().getDisplayMetrics();
                int height = 0;
                // In portrait the height cap is half of heightPixels and the width cap half of
                // widthPixels; in landscape the two are swapped. A portrait 1080x1920 screen gives
                // a height cap of 960 and a width cap of 540.
                if (AppEnvLite.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = dm1.heightPixels / 2;
                } else {
                    height = dm1.widthPixels / 2;
                }
                int minWidth = 0;
                if (AppEnvLite.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    minWidth = dm1.widthPixels / 2;
                } else {
                    minWidth = dm1.heightPixels / 2;
                }
                // Height and width are clamped separately, so the aspect ratio can change: on that
                // screen an 800 by 2000 image becomes 540 by 960.
                if (entry.imageHeight > height) {
                    entry.imageHeight = height;
                }
                if (entry.imageWidth > minWidth) {
                    entry.imageWidth = minWidth;
                }

                // 2 * minWidth is an integer product divided by 3.5 in double arithmetic: with
                // minWidth 540 this is 1080 / 3.5, about 308.57 pixels.
                float minScaleWidth = (float) (2 * minWidth / 3.5);
                // When height is under 100dp and width is under the converted minScaleWidth, the
                // larger of the two scale factors wins and the aspect ratio is kept. With
                // dpToPx(100) at 300 and an image 60 wide and 90 tall, scaleH is 3.33 and scaleW
                // 5.14, so the width becomes 308.57 and the height about 463.
                if (entry.imageHeight < ImChatUitl.dpToPx(AppEnvLite.getContext(), 100) && entry.imageWidth < ImChatUitl.dpToPx(AppEnvLite.getContext(), minScaleWidth)) {

                    float scaleH = ImChatUitl.dpToPx(AppEnvLite.getContext(), 100) / (float) entry.imageHeight;
                    float scaleW = minScaleWidth / (float) entry.imageWidth;
                    if (scaleH > scaleW) {
                        entry.imageHeight = ImChatUitl.dpToPx(AppEnvLite.getContext(), 100);
                        entry.imageWidth = scaleH * entry.imageWidth;
                    } else {
                        entry.imageWidth = minScaleWidth;
                        entry.imageHeight = scaleW * entry.imageHeight;
                    }

                } else if (entry.imageHeight < ImChatUitl.dpToPx(AppEnvLite.getContext(), 90)) {
                    float scaleH = ImChatUitl.dpToPx(AppEnvLite.getContext(), 90) / (float) entry.imageHeight;
                    entry.imageHeight = ImChatUitl.dpToPx(AppEnvLite.getContext(), 90);
                    entry.imageWidth = scaleH * entry.imageWidth;

                } else if (entry.imageWidth < minScaleWidth) {
                    float scaleW = minScaleWidth / (float) entry.imageWidth;
                    entry.imageWidth = minScaleWidth;
                    entry.imageHeight = scaleW * entry.imageHeight;
                }
            } else {
                // Without image parameters a fixed 80dp square is used in both directions.
                entry.imageHeight = ImChatUitl.dpToPx(AppEnvLite.getContext(), 80);
                entry.imageWidth = ImChatUitl.dpToPx(AppEnvLite.getContext(), 80);
            }

            LivingLog.log("lintao-sixin-ChatAdapterHelp", "imageHeight==" + entry.imageHeight + "    imageWidth==" + entry.imageWidth);
        }
        return entry;
    }


    /**
     * Walks the list from its last element to its first, so the result is in the reverse of the
     * input order, and entries rejected by buildChatEntry are left out. last_date starts at 0 and
     * moves only when an entry shows its time, so each gap is measured from the last shown label:
     * messages 0, 3 and 6 minutes after a labelled one give labels on the first and third only.
     */
    public static ArrayList<MessageChatEntry> buildChatEntriesWithCallback(List<MessageBean> messages, MessageCallBack callBack) {
        ArrayList<MessageChatEntry> mChatEntries = new ArrayList<>();
        // A null list returns an empty result without calling the callback.
        if (messages == null) {
            return mChatEntries;
        }
        long last_date = 0;
        MessageChatEntry entry;
        for (int i = messages.size() - 1; i >= 0; i--) {
            // A fresh entry is created each pass and replaced by buildChatEntry for a non-null
            // bean; for a null bean this blank entry is the one added.
            entry = new MessageChatEntry();
            MessageBean messageBean = messages.get(i);
            if (messageBean != null) {
                entry = buildChatEntry(messageBean, last_date);
                if (entry != null) {
                    if (entry.showTime) {
                        last_date = entry.date;
                    }
                }
            }
            if (entry != null)
                mChatEntries.add(entry);
        }


        // The callback receives the date of the last entry that showed its time, or 0 when none
        // did or the list was empty.
        if (callBack != null) {
            callBack.onMessageAck(last_date);
        }

        return mChatEntries;
    }

    /**
     * Uses the same reversed walk without a callback. The first element processed, the last in the
     * list, is always built against 0, and its date becomes last_date even when buildChatEntry
     * rejects it, so the next message's gap is measured from that date.
     */
    public static ArrayList<MessageChatEntry> buildChatEntries(List<MessageBean> messages) {
        ArrayList<MessageChatEntry> mChatEntries = new ArrayList<>();
        if (messages == null) {
            return mChatEntries;
        }
        long last_date = 0;
        MessageChatEntry entry;
        for (int i = messages.size() - 1; i >= 0; i--) {
            entry = new MessageChatEntry();
            MessageBean messageBean = messages.get(i);
            if (messageBean != null) {
                if (i == messages.size() - 1) {
                    last_date = messages.get(i).getDate();
                    entry = buildChatEntry(messageBean, 0);
                } else {
                    entry = buildChatEntry(messageBean, last_date);
                    if (entry != null) {
                        if (entry.showTime) {
                            last_date = entry.date;
                        }
                    }
                }
            }
            if (entry != null) {
                mChatEntries.add(entry);
            }
        }
        return mChatEntries;
    }

    /**
     * Fetches the latest ten messages for the uid; a null from ImApi returns null here, while an
     * empty list gives an empty result and a callback with 0.
     */
    public static ArrayList<MessageChatEntry> loadChatEntriesWithCallback(String uid, MessageCallBack callBack) {
        List<MessageBean> messages = ImApi.getInstance().getLatestMessages(uid, 10);
        if (messages != null) {
            return buildChatEntriesWithCallback(messages, callBack);
        }
        return null;
    }

    /**
     * Fetches ten messages for the uid beginning at start; a null from ImApi returns null, and any
     * other list goes through buildChatEntries with no callback.
     */
    public static ArrayList<MessageChatEntry> loadChatEntriesFrom(String uid, int start) {
        List<MessageBean> messages = ImApi.getInstance().getMessagesFrom(uid, 10, start);
        if (messages != null) {
            return buildChatEntries(messages);
        }
        return null;
    }

    /**
     * relateId and image are read from the feed, with optString giving an empty string for missing
     * keys. For type 5 the image is replaced by origin.feed.image whenever both nested objects
     * exist, even if that key is missing and yields an empty string. The result is null only for a
     * null feed.
     */
    public static VideoInfo parseVideoInfo(JSONObject feedObj, int type) {
        if (feedObj == null) {
            return null;
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.type = type;
        videoInfo.relateId = feedObj.optString("relateid");
        videoInfo.image = feedObj.optString("image");
        if (type == 5) {
            JSONObject originObj = feedObj.optJSONObject("origin");
            if (originObj != null) {
                JSONObject originFeedObj = originObj.optJSONObject("feed");
                if (originFeedObj != null) {
                    videoInfo.image = originFeedObj.optString("image");
                }
            }
        }
        return videoInfo;
    }
    /**
     * buildChatEntry accepts only messages whose type is in this list, and contains compares boxed
     * Integer values with equals. Arrays.asList gives a fixed-size list, and the field is public
     * and not final, so other code may replace it and change which types pass.
     */
    public static List<Integer> validMessageTypes = Arrays.asList(1, 101, 2, 3, 4);

}
