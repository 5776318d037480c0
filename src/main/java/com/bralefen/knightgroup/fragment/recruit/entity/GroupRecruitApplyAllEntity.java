/*
 * Carries an apply status, a long club id and a toast string, and rebuilds them from a Parcel in
 * the order writeToParcel wrote them: int, long, then string.
 */
package com.bralefen.knightgroup.fragment.recruit.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupRecruitApplyAllEntity implements Parcelable {
    public static final Parcelable.Creator<GroupRecruitApplyAllEntity> CREATOR = new Parcelable.Creator<GroupRecruitApplyAllEntity>() {
        @Override
        public GroupRecruitApplyAllEntity createFromParcel(Parcel parcel) {
            return new GroupRecruitApplyAllEntity(parcel);
        }

        @Override
        public GroupRecruitApplyAllEntity[] newArray(int i) {
            return new GroupRecruitApplyAllEntity[i];
        }
    };
    public int applyStatus;
    public long clubId;
    public String toast;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Protected, so outside this package only subclasses can build one directly; the fields start
     * at 0, 0L and null.
     */
    protected GroupRecruitApplyAllEntity() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.applyStatus);
        parcel.writeLong(this.clubId);
        parcel.writeString(this.toast);
    }

    protected GroupRecruitApplyAllEntity(Parcel parcel) {
        this.applyStatus = parcel.readInt();
        this.clubId = parcel.readLong();
        this.toast = parcel.readString();
    }
}
