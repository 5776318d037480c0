/*
 * Models one chat message as a mutable bean, with tables of integer codes for message type, send
 * status and server error. The getters for content, url1 and url2 turn null into an empty string.
 * getTextjson reads url2 instead of textjson for gift and red-bag types, and isrepeatGift parses
 * url2 as JSON. Messages pass through Parcelable, where writeToParcel and the Parcel constructor
 * must list fields in the same order. A static threshold set by setCurMinGroupMsgTime is shared by
 * every instance and decides isHistoryMsg.
 */
package com.bralefen.imchat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Transient;

import org.json.JSONObject;

public class MessageBean implements Parcelable {

    /**
     * These are the values stored in type and compared by getType callers; they are not contiguous
     * and span several ranges (0–18, 101, 501–503, 901–907, 1701–1702).
     */
    public static final int TYPE_UNKNOWN = 0;   //未定义
    public static final int TYPE_TEXT = 1;  //文本
    public static final int TYPE_AUDIO = 2; //语音
    public static final int TYPE_IMAGE = 3; //图片
    public static final int TYPE_VEDIO = 4; //视频
    public static final int TYPE_REDBAG = 5; //红包
    public static final int TYPE_GIFT = 6; //礼物
    public static final int TYPE_SECRET_PASSWORD = 7; //密聊开关
    public static final int TYPE_BIG_EMOJI = 8; //大表情
    public static final int TYPE_VIDEOGIFT = 9; //视频礼物
    /**
     * TYPE_PENPENG_PEIDUI and TYPE_PENGPENG both equal 10, so a type of 10 matches either constant
     * in a comparison or switch.
     */
    public static final int TYPE_PENPENG_PEIDUI = 10; //碰碰
    public static final int TYPE_BEIKE_REDBAG = 17; //贝壳红包
    public static final int TYPE_BEIKE_OPEN_REDBAG = 1701; //贝壳红包被打开
    public static final int TYPE_BEIKE_BACK_REDBAG = 1702; //贝壳红包退回
    public static final int TYPE_PENGPENG = 10; //碰碰
    public static final int TYPE_QCHAT_INVITE = 18; //抢答邀请
    public static final int TYPE_FINISH_REDBAG = 503; //红包领取
    public static final int TYPE_BACK_REDBAG = 502; //红包退回
    public static final int TYPE_OPEN_REDBAG = 501; //红包被打开
    public static final int TYPE_RECALL = 16; //消息撤回

    public static final int TYPE_FANGSAORAO = 101;
    public static final int TYPE_SYSTERM_CARD = 14; //系统名片分享
    public static final int TYPE_USER_CARD = 13; //个人名片分享

    public static final int TYPE_SAYHELLO = 15; //打招呼


    /**
     * Group events use the 901–907 range, and TYPE_GROUP_TALK_MSG (907) shares that range with the
     * membership and naming events.
     */
    public static final int TYPE_GROUP_DISMISS_GROUP = 904; //解散群
    public static final int TYPE_GROUP_MODIFY_GROUP_NAME = 905;//修改群名
    public static final int TYPE_GROUP_MEMBER_QUIT = 906; //退群
    public static final int TYPE_GROUP_CREATE_GROUP = 901; //群创建
    public static final int TYPE_GROUP_MEMBER_JOIN = 902; //成员加群
    public static final int TYPE_GROUP_KICK_MEMBER = 903; //移除群成员
    public static final int TYPE_GROUP_TALK_MSG = 907; //群聊天消息


    /**
     * errorcode holds the server's code unchanged and is compared against these values;
     * ERR_DEFAULT equals the int field default, so a new bean reports no error.
     */
    public static final int ERR_DEFAULT = 0; //默认状态,非错误码
    public static final int ERR_REFUSED = 1628; //密聊未开启
    public static final int ERR_BLACKED = 1615; //被拉黑
    public static final int ERR_SHIELD = 1639; //被屏蔽
    //消息状态
    public static final int STATUS_NO_SQL = 6; //用于延迟广播监听消息是否入库
    /**
     * status has no initializer, so a bean built with the no-arg constructor starts at 0, which is
     * STATUS_SENDING.
     */
    public static final int STATUS_SENDING = 0; //发送中
    public static final int STATUS_SUCCESS = 1; //发送成功/接收
    public static final int STATUS_FAIL = 2; //失败
    public static final int STATUS_RECALL = 3; //消息撤回
    public static final int STATUS_DRAFT = 4; //消息草稿
    public static final int STATUS_REPLIED = 5; //已回复
    //发送失败状态
    public static final int STATUS_FAIL_BLACKED = 201; //被拉黑
    public static final int STATUS_FAIL_BLACK = 202; //拉黑对方
    public static final int STATUS_FAIL_RUBBISH = 203; //被标记为垃圾用户
    public static final int STATUS_FAIL_NOT_FRIEND = 204; //非好友
    public static final int STATUS_FAIL_NOT_SUPPORT = 205;//    消息类型暂不支持

