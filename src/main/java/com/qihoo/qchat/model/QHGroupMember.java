/*
 * Represents a user's membership in one group by adding group id, join time, extension info, role
 * and an activity mark to BizUser. The activity mark is stored both as raw JSON and as a parsed
 * QHGroupMemberActiveMark, and both travel through the parcel. getHash caches an MD5 over the user
 * hash and these member fields. Each member setter here clears that cache so the next call
 * recomputes it.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.qihoo.qchat.utils.MD5Utils;

public class QHGroupMember extends BizUser {
    /**
     * These flags and firstChar take part in neither the hash nor the parcel, so they reset after
     * unparceling.
     */
    public boolean isAdd = false;
    public boolean isDelete = false;
    public boolean isSelected = false;

    public String firstChar = "";

    /**
     * 群ID
     */
    long groupId;
    /**
     * 群成员加入时间戳
     */
    long joinTime;
    /**
     * 群成员扩展信息字段 示例：{ “activeness”:1, }
     */
    String extInfo;
    /**
     * 群成员角色 0: 普通成员, 1：群主, 2：管理员
     */
    int role;
    /**
     * 群成员活跃标签，JSON 结构，包括状态和图标 示例：{ status:1, icon:"...", first_icon:"..." }
     *
     * status
     * 状态
     * 1 潜水
     * 2 偷懒
     * 3 冒泡
     * 4 活跃
     * icon 可选 非必填，如果为活跃状态，需要填充此字段用以更换用户头像
     * first_icon 可选 非必填，如果为活跃状态，并且是一天中的首次活跃，则需要填充此字段，用以替换用户头像
     */
    String activeMark;
    /**
     * Parsed form of activeMark; null when no mark is set.
     */
    QHGroupMemberActiveMark activeMarkInfo;
    /**
     * Cached hash; null or empty means it is rebuilt on the next getHash call.
     */
    private String mMemberHash;


    public QHGroupMember() {
    }

    public QHGroupMember(BizUser user, long groupId, long joinTime) {
        this.copy(user);
        this.groupId = groupId;
        this.joinTime = joinTime;
    }

    public QHGroupMember(long groupId, long userId, long joinTime) {
        setUserId(userId);
        this.groupId = groupId;
        this.joinTime = joinTime;
    }

    /**
     * Both icon getters return an empty string when there is no parsed mark.
     */
    public String getActiveFirstIcon(){
        return activeMarkInfo == null ? "" : activeMarkInfo.first_icon;
    }

    public String getActiveIcon(){
        return activeMarkInfo == null ? "" : activeMarkInfo.icon;
    }

    public String getActiveMark() {
        return activeMark;
    }

    public QHGroupMemberActiveMark getActiveMarkInfo() {
        return activeMarkInfo;
    }



    /**
     * @return 活跃标签状态，无活跃标签时为 -1
     */
    public int getActiveStatus() {
        int status = -1;
        if (null != activeMarkInfo) {
            status = activeMarkInfo.status;
        }
        return status;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public long getGroupId() {
        return groupId;
    }

    @Override
    public String getHash() {
        // Concatenates the parent hash, group id, join time, extInfo if present, role and
        // activeMark if present, then hashes that text. For group 7, join time 100, role 2 and no
        // extras, the input is the parent hash followed by "71002". A null string adds nothing, so
        // a null extInfo hashes like an empty one.
        if (TextUtils.isEmpty(mMemberHash)) {
            StringBuilder builder = new StringBuilder();
            builder.append(super.getHash());
            builder.append(groupId);
            builder.append(joinTime);
            if (null != extInfo) {
                builder.append(extInfo);
            }
            builder.append(role);
            if (null != activeMark) {
                builder.append(activeMark);
            }
            mMemberHash = MD5Utils.getMD5(builder.toString());
        }
        return mMemberHash;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public int getRole() {
        return role;
    }

    /**
     * Hash of the user fields alone, without any member fields.
     */
    public String getUserHash(){
        return super.getHash();
    }

    public boolean isActiveFirst() {
        return null == activeMarkInfo ? false : activeMarkInfo.isActiveFirst();
    }

    /**
     * A role outside 0 to 2 makes isAdmin, isCommonMember and isLord all false.
     */
    public boolean isAdmin() {
        return role == 2;
    }


    public boolean isCommonMember() {
        return role == 0;
    }

    public boolean isLord() {
        return role == 1;
    }

    /**
     * An empty string clears the parsed info. Otherwise the JSON is parsed and the raw string is
     * kept inside the mark. This setter clears mMemberHash, so the next hash reflects the new
     * mark.
     */
    public void setActiveMark(String acMark) {
        activeMark = acMark;
        mMemberHash = null;
        if (TextUtils.isEmpty(activeMark)) {
            activeMarkInfo = null;
        } else {
            activeMarkInfo = JSONUtils.fromJson(QHGroupMemberActiveMark.class, activeMark);
            // Keeping the raw string in the mark lets it travel with the mark when parceled.
            activeMarkInfo.activeMarkStr = activeMark;
        }
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        mMemberHash = null;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        mMemberHash = null;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
        mMemberHash = null;
    }

    public void setRole(int role) {
        this.role = role;
        mMemberHash = null;
    }

    @Override
    public String toString() {
        return "{" +
                "userId:" + this.id + ", " +
                "nickname:" + nickname + ", " +
                "avatarUrl:" + avatar + ", " +
                "groupId:" + groupId + ", " +
                "joinTime:" + joinTime + ", " +
                "extInfo:" + extInfo + ", " +
                "role:" + role + ", " +
                "activeMark:" + activeMark + ", " +
                "activeMarkInfo:" + activeMarkInfo + "}";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Member fields follow the parent's data in a fixed order that the Parcel constructor
        // reads back exactly; the cached hash is not written and is rebuilt after unparceling.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.groupId);
        dest.writeLong(this.joinTime);
        dest.writeString(this.extInfo);
        dest.writeInt(this.role);
        dest.writeString(this.activeMark);
        dest.writeParcelable(this.activeMarkInfo, flags);
    }

    protected QHGroupMember(Parcel in) {
        super(in);
        this.groupId = in.readLong();
        this.joinTime = in.readLong();
        this.extInfo = in.readString();
        this.role = in.readInt();
        this.activeMark = in.readString();
        // The mark's own class loader is needed to find its CREATOR.
        this.activeMarkInfo = in.readParcelable(QHGroupMemberActiveMark.class.getClassLoader());
    }

    public static final Parcelable.Creator<QHGroupMember> CREATOR = new Parcelable.Creator<QHGroupMember>() {
        @Override
        public QHGroupMember createFromParcel(Parcel source) {
            return new QHGroupMember(source);
        }

        @Override
        public QHGroupMember[] newArray(int size) {
            return new QHGroupMember[size];
        }
    };
}
