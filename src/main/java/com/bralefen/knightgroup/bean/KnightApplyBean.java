/*
 * Holds one page of entries, with paging values (offset, limit, total and a more flag) and a
 * waitApproveCount counter. Each Item carries ids, time and status strings, the entry's user info
 * as an AuchorBean, and an optional ApproveUserInfo. All three types parcel the same way: BaseBean
 * state first, then their own fields in a fixed order that the Parcel constructor replays field by
 * field. Nested objects are written with writeParcelable, which stores their class name, so
 * readers must pass a class loader that can resolve it.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class KnightApplyBean extends BaseBean {
    public int offset;
    public boolean more;
    public int limit;
    public int total;
    public int waitApproveCount;
    /**
     * Defaults to an empty list for beans built in code. After unparcelling it can be null if a
     * null list was written.
     */
    public List<Item> list = new ArrayList<>();

    public KnightApplyBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        // Parcel has no boolean-per-byte writer here, so the flag becomes one byte: 1 for true, 0
        // for false. The constructor turns any non-zero byte back into true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.limit);
        dest.writeInt(this.total);
        dest.writeInt(this.waitApproveCount);
        dest.writeTypedList(this.list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected KnightApplyBean(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.limit = in.readInt();
        this.total = in.readInt();
        this.waitApproveCount = in.readInt();
        // Elements are decoded with Item.CREATOR because writeTypedList stores no per-element
        // class name.
        this.list = in.createTypedArrayList(Item.CREATOR);
    }

    public static final Creator<KnightApplyBean> CREATOR = new Creator<KnightApplyBean>() {
        @Override
        public KnightApplyBean createFromParcel(Parcel source) {
            return new KnightApplyBean(source);
        }

        @Override
        public KnightApplyBean[] newArray(int size) {
            return new KnightApplyBean[size];
        }
    };

    /**
     * A single entry of the page. Its userInfo and approveUserInfo are nested parcelables written
     * after the scalar fields that precede them.
     */
    public static class Item extends BaseBean{
        public String addtime;
        public String approveUid;
        public ApproveUserInfo approveUserInfo;
        public int clubId;
        public int id;
        public String modtime;
        public String statusText;
        public int uid;

        public AuchorBean userInfo;

        public Item() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.addtime);
            dest.writeString(this.approveUid);
            // writeParcelable writes the concrete class name before the data. A null
            // approveUserInfo is therefore allowed and is read back as null.
            dest.writeParcelable(this.approveUserInfo, flags);
            dest.writeInt(this.clubId);
            dest.writeInt(this.id);
            dest.writeString(this.modtime);
            dest.writeString(this.statusText);
            dest.writeInt(this.uid);
            dest.writeParcelable(this.userInfo, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected Item(Parcel in) {
            super(in);
            this.addtime = in.readString();
            this.approveUid = in.readString();
            // The loader must be able to find the class name written above. Using
            // ApproveUserInfo's own loader satisfies that for this app's classes.
            this.approveUserInfo = in.readParcelable(ApproveUserInfo.class.getClassLoader());
            this.clubId = in.readInt();
            this.id = in.readInt();
            this.modtime = in.readString();
            this.statusText = in.readString();
            this.uid = in.readInt();
            // readParcelable instantiates whatever class name was written. A subclass such as
            // KnightAuthorBean stored in userInfo comes back as that subclass, not as a plain
            // AuchorBean.
            this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
    /**
     * A compact user record (avatar, nickname, uid) used as Item.approveUserInfo. It has the same
     * BaseBean-first parcel layout.
     */
    public static class ApproveUserInfo extends BaseBean{
        public String avatar;
        public String nickname;
        public int uid;

        public ApproveUserInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.avatar);
            dest.writeString(this.nickname);
            dest.writeInt(this.uid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected ApproveUserInfo(Parcel in) {
            super(in);
            this.avatar = in.readString();
            this.nickname = in.readString();
            this.uid = in.readInt();
        }

        public static final Creator<ApproveUserInfo> CREATOR = new Creator<ApproveUserInfo>() {
            @Override
            public ApproveUserInfo createFromParcel(Parcel source) {
                return new ApproveUserInfo(source);
            }

            @Override
            public ApproveUserInfo[] newArray(int size) {
                return new ApproveUserInfo[size];
            }
        };
    }
}
