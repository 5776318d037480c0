/*
 * Page of club privileges returned by the server, with the author list, the privilege items,
 * paging fields, activation status, cost and a rule link. It extends BaseBean, and both parcel
 * methods handle the inherited part first. The two lists travel as typed lists whose elements are
 * rebuilt through the item CREATORs.
 */
package com.bralefen.bossclub.privilege.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class BossClubPrivilegeEntity extends BaseBean {
    public static final int ACTIVE = 1;
    public static final int IN_ACTIVE = 2;
    public List<AuthorItem> authorInfoList;
    public List<PrivilegeItem> list;
    public boolean more;//是否分页
    public String offset;//分页
    /**
     * Starts as inactive (2), so an entity that nothing has assigned a status to reads as not
     * activated.
     */
    public int status = IN_ACTIVE;//激活状态
    public long cost;//收费金额
    public String ruleUrl;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes a count and then each item; a null list is written as -1.
        dest.writeTypedList(this.authorInfoList);
        dest.writeTypedList(this.list);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeString(this.offset);
        dest.writeInt(this.status);
        dest.writeLong(this.cost);
        dest.writeString(this.ruleUrl);
    }

    public BossClubPrivilegeEntity() {
    }

    protected BossClubPrivilegeEntity(Parcel in) {
        super(in);
        // createTypedArrayList turns -1 back into null, so an empty list and a null list stay
        // distinct after the trip.
        this.authorInfoList = in.createTypedArrayList(AuthorItem.CREATOR);
        this.list = in.createTypedArrayList(PrivilegeItem.CREATOR);
        this.more = in.readByte() != 0;
        this.offset = in.readString();
        // This overwrites the IN_ACTIVE default with whatever value was sent.
        this.status = in.readInt();
        this.cost = in.readLong();
        this.ruleUrl = in.readString();
    }

    public static final Parcelable.Creator<BossClubPrivilegeEntity> CREATOR = new Parcelable.Creator<BossClubPrivilegeEntity>() {
        @Override
        public BossClubPrivilegeEntity createFromParcel(Parcel source) {
            return new BossClubPrivilegeEntity(source);
        }

        @Override
        public BossClubPrivilegeEntity[] newArray(int size) {
            return new BossClubPrivilegeEntity[size];
        }
    };
}
