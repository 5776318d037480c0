/*
 * Creates and renders gift messages. createShareEarningsGift builds a ChatGift of type 30 with a
 * fixed gift id, name and icon. buildGiftText turns a type-30 ChatGift into a colored line of
 * sender name followed by an action phrase assembled in a StringBuffer. Colors go into the shared
 * static whiteYellowColorValues array before ChatSpannableHelper.buildColoredText reads it. Any
 * other type, or a gift missing its relate uid, author, receiver or gift bean, yields null.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;

public class TypeGiftHelper {

    /**
     * The sender becomes the author and the receiver becomes mReceiver, which buildGiftText later
     * names in the send phrase.
     */
    public static ChatGift createShareEarningsGift(AuchorBean sender, AuchorBean receiver) {
        ChatGift chat = new ChatGift();
        chat.type = 30;
        chat.mAuthorBean = sender;
        chat.mReceiver = receiver;
        chat.mGiftBean = new GiftBean();
        chat.mGiftBean.subtype = 2;
        chat.mGiftBean.giftname = StringUtilsLite.getString(R.string.ng);
        chat.mGiftBean.giftid = "-10";
        chat.mGiftBean.icon = "http://images.example/0dc7cbfa595b6c865a4ea39398d21411.jpg";
        GiftRelativeInfo giftRelativeInfo;
        GiftPropertyBean propertyBean;
        // Relative info with repeat property 1 and no effects is attached only when the new
        // GiftBean already carries a property. Otherwise relativeInfo stays null, and
        // buildGiftText then appends no gift wording.
        if (chat.mGiftBean.property != null) {
            giftRelativeInfo = new GiftRelativeInfo();
            propertyBean = new GiftPropertyBean();
            giftRelativeInfo.property = propertyBean;
            propertyBean.repeatGift = 1;
            propertyBean.effectGift = 0;
            propertyBean.effectPngGift = 0;
            if (chat.mGiftBean.isSupportRepeatSendGift()) {
                // A repeat id taken from the current time in milliseconds, with count 1, marks
                // this as the first send of a repeatable gift.
                giftRelativeInfo.repeatId = System.currentTimeMillis() + "";
                giftRelativeInfo.repeatNum = 1;
            }
            chat.mGiftBean.relativeInfo = giftRelativeInfo;
        } else {
            chat.mGiftBean.relativeInfo = null;
        }


        return chat;
    }

    protected SpannableStringBuilder buildGiftText(ChatGift chat) {

        int[] colorNums = ChatSpannableHelper.whiteYellowColorValues;
        int defaultColor = BaseApplication.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.chat_msg_yellow);
        colorNums[0] = defaultColor;
        colorNums[1] = defaultColor;
        int defaultNobleColor = BaseApplication.getContext().getResources().getColor(com.qihoo.qchatkit.R.color.chat_msg_noble_color);
        // Noble ids 2 and 3 color the sender name with the noble color, while the second slot
        // stays the default yellow.
        if (chat.mAuthorBean != null && chat.mAuthorBean.noble != null && (Integer.parseInt(chat.mAuthorBean.noble.id) == 2 || Integer.parseInt(chat.mAuthorBean.noble.id) == 3)) {
            colorNums[0] = defaultNobleColor;
        } else {
            colorNums[0] = defaultColor;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.delete(0, buffer.length());
        // The leading space separates the phrase from the sender name that buildColoredText places
        // before it.
        buffer.append(" ");
        if (chat.type == 30) {
            // An invasion gift renders as sender + "对" + receiver + "发起了入侵战斗". It returns before
            // the uid and null checks below, so mReceiver and mAuthorBean must already be set.
            if (chat.isInvade) {
                buffer.append("对").append(chat.mReceiver.getVerifiedName()).append("发起了入侵战斗");
                return ChatSpannableHelper.buildColoredText(false, "", colorNums, "" + chat.mAuthorBean.getVerifiedName(), buffer.toString());
            }
            String receiverUid = ChatJsonUtils.getUidByKey(chat.mRelateId);
            if (!TextUtils.isEmpty(receiverUid) && chat.mAuthorBean != null && chat.mReceiver != null && chat.mGiftBean != null) {
                if (chat.mGiftBean.relativeInfo != null && chat.mGiftBean.relativeInfo.isKTV()) {
                    buffer.append(BaseApplication.getInstance().getResources().getString(R.string.mh));
                }
                boolean isSend = false;
                // Multi-PK gifts and gifts with a supported PK player always read as sent to the
                // named receiver. Otherwise the receiver is named only when its uid differs from
                // the one in mRelateId: relate uid 5 with receiver uid 7 gives the send phrase
                // plus the name, while equal uids give the shorter phrase.
                if (chat.isMultiPk() || (chat.mPkInfo != null && chat.mPkInfo.hasSupportPlayer() && chat.mPkInfo.getSupportPkinfoBean() != null) ) {
                    isSend = true;
                } else {
                    isSend = !TextUtils.equals(receiverUid, chat.mReceiver.getUid());
                }
                if (isSend) {
                    buffer.append(BaseApplication.getInstance().getResources().getString(R.string.nd));
                    buffer.append(chat.mReceiver.getVerifiedName());
                    buffer.append(" ");
                } else {
                    buffer.append(BaseApplication.getInstance().getResources().getString(R.string.ne));
                }
                if (chat.mGiftBean.relativeInfo != null && chat.mGiftBean.relativeInfo.property != null) {
                    GiftPropertyBean property = chat.mGiftBean.relativeInfo.property;
                    // Privilege gifts use their own prefix before the gift name and skip the
                    // repeat and sun wording.
                    boolean isPrivilege = property.property_android != null && property.property_android.isPrivilegeGift();
                    if (isPrivilege) {
                        buffer.append(BaseApplication.getInstance().getResources().getString(R.string.n1));
                        buffer.append(chat.mGiftBean.giftname);
                    } else {
                        // A repeat id with a positive count marks a combo. A custom repeat then
                        // prefixes its number and a unit string, e.g. 10 + unit + gift name, while
                        // a plain combo shows the name alone.
                        if (!TextUtils.isEmpty(chat.mGiftBean.relativeInfo.repeatId) && chat.mGiftBean.relativeInfo.repeatNum > 0) {
                            if (chat.mGiftBean.relativeInfo.customRepeat != null) {
                                buffer.append(chat.mGiftBean.relativeInfo.customRepeat.number);
                                buffer.append(StringUtils.getString(R.string.nr));
                                buffer.append(chat.mGiftBean.giftname);
                            } else {
                                buffer.append(chat.mGiftBean.giftname);
                            }

                        } else {
                            // Gifts that are not repeated get a fixed prefix before the name.
                            buffer.append(BaseApplication.getInstance().getResources().getString(R.string.n0));
                            buffer.append(chat.mGiftBean.giftname);
                        }
                        // Sun gifts get an extra suffix after the name in both the repeat and
                        // single cases.
                        if (chat.mGiftBean.isSunGift()) {
                            buffer.append(BaseApplication.getInstance().getResources().getString(R.string.no));
                        }
                    }
                }

                return ChatSpannableHelper.buildColoredText(false, "", colorNums, "" + chat.mAuthorBean.getVerifiedName(), buffer.toString());
            }
        }

        return null;
    }



}
