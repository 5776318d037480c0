/*
 * Models one seat in a multi-person layout: its type, index, role, seat and position, avatar
 * decoration, flags and mode, plus a nested ContentBean describing who sits there. Most
 * user-related getters delegate to that ContentBean and return null or false when no content is
 * set. isShowVideo maps the type code to whether the seat shows video. The whole object, including
 * its nested frame and content, goes through a Parcel.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.utils.LivingLog;

public class ContentsBean implements Parcelable {
    public static final int TYPE_IDLE = 0;
    // 多人模式下 正常占位类型
    public static final int TYPE_NORMAL = 1;
    // 多人模式下 直播中占位类型
    public static final int TYPE_LIVE = 2;
    // 多人模式下 视频占位类型
    public static final int TYPE_VIDEO = 3;
    // 多人模式下 音频占位类型
    public static final int TYPE_AUDIO = 4;
    // 多人模式下 静默占位类型
    public static final int TYPE_MUTE = 5;
    // 多人模式下 图片类型
    public static final int TYPE_IMAGE = 6;
    // 多人模式下文本类型
    public static final int TYPE_TEXT = 7;
    private static final String HOST_ROLE = "host";
    private static final String GUEST_ROLE = "guest";

    private int type;
    private int layout_index;

    private String role;
    private String seat;
    private String position;
    private String avatar_circlr_color;
    /**
     * Starts as an empty frame rather than null, so getAvatarFrame on a freshly built instance is
     * non-null; setAvatarFrame(null), or a Parcel that carried null, can still leave it null.
     */
    private AvatarFrame avatar_frame = new AvatarFrame();
    private int flags;
    private ContentBean content;
    private String mode;

    public AvatarFrame getAvatarFrame() {
        return avatar_frame;
    }

    public String getAvatar_circlr_color() {
        return avatar_circlr_color;
    }

    public ContentBean getContent() {
        return content;
    }

    public int getFlags() {
        return flags;
    }

    public int getLayout_index() {
        return layout_index;
    }

    /**
     * This and the other delegating getters return null when content is unset, so an empty seat
     * yields null for link id, relay, sn, user and user id.
     */
    public String getLinkId() {
        return content != null ? content.getLinkId() : null;
    }

    public String getMode() {
        return mode;
    }

    public String getPosition() {
        return position;
    }

    public Relay getRelay() {
        return content != null ? content.getRelay() : null;
    }

    public String getRole() {
        return role;
    }

    public String getSeat() {
        return seat;
    }

    public String getSn() {
        return content != null ? content.getSn() : null;
    }

    public int getType() {
        return type;
    }

    public AuchorBean getUser() {
        return content != null ? content.getAuthor() : null;
    }

    public String getUserId() {
        return content != null ? content.getUserId() : null;
    }

    public boolean hasLinkUser() {
        return content != null && content.hasLinkUser();
    }

    /**
     * Needs a content with an author. When both exist, a null userId matches an author whose uid
     * is also null, because TextUtils.equals treats two nulls as equal.
     */
    public boolean hasSameUser(String userId) {
        return this.content != null && this.content.getAuthor() != null && TextUtils.equals(this.content.getAuthor().getUid(), userId);
    }

    /**
     * Exact, case-sensitive match against "host"; a null role gives false.
     */
    public boolean isHostRole() {
        return TextUtils.equals(role, HOST_ROLE);
    }

    public boolean isShowVideo() {
        // Logs the seat's index and type on every call before deciding.
        LivingLog.logInfo("PROOM5",String.format("ContentsBean index : %d,type : %d",getLayout_index(),getType() ));
        // True only for TYPE_LIVE (2) and TYPE_VIDEO (3); an audio seat of type 4, for example,
        // returns false.
        return getType() == TYPE_LIVE || getType() == TYPE_VIDEO;
    }
    public void setAvatarFrame(AvatarFrame avatar_frame) {
        this.avatar_frame = avatar_frame;
    }

    public void setAvatar_circlr_color(String avatar_circlr_color) {
        this.avatar_circlr_color = avatar_circlr_color;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLayout_index(int layout_index) {
        this.layout_index = layout_index;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ContentsBean{" +
                "type=" + type +
                ", layout_index=" + layout_index +
                ", flags=" + flags +
                ", content=" + content +
                '}';
    }

    public ContentsBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in this same order, so any change must be made on
        // both sides.
        dest.writeInt(this.type);
        dest.writeInt(this.layout_index);
        dest.writeString(this.role);
        dest.writeString(this.seat);
        dest.writeString(this.position);
        dest.writeString(this.avatar_circlr_color);
        dest.writeParcelable(this.avatar_frame, flags);
        dest.writeInt(this.flags);
        dest.writeParcelable(this.content, flags);
        dest.writeString(this.mode);
    }

    protected ContentsBean(Parcel in) {
        this.type = in.readInt();
        this.layout_index = in.readInt();
        this.role = in.readString();
        this.seat = in.readString();
        this.position = in.readString();
        this.avatar_circlr_color = in.readString();
        this.avatar_frame = in.readParcelable(AvatarFrame.class.getClassLoader());
        this.flags = in.readInt();
        this.content = in.readParcelable(ContentBean.class.getClassLoader());
        this.mode = in.readString();
    }

    public static final Creator<ContentsBean> CREATOR = new Creator<ContentsBean>() {
        @Override
        public ContentsBean createFromParcel(Parcel source) {
            return new ContentsBean(source);
        }

        @Override
        public ContentsBean[] newArray(int size) {
            return new ContentsBean[size];
        }
    };
}
