/*
 * Holds one page of recruit entries with a long limit, a long offset and a more flag. It parcels
 * them as limit, more, offset and then the list, an order that differs from the field declarations
 * but is the same in writeToParcel and the Parcel constructor.
 */
package com.bralefen.knightgroup.fragment.recruit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupRecruitListEntity implements Parcelable {
    public static final Parcelable.Creator<GroupRecruitListEntity> CREATOR = new Parcelable.Creator<GroupRecruitListEntity>() {
        @Override
        public GroupRecruitListEntity createFromParcel(Parcel parcel) {
            return new GroupRecruitListEntity(parcel);
        }

        @Override
        public GroupRecruitListEntity[] newArray(int i) {
            return new GroupRecruitListEntity[i];
        }
    };
    public long limit;
    public List<GroupRecruitItemBean> list;
    public boolean more;
    public long offset;

    @Override
    public int describeContents() {
        return 0;
    }

    public GroupRecruitListEntity() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.limit);
        parcel.writeByte(this.more ? (byte) 1 : 0);
        parcel.writeLong(this.offset);
        // Each GroupRecruitItemBean writes its own 25 fields here, and they are read back through
        // GroupRecruitItemBean.CREATOR.
        parcel.writeTypedList(this.list);
    }

    protected GroupRecruitListEntity(Parcel parcel) {
        this.limit = parcel.readLong();
        this.more = parcel.readByte() != 0;
        this.offset = parcel.readLong();
        this.list = parcel.createTypedArrayList(GroupRecruitItemBean.CREATOR);
    }
}
