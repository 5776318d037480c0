/*
 * Parcelable response carrying three user lists for link mic: applies, livings and linking, each a
 * LinkUserListBean. A list bean holds LinkUserItemBean entries plus total, offset and more, and
 * each item nests a LinkUserBean with profile fields. Writing walks down this tree: the outer bean
 * writes each list bean, each list bean writes its items, and each item writes its user. Reading
 * rebuilds the tree in the same order through the CREATOR fields.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class LinkUserListData extends BaseBean {
    public LinkUserListBean applies;
    public LinkUserListBean livings;
    public LinkUserListBean linking;

    public LinkUserListData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class name, so a null list bean round-trips as null. The
        // reader then needs a class loader that can see LinkUserListBean.
        dest.writeParcelable(applies, flags);
        dest.writeParcelable(livings, flags);
        dest.writeParcelable(linking, flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LinkUserListData(Parcel in) {
        super(in);
        // Reads must follow the write order applies, livings, linking. All three fields have the
        // same type, so swapping two lines would silently put lists into the wrong fields.
        applies = in.readParcelable(LinkUserListBean.class.getClassLoader());
        livings = in.readParcelable(LinkUserListBean.class.getClassLoader());
        linking = in.readParcelable(LinkUserListBean.class.getClassLoader());

    }

    public static final Creator<LinkUserListData> CREATOR = new Creator<LinkUserListData>() {
        @Override
        public LinkUserListData createFromParcel(Parcel source) {
            return new LinkUserListData(source);
        }

        @Override
        public LinkUserListData[] newArray(int size) {
            return new LinkUserListData[size];
        }
    };

    public static class LinkUserListBean implements Parcelable {
        public List<LinkUserItemBean> list;
        public int total;
        public String offset;
        public boolean more;

        public LinkUserListBean() {
        }

        protected LinkUserListBean(Parcel in) {
            total = in.readInt();
            offset = in.readString();
            more = in.readByte() != 0;
            // The list is read last because writeToParcel writes it last. createTypedArrayList
            // builds the items with the item CREATOR and returns null when a null list was
            // written.
            list = in.createTypedArrayList(LinkUserItemBean.CREATOR);
        }

        public static final Creator<LinkUserListBean> CREATOR = new Creator<LinkUserListBean>() {
            @Override
            public LinkUserListBean createFromParcel(Parcel in) {
                return new LinkUserListBean(in);
            }

            @Override
            public LinkUserListBean[] newArray(int size) {
                return new LinkUserListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here (total, offset, more, list) differs from the declaration order.
            // It is the order the Parcel constructor reads in.
            dest.writeInt(total);
            dest.writeString(offset);
            dest.writeByte(more ? (byte) 1 : (byte) 0);
            dest.writeTypedList(list);
        }
    }

    public static class LinkUserItemBean implements Parcelable {
        public String linkid;
        public boolean actor;
        public String liveid;
        public boolean use_host;
        public int position;
        public LinkUserBean user;
        public int type;
        public int status;

        public LinkUserItemBean() {
        }

        protected LinkUserItemBean(Parcel in) {
            // The item reads user first, then linkid, status, actor, liveid, position, use_host
            // and type, exactly as writeToParcel writes them. A new field must be added at the
            // same place on both sides.
            user = in.readParcelable(LinkUserBean.class.getClassLoader());
            linkid = in.readString();
            status = in.readInt();
            actor = in.readByte() != 0;
            liveid = in.readString();
            position = in.readInt();
            use_host = in.readByte() != 0;
            type = in.readInt();
        }

        public static final Creator<LinkUserItemBean> CREATOR = new Creator<LinkUserItemBean>() {
            @Override
            public LinkUserItemBean createFromParcel(Parcel in) {
                return new LinkUserItemBean(in);
            }

            @Override
            public LinkUserItemBean[] newArray(int size) {
                return new LinkUserItemBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(user, flags);
            dest.writeString(linkid);
            dest.writeInt(status);
            // The booleans actor and use_host each take one byte, 1 for true and 0 for false.
            dest.writeByte(actor ? (byte) 1 : (byte) 0);
            dest.writeString(liveid);
            dest.writeInt(position);
            dest.writeByte(use_host ? (byte) 1 : (byte) 0);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class LinkUserBean implements Parcelable {
        public String nickname;
        public String avatar;
        public String role_icon;
        public String uid;

        public LinkUserBean() {
        }

        protected LinkUserBean(Parcel in) {
            // uid is read first because writeToParcel writes it first, even though nickname is
            // declared first.
            uid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            role_icon = in.readString();
        }

        public static final Creator<LinkUserBean> CREATOR = new Creator<LinkUserBean>() {
            @Override
            public LinkUserBean createFromParcel(Parcel in) {
                return new LinkUserBean(in);
            }

            @Override
            public LinkUserBean[] newArray(int size) {
                return new LinkUserBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(nickname);
            dest.writeString(avatar);
            dest.writeString(role_icon);
        }
    }
}
