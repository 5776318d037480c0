package com.bralefen.imchat.model;

import android.text.SpannableString;
import android.text.TextUtils;

import com.bralefen.bean.comment.GiftBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.pickimage.ImageHelper;

import org.json.JSONObject;

/**
 * One row of a private chat: the stored message and what its row shows. viewType picks the row
 * holder (outgoing rows the right side, incoming the left); type is the message type.
 */
public class MessageChatEntry {
    public MessageBean messageBean;
    public int messageId;
    public int type;
    public int viewType;
    public int status;
    public int errorCode;
    public String errorMessage;
    public String content;
    public String desc;
    public String uid;
    public String myUid;
    public String userId;
    public String url1;
    public String url2;
    public boolean outgoing;
    public boolean read;
    public long date;
    /** Time of the message in ms (same clock as date). */
    public long time;
    public boolean showTime;
    public long recallExpire;
    public boolean recalled;
    public int isShowGift;
    public String tail;
    public String liveId;
    public Object messageSubBean;

    // who the other side is
    public String verifiedName;
    public String otherPic;
    public boolean official;
    public boolean showFlag;
    public String tagText;
    public String name;
    public boolean showName;
    public String nickname;
    public String avatarUrl;

    // texts of the row
    public String displayText;
    public SpannableString emojiText;
    public SpannableString spannableText;
    public String text;
    public String message;
    public boolean showMessage;
    public String bubbleText;
    public boolean showBubble;
    public String headerText;
    public boolean showHeader;
    public String extraInfo;
    public String extra;
    public boolean showExtra;
    public String detailText;
    public boolean showDetail;
    public String quote;
    public boolean showQuote;
    public String tipText;
    public String noticeText;
    public String guideContent;
    public String pengpengContent;
    public int itemType;

    // clickable parts of displayText (start inclusive, end exclusive)
    public int redPacketStart;
    public int redPacketEnd;
    public int reportStart;
    public int reportEnd;
    public int blackStart;
    public int blackEnd;
    public int linkStart;
    public int linkEnd;
    public int firstSpanStart;
    public int firstSpanEnd;
    public int secondSpanStart;
    public int secondSpanEnd;

    // contents by kind
    public AudioInfo audioInfo;
    /** Image urls (JSON) given once an image upload is done: thumbnail and original. */
    public String thumbUrlJson;
    public String originalUrlJson;
    /** The picture of an image row (urls and natural size, from url2). */
    public ImageHelper.ImageParam imageParam;
    /** Display size of an image row, px. */
    public float imageWidth;
    public float imageHeight;
    public int picProgress;
    public String gifKey;
    public GiftBean gift;
    public String giftDesc;
    public String giftExpDesc;
    public String giftTip;
    public int giftBoxState;
    public int playGiftAnim;
    public VideoInfo videoInfo;
    public CardInfo cardInfo;
    public ImRedPacketBean redPacket;

    /** The voice of a message whose urls changed (sent or downloaded). */
    public void initAudio() {
        audioInfo = AudioInfo.parse(url1, url2);
    }

    /** A received voice message: plays from the server copy once downloaded. */
    public void initIncomingVoice() {
        initAudio();
        audioInfo.isLocal = false;
    }

    /** A sent voice message: plays from the recording while it is still on this device. */
    public void initOutgoingVoice() {
        initAudio();
    }

    /** A shared short video card: its JSON is in url2. */
    public void parseMiniVideo() {
        try {
            cardInfo = TextUtils.isEmpty(url2) ? null : CardInfo.fromJson(new JSONObject(url2));
        } catch (Exception e) {
            cardInfo = null;
        }
    }

    /** The VIP tip's title, shown above its text. */
    public void parseVipTip(String textJson) {
        headerText = null;
        if (!TextUtils.isEmpty(textJson)) {
            try {
                headerText = new JSONObject(textJson).optString("title");
            } catch (Exception e) {
                headerText = null;
            }
        }
        showHeader = !TextUtils.isEmpty(headerText);
    }

    /** Whether the message was sent at most millis ago. */
    public boolean isWithin(long millis) {
        return System.currentTimeMillis() - time <= millis;
    }
}
