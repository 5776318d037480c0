/*
 * Represents a chat message: its type, send status, direction, read state, chat kind, sender,
 * recipient, body and identifiers, plus a group role and an activity mark. Each nested enum turns
 * into a stored int through getValue, and setValue maps an int back, falling back to a default for
 * unknown numbers; the same int is what the enums write into parcels. createSendMessage builds
 * outgoing messages, and setFrom and setTo store copies. writeToParcel and the Parcel constructor
 * serialize the fields in one shared order, while clone builds a new instance from selected
 * fields.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.utils.CommonUtils;

public class Message implements Cloneable, Parcelable {

    public enum Type implements Parcelable {
        /**
         * The numbers are not contiguous: no constant carries 6, 11 or 17 through 97, so
         * setValue(6) or setValue(11) returns UNKONWN.
         */
        TXT(1), IMAGE(2), VOICE(3), VIDEO(4), NOTICE(5), RED_BAG(7), AT(8), BURST(9), CARD(10), CARD_NEW(16),RECALL(12),CHECK(13),VIDEO_CHECK(14), VOICE_DYNAMIC(15),RED_BAG_TIP(98), UNKONWN(99);
        private int value = 99;

        private Type(int value) {
            this.value = value;
        }

        /**
         * Linear search over values(); returns the constant whose number matches, else UNKONWN,
         * which itself carries 99.
         */
        public static Type setValue(int value) {
            for (Type c : Type.values()) {
                if (value == c.getValue()) {
                    return c;
                }
            }
            return UNKONWN;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        /**
         * All five enums here decode parcels through their own setValue, so an unknown or corrupt
         * number yields that enum's fallback rather than an exception.
         */
        public static final Creator<Type> CREATOR = new Creator<Type>() {
            @Override
            public Type createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }

            @Override
            public Type[] newArray(int size) {
                return new Type[size];
            }
        };
    }


    ;

    public enum Status implements Parcelable {
        /**
         * Numbers run downward from TRANSIENT at 6 to CREATE at 0; setValue maps any other number,
         * such as 7 or -1, to CREATE.
         */
        TRANSIENT(6), UPLOADED_FILE(5), SUCCESS(4), FAIL(3), SENDING(2), LOCAL_SAVED(1), CREATE(0);
        private int value = 0;

        private Status(int value) {
            this.value = value;
        }

        public static Status setValue(int value) {
            for (Status c : Status.values()) {
                if (value == c.getValue()) {
                    return c;
                }
            }
            return CREATE;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
    }

    ;

    public enum Direct implements Parcelable {
        SEND(1), RECEIVE(2);
        private int value = 1;

        private Direct(int value) {
            this.value = value;
        }

        /**
         * Anything other than 1 or 2 maps to SEND; for example, 0 becomes SEND.
         */
        public static Direct setValue(int value) {
            for (Direct c : Direct.values()) {
                if (value == c.getValue()) {
                    return c;
                }
            }
            return SEND;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public static final Creator<Direct> CREATOR = new Creator<Direct>() {
            @Override
            public Direct createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }

            @Override
            public Direct[] newArray(int size) {
                return new Direct[size];
            }
        };
    }

    ;

    public enum ReadType implements Parcelable {
        UNREAD(1), READ(2);
        private int value = 1;

        private ReadType(int value) {
            this.value = value;
        }

        /**
         * Unknown numbers such as 0 decode as UNREAD.
         */
        public static ReadType setValue(int value) {
            for (ReadType c : ReadType.values()) {
                if (value == c.getValue()) {
                    return c;
                }
            }
            return UNREAD;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public static final Creator<ReadType> CREATOR = new Creator<ReadType>() {
            @Override
            public ReadType createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }

            @Override
            public ReadType[] newArray(int size) {
                return new ReadType[size];
            }
        };
    }

    ;

    public enum ChatType implements Parcelable {
        Chat(1), GroupChat(2), System(3);
        private int value = 1;

        private ChatType(int value) {
            this.value = value;
        }

        /**
         * Compares against the constant name "Chat"; every other string, including "System",
         * "GroupChat" or null, yields GroupChat.
         */
        public static ChatType getChatType(String typename) {
            if (Chat.toString().equals(typename)) {
                return Chat;
            } else {
                return GroupChat;
            }
        }

        /**
         * Unknown numbers fall back to Chat, so setValue(3) gives System but setValue(0) gives
         * Chat.
         */
        public static ChatType setValue(int value) {
            for (ChatType c : ChatType.values()) {
                if (value == c.getValue()) {
                    return c;
                }
            }
            return Chat;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        public static final Creator<ChatType> CREATOR = new Creator<ChatType>() {
            @Override
            public ChatType createFromParcel(Parcel source) {
                return setValue(source.readInt());
            }

            @Override
            public ChatType[] newArray(int size) {
                return new ChatType[size];
            }
        };
    }

    ;
    private static final String TAG = "msg";
    Type type;
    /**
     * Raw type number kept apart from type; nothing in this class derives one from the other.
     */
    int originType;
    Status status;
    Direct direct;
    BizUser from;
    Contact to;
    MessageBody body;
    ReadType readType;
    public boolean isNewMsg = false;
    ChatType chatType;
    /**
     * Stored as a primitive, so getConversationId boxes the value and never returns null.
     */
    long conversationId;
    int sendProgress;
    boolean isResend;
    boolean timeShow;

    private int role;//群角色（是群主、群管理、还是普通成员）
    private QHGroupMemberActiveMark mActiveMarkInfo;//群活动标识对象
    private String mActiveMarkStr = "";//群活动标识
    boolean isPlay;//作废属性
    boolean isRubbish;//是否为垃圾消息

    /**
     * msgTime starts at GlobalConfig.lastMsgTime in both public constructors; msgId and msgSvrId
     * start at 0.
     */
    long msgTime;
    long msgId;
    long msgSvrId;
    String traceId;

    /**
     * Leaves type, direct and chatType null; status starts at CREATE and readType at UNREAD.
     */
    public Message() {
        this.status = Status.CREATE;
        this.readType = ReadType.UNREAD;
        this.msgTime = GlobalConfig.lastMsgTime;
    }

    /**
     * Unlike the no-argument constructor, this also sets chatType to Chat; direct stays null until
     * a caller or createSendMessage sets it.
     */
    public Message(Type type) {
        this.status = Status.CREATE;
        this.chatType = ChatType.Chat;
        this.readType = ReadType.UNREAD;
        this.type = type;
        this.msgTime = GlobalConfig.lastMsgTime;
    }

    /**
     * Only UNREAD counts; READ and a null readType both give false.
     */
    public boolean isUnread() {
        if (readType == ReadType.UNREAD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Outgoing messages start as SEND and already READ, and get a fresh trace id from CommonUtils;
     * status stays CREATE from the constructor.
     */
    public static Message createSendMessage(Type type) {
        Message msg = new Message(type);
        msg.direct = Direct.SEND;
        msg.readType = ReadType.READ;
        msg.traceId = CommonUtils.genTraceId();
        return msg;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public QHGroupMemberActiveMark getActiveMark() {
        return mActiveMarkInfo;
    }

    public String getActiveMarkText() {
        return mActiveMarkStr;
    }

    /**
     * An empty or null text clears the parsed mark and stops. Otherwise the text is parsed as JSON
     * into a QHGroupMemberActiveMark, and the raw text is also kept on that object, so
     * getActiveMark and getActiveMarkText stay in step.
     */
    public void setActiveMark(String text) {
        mActiveMarkStr = text;
        if (TextUtils.isEmpty(mActiveMarkStr)) {
            mActiveMarkInfo = null;
            return;
        }
        mActiveMarkInfo = JSONUtils.fromJson(QHGroupMemberActiveMark.class, mActiveMarkStr);
        mActiveMarkInfo.activeMarkStr = mActiveMarkStr;
    }

    public Type getType() {
        return type;
    }

    public int getOriginType() {
        return originType;
    }

    public ReadType getReadType() {
        return readType;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Direct getDirect() {
        return direct;
    }

    public void setDirect(Direct direct) {
        this.direct = direct;
    }


    public BizUser getFrom() {
        return from;
    }

    /**
     * A null argument is ignored and keeps the current sender; otherwise the result of from.copy()
     * is stored rather than the passed object.
     */
    public void setFrom(BizUser from) {
        if (from == null) {
            return;
        }
        this.from = from.copy();
    }

    public int getRole() {
        return role;
    }

    public Contact getTo() {
        return to;
    }

    /**
     * Same rule as setFrom: null leaves the recipient unchanged.
     */
    public void setTo(Contact to) {
        if (to == null) {
            return;
        }
        this.to = to.copy();
    }

    public MessageBody getBody() {
        return body;
    }

    public void setBody(MessageBody body) {
        this.body = body;
    }

    public void setReadType(ReadType readType) {
        this.readType = readType;
    }


    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {

        this.chatType = chatType;
    }


    /**
     * The boxed argument is unboxed into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public int getSendProgress() {
        return sendProgress;
    }

    public void setSendProgress(int sendProgress) {
        this.sendProgress = sendProgress;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public boolean getIsResend() {
        return isResend;
    }

    public void setIsResend(boolean isResend) {
        this.isResend = isResend;
    }

    public boolean getTimeShow() {
        return timeShow;
    }

    public void setTimeShow(boolean timeShow) {
        this.timeShow = timeShow;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgSvrId() {
        return msgSvrId;
    }

    public void setMsgSvrId(long msgSvrId) {
        this.msgSvrId = msgSvrId;
    }

    /**
     * Same assignment as setBody.
     */
    public void addBody(MessageBody body) {
        this.body = body;
    }

    public boolean isRubbish() {
        return isRubbish;
    }

    public void setRubbish(boolean rubbish) {
        isRubbish = rubbish;
    }

    @Override
    public String toString() {
        // Sender and recipient details are skipped when null, leaving just their labels; the body
        // uses its own toString.
        StringBuffer buffer = new StringBuffer();
        buffer.append("msg{ ");
        buffer.append("traceId:" + this.traceId);
        buffer.append("from_id:");
        if (this.from != null) {
            buffer.append(this.from.getId() + ", from_name:" + this.from.nickname);
        }
        buffer.append(", to_id:");
        if (this.to != null) {
            buffer.append(this.to.getId() + ", to_name:" + this.to.nickname);
        }
        buffer.append(", msgId:" + this.msgId);
        buffer.append(", status:" + this.status);
        buffer.append(", body:");
        if (this.body != null) {
            buffer.append(this.body.toString());
        }

        buffer.append(" }");
        return buffer.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.conversationId);
        // writeParcelable writes the enum's class name and then its int number; a null enum is
        // written as null and read back as null.
        dest.writeParcelable(this.type, flags);
        dest.writeInt(this.originType);
        dest.writeParcelable(this.direct, flags);
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.from, flags);
        dest.writeString(mActiveMarkStr);
        dest.writeParcelable(mActiveMarkInfo, flags);
        dest.writeInt(this.role);
        dest.writeParcelable(this.to, flags);
        // The body is written as whatever MessageBody subclass it is; reading uses MessageBody's
        // class loader to find that subclass's CREATOR by name.
        dest.writeParcelable(this.body, flags);
        dest.writeParcelable(this.readType, flags);
        dest.writeLong(this.msgId);
        dest.writeLong(this.msgSvrId);
        dest.writeLong(this.msgTime);
        dest.writeParcelable(this.chatType, flags);
        dest.writeInt(this.sendProgress);
        dest.writeString(this.traceId);
        // Booleans travel as one byte each: 1 for true, 0 for false.
        dest.writeByte((byte) (this.isResend ? 1 : 0));
        dest.writeByte((byte) (this.timeShow ? 1 : 0));
    }

    @Override
    public Message clone() throws CloneNotSupportedException {
        // The result of super.clone() is discarded; the copy is built from the no-argument
        // constructor and filled field by field.
        super.clone();
        Message msg = new Message();
        msg.conversationId = conversationId;
        msg.type = type;
        msg.originType = originType;
        msg.direct = direct;
        msg.status = status;
        // from, to and body are shared by reference with the original, unlike setFrom and setTo,
        // which store copy() results.
        msg.from = from;
        msg.to = to;
        msg.body = body;
        msg.readType = readType;
        msg.msgId = msgId;
        msg.msgSvrId = msgSvrId;
        msg.msgTime = msgTime;
        msg.chatType = chatType;
        msg.sendProgress = sendProgress;
        msg.traceId = traceId;
        msg.isResend = isResend;
        msg.timeShow = timeShow;
        // role, the active mark fields, isNewMsg and isRubbish are not copied, so the clone keeps
        // their constructor defaults.
        return msg;
    }

    /**
     * Reads in the order writeToParcel writes. The field initializers still run first, then
     * mActiveMarkStr is overwritten with whatever string was parceled.
     */
    protected Message(Parcel in) {
        this.conversationId = in.readLong();
        this.type = in.readParcelable(Type.class.getClassLoader());
        this.originType = in.readInt();
        this.direct = in.readParcelable(Direct.class.getClassLoader());
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.from = in.readParcelable(Contact.class.getClassLoader());
        mActiveMarkStr = in.readString();
        mActiveMarkInfo = in.readParcelable(QHGroupMemberActiveMark.class.getClassLoader());
        this.role = in.readInt();
        this.to = in.readParcelable(Contact.class.getClassLoader());
        this.body = in.readParcelable(MessageBody.class.getClassLoader());
        this.readType = in.readParcelable(ReadType.class.getClassLoader());
        this.msgId = in.readLong();
        this.msgSvrId = in.readLong();
        this.msgTime = in.readLong();
        this.chatType = in.readParcelable(ChatType.class.getClassLoader());
        this.sendProgress = in.readInt();
        this.traceId = in.readString();
        this.isResend = in.readByte() != 0;
        this.timeShow = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
