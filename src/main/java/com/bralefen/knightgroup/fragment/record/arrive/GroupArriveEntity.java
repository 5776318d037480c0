/*
 * Holds one page of arrive records and moves it between Android components through a Parcel. The
 * outer entity carries paging state and a list of items, and each item carries its own list of
 * user avatars. The CREATOR at each level rebuilds its object by reading fields in exactly the
 * order that level's writeToParcel wrote them. A list written as null comes back as null, while an
 * empty list comes back empty.
 */
package com.bralefen.knightgroup.fragment.record.arrive;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GroupArriveEntity extends BaseBean {
    /**
     * Android finds this static field by name when it unparcels the class; newArray only sizes an
     * array and leaves every slot null.
     */
    public static final Parcelable.Creator<GroupArriveEntity> CREATOR = new Parcelable.Creator<GroupArriveEntity>() {
        @Override
        public GroupArriveEntity createFromParcel(Parcel parcel) {
            return new GroupArriveEntity(parcel);
        }

        @Override
        public GroupArriveEntity[] newArray(int i) {
            return new GroupArriveEntity[i];
        }
    };
    public int limit;
    public boolean more;
    public String offset;
    public List<GroupArriveItem> list;

    /**
     * Reads more, offset, limit and then the item list, which is the parcel order from
     * writeToParcel, not the field declaration order; swapping any two reads would shift every
     * later value.
     */
    protected GroupArriveEntity(Parcel parcel) {
        this.more = parcel.readByte() != 0;
        this.offset = parcel.readString();
        this.limit = parcel.readInt();
        this.list = parcel.createTypedArrayList(GroupArriveItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A boolean goes out as one byte, 1 for true and 0 for false, and the constructor treats
        // any nonzero byte as true.
        parcel.writeByte(this.more ? (byte) 1 : 0);
        parcel.writeString(this.offset);
        parcel.writeInt(this.limit);
        // Each element writes itself through GroupArriveItem.writeToParcel, so changing that
        // method also changes this entity's parcel layout.
        parcel.writeTypedList(this.list);
    }

    public static class GroupArriveItem implements Parcelable {
        public static final Parcelable.Creator<GroupArriveItem> CREATOR = new Parcelable.Creator<GroupArriveItem>() {
            @Override
            public GroupArriveItem createFromParcel(Parcel parcel) {
                return new GroupArriveItem(parcel);
            }

            @Override
            public GroupArriveItem[] newArray(int i) {
                return new GroupArriveItem[i];
            }
        };
        public static final int ROOM_PARTY = 2;
        public static final int ROOM_PUBLIC = 3;
        public static final int ROOM_SHOW = 1;
        public String addtime;
        public String authorAvatar;
        public String authorUid;
        public boolean befallSuccess;
        public String content;
        public int id;
        public int roomType;
        public boolean sponsorIn;
        public List<GroupArriveUsers> userinfoList;

        /**
         * Field order here must mirror writeToParcel exactly: addtime, authorUid, befallSuccess,
         * content, sponsorIn, authorAvatar, id, roomType, then userinfoList.
         */
        protected GroupArriveItem(Parcel parcel) {
            this.addtime = parcel.readString();
            this.authorUid = parcel.readString();
            this.befallSuccess = parcel.readByte() != 0;
            this.content = parcel.readString();
            this.sponsorIn = parcel.readByte() != 0;
            this.authorAvatar = parcel.readString();
            this.id = parcel.readInt();
            this.roomType = parcel.readInt();
            // Uses GroupArriveUsers.CREATOR, which reads one string per user to match that class's
            // writeToParcel.
            this.userinfoList = parcel.createTypedArrayList(GroupArriveUsers.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.addtime);
            parcel.writeString(this.authorUid);
            parcel.writeByte(this.befallSuccess ? (byte) 1 : 0);
            parcel.writeString(this.content);
            parcel.writeByte(this.sponsorIn ? (byte) 1 : 0);
            parcel.writeString(this.authorAvatar);
            parcel.writeInt(this.id);
            parcel.writeInt(this.roomType);
            parcel.writeTypedList(this.userinfoList);
        }
    }

    /**
     * Parcels a single avatar string per user; each item holds a list of these.
     */
    public static class GroupArriveUsers implements Parcelable {
        public static final Parcelable.Creator<GroupArriveUsers> CREATOR = new Parcelable.Creator<GroupArriveUsers>() {
            @Override
            public GroupArriveUsers createFromParcel(Parcel parcel) {
                return new GroupArriveUsers(parcel);
            }

            @Override
            public GroupArriveUsers[] newArray(int i) {
                return new GroupArriveUsers[i];
            }
        };
        public String avatar;

        protected GroupArriveUsers(Parcel parcel) {
            this.avatar = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.avatar);
        }
    }
}