    /**
     * Static, so one value is shared by every MessageBean; it stays 0 until setCurMinGroupMsgTime
     * is called, and isHistoryMsg reads it on each call.
     */
    private static long sCurMinGroupMsgTime;
    private int id; //消息ID
    private boolean outgoing;   //是否为发出的消息
    private String content; //消息内容
    private long date;  //信息日期
    private String uid;
    /**
     * Defaults to TYPE_TEXT rather than TYPE_UNKNOWN, so a bean whose type is never set behaves as
     * a text message.
     */
    private int type = TYPE_TEXT; //消息类别
    private String url1; //附属数据，图片或语音链接
    private String url2; //附属数据
    private int mode; //纯文本=0 大卡片=1
    private int status; //消息发送状态
    private boolean read; //是否已读
    private String owner; //消息所属用户
    private String desc; //附属描述
    private String traceid; //消息唯一标识ID
    private String messageid; //消息服务端id
    private String other;
    private String seqid; //消息包序列ID
    private String textjson; //原始消息JSON文本

    @Transient
    private boolean isHotEmoji = false; //是否为热门表情
    private int errorcode; //错误码服务端原样返回
    private String groupid; //群id
    private String username;
    private String avatar;
    private String verifiedtype;
    private long recallExpire; //撤回超时时间
    private String tail;
    private int isshowgift;//是否显示礼物特效
    @Transient
    private String imRecevierID;
    @Transient
    private String qhRecevierID;
    @Transient
    private int imNum;
    @Transient
    private int qhNum;
    @Transient
    private String iconPath;

    @Transient
    private boolean isImgShare;
    @Transient
    private String contentBin; //用于内存级传递数据

    @Transient
    private String subtype; //二级分类

    @Transient
    private int from; //消息来源


    /**
     * Reads fields in exactly the order writeToParcel writes them, and a Parcel carries no field
     * names, so adding or moving a field needs the same change in both places. Booleans come back
     * from a single byte, where any non-zero value is true. subtype and from are not read, so
     * after a round trip they hold null and 0.
     */
    protected MessageBean(Parcel in) {
        id = in.readInt();
        outgoing = in.readByte() != 0;
        content = in.readString();
        date = in.readLong();
        uid = in.readString();
        type = in.readInt();
        url1 = in.readString();
        url2 = in.readString();
        mode = in.readInt();
        status = in.readInt();
        read = in.readByte() != 0;
        owner = in.readString();
        desc = in.readString();
        traceid = in.readString();
        messageid = in.readString();
        isHotEmoji = in.readByte() != 0;
        other = in.readString();
        seqid = in.readString();
        textjson = in.readString();
        errorcode = in.readInt();
        groupid = in.readString();
        username = in.readString();
        avatar = in.readString();
        verifiedtype = in.readString();
        imRecevierID = in.readString();
        qhRecevierID = in.readString();
        imNum = in.readInt();
        qhNum = in.readInt();
        iconPath = in.readString();
        isImgShare = in.readByte() != 0;
        contentBin = in.readString();
        recallExpire = in.readLong();
        tail = in.readString();
        isshowgift = in.readInt();
    }

    /**
     * Returns the same static CREATOR instance that the Parcelable framework uses.
     */
    public static Creator<MessageBean> getCREATOR() {
        return CREATOR;
    }

    /**
     * Changes the threshold for every instance at once, including beans created earlier.
     */
    public static void setCurMinGroupMsgTime(long l) {
        sCurMinGroupMsgTime = l;
    }

    //是否大卡片显示
    public boolean isBigCardMode() {
        // Only mode 1 counts as the big-card layout; 0 and any other value fall back to plain
        // display.
        return mode == 1;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        // Null and "" both come back as "", so callers never get null from this getter.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content;
    }

