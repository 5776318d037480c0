/*
 * Holds a chat group on top of Contact: owner, versions, member list, notice and its last
 * modifier, plus per-user pin and mute settings. Pin and mute are kept as ints whose value -1
 * means never set, which the boolean getters read as false. The nested enums turn server integer
 * codes into values. Action returns null for unknown codes, while TopType, DisturbType and
 * GroupStatus fall back to a default. cloneQHGroup copies another group's state into this one.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.qchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QHGroup extends Contact {

    // 群通知操作类型
    public static enum Action {

        /**
         * Notice action codes run from 101 to 115; NoticeMessageBody maps its action field through
         * setValue.
         */
        CREATE(101), JOIN(102), KICK(103), QUIT(
                104), RENAME(105),  MODIFY_NOTICE(
                106), SET_PROFILE(107),
        UPDATE_GROUP_AVATAR(108),
        APPLY_JOIN_GROUP(109), DISSOLVE_GROUP(110),

        GRANT_ADMIN(111),    // 指定群成员为管理员
        RECOVER_ADMIN(112),   // 撤销管理员
        EXCHANGE_OWNER(113),    // 交换群主
        ACTIVE_STATUS_CHANGE(114),    // 群成员活跃标签变化
        NEWER_JOIN_NOTICE(115);    // 新加入群公告

        private Action(int value) {
            this.value = value;
        }

        private int value = 0;

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over all actions; an unknown code such as 0 or 116 yields null, so a null
         * action must be expected.
         */
        public static Action setValue(int value) {
            for (Action code : Action.values()) {
                if (value == code.getValue()) {
                    return code;
                }
            }

            return null;
        }
    }

    public static enum TopType {
        TOP(1), NO_TOP(0);

        private int value = 0;

        private TopType(int value) {
            this.value = value;
        }

        /**
         * Unmatched codes fall back to NO_TOP, e.g. setValue(5) gives NO_TOP.
         */
        public static TopType setValue(int value) {
            for (TopType code : TopType.values()) {
                if (value == code.getValue()) {
                    return code;
                }
            }

            return NO_TOP;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum DisturbType {
        NOT_DISTURB(1), DISTURB(0);

        private int value = 0;

        private DisturbType(int value) {
            this.value = value;
        }

        /**
         * NOT_DISTURB is 1; any other code, e.g. 3, falls back to DISTURB.
         */
        public static DisturbType setValue(int value) {
            for (DisturbType code : DisturbType.values()) {
                if (value == code.getValue()) {
                    return code;
                }
            }

            return DISTURB;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sentinels for settings never set: the pin and mute fields start at these values, and the
     * boolean getters report false while they remain.
     */
    public static final long DEFAULT_TOP_TIME = -1;
    public static final int DEFAULT_TOP_VALUE = -1;
    public static final int DEFAULT_NOT_DISTURB_VALUE= -1;

    protected long ownerId;
    protected long lastModifiedTime;
    protected long memberVersion;
    protected int memberTotal;
    protected String extInfo;
    protected String notice;

    protected int joinCheck;
    protected int type;

    /**
     * Null until parseNoticeModifyInfo or setNoticeModifierInfo assigns it.
     */
    protected GroupNoticeModifierInfo noticeModifierInfo;



    protected long topTime = DEFAULT_TOP_TIME;
    protected int topValue = DEFAULT_TOP_VALUE;
    protected int notDisturbValue = DEFAULT_NOT_DISTURB_VALUE;

    protected List<QHGroupMember> members = new ArrayList<QHGroupMember>();

    protected GroupStatus status = GroupStatus.DEFAULT ;

    public QHGroup() {
        this.lastModifiedTime = 0;
        this.memberVersion = 0;
        this.memberTotal = 0;
        members = new ArrayList<QHGroupMember>();
        status= GroupStatus.DEFAULT ;
    }

    /**
     * Copies scalar fields, status and the inherited id, nickname and avatar from the other group.
     * The member list is shared by reference, so a later setMembers on either group changes both.
     * Notice modifier info is left untouched, and a null argument does nothing.
     */
    public void cloneQHGroup(QHGroup group){
        if(group!=null){
            this.ownerId = group.getOwnerId();
            this.lastModifiedTime = group.getLastModifiedTime();
            this.memberVersion = group.getMemberVersion();
            this.memberTotal = group.getMemberTotal();
            this.extInfo = group.getExtInfo();
            this.notice = group.getNotice();
            this.joinCheck = group.getJoinCheck();
            this.type = group.getType();
            this.topTime = group.getTopTime();
            this.topValue = group.getTopValue();
            this.notDisturbValue = group.getNotDisturbValue();
            this.members = group.getMembers();
            this.status = group.getStatus();

            this.id = group.getId();
            this.nickname = group.getNickname();
            this.avatar = group.getAvatar();
        }
    }

    public static long getDefaultTopTime() {
        return DEFAULT_TOP_TIME;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getGroupName() {
        return getNickname();
    }

    public String getGroupNotice() {
        return notice;
    }

    public GroupStatus getGroupStatus() {
        return status;
    }

    public boolean getIsNotDisturb() {
        // 默认不是免打扰
        if(notDisturbValue == DEFAULT_NOT_DISTURB_VALUE) return false;
        return CommonUtils.int2bool(notDisturbValue);
    }

    public boolean getIsTop() {
        // 默认不置顶
        if(topValue == DEFAULT_TOP_VALUE) return false;
        return CommonUtils.int2bool(topValue);
    }

    public int getJoinCheck(){
        return joinCheck;
    }

    public long getLastModifiedTime(){
        return lastModifiedTime;
    }

    public int getMemberTotal(){
        return memberTotal;
    }

    public long getMemberVersion(){
        return memberVersion;
    }

    public List<QHGroupMember> getMembers() {
        return members;
    }

    public GroupNoticeModifierInfo getModifierInfo() { return noticeModifierInfo; }

    /**
     * Both this and getNotDisturbValue return the raw field, -1 included, unlike getIsNotDisturb,
     * which maps -1 to false.
     */
    public int getNotDisturbOriginValue() {
        return notDisturbValue;
    }

    public int getNotDisturbValue() {
        return notDisturbValue;
    }


    public String getNotice() {
        return notice;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public GroupStatus getStatus() {
        return status;
    }

    /**
     * Raw pin value, which may be the -1 sentinel; getTopValue returns the same field.
     */
    public int getTopOriginValue() {
        return topValue;
    }

    public long getTopTime() {
        return topTime;
    }

    public int getTopValue() {
        return topValue;
    }

    public int getType(){
        return type;
    }

    /**
     * A null object clears the info; otherwise a missing uid, nickname or avatar becomes an empty
     * string and a missing time becomes 0 through the opt getters.
     */
    public void parseNoticeModifyInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            noticeModifierInfo = null;
            return;
        }
        noticeModifierInfo = new GroupNoticeModifierInfo();
        noticeModifierInfo.uid = jsonObject.optString("uid");
        noticeModifierInfo.nickname = jsonObject.optString("nickname");
        noticeModifierInfo.avatar = jsonObject.optString("avatar");
        noticeModifierInfo.modTime = jsonObject.optLong("time");
    }

    public void setExtInfo(String gExtInfo) {
        extInfo = gExtInfo;
    }

    public void setGroupName(String gName) {
        setNickname(gName);
    }

    public void setGroupNotice(String notice) {
        this.notice = notice;
    }

    public void setGroupStatus(GroupStatus status) {
        this.status = status;
    }
    /**
     * Unknown codes map to DEFAULT, e.g. 4 gives DEFAULT (-1).
     */
    public void setGroupStatus(int value) {
        this.status = GroupStatus.setValue(value);
    }

    /**
     * Replaces the -1 sentinel, so after any call getIsNotDisturb no longer treats the setting as
     * unset.
     */
    public void setIsNotDisturb(boolean isNotDisturb) {
        notDisturbValue = CommonUtils.bool2int(isNotDisturb);
    }

    public void setIsTop(boolean isTop) {
        topValue = CommonUtils.bool2int(isTop);
    }

    public void setJoinCheck(int joinCheck){
        this.joinCheck = joinCheck;
    }

    public void setLastModifiedTime(long lastModifiedTime){
        this.lastModifiedTime = lastModifiedTime;
    }

    public void setMemberTotal(int memberTotal){
        this.memberTotal = memberTotal;
    }

    public void setMemberVersion(long memberVersion){
        this.memberVersion = memberVersion;
    }

    /**
     * Refills the existing list in place rather than replacing it, so lists obtained earlier from
     * getMembers, or shared through cloneQHGroup, see the new members.
     */
    public void setMembers(List<QHGroupMember> members) {
        this.members.clear();
        this.members.addAll(members);
    }

    public void setNoticeModifierInfo(GroupNoticeModifierInfo info) { this.noticeModifierInfo = info; }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setType(int type){
        this.type = type;
    }

    @Override
    public String toString() {
        // Group name, i.e. the inherited nickname, which may be null.
        return getGroupName();
    }

    /**
     * Parcelable on its own: only the int code is written, and CREATOR maps it back through
     * setValue, so an unknown code arrives as DEFAULT.
     */
    public enum GroupStatus  implements Parcelable{
        DEFAULT(-1),
        NORMAL(1),
        KICKED(2),
        QUITTED(3);

        private GroupStatus(int value) {
            this.value = value;
        }

        /**
         * The initializer is overwritten by the constructor; each constant holds the code it was
         * declared with.
         */
        private int value = 1;

        //value 传进来 状态不匹配 状态值为默认值
        public static GroupStatus setValue(int value) {
            for (GroupStatus status : GroupStatus.values()) {
                if (value == status.getValue()) {
                    return status;
                }
            }

            return DEFAULT;
        }

        public int getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(value);
        }

        public static final Creator<GroupStatus> CREATOR = new Creator<GroupStatus>() {
            @Override
            public GroupStatus createFromParcel(Parcel in) {
                return GroupStatus.setValue(in.readInt());
            }

            @Override
            public GroupStatus[] newArray(int size) {
                return new GroupStatus[size];
            }
        };

    }
}