    public String getContentBin() {
        return contentBin;
    }

    public long getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public int getFrom() {
        return from;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getId() {
        return id;
    }

    public int getImNum() {
        return imNum;
    }

    public String getImRecevierID() {
        return imRecevierID;
    }

    public boolean getIsImgShare() {
        return isImgShare;
    }

    public int getIsShowGift() {
        return isshowgift;
    }

    public String getMessageid() {
        return messageid;
    }

    public int getMode() {
        return mode;
    }

    public String getOther() {
        return other;
    }

    public String getOwner() {
        return owner;
    }

    public int getQhNum() {
        return qhNum;
    }

    public String getQhRecevierID() {
        return qhRecevierID;
    }

    public long getRecallExpire() {
        return recallExpire;
    }

    public String getSeqid() {
        return seqid;
    }

    public int getStatus() {
        return status;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTail() {
        return tail;
    }

    public String getTextjson() {
        // For the nine gift and red-bag codes listed (5, 6, 9, 17, 501, 502, 503, 1701, 1702), the
        // JSON is read from url2 and textjson is ignored. For example, type 5 returns url2, while
        // type 1 returns textjson. setTextjson does not follow this rule, so setting textjson on a
        // gift message has no effect here.
        return (type == TYPE_GIFT || type == TYPE_REDBAG || type == TYPE_BEIKE_REDBAG ||
                type == TYPE_OPEN_REDBAG || type == TYPE_BEIKE_OPEN_REDBAG ||
                type == TYPE_BACK_REDBAG || type == TYPE_BEIKE_BACK_REDBAG ||
                type == TYPE_FINISH_REDBAG || type == TYPE_VIDEOGIFT) ? url2 : textjson;
    }

    public String getTraceid() {
        return traceid;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl1() {
        // Same null-to-empty rule as getContent; isrepeatGift relies on it to skip parsing when
        // url2 is unset.
        if (TextUtils.isEmpty(url1)) {
            return "";
        }
        return url1;
    }

    public String getUrl2() {
        if (TextUtils.isEmpty(url2)) {
            return "";
        }
        return url2;
    }

    public String getUsername() {
        return username;
    }

    public String getVerifiedtype() {
        return verifiedtype;
    }

    public boolean isHistoryMsg() {
        // Strict comparison against the shared threshold: with the threshold at 1000, a date of
        // 999 is history and a date of 1000 is not. While the threshold is still 0, no message
        // with a non-negative date counts as history.
        return date < sCurMinGroupMsgTime;
    }

    public boolean isHotEmoji() {
        return isHotEmoji;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isrepeatGift() {
        // Returns true only when url2 parses as a JSON object with a "property" object whose
        // repeatGift is 1. For example, {"property":{"repeatGift":1}} gives true, while
        // {"property":{}} or text that is not JSON gives false.
        if (!TextUtils.isEmpty(getUrl2())) {
            try {
                JSONObject jsonObject = new JSONObject(getUrl2());
                // org.json's getJSONObject throws when "property" is missing or is not an object;
                // the catch below then logs it and the method returns false.
                jsonObject = jsonObject.getJSONObject("property");
                if (jsonObject != null) {
                    // optInt yields 0 when the key is absent or not numeric, so only an explicit 1
                    // counts.
                    int repeatGift = jsonObject.optInt("repeatGift");
                    if (repeatGift == 1) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentBin(String contentBin) {
        this.contentBin = contentBin;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImNum(int imNum) {
        this.imNum = imNum;
    }

    public void setImRecevierID(String imRecevierID) {
        this.imRecevierID = imRecevierID;
    }

    public void setIsHotEmoji(boolean hotEmoji) {
        isHotEmoji = hotEmoji;
    }

    public void setIsImgShare(boolean isImgShare) {
        this.isImgShare = isImgShare;
    }

    public void setIsShowGift(int isshowgift) {
        this.isshowgift = isshowgift;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setQhNum(int qhNum) {
        this.qhNum = qhNum;
    }

    public void setQhRecevierID(String qhRecevierID) {
        this.qhRecevierID = qhRecevierID;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setRecallExpire(long recallExpire) {
        this.recallExpire = recallExpire;
    }

    public void setSeqid(String seqid) {
        this.seqid = seqid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public void setTextjson(String textjson) {
        this.textjson = textjson;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerifiedtype(String verifiedtype) {
        this.verifiedtype = verifiedtype;
    }

    @Override
    public String toString() {
        // Prints only the persisted fields up to recallExpire; groupid, tail, isshowgift and the
        // @Transient fields are not included.
        return "MessageBean{" +
                "id=" + id +
                ", outgoing=" + outgoing +
                ", content='" + content + '\'' +
                ", date=" + date +
                ", uid='" + uid + '\'' +
                ", type=" + type +
                ", url1='" + url1 + '\'' +
                ", url2='" + url2 + '\'' +
                ", mode='" + mode + '\'' +
                ", status=" + status +
                ", read=" + read +
                ", owner='" + owner + '\'' +
                ", desc='" + desc + '\'' +
                ", traceid='" + traceid + '\'' +
                ", messageid='" + messageid + '\'' +
                ", other='" + other + '\'' +
                ", seqid='" + seqid + '\'' +
                ", textjson='" + textjson + '\'' +
                ", errorcode=" + errorcode +
                ", username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", verifiedtype='" + verifiedtype + '\'' +
                ", recallExpire='" + recallExpire + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the wire format that the Parcel constructor reads back field
        // by field.
        dest.writeInt(id);
        // Parcel has no boolean write here, so each flag is stored as a byte, 1 or 0.
        dest.writeByte((byte) (outgoing ? 1 : 0));
        dest.writeString(content);
        dest.writeLong(date);
        dest.writeString(uid);
        dest.writeInt(type);
        dest.writeString(url1);
        dest.writeString(url2);
        dest.writeInt(mode);
        dest.writeInt(status);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(owner);
        dest.writeString(desc);
        dest.writeString(traceid);
        dest.writeString(messageid);
        dest.writeByte((byte) (isHotEmoji ? 1 : 0));
        dest.writeString(other);
        dest.writeString(seqid);
        dest.writeString(textjson);
        dest.writeInt(errorcode);
        dest.writeString(groupid);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeString(verifiedtype);
        dest.writeString(imRecevierID);
        dest.writeString(qhRecevierID);
        dest.writeInt(imNum);
        dest.writeInt(qhNum);
        dest.writeString(iconPath);
        dest.writeByte((byte)(isImgShare ? 1 : 0));
        dest.writeString(contentBin);
        dest.writeLong(recallExpire);
        dest.writeString(tail);
        dest.writeInt(isshowgift);
    }

    /**
     * The framework uses this to rebuild beans through the Parcel constructor and to allocate
     * typed arrays.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the bean holds no file descriptors.
        return 0;
    }

    @Override
    public MessageBean clone() {
        // Copies every field, including subtype and from, which parceling does not carry. The
        // String fields are immutable, so sharing their references still gives an independent
        // copy.
        MessageBean temp = new MessageBean();

        temp.id = id;
        temp.outgoing = outgoing;
        temp.content = content;
        temp.date = date;
        temp.uid = uid;
        temp.type = type;
        temp.url1 = url1;
        temp.url2 = url2;
        temp.mode = mode;
        temp.status = status;
        temp.read = read;
        temp.owner = owner;
        temp.desc = desc;
        temp.traceid = traceid;
        temp.messageid = messageid;
        temp.isHotEmoji = isHotEmoji;
        temp.other = other;
        temp.seqid = seqid;
        temp.textjson = textjson;
        temp.errorcode = errorcode;
        temp.groupid = groupid;
        temp.username = username;
        temp.avatar = avatar;
        temp.verifiedtype = verifiedtype;
        temp.recallExpire = recallExpire;
        temp.tail = tail;
        temp.isshowgift = isshowgift;
        temp.imRecevierID = imRecevierID;
        temp.qhRecevierID = qhRecevierID;
        temp.contentBin = contentBin;
        temp.isImgShare = isImgShare;
        temp.iconPath = iconPath;
        temp.subtype = subtype;
        temp.qhNum = qhNum;
        temp.imNum = imNum;
        temp.from = from;
        return temp;
    }

    /**
     * Leaves the defaults in place: type TYPE_TEXT, status STATUS_SENDING, errorcode ERR_DEFAULT,
     * and null strings.
     */
    public MessageBean() {
    }
}
